/*
 * Connects ReviewTaskFragment to its inflated layout. The constructor looks up each required view
 * by id and stores it in the matching fragment field. It also attaches debouncing click listeners
 * that call the fragment's three button handlers. unbind reverses this: it nulls the fragment's
 * view fields and removes the listeners. The constructor runs when ButterKnife.bind is called in
 * onCreateView, and unbind may succeed only once.
 */
package com.ralsato.ui.tasksandrewards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class ReviewTaskFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind; a null value marks the bindings as already cleared.
     */
    private ReviewTaskFragment target;
    /**
     * The three button views are kept only so that unbind can remove their listeners.
     */
    private View view2131362092;
    private View view2131362093;
    private View view2131362095;

    @UiThread
    public ReviewTaskFragment_ViewBinding(final ReviewTaskFragment target,
                                          View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view has another type. The
        // description string names the field in that error.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar,
                "field 'toolbar'", Toolbar.class);
        target.mImageViewTaskIcon = Utils.findRequiredViewAsType(source,
                R.id.ImageViewTaskIcon, "field 'mImageViewTaskIcon'",
                ImageView.class);
        target.TextView_TaskNameOrDescription = Utils.findRequiredViewAsType(
                source, R.id.TextView_TaskNameOrDescription,
                "field 'TextView_TaskNameOrDescription'", TextView.class);
        target.TextView_TaskMode = Utils.findRequiredViewAsType(source,
                R.id.TextView_TaskMode, "field 'TextView_TaskMode'",
                TextView.class);
        target.TextView_TaskTime = Utils.findRequiredViewAsType(source,
                R.id.TextView_TaskTime, "field 'TextView_TaskTime'",
                TextView.class);
        target.TextView_TaskOccurrences = Utils.findRequiredViewAsType(source,
                R.id.TextView_TaskOccurrences, "field 'TextView_TaskOccurrences'",
                TextView.class);
        target.TextView_TaskReward = Utils.findRequiredViewAsType(source,
                R.id.TextView_TaskReward, "field 'TextView_TaskReward'",
                TextView.class);
        target.TextView_TaskMessage = Utils.findRequiredViewAsType(source,
                R.id.TextView_TaskMessage, "field 'TextView_TaskMessage'",
                TextView.class);
        target.deviceContainer = Utils.findRequiredViewAsType(source,
                R.id.device_container, "field 'deviceContainer'",
                LinearLayout.class);
        target.Textview_RecurringTask = Utils.findRequiredViewAsType(source,
                R.id.Textview_RecurringTask, "field 'Textview_RecurringTask'",
                TextView.class);
        target.RecurringTaskContainer = Utils.findRequiredViewAsType(source,
                R.id.Layout_RecurringTaskContainer,
                "field 'RecurringTaskContainer'", LinearLayout.class);
        // findRequiredView also throws when a button is missing. The description names the handler
        // that needs the button.
        view = Utils.findRequiredView(source, R.id.buttonTaskCompleted,
                "method 'handleTaskCompletedButton'");
        view2131362092 = view;
        // The debouncing listener ignores a click that arrives before the previous click's
        // re-enable has run on the main thread, so a quick double tap does not run the handler
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handleTaskCompletedButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.buttonTaskNotCompleted,
                "method 'handleTaskNotCompletedButton'");
        view2131362093 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handleTaskNotCompletedButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_Delete,
                "method 'handleDeleteButton'");
        view2131362095 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handleDeleteButton();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A local copy is taken so that the field can be cleared first. A second call finds null
        // and throws IllegalStateException.
        ReviewTaskFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the fields stops the fragment from holding on to views after unbinding.
        target.toolbar = null;
        target.mImageViewTaskIcon = null;
        target.TextView_TaskNameOrDescription = null;
        target.TextView_TaskMode = null;
        target.TextView_TaskTime = null;
        target.TextView_TaskOccurrences = null;
        target.TextView_TaskReward = null;
        target.TextView_TaskMessage = null;
        target.deviceContainer = null;
        target.Textview_RecurringTask = null;
        target.RecurringTaskContainer = null;

        // Removing the listeners drops their reference to the fragment, so the button views no
        // longer keep it reachable.
        view2131362092.setOnClickListener(null);
        view2131362092 = null;
        view2131362093.setOnClickListener(null);
        view2131362093 = null;
        view2131362095.setOnClickListener(null);
        view2131362095 = null;
    }
}
