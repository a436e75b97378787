/*
 * Lets the user say how a task ends, either after a number of weeks or after a number of
 * occurrences, using a radio group and two number fields. The choice lives in a TaskCompletion
 * created once in onCreate. The radio listener sets the mode and empties the other field, and
 * tapping a field goes through that same path. Every text edit, and each resume, runs Validate.
 * Validate parses the field for the current mode, stores a positive count and turns the Next
 * button on or off.
 */
package com.ralsato.ui.tasksandrewards;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsato.R;
import com.ralsato.model.Identifiable;
import com.ralsato.ui.BaseFragment;

import timber.log.Timber;

public class CreateTaskStep2CFragment extends BaseFragment
{
    /**
     * Created in onCreate rather than onCreateView, so the mode and count survive the view being
     * rebuilt while this fragment instance lives.
     */
    private TaskCompletion taskCompletion;

    /**
     * Decides which field Validate reads: the weeks field for NumberOfWeeks, the occurrences field
     * for NumberOfOccurrences.
     */
    private enum Completion {
        NumberOfWeeks,
        NumberOfOccurrences
    }

    @BindView(R.id.taskRadioGroup)
    RadioGroup taskRadioGroup;

    @BindView(R.id.EditText_NumberOfWeeks)
    EditText EditTextNumberOfWeeks;

    @BindView(R.id.EditText_NumberOfOccurrences)
    EditText EditTextNumberOfOccurrences;

    @BindView(R.id.button_Next)
    Button buttonNext;

    public TaskCompletion getTaskCompletion() {
        return taskCompletion;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        taskCompletion = new TaskCompletion();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_create_task_step_2c, container, false);

        ButterKnife.bind(this, view);

        taskRadioGroup.setOnCheckedChangeListener(mOnRadioCheckedChangeListener);
        // One watcher serves both fields, because Validate picks the field to read from the
        // current mode.
        EditTextNumberOfWeeks.addTextChangedListener(mTaskEnterOccurrences);
        EditTextNumberOfWeeks.setOnTouchListener(mNumberOfWeeksOnTouchListener);
        EditTextNumberOfOccurrences.addTextChangedListener(mTaskEnterOccurrences);
        EditTextNumberOfOccurrences.setOnTouchListener(mNumberOfOccurrencesOnTouchListener);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Paired with unregisterForEvents in onPause, so registration lasts only while the
        // fragment is resumed.
        registerForEvents();

        Populate();

        Validate();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        unregisterForEvents();
    }

    private void Populate()
    {
        // Any mode other than NumberOfWeeks falls back to the occurrences button. A fresh
        // TaskCompletion starts in NumberOfWeeks, so the first resume checks the weeks button.
        int id = R.id.RadioButtonOccurrences;
        if(taskCompletion.getCompletion() == Completion.NumberOfWeeks) {
            id = R.id.RadioButtonWeeks;
        }
        // RadioGroup calls its checked-change listener only when the checked button changes. When
        // it does, the listener sets the mode and clears the other field, and that clear reruns
        // Validate through the text watcher.
        taskRadioGroup.check(id);
    }

    private void Validate()
    {
        int state = getActivity().getColor(R.color.button_disable_state);
        int buttonBgResource = R.drawable.background_button_round_border_grey;

        int numberSelected = 0;

        if (taskCompletion.getCompletion() == Completion.NumberOfOccurrences) {
            String sNumberOfOccurrences = EditTextNumberOfOccurrences.getText().toString();
            if (!TextUtils.isEmpty(sNumberOfOccurrences)) {
                numberSelected = Integer.parseInt(sNumberOfOccurrences);
            }
        }
        else {
            String sNumberOfWeeks = EditTextNumberOfWeeks.getText().toString();
            if (!TextUtils.isEmpty(sNumberOfWeeks)) {
                numberSelected = Integer.parseInt(sNumberOfWeeks);
            }
        }

        // Example: in weeks mode with "3" typed, numberSelected is 3, so the button gets the
        // enabled colour, 3 is stored and it is logged as weeks. With an empty field or "0" the
        // button stays disabled, and the stored count keeps its earlier value, since it is written
        // only here.
        if (0 < numberSelected) {
            state = getActivity().getColor(R.color.timex_color);
            buttonBgResource = R.drawable.background_button_round_border_timex_color;
            taskCompletion.setWeeksOrOccurrences(numberSelected);

            if(taskCompletion.getCompletion() == Completion.NumberOfOccurrences) {
                Timber.i("Task Number of Occurrences = " + taskCompletion.getWeeksOrOccurrences());
            }
            else {
                Timber.i("Task Number of Weeks = " + taskCompletion.getWeeksOrOccurrences());
            }
        }

        buttonNext.setBackground(getActivity().getDrawable(buttonBgResource));
        buttonNext.setTextColor(state);
        // Enabled by the same positive test that chose the colour and background, so look and
        // state agree.
        buttonNext.setEnabled(numberSelected > 0);
    }


    protected TextWatcher mTaskEnterOccurrences = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // not used
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // not used

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            Validate();
        }
    };


    /**
     * On finger lift, this checks the weeks radio button and focuses the weeks field. Returning
     * true for every event consumes it, so the field's own touch handling does not run.
     */
    protected android.view.View.OnTouchListener mNumberOfWeeksOnTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            int action = motionEvent.getAction();
            if (MotionEvent.ACTION_UP == action) {
                taskRadioGroup.check(R.id.RadioButtonWeeks);
                setFocusToWeeks();
            }

            return true;
        }
    };


    protected android.view.View.OnTouchListener mNumberOfOccurrencesOnTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            int action = motionEvent.getAction();
            if (MotionEvent.ACTION_UP == action) {
                taskRadioGroup.check(R.id.RadioButtonOccurrences);
                setFocusToOccurrences();
            }

            return true;
        }
    };
    

    /**
     * Sets the mode before clearing the other field, so the Validate set off by that clear already
     * reads the newly chosen field. Other ids leave the mode unchanged.
     */
    protected RadioGroup.OnCheckedChangeListener mOnRadioCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            switch (checkedId)
            {
                case R.id.RadioButtonWeeks:
                    taskCompletion.setCompletion(Completion.NumberOfWeeks);
                    setFocusToWeeks();
                    break;

                case R.id.RadioButtonOccurrences:
                    taskCompletion.setCompletion(Completion.NumberOfOccurrences);
                    setFocusToOccurrences();
                    break;

                default:
                    break;
            }
        }
    };


    private void setFocusToWeeks()
    {
        EditTextNumberOfOccurrences.setText("");

        EditTextNumberOfWeeks.requestFocus();
    }


    private void setFocusToOccurrences()
    {
        EditTextNumberOfWeeks.setText("");

        EditTextNumberOfOccurrences.requestFocus();
    }

    /**
     * Holds the mode and one count whose meaning depends on it. It starts in weeks mode with a
     * count of 0, and Validate only ever stores values of 1 or more.
     */
    public class TaskCompletion extends Identifiable {

        private Completion mCompletion;
        private int mWeeksOrOccurrences;

        public TaskCompletion() {
            mCompletion = Completion.NumberOfWeeks;
            mWeeksOrOccurrences = 0;
        }

        public Completion getCompletion() {
            return mCompletion;
        }

        public void setCompletion(Completion completion) {
            mCompletion = completion;
        }

        public int getWeeksOrOccurrences() { return mWeeksOrOccurrences; }

        public void setWeeksOrOccurrences(int weeksOrOccurrences) { mWeeksOrOccurrences = weeksOrOccurrences; }
    }
}
