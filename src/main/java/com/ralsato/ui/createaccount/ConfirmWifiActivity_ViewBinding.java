/*
 * Binds ConfirmWifiActivity's views for ButterKnife. The constructor finds the toolbar and the
 * skip button in the given root view, stores the toolbar in the activity and routes debounced
 * button clicks to onSkipStepClick. unbind clears the toolbar and the click listener; it can run
 * only once, and a second call throws.
 */
package com.ralsato.ui.createaccount;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class ConfirmWifiActivity_ViewBinding implements Unbinder {
    private ConfirmWifiActivity target;

    private View view2131362319;

    @UiThread
    public ConfirmWifiActivity_ViewBinding(ConfirmWifiActivity target) {
        // Uses the window's decor view as the root to search for views.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ConfirmWifiActivity_ViewBinding(ConfirmWifiActivity target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.later, "method 'onSkipStepClick'");
        view2131362319 = view;
        // Clicks that arrive before the current one has been handled are dropped, so a rapid
        // double tap skips only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSkipStepClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ConfirmWifiActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first is what makes a second unbind throw.
        this.target = null;

        target.toolbar = null;

        view2131362319.setOnClickListener(null);
        view2131362319 = null;
    }
}
