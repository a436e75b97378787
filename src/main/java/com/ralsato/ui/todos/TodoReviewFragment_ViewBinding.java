package com.ralsato.ui.todos;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class TodoReviewFragment_ViewBinding implements Unbinder {
  private TodoReviewFragment target;

  /**
   * The two buttons are kept so that unbind can remove their click listeners.
   */
  private View approveView;

  private View rejectView;

  @UiThread
  public TodoReviewFragment_ViewBinding(final TodoReviewFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.todo_review_title, "field 'textTitle'", TextView.class);
    target.textTime = Utils.findRequiredViewAsType(source, R.id.todo_review_time, "field 'textTime'", TextView.class);
    target.textReward = Utils.findRequiredViewAsType(source, R.id.todo_review_reward, "field 'textReward'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_todo_approve, "method 'handleApprove'");
    approveView = view;
    // DebouncingOnClickListener drops a click that follows too closely on the previous one, so a
    // double tap does not send two validations.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleApprove();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_todo_reject, "method 'handleReject'");
    rejectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleReject();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TodoReviewFragment target = this.target;
    // A second unbind throws. After unbind the fragment holds no view references, and the buttons
    // no longer call into it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.textTitle = null;
    target.textTime = null;
    target.textReward = null;

    approveView.setOnClickListener(null);
    approveView = null;
    rejectView.setOnClickListener(null);
    rejectView = null;
  }
}
