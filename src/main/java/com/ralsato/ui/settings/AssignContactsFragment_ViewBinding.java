/*
 * Connects an AssignContactsFragment to its inflated layout. The constructor looks up each widget
 * in the source view by id, casts it to the field's type and stores it on the fragment. It also
 * attaches a debounced click listener to the save button that calls the fragment's onSave. unbind
 * reverses this by nulling every field and detaching that listener. It may run once; a second call
 * throws. The constructor must run on the UI thread before the fragment uses any of these fields.
 */
package com.ralsato.ui.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class AssignContactsFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; setting it to null there is how a repeated unbind is detected.
   */
  private AssignContactsFragment target;

  /**
   * Keeps the save button so unbind can remove the click listener attached to it.
   */
  private View view2131362538;

  @UiThread
  public AssignContactsFragment_ViewBinding(final AssignContactsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from the layout or the view is not of the
    // given class; the quoted text names the field in that error message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.activity_spinner, "field 'progressBar'", ProgressBar.class);
    target.imageView_DevicePhoto = Utils.findRequiredViewAsType(source, R.id.ImageView_DevicePhoto, "field 'imageView_DevicePhoto'", ImageView.class);
    target.textView_DeviceName = Utils.findRequiredViewAsType(source, R.id.TextView_DeviceName, "field 'textView_DeviceName'", TextView.class);
    target.radioTarget = Utils.findRequiredViewAsType(source, R.id.target_radio, "field 'radioTarget'", RadioGroup.class);
    target.layout_devices = Utils.findRequiredViewAsType(source, R.id.layout_devices, "field 'layout_devices'", ViewGroup.class);
    target.devicesContainer = Utils.findRequiredViewAsType(source, R.id.devices_container, "field 'devicesContainer'", LinearLayout.class);
    target.layout_contacts = Utils.findRequiredViewAsType(source, R.id.layout_contacts, "field 'layout_contacts'", ViewGroup.class);
    target.contactsContainer = Utils.findRequiredViewAsType(source, R.id.contacts_container, "field 'contactsContainer'", LinearLayout.class);
    // Looked up once as a plain View so the same reference serves both the saveButton field and
    // the click listener.
    view = Utils.findRequiredView(source, R.id.save, "field 'saveButton' and method 'onSave'");
    target.saveButton = Utils.castView(view, R.id.save, "field 'saveButton'", Button.class);
    view2131362538 = view;
    // DebouncingOnClickListener drops clicks that follow each other too closely, so a double tap
    // does not call onSave twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSave();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AssignContactsFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later call fails the check above.
    this.target = null;

    target.toolbar = null;
    target.progressBar = null;
    target.imageView_DevicePhoto = null;
    target.textView_DeviceName = null;
    target.radioTarget = null;
    target.layout_devices = null;
    target.devicesContainer = null;
    target.layout_contacts = null;
    target.contactsContainer = null;
    target.saveButton = null;

    // Detaching the listener drops the view's reference to the anonymous class, which captures the
    // fragment through target.
    view2131362538.setOnClickListener(null);
    view2131362538 = null;
  }
}
