/*
 * Binds the single TextView that shows the timer, looked up by a subclass-supplied id once
 * inflation finishes, inside the layout NLTimer inflated in its constructor.
 */
package com.garlavo.android.nlwidgetkit.timer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A simple timer with {@link android.widget.TextView}
 */
public abstract class NLPlainTimer extends NLTimer {

    protected TextView timerView;

    public NLPlainTimer(Context context) {
        super(context);
    }

    public NLPlainTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLPlainTimer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflateLayout();
    }

    private void inflateLayout() {
        // timerView stays null if the id is not in the inflated layout.
        timerView = (TextView) findViewById(getTimerTextViewId());
    }

    protected abstract int getTimerTextViewId();
}
