/*
 * Extends the position seek bar with thumbnail previews in its drag popup. loadThumbnails stores
 * the thumbnail list, image server and provider, and rebuilds the popup to show a preview image in
 * place of the position container. Each applied playback state may ask a ThumbnailLoader for a
 * frame near the current position; the load callback puts the bitmap into the preview and keeps
 * its position, which getSeekPosition returns once dragging ends. Touch start pauses the loader
 * and clears the preview, touch stop resumes it, and onClear releases it.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.garlavo.media.R;
import com.garlavo.media.control.MediaLogger;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.impl.thumbnail.ThumbnailLoader;
import com.garlavo.media.core.DataType;

import java.util.List;

/**
 * Position seek bar whose popup shows a thumbnail preview while dragging.
 * <pre>
 * &lt;declare-styleable name="M_CommonMarkerSeekBar"&gt;
 * &lt;attr name="m_popupPreviewId" /&gt;
 * &lt;/declare-styleable&gt;
 * </pre>
 */
public class CommonThumbnailsSeekBar extends CommonPositionSeekBar implements VideoController.SubtitleCCConfigurator {

    /**
     * Id of the ImageView inside the inflated preview, from m_popupPreviewId or the default
     * m_popup_preview.
     */
    private int previewViewId;

    private String imageServer;
    private MetaDataProvider thumbnailListener;
    private List<DataType.IdThumbnail> thumbnails;
    private DataType.IdThumbnail currentThumbnail;
    private ThumbnailLoader thumbnailLoader;
    private OnSeekBarChangeListener userSeekBarListener;
    private ImageView thumbnailImage;
    private View previewView;

    /**
     * Position of the last loaded thumbnail, or -1 when none applies.
     */
    private long pendingSeekPosition;
    /**
     * Last position sent to the loader, on the scale of the state position times 1000; starts at
     * 0.
     */
    private long lastThumbnailPosition;

    public CommonThumbnailsSeekBar(Context context) {
        super(context);
        // No context is passed, so readAttributes takes the default preview id.
        init(null, null);
    }

