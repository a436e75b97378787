/*
 * Fills the twelve view fields of a CreateTaskStep3Fragment from its inflated layout and sets them
 * back to null on unbind. The twelve are three completion icons, the reward switch, six reward
 * icons, the gift layout and the gift text field. The fragment's listeners, Populate and
 * isRewardSwitchChecked read these fields, so they rely on this binding having run first.
 */
package com.ralsato.ui.tasksandrewards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andreabaccega.widget.FormEditText;
import com.ralsato.R;

public class CreateTaskStep3Fragment_ViewBinding implements Unbinder {
  private CreateTaskStep3Fragment target;

  @UiThread
  public CreateTaskStep3Fragment_ViewBinding(CreateTaskStep3Fragment target, View source) {
    this.target = target;

    target.mTaskCompletionIcon_1 = Utils.findRequiredViewAsType(source, R.id.Task_Completion_Icon_1, "field 'mTaskCompletionIcon_1'", ImageButton.class);
    target.mTaskCompletionIcon_2 = Utils.findRequiredViewAsType(source, R.id.Task_Completion_Icon_2, "field 'mTaskCompletionIcon_2'", ImageButton.class);
    target.mTaskCompletionIcon_3 = Utils.findRequiredViewAsType(source, R.id.Task_Completion_Icon_3, "field 'mTaskCompletionIcon_3'", ImageButton.class);
    target.mRewardSwitch = Utils.findRequiredViewAsType(source, R.id.Switch_Reward, "field 'mRewardSwitch'", Switch.class);
    target.mTaskRewardIcon1 = Utils.findRequiredViewAsType(source, R.id.Task_Reward_Icon_1, "field 'mTaskRewardIcon1'", ImageButton.class);
    target.mTaskRewardIcon2 = Utils.findRequiredViewAsType(source, R.id.Task_Reward_Icon_2, "field 'mTaskRewardIcon2'", ImageButton.class);
    target.mTaskRewardIcon3 = Utils.findRequiredViewAsType(source, R.id.Task_Reward_Icon_3, "field 'mTaskRewardIcon3'", ImageButton.class);
    target.mTaskRewardIcon4 = Utils.findRequiredViewAsType(source, R.id.Task_Reward_Icon_4, "field 'mTaskRewardIcon4'", ImageButton.class);
    target.mTaskRewardIcon5 = Utils.findRequiredViewAsType(source, R.id.Task_Reward_Icon_5, "field 'mTaskRewardIcon5'", ImageButton.class);
    target.mTaskRewardIcon6 = Utils.findRequiredViewAsType(source, R.id.Task_Reward_Icon_6, "field 'mTaskRewardIcon6'", ImageButton.class);
    target.mLayoutGift = Utils.findRequiredViewAsType(source, R.id.Layout_Gift, "field 'mLayoutGift'", LinearLayout.class);
    target.mEdit_Task_Special_Gift = Utils.findRequiredViewAsType(source, R.id.Edit_Task_Special_Gift, "field 'mEdit_Task_Special_Gift'", FormEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateTaskStep3Fragment target = this.target;
    // target is read and cleared before the fields are nulled, so a second unbind finds it null
    // and throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTaskCompletionIcon_1 = null;
    target.mTaskCompletionIcon_2 = null;
    target.mTaskCompletionIcon_3 = null;
    target.mRewardSwitch = null;
    target.mTaskRewardIcon1 = null;
    target.mTaskRewardIcon2 = null;
    target.mTaskRewardIcon3 = null;
    target.mTaskRewardIcon4 = null;
    target.mTaskRewardIcon5 = null;
    target.mTaskRewardIcon6 = null;
    target.mLayoutGift = null;
    target.mEdit_Task_Special_Gift = null;
  }
}
