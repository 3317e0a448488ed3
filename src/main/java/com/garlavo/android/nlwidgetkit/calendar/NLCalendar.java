/*
 * Extends the calendar picker to report the month at the top of the list whenever scrolling stops.
 * onScroll records the first visible row; once the list turns idle, that row is converted to a
 * date and passed to the callback, which also receives date selections. init must be called first,
 * because it stores the minimum date the month arithmetic starts from and installs the scroll
 * listener.
 */
package com.garlavo.android.nlwidgetkit.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.garlavo.android.nlwidgetkit.calendar.callback.CalendarCallback;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NLCalendar extends CalendarPickerView implements AbsListView.OnScrollListener {
    private int firstVisiblePosition;
    private Date minDate;
    private CalendarCallback callbacks;
    private Calendar calendar;

    public NLCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CalendarPickerView);
        String timezoneStr = typedArray.getString(R.styleable.CalendarPickerView_nl_timezone);
        // An empty or missing nl_timezone attribute falls back to the device default time zone for
        // the month arithmetic.
        calendar = TextUtils.isEmpty(timezoneStr) ? Calendar.getInstance() : Calendar.getInstance(TimeZone.getTimeZone(timezoneStr));
        typedArray.recycle();
    }

    private void registerScrollListener() {
        setOnScrollListener(this);
    }

    @Override
    public FluentInitializer init(Date minDate, Date maxDate, Locale locale) {
        this.minDate = minDate;
        registerScrollListener();
        return super.init(minDate, maxDate, locale);
    }

    public void setCalendarCallbacks(CalendarCallback calendarCallbacks) {
        if (calendarCallbacks != null) {
            this.callbacks = calendarCallbacks;
            setOnDateSelectedListener(callbacks);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // Uses the row recorded by the last onScroll; with no callback set, the report is
            // dropped.
            if (callbacks != null) callbacks.onMonthScrolled(getMonthDate(firstVisiblePosition));
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisiblePosition = firstVisibleItem;
    }


    /**
     * Treats each row as one month after minDate: with minDate 15 January and row 2, it returns 15
     * March at the same time of day. The shared calendar is overwritten on every call.
     */
    private Date getMonthDate(int currentPosition) {
        calendar.setTime(minDate);
        calendar.add(Calendar.MONTH, currentPosition);
        return calendar.getTime();
    }
}
