/*
 * Lets the user pick one of three completion icons, turn rewards on with a switch, pick one of six
 * reward icons and, once a reward is chosen, see a special gift field. Choices are kept as view
 * ids in two int fields, with -1 meaning none. Click listeners store an id and redraw their group
 * through updateButton. updateRewards ties the reward icons' enabled and selected looks, and the
 * gift layout, to the switch. Populate redraws everything from the stored ids on each resume, and
 * two getters turn the ids into AddTaskAndRewardActivity enum values.
 */
package com.ralsato.ui.tasksandrewards;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andreabaccega.widget.FormEditText;
import com.ralsato.R;
import com.ralsato.ui.BaseFragment;

public class CreateTaskStep3Fragment extends BaseFragment
{
    @BindView(R.id.Task_Completion_Icon_1)
    ImageButton mTaskCompletionIcon_1;

    @BindView(R.id.Task_Completion_Icon_2)
    ImageButton mTaskCompletionIcon_2;

    @BindView(R.id.Task_Completion_Icon_3)
    ImageButton mTaskCompletionIcon_3;

    @BindView(R.id.Switch_Reward)
    Switch      mRewardSwitch;

    @BindView(R.id.Task_Reward_Icon_1)
    ImageButton mTaskRewardIcon1;

    @BindView(R.id.Task_Reward_Icon_2)
    ImageButton mTaskRewardIcon2;

    @BindView(R.id.Task_Reward_Icon_3)
    ImageButton mTaskRewardIcon3;

    @BindView(R.id.Task_Reward_Icon_4)
    ImageButton mTaskRewardIcon4;

    @BindView(R.id.Task_Reward_Icon_5)
    ImageButton mTaskRewardIcon5;

    @BindView(R.id.Task_Reward_Icon_6)
    ImageButton mTaskRewardIcon6;

    @BindView(R.id.Layout_Gift)
    LinearLayout mLayoutGift;

    @BindView(R.id.Edit_Task_Special_Gift)
    FormEditText mEdit_Task_Special_Gift;

