/*
 * Runs the second step for a one-time task: the user picks a date and a time, and both pickers
 * write into one shared Calendar that is shown as date and time labels. onCreateView binds the
 * views, creates the Calendar, hides the keyboard through the host activity and calls Populate.
 * Populate seeds the Calendar with the current moment, starts the pickers there and wires their
 * listeners. Each picker change sets only its own Calendar fields, then refreshes both labels.
 */
package com.ralsato.ui.tasksandrewards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsato.R;
import com.ralsato.ui.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CreateTaskStep2AFragment extends BaseFragment
{
    /**
     * Shared by both picker listeners and the labels; it must exist before Populate runs.
     */
    private Calendar mCalendar;

    @BindView(R.id.TextView_Date)
    TextView tvDate;
    @BindView(R.id.task_datepicker)
    DatePicker tpDate;
    @BindView(R.id.TextView_Time)
    TextView tvTime;
    @BindView(R.id.task_timepicker)
    TimePicker tpTime;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_create_task_step_2, container, false);
        ButterKnife.bind(this, view);

        // Created before Populate, whose listeners write into it.
        mCalendar = Calendar.getInstance();

        ((AddTaskAndRewardActivity) getActivity()).HideKeyboard();

        Populate();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        registerForEvents();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        unregisterForEvents();
    }

    private void updateDateTime(Calendar calendar)
    {
        // The date shows as two-digit month, day and year separated by slashes and is inserted
        // into the string resource template; the time uses a 12-hour clock with an AM/PM marker,
        // e.g. 14:05 becomes "2:05 PM".
        SimpleDateFormat fullDateFormatter = new SimpleDateFormat("MM/dd/yy");
        tvDate.setText(String.format(getString(R.string.tasks_and_rewards_date), fullDateFormatter.format(calendar.getTime())));

        SimpleDateFormat fullTimeFormatter = new SimpleDateFormat("h:mm a");
        tvTime.setText(String.format(getString(R.string.tasks_and_rewards_time), fullTimeFormatter.format(mCalendar.getTime())));
    }

    private void Populate()
    {
        // Set the DateTime fields on the screen.
        mCalendar.setTime( new Date() );
        updateDateTime( mCalendar );

        // Setup the DatePicker as a Calendar
        tpDate.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener()
                {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        // DatePicker months are zero-based just like Calendar.MONTH, so
                        // monthOfYear is stored unchanged.
                        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        mCalendar.set(Calendar.MONTH, monthOfYear);
                        mCalendar.set(Calendar.YEAR, year);
                        updateDateTime( mCalendar );
                    }
                });
        // The minimum is one second before now, which keeps the user from picking any earlier
        // date.
        tpDate.setMinDate( System.currentTimeMillis() - 1000L);

        // Setup the TimePicker.
        tpTime.setHour( mCalendar.get(Calendar.HOUR_OF_DAY) );
        // The time picker starts at the Calendar's hour and minute; setHour takes the 24-hour
        // value.
        tpTime.setMinute( mCalendar.get(Calendar.MINUTE) );
        tpTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
        {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
            {
                // hourOfDay is on the 24-hour clock, as HOUR_OF_DAY is, so 14 is stored as 14 and
                // shown as "2:.. PM".
                mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mCalendar.set(Calendar.MINUTE, minute);
                updateDateTime( mCalendar );
            }
        });
    }
}
