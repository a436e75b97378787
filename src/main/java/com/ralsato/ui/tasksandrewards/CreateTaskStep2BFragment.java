/*
 * Runs the second step for a repeating task: the user toggles weekdays, sets a weeks-to-repeat
 * count and picks a time of day. The fragment arguments supply the task under the "task" key.
 * Populate pre-checks the day toggles from that task's days-of-week array, starts the time picker
 * at the current time and styles each toggle. Each day click restyles that toggle and calls
 * Validate, which gives the Next button its active look only while at least one day is checked.
 * The host activity reads the result through getWeekdays and isDaysValid.
 */
package com.ralsato.ui.tasksandrewards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsato.R;
import com.ralsato.model.Todo;
import com.ralsato.ui.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CreateTaskStep2BFragment extends BaseFragment
{
    private Calendar mCalendar;

    @BindView(R.id.LayoutTaskDays)
    LinearLayout taskDays;
    @BindView(R.id.EditText_NumberOfWeeksToRepeat)
    EditText etNumberOfWeeksToRepeat;
    @BindView(R.id.TextView_Time)
    TextView tvTime;
    @BindView(R.id.task_timepicker)
    TimePicker tpTime;
    @BindView(R.id.button_Next)
    Button buttonNext;

    /**
     * Read by Populate for its days-of-week array, so it has to be set in onCreate, before
     * onCreateView.
     */
    private Todo theTask;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            // onCreate runs before onCreateView, so the task is available when Populate runs.
            theTask = (Todo) getArguments().getSerializable("task");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_create_task_step_2b, container, false);
        ButterKnife.bind(this, view);

        mCalendar = Calendar.getInstance();

        // The weeks-to-repeat field is reset to 1 every time the view is created.
        etNumberOfWeeksToRepeat.setText("1");

        Populate();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        registerForEvents();
        // Populate styled the day buttons in onCreateView. Validate sets the Next button's look from
        // the buttons' checked states.
        Validate();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        unregisterForEvents();
    }

    private void updateDateTime(Calendar calendar)
    {
        SimpleDateFormat fullTimeFormatter = new SimpleDateFormat("h:mm a");
        // Only a time label exists on this screen; the 12-hour pattern shows 9:30 as "9:30 AM".
        tvTime.setText(String.format(getString(R.string.tasks_and_rewards_time), fullTimeFormatter.format(mCalendar.getTime())));
    }

    private void Populate()
    {
        // Set the DateTime fields on the screen.
        mCalendar.setTime( new Date() );
        updateDateTime( mCalendar );

        // Setup the TimePicker.
        tpTime.setHour( mCalendar.get(Calendar.HOUR_OF_DAY) );
        tpTime.setMinute( mCalendar.get(Calendar.MINUTE) );
        tpTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
        {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
            {
                mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mCalendar.set(Calendar.MINUTE, minute);
                updateDateTime( mCalendar );
            }
        });


        // Every child of the day layout is cast to ToggleButton, so the layout must hold only
        // toggles. Index i matches a stored day value of i + 1, so value 1 checks the first toggle
        // and value 7 the seventh.
        for(int i = 0; i < taskDays.getChildCount(); i++)
        {
            // If the task has been set during edit, then revert it.
            ToggleButton day = (ToggleButton) taskDays.getChildAt(i);

            boolean isSelected = false;
            // A null array leaves every toggle unchecked.
            if (theTask.getDaysOfWeekArray() != null)
            {
                for ( int dow : theTask.getDaysOfWeekArray())
                {
                    if ((dow - 1) == i)
                    {
                        isSelected = true;
                    }
                }
            }

            // Checked state and styling are set together, so the look matches what isDaysValid and
            // getWeekdays read.
            day.setChecked(isSelected);
            if (isSelected)
            {
                day.setBackgroundResource(R.drawable.circle_active);
                day.setTextColor(getResources().getColor(R.color.white, null));
            }
            else
            {
                day.setBackgroundResource(R.drawable.circle_white_stroke);
                day.setTextColor(getResources().getColor(R.color.darkgray, null));
            }
        }
    }

    private void Validate()
    {
        if (getActivity() != null)
        {
            // Starts from the grey, inactive look and switches to the active look only when a day
            // is checked. Only colors and background change here; the button's enabled flag is not
            // touched.
            int allowedButtonTextColor = getActivity().getColor(R.color.button_disable_state);
            int allowedButtonDrawableId = R.drawable.background_button_round_border_grey;

            if (isDaysValid())
            {
                allowedButtonTextColor = getActivity().getColor(R.color.timex_color);
                allowedButtonDrawableId = R.drawable.background_button_round_border_timex_color;
            }

            buttonNext.setBackground(getActivity().getDrawable(allowedButtonDrawableId));
            buttonNext.setTextColor(allowedButtonTextColor);
        }

    }

    /**
     * Called through the binding's click listener after the ToggleButton has already flipped, so
     * isChecked holds the new state.
     */
    @OnClick({R.id.btn_monday ,R.id.btn_tuesday ,R.id.btn_wednesday ,R.id.btn_thursday ,R.id.btn_friday ,R.id.btn_saturday ,R.id.btn_sunday})
    public void setDay(ToggleButton theDay)
    {
        // Skipped when the fragment is detached, because the styling and Validate need the
        // activity.
        if (getActivity() != null)
        {
            if (!theDay.isChecked())
            {
                theDay.setBackgroundResource(R.drawable.circle_white_stroke);
                theDay.setTextColor(getResources().getColor(R.color.darkgray, null));
            }
            else
            {
                theDay.setBackgroundResource(R.drawable.circle_active);
                theDay.setTextColor(getResources().getColor(R.color.white, null));
            }

            Validate();
        }
    }

    /**
     * Returns true at the first checked toggle; it returns false when no toggle is checked or the
     * layout has no children.
     */
    public boolean isDaysValid()
    {
        for (int x = 0; x < taskDays.getChildCount(); x++)
        {
            ToggleButton day = (ToggleButton) taskDays.getChildAt(x);
            if (day.isChecked())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns one entry per toggle in layout order. For example, seven toggles with only the first
     * and third checked give [true, false, true, false, false, false, false].
     */
    public List<Boolean> getWeekdays()
    {
        // 7 is only the starting capacity; the list size follows the layout's child count.
        List<Boolean> weekdays = new ArrayList<>(7);

        for (int x = 0; x < taskDays.getChildCount(); x++)
        {
            ToggleButton day = (ToggleButton) taskDays.getChildAt(x);
            weekdays.add(day.isChecked());
        }

        return weekdays;
    }
}