    /**
     * View ids of the chosen completion and reward icons, or -1 when nothing is picked. They
     * outlive the view, so Populate can restore the highlights.
     */
    private int mSelectedCompletionIconId = -1;
    private int mSelectedRewardId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_create_task_step_3, container, false);

        ButterKnife.bind(this, view);

        mTaskCompletionIcon_1.setOnClickListener(mCompletionIconListener);
        mTaskCompletionIcon_2.setOnClickListener(mCompletionIconListener);
        mTaskCompletionIcon_3.setOnClickListener(mCompletionIconListener);
        mRewardSwitch.setOnCheckedChangeListener(mSwitchListener);
        mTaskRewardIcon1.setOnClickListener(mRewardIconListener);
        mTaskRewardIcon2.setOnClickListener(mRewardIconListener);
        mTaskRewardIcon3.setOnClickListener(mRewardIconListener);
        mTaskRewardIcon4.setOnClickListener(mRewardIconListener);
        mTaskRewardIcon5.setOnClickListener(mRewardIconListener);
        mTaskRewardIcon6.setOnClickListener(mRewardIconListener);

        // When the next button on the keyboard is pressed, hide the keyboard and go on
        mEdit_Task_Special_Gift.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Only IME_ACTION_NEXT is consumed. Other actions return false and get default
            // handling. The casts need the host activity to be an AddTaskAndRewardActivity.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    ((AddTaskAndRewardActivity) getActivity()).HideKeyboard();
                    ((AddTaskAndRewardActivity) getActivity()).onEnterFewModeDetailsNext(v);
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Paired with unregisterForEvents in onPause, so registration lasts only while resumed.
        registerForEvents();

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
        boolean hideAlso = true;

        boolean selected1 = false;
        boolean selected2 = false;
        boolean selected3 = false;

        // -1, or any id other than the three icons, leaves all three flags false, so no completion
        // icon shows as selected.
        switch (mSelectedCompletionIconId) {
            case R.id.Task_Completion_Icon_1:
                selected1 = true;
                break;

            case R.id.Task_Completion_Icon_2:
                selected2 = true;
                break;

            case R.id.Task_Completion_Icon_3:
                selected3 = true;
                break;
        }

        // After these calls, updateRewards sets gift visibility from both the switch and the
        // selection. The setVisibility that follows then sets it again by the same rule, so
        // on resume the switch and the selection decide together.
        updateButton(mTaskCompletionIcon_1, selected1, hideAlso);
        updateButton(mTaskCompletionIcon_2, selected2, hideAlso);
        updateButton(mTaskCompletionIcon_3, selected3, hideAlso);

        // disable the reward icons if reward switch is off
        updateRewards(mRewardSwitch.isChecked());

        // show special gift only when the reward switch is on and a reward is selected
        mLayoutGift.setVisibility(mRewardSwitch.isChecked() && mSelectedRewardId != -1 ?
                View.VISIBLE : View.GONE);
    }

    /**
     * Toggling the switch leaves mSelectedRewardId as it is, so turning it back on restores the
     * same highlighted reward and the gift field.
     */
    protected CompoundButton.OnCheckedChangeListener mSwitchListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked)
        {
            updateRewards(isChecked);
        }
    };

    protected android.view.View.OnClickListener mRewardIconListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The new id replaces any earlier pick, and updateRewards redraws all six icons and
            // the gift layout from it.
            mSelectedRewardId = view.getId();

            updateRewards(mRewardSwitch.isChecked());
        }
    };

    protected android.view.View.OnClickListener mCompletionIconListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Completion icons always get true for enabled, so they stay clickable whatever the
            // reward switch says. The clicked one is drawn selected and the other two plain.
            mSelectedCompletionIconId = view.getId();

            boolean selected1 = false;
            boolean selected2 = false;
            boolean selected3 = false;

            switch (view.getId()) {
                case R.id.Task_Completion_Icon_1:
                    selected1 = true;
                    break;

                case R.id.Task_Completion_Icon_2:
                    selected2 = true;
                    break;

                case R.id.Task_Completion_Icon_3:
                    selected3 = true;
                    break;
            }

            updateButton(mTaskCompletionIcon_1, selected1, true);
            updateButton(mTaskCompletionIcon_2, selected2, true);
            updateButton(mTaskCompletionIcon_3, selected3, true);
        }
    };

    private void updateRewards(boolean reward)
    {
        // Example: with the switch on and icon 3 chosen, icon 3 is selected and all six are
        // enabled. With the switch off, none is selected and all six are disabled, but the stored
        // choice is kept.
        updateButton(mTaskRewardIcon1, mTaskRewardIcon1.getId() == mSelectedRewardId && reward, reward);
        updateButton(mTaskRewardIcon2, mTaskRewardIcon2.getId() == mSelectedRewardId && reward, reward);
        updateButton(mTaskRewardIcon3, mTaskRewardIcon3.getId() == mSelectedRewardId && reward, reward);
        updateButton(mTaskRewardIcon4, mTaskRewardIcon4.getId() == mSelectedRewardId && reward, reward);
        updateButton(mTaskRewardIcon5, mTaskRewardIcon5.getId() == mSelectedRewardId && reward, reward);
        updateButton(mTaskRewardIcon6, mTaskRewardIcon6.getId() == mSelectedRewardId && reward, reward);

        // hide special gift if none of the reward is selected
        mLayoutGift.setVisibility(reward && mSelectedRewardId != -1 ?
                View.VISIBLE : View.GONE);
    }

    /**
     * The third argument sets enabled, not visibility. The selected flag chooses between the
     * bordered and the plain white circle background. A null button is skipped.
     */
    private void updateButton(ImageButton button, boolean selected, boolean buttonVisible)
    {
        if (null != button) {
            button.setSelected(selected);

            int bkgImageId = selected ?
                    R.drawable.circle_border_selected : R.drawable.circle_white;

            button.setBackgroundResource(bkgImageId);

            button.setEnabled(buttonVisible);
        }
    }

    public AddTaskAndRewardActivity.CompletionIcon getSelectedCompletionIconId() {
        // Maps the stored view id to the activity's enum, and returns None when nothing was
        // picked.
        AddTaskAndRewardActivity.CompletionIcon completionIconId = AddTaskAndRewardActivity.CompletionIcon.None;

        switch (mSelectedCompletionIconId) {
            case R.id.Task_Completion_Icon_1:
                completionIconId = AddTaskAndRewardActivity.CompletionIcon.Awesome;
                break;

            case R.id.Task_Completion_Icon_2:
                completionIconId = AddTaskAndRewardActivity.CompletionIcon.Excellent;
                break;

            case R.id.Task_Completion_Icon_3:
                completionIconId = AddTaskAndRewardActivity.CompletionIcon.NiceJob;
                break;
        }

        return completionIconId;
    }

    public AddTaskAndRewardActivity.RewardIcon getSelectedRewardId() {
        // Reads the stored choice without checking the switch, so a reward picked before the
        // switch was turned off is still returned. isRewardSwitchChecked reports the switch
        // separately.
        AddTaskAndRewardActivity.RewardIcon rewardIconId = AddTaskAndRewardActivity.RewardIcon.None;

        switch (mSelectedRewardId) {
            case R.id.Task_Reward_Icon_1:
                rewardIconId = AddTaskAndRewardActivity.RewardIcon.Money;
                break;

            case R.id.Task_Reward_Icon_2:
                rewardIconId = AddTaskAndRewardActivity.RewardIcon.Ice;
                break;

            case R.id.Task_Reward_Icon_3:
                rewardIconId = AddTaskAndRewardActivity.RewardIcon.Ticket;
                break;

            case R.id.Task_Reward_Icon_4:
                rewardIconId = AddTaskAndRewardActivity.RewardIcon.Gift;
                break;

            case R.id.Task_Reward_Icon_5:
                rewardIconId = AddTaskAndRewardActivity.RewardIcon.Computer;
                break;

            case R.id.Task_Reward_Icon_6:
                rewardIconId = AddTaskAndRewardActivity.RewardIcon.Game;
                break;
        }
        return rewardIconId;
    }

    public boolean isRewardSwitchChecked()
    {
        return mRewardSwitch.isChecked();
    }
}
