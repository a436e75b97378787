/*
 * Binds EnterCodeFragment's title, its continue button and its two four-character code fields from
 * a given root view, and routes clicks on the help view to onNeedHelpClick(). The continue button
 * is looked up optionally and may be left null; every other lookup is required and throws if the
 * id is absent. unbind() nulls the fields and detaches the click listener, and it may run only
 * once.
 */
package com.ralsato.ui.createaccount.devicedetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andreabaccega.widget.FormEditText;
import com.ralsato.R;

public class EnterCodeFragment_ViewBinding implements Unbinder {
    private EnterCodeFragment target;

    /**
     * Holds the help view so that unbind() can remove its listener later.
     */
    private View view2131362440;

    @UiThread
    public EnterCodeFragment_ViewBinding(final EnterCodeFragment target, View source) {
        this.target = target;

        View view;
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.enter_code_title, "field 'mTitle'", TextView.class);
        target.mNextButton = Utils.findOptionalViewAsType(source, R.id.ContinueButton, "field 'mNextButton'", Button.class);
        target.mtelefonicaActivationCode1 = Utils.findRequiredViewAsType(source, R.id.telefonicaActivationCode1, "field 'mtelefonicaActivationCode1'", FormEditText.class);
        target.mtelefonicaActivationCode2 = Utils.findRequiredViewAsType(source, R.id.telefonicaActivationCode2, "field 'mtelefonicaActivationCode2'", FormEditText.class);
        view = Utils.findRequiredView(source, R.id.need_help, "method 'onNeedHelpClick'");
        view2131362440 = view;
        // The debouncing listener collapses rapid repeated taps into one call, so a double tap
        // starts the support screen once.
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
        EnterCodeFragment target = this.target;
        // Clearing target first makes a second unbind() fail rather than touch the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mNextButton = null;
        target.mtelefonicaActivationCode1 = null;
        target.mtelefonicaActivationCode2 = null;

        // Detaching the listener drops its reference, through target, to the fragment.
        view2131362440.setOnClickListener(null);
        view2131362440 = null;
    }
}
