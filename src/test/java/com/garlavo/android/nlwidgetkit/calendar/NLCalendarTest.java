/*
 * Checks that NLCalendar reports the first visible month exactly once through its callback when
 * scrolling stops.
 */
package com.garlavo.android.nlwidgetkit.calendar;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;

import org.robolectric.RuntimeEnvironment;

import com.garlavo.android.nlwidgetkit.R;
import com.garlavo.android.nlwidgetkit.calendar.callback.CalendarCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NLCalendarTest {

    @Test
    public void reportsFirstVisibleMonthWhenScrollingStops() {
        // The calendar works in UTC, the same zone the test dates are built in, so month
        // boundaries agree.
        NLCalendar calendar = new NLCalendar(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.nl_timezone, "UTC").build());
        final List<Date> months = new ArrayList<>();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Sets hours, minutes and seconds to zero, but milliseconds keep the current time's value.
        // The range runs from 15 January 2030 to 15 January 2031.
        utc.set(2030, Calendar.JANUARY, 15, 0, 0, 0);
        Date min = utc.getTime();
        utc.set(2031, Calendar.JANUARY, 15);
        calendar.init(min, utc.getTime(), Locale.US);
        calendar.setCalendarCallbacks(new CalendarCallback() {
            @Override public void onMonthScrolled(Date date) { months.add(date); }
            @Override public void onDateSelected(Date date) { }
            @Override public void onDateUnselected(Date date) { }
        });

        calendar.measure(480, 800);
        calendar.layout(0, 0, 480, 800);
        // Row 2 is expected to be March 2030, two months after the first month. The second measure
        // and layout put that row at the top.
        calendar.setSelection(2);
        calendar.measure(480, 800);
        calendar.layout(0, 0, 480, 800);
        // Passing the idle state directly ends the scroll the way a real one would. Exactly one
        // report is expected, and it keeps day 15.
        calendar.onScrollStateChanged(calendar, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

        utc.setTime(months.get(0));
        assertEquals(1, months.size());
        assertEquals(Calendar.MARCH, utc.get(Calendar.MONTH));
        assertEquals(15, utc.get(Calendar.DAY_OF_MONTH));
    }
}
