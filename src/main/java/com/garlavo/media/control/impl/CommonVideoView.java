/*
 * Video view that reads full-screen options from XML and can enter full screen as soon as it is
 * attached. The fullScreen flag is a pending request: it is set from m_fullScreen or
 * setInitializeFullScreen, consumed in onAttachedToWindow, and cleared by every explicit
 * setFullScreen call or full-screen change, so those win over the initial request.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoView;

public class CommonVideoView extends VideoView {

    private boolean fullScreen;

    public CommonVideoView(Context context) {
        super(context);
        init(context, null);
    }

    public CommonVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommonVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        fullScreen = false;
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonVideoView, 0, 0);
            fullScreen = a.getBoolean(R.styleable.M_CommonVideoView_m_fullScreen, fullScreen);
            // Applied only when the attribute is present, so the superclass's setting stays
            // otherwise.
            if (a.hasValue(R.styleable.M_CommonVideoView_m_fullScreenOnLandscape)) {
                setFullScreenOnLandscape(a.getBoolean(R.styleable.M_CommonVideoView_m_fullScreenOnLandscape, false));
            }
            setFullScreenSystemUiSupported(a.getBoolean(R.styleable.M_CommonVideoView_m_fullScreenSystemUiSupported, false));
            // Values 0 to 4 map to ActivityInfo orientations, with 0 and a missing attribute
            // giving unspecified; any other value leaves the orientation untouched.
            switch (a.getInt(R.styleable.M_CommonVideoView_m_fullScreenOrientation, 0)) {
                case 0:
                    setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
                case 1:
                    setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
                case 2:
                    setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                case 3:
                    setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case 4:
                    setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
            }
            a.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (fullScreen) {
            // Cleared before entering full screen so the request is not repeated on a later
            // attach.
            fullScreen = false;
            setFullScreen(true);
        }
    }

    @Override
    public void setFullScreen(boolean full) {
        fullScreen = false;
        super.setFullScreen(full);
    }

    @Override
    protected void onFullScreenChanged(boolean full) {
        fullScreen = false;
        super.onFullScreenChanged(full);
    }

    public void setInitializeFullScreen(boolean fullScreen) {
        // Read only in onAttachedToWindow, so it takes effect on the next attach.
        this.fullScreen = fullScreen;
    }
}
