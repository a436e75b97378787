/*
 * Connects CreateTaskStep4Fragment's @BindView fields to the views in its inflated layout. The
 * constructor runs when ButterKnife.bind is called in onCreateView; it looks up each id in the
 * source view, casts it and stores it in the matching field. unbind clears those fields and can
 * run only once.
 */
package com.ralsato.ui.tasksandrewards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsato.R;

public class CreateTaskStep4Fragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; being null is how a second unbind is detected.
   */
  private CreateTaskStep4Fragment target;

  @UiThread
  public CreateTaskStep4Fragment_ViewBinding(CreateTaskStep4Fragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the quoted field if the id is missing from the
    // layout or the view has another type.
    target.deviceContainer = Utils.findRequiredViewAsType(source, R.id.device_container, "field 'deviceContainer'", LinearLayout.class);
    target.mImageViewTaskIcon = Utils.findRequiredViewAsType(source, R.id.ImageViewTaskIcon, "field 'mImageViewTaskIcon'", ImageView.class);
    target.TextView_TaskNameOrDescription = Utils.findRequiredViewAsType(source, R.id.TextView_TaskNameOrDescription, "field 'TextView_TaskNameOrDescription'", TextView.class);
    target.TextView_TaskMode = Utils.findRequiredViewAsType(source, R.id.TextView_TaskMode, "field 'TextView_TaskMode'", TextView.class);
    target.TextView_TaskTime = Utils.findRequiredViewAsType(source, R.id.TextView_TaskTime, "field 'TextView_TaskTime'", TextView.class);
    target.TextView_TaskOccurrences = Utils.findRequiredViewAsType(source, R.id.TextView_TaskOccurrences, "field 'TextView_TaskOccurrences'", TextView.class);
    target.TextView_TaskReward = Utils.findRequiredViewAsType(source, R.id.TextView_TaskReward, "field 'TextView_TaskReward'", TextView.class);
    target.TextView_TaskMessage = Utils.findRequiredViewAsType(source, R.id.TextView_TaskMessage, "field 'TextView_TaskMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateTaskStep4Fragment target = this.target;
    // A second unbind call throws instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped first, so the binding no longer keeps the fragment alive.
    this.target = null;

    target.deviceContainer = null;
    target.mImageViewTaskIcon = null;
    target.TextView_TaskNameOrDescription = null;
    target.TextView_TaskMode = null;
    target.TextView_TaskTime = null;
    target.TextView_TaskOccurrences = null;
    target.TextView_TaskReward = null;
    target.TextView_TaskMessage = null;
  }
}
