/*
 * Adapts a VideoView to the metadata-provider interface: getMetaData asks the view's raw player
 * for the metadata entry of the given type at a buffer position, keyed by the current bitrate id,
 * or 0 when no bitrate is set. It returns null while the view has no raw player.
 */
package com.garlavo.media.control.impl.thumbnail;

import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.VideoView;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

public class MetadataProvider implements VideoController.SubtitleCCConfigurator.MetaDataProvider {
    private final VideoView videoView;

    public MetadataProvider(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public DataType.MetaDataInfo getMetaData(int type, long bufferPosition) {
        NeuPlayer rawPlayer = videoView.getRawPlayer();

        return rawPlayer != null ? rawPlayer.getMetadataInfoByTime(
                videoView.getCurrentBitrate() != null ?
                        videoView.getCurrentBitrate().id :
                        0,
                type, bufferPosition) : null;
    }
}
