/*
 * Finds up to four NLTextSwitcher children for days, hours, minutes and seconds inside the layout
 * NLTimer inflated, using ids the subclass supplies. Each switcher that is found gets the interval
 * NLTimer read. Any of the four may be absent, and its field then stays null.
 */
package com.garlavo.android.nlwidgetkit.timer.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garlavo.android.nlwidgetkit.textview.NLTextSwitcher;

/**
 * A composed timer with at least one {@link com.garlavo.android.nlwidgetkit.textview.NLTextSwitcher}
 */
public abstract class NLComposedTimer extends NLTimer {

    protected NLTextSwitcher dayView;
    protected NLTextSwitcher hourView;
    protected NLTextSwitcher minuteView;
    protected NLTextSwitcher secondView;

    public NLComposedTimer(Context context) {
        super(context);
    }

    public NLComposedTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLComposedTimer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after super, when the children are in place. intervalMillis was already read in the
        // NLTimer constructor, so the switchers get the configured value.
        inflateLayout();
    }

    private void inflateLayout() {
        dayView = (NLTextSwitcher) findViewById(getDayViewId());
        // A subclass whose layout lacks this id gets null here and the switcher is skipped; the
        // same holds for the other three views.
        if (dayView != null) {
            dayView.setAnimation(intervalMillis);
        }
        hourView = (NLTextSwitcher) findViewById(getHourViewId());
        if (hourView != null) {
            hourView.setAnimation(intervalMillis);
        }
        minuteView = (NLTextSwitcher) findViewById(getMinuteViewId());
        if (minuteView != null) {
            minuteView.setAnimation(intervalMillis);
        }
        secondView = (NLTextSwitcher) findViewById(getSecondViewId());
        if (secondView != null) {
            secondView.setAnimation(intervalMillis);
        }
    }

    protected abstract int getDayViewId();

    protected abstract int getHourViewId();

    protected abstract int getMinuteViewId();

    protected abstract int getSecondViewId();
}
