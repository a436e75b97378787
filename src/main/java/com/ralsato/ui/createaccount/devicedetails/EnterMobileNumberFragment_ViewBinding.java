/*
 * Binds the toolbar of EnterMobileNumberFragment from a given root view and routes clicks on the
 * help view to onNeedHelpClick(). Both lookups are required and throw if the id is absent.
 * unbind() clears the toolbar field, removes the click listener and may run only once.
 */
package com.ralsato.ui.createaccount.devicedetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class EnterMobileNumberFragment_ViewBinding implements Unbinder {
    private EnterMobileNumberFragment target;

    /**
     * Kept so that unbind() can detach the help listener.
     */
    private View view2131362440;

    @UiThread
    public EnterMobileNumberFragment_ViewBinding(final EnterMobileNumberFragment target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.need_help, "method 'onNeedHelpClick'");
        view2131362440 = view;
        // Debouncing collapses rapid repeated taps into a single onNeedHelpClick() call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onNeedHelpClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EnterMobileNumberFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;

        // Removing the listener releases its reference to the fragment.
        view2131362440.setOnClickListener(null);
        view2131362440 = null;
    }
}
