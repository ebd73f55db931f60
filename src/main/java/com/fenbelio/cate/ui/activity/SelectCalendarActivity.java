/*
 * Lets the user pick a future date and time and hands it back to the caller as a "yyyy-MM-dd
 * HH:mm" string. Tapping a day in the calendar writes the date part into the shared field time and
 * opens a 24-hour time picker. Setting a time appends the hour and minute, parses the whole
 * string, and then either toasts that the moment is past or returns it under RESPONSE_SELECT_DATE
 * and finishes. The action bar's OK button runs the same past-time check on whatever time holds,
 * and back finishes with no result.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belvirix.frwe.MFragmentActivity;
import com.belvirix.frwe.utils.To;
import com.belvirix.frwe.utils.ToastUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateChangedListener;
import com.fenbelio.cate.R;

import java.util.Calendar;

public class SelectCalendarActivity extends MFragmentActivity {
    public static final int REQUEST_SELECT_DATE = 1001;
    public static final int RESPONSE_SELECT_DATE = 1002;
    public static final String RESULT_SELECT_DATE = "calendar";
    /**
     * Static, so it is read once when the class loads; the time picker's starting hour and minute
     * come from that moment, not from when a day is tapped.
     */
    private static Calendar calendar = Calendar.getInstance();
    private MTimePickerDialog dialog;
    private String time;

    /**
     * Starts the screen for a result under REQUEST_SELECT_DATE; the caller should match
     * RESPONSE_SELECT_DATE as the result code and read the string under RESULT_SELECT_DATE.
     */
    public static void newInstance(Activity activity) {
        Intent intent = new Intent(activity, SelectCalendarActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, REQUEST_SELECT_DATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_calendar);
        initActionBar();
        initView();
    }

    private void initActionBar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            RelativeLayout customView = (RelativeLayout) actionbar.getCustomView();
            TextView title = (TextView) customView.findViewById(R.id.title);
            title.setText(getString(R.string.title_calendar_select));
            ImageView back = (ImageView) customView.findViewById(R.id.back);
            back.setOnClickListener(onClickListener);
            TextView ok = (TextView) customView.findViewById(R.id.ok);
            ok.setVisibility(View.VISIBLE);
            ok.setOnClickListener(onClickListener);
        }
    }

    private void initView() {
        MaterialCalendarView pager = (MaterialCalendarView) findViewById(R.id.calendarCard);
        pager.setOnDateChangedListener(new OnDateChangedListener() {
            @Override
            public void onDateChanged(MaterialCalendarView materialCalendarView,
                                      CalendarDay calendarDay) {
                // Builds the zero-padded date part so it fits the "yyyy-MM-dd" half of the parse
                // pattern: one is added to getMonth, so a getMonth of 2 gives "03-" and 11 gives
                // "12-", and a day of 7 becomes "07".
                time = calendarDay.getYear() + "-";
                time += calendarDay.getMonth() + 1 < 10 ? "0" + (calendarDay.getMonth() + 1) + "-" : calendarDay.getMonth() + 1 + "-";
                time += calendarDay.getDay() < 10 ? "0" + calendarDay.getDay() : "" + calendarDay.getDay();

                // A new dialog replaces the field each time a day is tapped, and the time-set
                // callback dismisses whichever one the field holds.
                dialog = new MTimePickerDialog(c, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String hour, min;
                        // Pads both parts to two digits, so hour 9 and minute 5 append " 09:05",
                        // completing the "yyyy-MM-dd HH:mm" form that string2Long is given.
                        hour = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
                        min = minute < 10 ? "0" + minute : "" + minute;
                        time += " " + hour + ":" + min;
                        if (!time.isEmpty()) {
                            long time2select = To.string2Long(time, "yyyy-MM-dd HH:mm");
                            // Compares the parsed millisecond value with the current clock; any
                            // moment earlier than now is refused with a toast and nothing is
                            // returned.
                            if (time2select < Calendar.getInstance().getTimeInMillis()) {
                                ToastUtils.showShortTimeMsg("选择的时间已过去");
                            } else {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.putExtra(RESULT_SELECT_DATE, time);
                                setResult(RESPONSE_SELECT_DATE, intent);
                                finish();
                            }
                        } else {
                            ToastUtils.showShortTimeMsg(getString(R.string.msg_select_calendar));
                        }
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                dialog.show();
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    // Back leaves without calling setResult, so the caller gets no date.
                    finish();
                    break;
                case R.id.ok:
                    // time is null until a day has been tapped, so pressing OK first only shows
                    // the prompt toast.
                    if (time != null && !time.isEmpty()) {
                        long time2select = To.string2Long(time, "yyyy-MM-dd HH:mm");
                        // Same past-time rule as the picker callback, but here the refusal shows
                        // the generic select-calendar message.
                        if (time2select < Calendar.getInstance().getTimeInMillis()) {
                            ToastUtils.showShortTimeMsg(getString(R.string.msg_select_calendar));
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra(RESULT_SELECT_DATE, time);
                            setResult(RESPONSE_SELECT_DATE, intent);
                            finish();
                        }
                    } else {
                        ToastUtils.showShortTimeMsg(getString(R.string.msg_select_calendar));
                    }
                    break;
            }
        }
    };

    // Time picker that keeps the time selection dialog from reacting to onStop
    class MTimePickerDialog extends TimePickerDialog {
        /**
         * Passes every argument straight to TimePickerDialog; only onStop differs.
         */
        public MTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay,
                                 int minute, boolean is24HourView) {
            super(context, callBack, hourOfDay, minute, is24HourView);
        }

        @Override
        protected void onStop() {

        }
    }
}
