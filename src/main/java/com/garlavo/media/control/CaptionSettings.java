/*
 * Holds a closed-caption style and a subtitle configurator together as one immutable pair; the
 * constructor stores both references unchecked, so either may be null.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.SubtitleRenderView;

public class CaptionSettings {
    private final VideoClosedCaptionDrawer.CaptionStyle ccConfigurator;
    private final SubtitleRenderView.SubtitleConfigurator subtitleConfigurator;

    public CaptionSettings(VideoClosedCaptionDrawer.CaptionStyle ccConfigurator, SubtitleRenderView.SubtitleConfigurator subtitleConfigurator) {
        this.ccConfigurator = ccConfigurator;
        this.subtitleConfigurator = subtitleConfigurator;
    }
}
