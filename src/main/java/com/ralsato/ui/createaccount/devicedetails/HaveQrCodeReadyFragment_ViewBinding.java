/*
 * Binds the title of HaveQrCodeReadyFragment from a given root view and routes clicks on the help
 * view to onNeedHelpClick(). Both lookups are required and throw if the id is absent. unbind()
 * clears the title, removes the click listener and may run only once.
 */
package com.ralsato.ui.createaccount.devicedetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class HaveQrCodeReadyFragment_ViewBinding implements Unbinder {
    private HaveQrCodeReadyFragment target;

    /**
     * Kept so that unbind() can detach the help listener.
     */
    private View view2131362440;

    @UiThread
    public HaveQrCodeReadyFragment_ViewBinding(final HaveQrCodeReadyFragment target, View source) {
        this.target = target;

        View view;
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.ActivationQRTitle, "field 'mTitle'", TextView.class);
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
        HaveQrCodeReadyFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;

        // Removing the listener releases its reference to the fragment.
        view2131362440.setOnClickListener(null);
        view2131362440 = null;
    }
}
