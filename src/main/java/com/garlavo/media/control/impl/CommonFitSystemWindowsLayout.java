/*
 * Lets a frame layout pad itself by the system window insets when fitSystemUi is on, and drops
 * that padding when the enclosing video view leaves full screen. While the flag is on, padding set
 * from outside is ignored, so only the insets decide it. The full-screen callback is registered
 * with the nearest VideoView, found by walking up from this view, on attach and removed on detach.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.garlavo.media.control.VideoView;

public class CommonFitSystemWindowsLayout extends FrameLayout {

    private boolean fitSystemUi;

    public CommonFitSystemWindowsLayout(Context context) {
        super(context);
        initialize(context);
    }

    public CommonFitSystemWindowsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CommonFitSystemWindowsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
    }

    /**
     * The flag only affects later calls; padding already applied is not changed here.
     */
    public void setFitSystemUi(boolean fitSystemUi) {
        this.fitSystemUi = fitSystemUi;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (!fitSystemUi) {
            super.setPadding(left, top, right, bottom);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final VideoView videoView = findVideoView(this);
        if (videoView != null) {
            videoView.addFullScreenCallback(viewCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        final VideoView videoView = findVideoView(this);
        if (videoView != null) {
            videoView.removeFullScreenCallback(viewCallback);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        final boolean intercepted;
        if (fitSystemUi) {
            super.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            intercepted = false;
        } else {
            intercepted = super.fitSystemWindows(insets);
        }
        return intercepted;
    }

    private final VideoView.FullScreenCallback viewCallback = new VideoView.FullScreenCallback() {
        @Override
        public void onEnterFullScreen() {
            // No op.
        }

        // The insets no longer apply after leaving full screen, so padding goes back to zero.
        @Override
        public void onExitFullScreen() {
            if (fitSystemUi) {
                CommonFitSystemWindowsLayout.super.setPadding(0, 0, 0, 0);
            }
        }

        @Override
        public void onSystemUiShown() {
            // No op.
        }

        @Override
        public void onSystemUiHidden() {
            // No op.
        }
    };

    /**
     * Checks the view itself, then each ancestor in turn, and returns null once a parent is not a
     * ViewGroup, as at the view root.
     */
    private static VideoView findVideoView(View descendant) {
        final VideoView result;
        if (descendant instanceof VideoView) {
            result = (VideoView) descendant;
        } else {
            final ViewParent parent = descendant.getParent();
            result = !(parent instanceof ViewGroup) ? null
                    : findVideoView((ViewGroup) parent);
        }
        return result;
    }
}
