/*
 * Binds the views of a DeviceDetailsActivity to its fields and clears them again. One constructor
 * searches the activity's window decor view and the other searches a given root view; unbind()
 * resets all five fields to null. Each lookup is required, so a layout missing any of the five ids
 * fails when the binding is built rather than later.
 */
package com.ralsato.ui.createaccount.devicedetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsato.R;

public class DeviceDetailsActivity_ViewBinding implements Unbinder {
    private DeviceDetailsActivity target;

    @UiThread
    public DeviceDetailsActivity_ViewBinding(DeviceDetailsActivity target) {
        // Uses the whole window decor view as the search root, so the activity must already have
        // set its content view before this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DeviceDetailsActivity_ViewBinding(DeviceDetailsActivity target, View source) {
        this.target = target;

        target.mBackButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'mBackButton'", ImageButton.class);
        target.mLayout_title = Utils.findRequiredViewAsType(source, R.id.layout_title, "field 'mLayout_title'", RelativeLayout.class);
        target.textView_TitleView = Utils.findRequiredViewAsType(source, R.id.TextView_TitleView, "field 'textView_TitleView'", TextView.class);
        target.imageView_TitleView = Utils.findRequiredViewAsType(source, R.id.ImageView_TitleView, "field 'imageView_TitleView'", ImageView.class);
        target.activitySpinner = Utils.findRequiredViewAsType(source, R.id.activity_spinner, "field 'activitySpinner'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceDetailsActivity target = this.target;
        // A second unbind() throws instead of clearing the fields twice; nulling target first
        // makes the binding single-use.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBackButton = null;
        target.mLayout_title = null;
        target.textView_TitleView = null;
        target.imageView_TitleView = null;
        target.activitySpinner = null;
    }
}
