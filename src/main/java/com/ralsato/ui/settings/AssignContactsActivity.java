/*
 * Hosts AssignContactsFragment for one device passed in the intent extra, and closes when the
 * fragment reports success or cancel. It is registered on the event bus only between onStart and
 * onStop.
 */
package com.ralsato.ui.settings;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.ralsato.model.Device;
import com.ralsato.ui.SingleFragmentActivity;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class AssignContactsActivity extends SingleFragmentActivity
    implements AssignContactsFragment.Callback {

  public static final String EXTRA_DEVICE = "device";

  private Device theDevice;

  @Override
  protected Fragment createFragment() {
    return AssignContactsFragment.newInstance(theDevice);
  }

  @Inject
  Bus bus;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Intent intent = getIntent();
    // theDevice is stored before super.onCreate. createFragment passes it on to the fragment, so a
    // missing extra reaches the fragment as a null device.
    theDevice = (Device) intent.getSerializableExtra(EXTRA_DEVICE);

    super.onCreate(savedInstanceState);

  }

  @Override
  protected void onStart() {
    super.onStart();
    // Registration here is paired with unregister in onStop, so events are delivered only while
    // the activity is started.
    bus.register(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    bus.unregister(this);
  }

  @Override
  public void onAssignContactsSucceeded() {
    // Success and cancel both end the activity; nothing is returned to the caller.
    finish();
  }

  @Override
  public void onAssignContactsCanceled() {
    finish();
  }
}
