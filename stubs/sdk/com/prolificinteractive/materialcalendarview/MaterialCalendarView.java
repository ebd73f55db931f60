/*
 * Stand-in for material-calendarview's MaterialCalendarView
 * (com.prolificinteractive.materialcalendarview), which is not served in the version this app
 * uses. It is not the library's code: a small replacement that hands on to
 * android.widget.CalendarView.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;
import android.widget.FrameLayout;

/**
 * A month calendar. A day the user picks in the CalendarView it holds is reported to the
 * OnDateChangedListener.
 */
public class MaterialCalendarView extends FrameLayout implements CalendarView.OnDateChangeListener {
    private final CalendarView calendarView;
    private OnDateChangedListener listener;
    private CalendarDay selectedDate;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        calendarView = new CalendarView(context);
        calendarView.setOnDateChangeListener(this);
        addView(calendarView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The day last picked, or null.
     */
    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    /**
     * Called by the CalendarView when the user picks a day (month zero-based); a test may call it
     * the same way to pick one.
     */
    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        selectedDate = new CalendarDay(year, month, dayOfMonth);
        if (listener != null) {
            listener.onDateChanged(this, selectedDate);
        }
    }
}
