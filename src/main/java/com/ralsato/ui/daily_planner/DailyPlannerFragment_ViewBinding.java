/*
 * Connects a DailyPlannerFragment to its inflated view. The constructor looks up the toolbar,
 * drawer layout and navigation view into the fragment's fields, and attaches click listeners to
 * six views that call the matching fragment handlers. Each clicked view is kept in a field so that
 * unbind can remove its listener. unbind also nulls the fragment fields, and the object can be
 * unbound only once.
 */
package com.ralsato.ui.daily_planner;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class DailyPlannerFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the bindings as released.
     */
    private DailyPlannerFragment target;

    /**
     * Each of these fields holds one clicked view so its listener can be detached in unbind.
     */
    private View view2131361904;
    private View view2131361817;
    private View view2131361905;
    private View view2131361818;
    private View view2131361935;
    private View view2131361819;

    @UiThread
    public DailyPlannerFragment_ViewBinding(final DailyPlannerFragment target, View source) {
        this.target = target;

        View view;
        // Required lookups throw if the id is missing or of another type, naming the field in the
        // message.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'navigationView'", NavigationView.class);
        // One local variable is reused for each clicked view, and its value is copied to the
        // matching field before the listener is set.
        view = Utils.findRequiredView(source, R.id.Schedule, "method 'LayoutRemindersClick'");
        view2131361904 = view;
        // The debouncing listener ignores further clicks until the main thread has processed the
        // previous one, which keeps a fast double tap from starting the activity twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.LayoutRemindersClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.ImageButton_Schedule, "method 'RemindersClick'");
        view2131361817 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.RemindersClick(clicked);
            }
        });
        // A tile's layout and image button forward to different fragment methods, and both methods
        // end in the same Open call.
        view = Utils.findRequiredView(source, R.id.School_Mode, "method 'LayoutSchoolModeClick'");
        view2131361905 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.LayoutSchoolModeClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.ImageButton_SchoolMode, "method 'SchoolModeClick'");
        view2131361818 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.SchoolModeClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.Tasks_Rewards, "method 'LayoutTasksAndrewardsClick'");
        view2131361935 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.LayoutTasksAndrewardsClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.ImageButton_TasksRewards, "method 'TasksAndrewardsClick'");
        view2131361819 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.TasksAndrewardsClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DailyPlannerFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.drawerLayout = null;
        target.navigationView = null;

        // Listeners are removed so the views no longer reference the fragment through them after
        // unbinding.
        view2131361904.setOnClickListener(null);
        view2131361904 = null;
        view2131361817.setOnClickListener(null);
        view2131361817 = null;
        view2131361905.setOnClickListener(null);
        view2131361905 = null;
        view2131361818.setOnClickListener(null);
        view2131361818 = null;
        view2131361935.setOnClickListener(null);
        view2131361935 = null;
        view2131361819.setOnClickListener(null);
        view2131361819 = null;
    }
}
