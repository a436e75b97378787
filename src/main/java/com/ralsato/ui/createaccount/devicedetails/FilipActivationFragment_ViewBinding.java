/*
 * Binds two text views of FilipActivationFragment from a given root view and clears them in
 * unbind(). Both lookups are required, so a missing id throws while binding.
 */
package com.ralsato.ui.createaccount.devicedetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsato.R;

public class FilipActivationFragment_ViewBinding implements Unbinder {
    private FilipActivationFragment target;

    @UiThread
    public FilipActivationFragment_ViewBinding(FilipActivationFragment target, View source) {
        this.target = target;

        target.textTitle = Utils.findRequiredViewAsType(source, R.id.activation_title, "field 'textTitle'", TextView.class);
        // The description field is bound to the view whose id is continueToProfile.
        target.activationDesc = Utils.findRequiredViewAsType(source, R.id.continueToProfile, "field 'activationDesc'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FilipActivationFragment target = this.target;
        // Clearing target first makes the binding single-use; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textTitle = null;
        target.activationDesc = null;
    }
}
