/*
 * Displays debug text from the video controller in a text view, replacing the previous text on
 * each update.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlavo.media.control.VideoController;

public class CommonDebugRender extends TextView implements VideoController.DebugInformationListener {

    public CommonDebugRender(Context context) {
        super(context);
    }

    public CommonDebugRender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonDebugRender(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null value leaves the view empty, as TextView treats null text as empty.
     */
    @Override
    public void setDebugInformation(String information) {
        setText(information);
    }
}
