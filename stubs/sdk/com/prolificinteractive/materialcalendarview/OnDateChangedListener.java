/*
 * Stand-in for material-calendarview's OnDateChangedListener
 * (com.prolificinteractive.materialcalendarview), which is not served in the version this app
 * uses. It is not the library's code.
 */
package com.prolificinteractive.materialcalendarview;

/**
 * Told when the user picks a day.
 */
public interface OnDateChangedListener {

    void onDateChanged(MaterialCalendarView widget, CalendarDay date);
}
