/*
 * Binds the views of AssignDevicesFragment's layout by id into the fragment's view fields, and
 * clears those fields again on unbind. Each of the eight views is required: findRequiredViewAsType
 * throws if an id is missing from the layout or the view has another type. unbind clears its own
 * target first, so a second call throws IllegalStateException instead of clearing twice.
 */
package com.ralsato.ui.createaccount.devicedetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsato.R;

public class AssignDevicesFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind. It also guards against a second unbind.
   */
  private AssignDevicesFragment target;

  @UiThread
  public AssignDevicesFragment_ViewBinding(AssignDevicesFragment target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.activity_spinner, "field 'progressBar'", ProgressBar.class);
    target.imageView_DevicePhoto = Utils.findRequiredViewAsType(source, R.id.ImageView_DevicePhoto, "field 'imageView_DevicePhoto'", ImageView.class);
    target.textView_DeviceName = Utils.findRequiredViewAsType(source, R.id.TextView_DeviceName, "field 'textView_DeviceName'", TextView.class);
    target.radioTarget = Utils.findRequiredViewAsType(source, R.id.target_radio, "field 'radioTarget'", RadioGroup.class);
    target.layout_devices = Utils.findRequiredViewAsType(source, R.id.layout_devices, "field 'layout_devices'", ViewGroup.class);
    target.devicesContainer = Utils.findRequiredViewAsType(source, R.id.devices_container, "field 'devicesContainer'", LinearLayout.class);
    target.layout_contacts = Utils.findRequiredViewAsType(source, R.id.layout_contacts, "field 'layout_contacts'", ViewGroup.class);
    target.contactsContainer = Utils.findRequiredViewAsType(source, R.id.contacts_container, "field 'contactsContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AssignDevicesFragment target = this.target;
    // The target is nulled before the fields are cleared, so a repeated call always hits this
    // check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.imageView_DevicePhoto = null;
    target.textView_DeviceName = null;
    target.radioTarget = null;
    target.layout_devices = null;
    target.devicesContainer = null;
    target.layout_contacts = null;
    target.contactsContainer = null;
  }
}