    public CommonThumbnailsSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommonThumbnailsSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        // Set through the superclass's setter; this class overrides the setter so callers'
        // listeners go to userSeekBarListener and are forwarded from here.
        super.setOnSeekBarChangeListener(seekBarListener2);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonMarkerSeekBar, 0, 0);
            previewViewId = a.getResourceId(R.styleable.M_CommonMarkerSeekBar_m_popupPreviewId, R.id.m_popup_preview);
            a.recycle();
        } else {
            previewViewId = R.id.m_popup_preview;
        }
    }

    private void updateThumbnailPopup() {
        final ViewGroup contentView = (ViewGroup) getPopupContent();
        if (contentView != null) {
            // The popup is rebuilt only when list, server and provider are all present.
            if (hasThumbnails()) {
                setupThumbnailView(contentView);
                View positions = contentView.findViewById(R.id.m_popup_position_container);
                if (positions != null) {
                    // The position container is removed and the preview is passed to
                    // setPositionContentView in its place.
                    contentView.removeView(positions);
                }
                setPositionContentView(previewView);
            }
        }
    }

    protected void setupThumbnailView(final View view) {
        if (view != null) {
            // ViewStub.inflate replaces the stub in its parent, so on later calls no stub is found
            // and the earlier previewView stays in use.
            final ViewStub previewStub = (ViewStub) view.findViewById(R.id.m_popup_preview_viewstub);
            if (previewStub != null) {
                previewView = previewStub.inflate();
            }
            if (previewViewId != 0 && previewView != null) {
                // thumbnailImage stays null without a preview or id, and its users check for that.
                thumbnailImage = (ImageView) previewView.findViewById(previewViewId);
            }
        }
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        this.userSeekBarListener = l;
    }

    private final OnSeekBarChangeListener seekBarListener2 = new OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (userSeekBarListener != null) {
                userSeekBarListener.onProgressChanged(seekBar, progress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            pauseThumbnails();
            if (userSeekBarListener != null) {
                userSeekBarListener.onStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            resumeThumbnails();
            if (userSeekBarListener != null) {
                userSeekBarListener.onStopTrackingTouch(seekBar);
            }
        }

        private void pauseThumbnails() {
            if (thumbnailLoader != null) {
                thumbnailLoader.pause();
            }
            if (thumbnailImage != null) {
                thumbnailImage.setImageBitmap(null);
            }
            // Cleared so a thumbnail loaded before this drag is not used as the seek target.
            pendingSeekPosition = -1;
        }

        private void resumeThumbnails() {
            if (thumbnailLoader != null) {
                thumbnailLoader.resume();
            }
            pendingSeekPosition = -1;
        }
    };

    @Override
    public long getSeekPosition() {
        // While not dragging, a loaded thumbnail's position takes priority over the superclass's
        // position.
        if (!isDragging() && pendingSeekPosition >= 0) {
            MediaLogger.debug("vtt", "thumbnail seekTo" + pendingSeekPosition);
            return pendingSeekPosition;
        } else {
            return super.getSeekPosition();
        }
    }

    @Override
    protected void onSeekStateApplied(final VideoController.PlaybackState state) {
        super.onSeekStateApplied(state);
        updateThumbnail(state);
    }

    private void updateThumbnail(final VideoController.PlaybackState state) {
        if (!hasThumbnails()) {
            if (thumbnailLoader != null) {
                thumbnailLoader.release();
            }
            thumbnailLoader = null;
        } else {
            if (thumbnailLoader == null) {
                // Created lazily on the first state with thumbnails available, and released once
                // they are gone.
                thumbnailLoader = new ThumbnailLoader(imageServer, thumbnailListener);
            }
            if (thumbnailLoader != null && shouldShowPopup()) {
                long last = lastThumbnailPosition;
                long current = state.currentPosition * 1000L;
                // Request a new thumbnail only after the position moved far enough.
                if (Math.abs(current - last) >= 500 * 1000) {
                    lastThumbnailPosition = current;
                    boolean shown = thumbnailLoader.load(currentThumbnail, lastThumbnailPosition, loadCallback);
                    // The popup is refreshed when load reports true, and dismissed
                    // otherwise.
                    if (shown) {
                        refreshPopup();
                    } else if (getPopupWindow().isShowing()) {
                        getPopupWindow().dismiss();
                    }
                }
            }
        }
    }

    private boolean hasThumbnails() {
        // All four inputs must be present; an empty server string counts as missing.
        return thumbnails != null && !thumbnails.isEmpty() && !TextUtils.isEmpty(imageServer) && thumbnailListener != null;
    }

    @Override
    public void loadThumbnails(List<DataType.IdThumbnail> thumbnails, String imageServer, MetaDataProvider listener) {
        this.thumbnails = thumbnails;
        this.imageServer = imageServer;
        this.thumbnailListener = listener;
        // Loads use the first entry of the list.
        this.currentThumbnail = thumbnails != null && !thumbnails.isEmpty() ? thumbnails.get(0) : null;
        if (this.thumbnails == null || this.thumbnails.isEmpty()) {
            if (thumbnailLoader != null) {
                thumbnailLoader.release();
            }
            thumbnailLoader = null;
        }
        updateThumbnailPopup();
    }

    private final ThumbnailLoadCallbacks.LoadCallback loadCallback = new ThumbnailLoadCallbacks.LoadCallback() {
        @Override
        public void onThumbnailLoaded(long seekPosition, Bitmap thumbnail) {
            // Records the loaded frame's position so getSeekPosition can return it after the drag.
            pendingSeekPosition = seekPosition;
            if (thumbnailImage != null) {
                thumbnailImage.setImageBitmap(thumbnail);
            }
        }

        @Override
        public void onCancelled(boolean abort) {

        }
    };

    @Override
    public void onClear() {
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
            thumbnailLoader = null;
        }
        thumbnails = null;
        imageServer = null;
        thumbnailListener = null;
    }

    /**
     * Contract for loading: updateThumbnail refreshes the popup when load returns true and
     * dismisses it on false, and the callback receives the bitmap with the position it belongs to.
     */
    public interface ThumbnailLoadCallbacks {

        boolean load(DataType.IdThumbnail stream, long position, LoadCallback listener);

        interface LoadCallback {
            void onThumbnailLoaded(long seekPosition, Bitmap thumbnail);

            void onCancelled(boolean abort);
        }
    }
}
