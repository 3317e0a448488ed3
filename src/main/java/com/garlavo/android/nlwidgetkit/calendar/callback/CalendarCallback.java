/*
 * Listens to the calendar picker for date selections and for the month shown after scrolling
 * stops.
 */
package com.garlavo.android.nlwidgetkit.calendar.callback;

import com.squareup.timessquare.CalendarPickerView;

import java.util.Date;

public interface CalendarCallback extends CalendarPickerView.OnDateSelectedListener {

    void onMonthScrolled(Date date);
}
