/*
 * Runs the first step of creating a task: it collects a task name capped at 30 characters, with a
 * live "n/30" counter, and a choice of one of three icon buttons. All three icons share one click
 * listener, which stores the clicked view id and dims the other two buttons. onResume restyles the
 * buttons from that stored id, so the selection still shows after a pause. The keyboard's Next
 * action hands off to the host activity, which must be an AddTaskAndRewardActivity because
 * getActivity() is cast to that type. The activity reads the choice back through
 * getSelectedTaskIconId, which turns the stored view id into a TaskIcon.
 */
package com.ralsato.ui.tasksandrewards;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andreabaccega.widget.FormEditText;
import com.ralsato.R;
import com.ralsato.ui.BaseFragment;

public class CreateTaskStep1Fragment extends BaseFragment
{
    /**
     * Used both by the input LengthFilter and as the second number of the counter text, so the
     * counter never shows more than its own limit, e.g. "30/30".
     */
    private static int MAX_NAME_LENGTH = 30;

    @BindView(R.id.Task_Icon_1)
    ImageButton mTask_Icon_1;
    @BindView(R.id.Task_Icon_2)
    ImageButton mTask_Icon_2;
    @BindView(R.id.Task_Icon_3)
    ImageButton mTask_Icon_3;
    @BindView(R.id.Edit_Task_Name_Description)
    FormEditText taskNameDescription;
    @BindView(R.id.TextView_Name_length)
    TextView tvNameLength;

    /**
     * -1 matches none of the three button ids, so until a click every icon shows unselected and
     * getSelectedTaskIconId returns None.
     */
    private int mSelectedTaskIconId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_create_task_step_1, container, false);
        // Fills the @BindView fields through the generated binding class; nothing below may touch
        // those fields before this call.
        ButterKnife.bind(this, view);

        taskNameDescription.addTextChangedListener(mTaskNameDescription);
        // setFilters replaces the field's filter list with just this LengthFilter, which cuts
        // typed or pasted text off at MAX_NAME_LENGTH characters.
        taskNameDescription.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_NAME_LENGTH)});
        taskNameDescription.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the Next IME action is consumed; returning false for any other action
                // leaves it to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    ((AddTaskAndRewardActivity) getActivity()).HideKeyboard();
                    ((AddTaskAndRewardActivity) getActivity()).onEnterTaskDetailsNext(v);
                    return true;
                }

                return false;
            }
        });

        // One listener serves all three icons and tells them apart by view id.
        mTask_Icon_1.setOnClickListener(mTaskIconListener);
        mTask_Icon_2.setOnClickListener(mTaskIconListener);
        mTask_Icon_3.setOnClickListener(mTaskIconListener);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        registerForEvents();
        // Runs on every resume, so the icon highlight and counter match the stored selection and
        // current text when the view comes back.
        Populate();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        unregisterForEvents();
    }

    private void Populate()
    {
        // Every button stays enabled; at most one id can equal mSelectedTaskIconId, so at most one
        // is drawn as selected.
        updateButton(mTask_Icon_1, mTask_Icon_1.getId() == mSelectedTaskIconId, true);
        updateButton(mTask_Icon_2, mTask_Icon_2.getId() == mSelectedTaskIconId, true);
        updateButton(mTask_Icon_3, mTask_Icon_3.getId() == mSelectedTaskIconId, true);
        updateNameCounter();
    }

    /**
     * A selected button is drawn at full opacity and any other at 0.30 alpha; the white circle
     * background is set either way. A null button is skipped.
     */
    private void updateButton(ImageButton button, boolean isSelected, boolean isEnabled)
    {
        if (button != null)
        {
            button.setSelected(isSelected);
            float opacity = !isSelected ? 0.30F : 1.0F;
            button.setBackgroundResource(R.drawable.circle_white);
            button.setEnabled(isEnabled);
            button.setAlpha(opacity);
        }
    }
    private void updateNameCounter()
    {
        String currentTaskname = taskNameDescription.getText().toString();
        // Counts the characters of the current text, e.g. "Walk dog" shows "8/30".
        tvNameLength.setText(String.format("%d/%d", currentTaskname.length(), MAX_NAME_LENGTH));
    }

    /**
     * Only afterTextChanged does work, so the counter refreshes once per edit, after the new text
     * is in place.
     */
    protected TextWatcher mTaskNameDescription = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable s)
        {
            updateNameCounter();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

    };

    protected View.OnClickListener mTaskIconListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Stored before restyling, so a later Populate in onResume and getSelectedTaskIconId
            // both see this choice.
            mSelectedTaskIconId = v.getId();

            boolean tesettarBandActive, smartNotificationsActive, activityTrackerActive;
            // For each of the three known ids exactly one flag is true; any other id leaves all
            // three buttons unselected.
            switch (mSelectedTaskIconId)
            {
                case R.id.Task_Icon_1:
                    tesettarBandActive = true;
                    smartNotificationsActive = false;
                    activityTrackerActive = false;
                    break;
                case R.id.Task_Icon_2:
                    tesettarBandActive = false;
                    smartNotificationsActive = true;
                    activityTrackerActive = false;
                    break;
                case R.id.Task_Icon_3:
                    tesettarBandActive = false;
                    smartNotificationsActive = false;
                    activityTrackerActive = true;
                    break;

                default:
                    tesettarBandActive = false;
                    smartNotificationsActive = false;
                    activityTrackerActive = false;
                    break;
            }

            updateButton(mTask_Icon_1, tesettarBandActive, true);
            updateButton(mTask_Icon_2, smartNotificationsActive, true);
            updateButton(mTask_Icon_3, activityTrackerActive, true);
        }
    };

    /**
     * Button 1 maps to Paper, button 2 to Rocket and button 3 to Check; any other id, including
     * the initial -1, gives None.
     */
    public AddTaskAndRewardActivity.TaskIcon getSelectedTaskIconId()
    {
        AddTaskAndRewardActivity.TaskIcon result = AddTaskAndRewardActivity.TaskIcon.None;

        switch (mSelectedTaskIconId)
        {
            case R.id.Task_Icon_1:
                result = AddTaskAndRewardActivity.TaskIcon.Paper;
                break;
            case R.id.Task_Icon_2:
                result = AddTaskAndRewardActivity.TaskIcon.Rocket;
                break;
            case R.id.Task_Icon_3:
                result = AddTaskAndRewardActivity.TaskIcon.Check;
                break;
            default:
                break;
        }
        return result;
    }
}
