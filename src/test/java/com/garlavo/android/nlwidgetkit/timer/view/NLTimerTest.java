/*
 * Checks the two timer base classes through anonymous subclasses that supply the layout and view
 * ids they ask for. The plain timer must read its interval attribute and find its text view once
 * onFinishInflate runs. The composed timer must bind its seconds switcher by id and give that
 * switcher in and out animations of 1000 ms.
 */
package com.garlavo.android.nlwidgetkit.timer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;

import com.garlavo.android.nlwidgetkit.R;
import com.garlavo.android.nlwidgetkit.textview.NLTextSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NLTimerTest {

    /**
     * Generated once so the composed timer's getSecondViewId and the switcher added by hand share
     * the same id.
     */
    static final int SECONDS = View.generateViewId();

    @Test
    public void plainTimerReadsItsIntervalAndFindsItsText() {
        NLPlainTimer timer = new NLPlainTimer(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.intervalInMillis, "500").build()) {
            // A framework list-item layout supplies a TextView with id text1, which
            // getTimerTextViewId points the timer at.
            @Override protected int getRootLayoutId() { return android.R.layout.simple_list_item_1; }
            @Override protected int getTimerTextViewId() { return android.R.id.text1; }
        };
        // Called directly because no inflater runs here; the asserts show it is where the interval
        // and text view become available.
        timer.onFinishInflate();
        assertEquals(500, timer.intervalMillis);
        assertNotNull(timer.timerView);
    }

    @Test
    public void composedTimerSwitchesItsDigitsOverTheInterval() {
        Context context = RuntimeEnvironment.getApplication();
        NLComposedTimer timer = new NLComposedTimer(context) {
            // Layout id 0 and NO_ID for day, hour and minute leave only the seconds view to bind,
            // so the switcher must be added before onFinishInflate looks it up.
            @Override protected int getRootLayoutId() { return 0; }
            @Override protected int getDayViewId() { return View.NO_ID; }
            @Override protected int getHourViewId() { return View.NO_ID; }
            @Override protected int getMinuteViewId() { return View.NO_ID; }
            @Override protected int getSecondViewId() { return SECONDS; }
        };
        NLTextSwitcher seconds = new NLTextSwitcher(context);
        seconds.setId(SECONDS);
        timer.addView(seconds);
        timer.onFinishInflate();

        timer.secondView.setText("59");
        assertEquals("59", timer.secondView.getCurrentText().toString());
        // No interval attribute was given, so 1000 ms is the duration the timer applies by
        // default.
        assertEquals(1000, seconds.getInAnimation().getDuration());
        assertEquals(1000, seconds.getOutAnimation().getDuration());
    }
}
