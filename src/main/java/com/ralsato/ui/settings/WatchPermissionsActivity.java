/*
 * Hosts WatchPermissionsFragment for the Device passed in the launching Intent and carries out its
 * callbacks. loading and ready show and hide a progress dialog that the user cannot cancel. Both
 * save and cancel close the screen. The activity is registered on the event bus only while
 * resumed.
 */
package com.ralsato.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.ui.SingleFragmentActivity;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class WatchPermissionsActivity extends SingleFragmentActivity implements
    WatchPermissionsFragment.Callbacks {

  /**
   * Key shared with callers; the class-name prefix keeps it distinct from other extras.
   */
  public static final String EXTRA_DEVICE = WatchPermissionsActivity.class.getName() + ".theDevice";

  private Device theDevice;
  private Dialog mProgressDialog;

  @Inject
  Bus bus;

  @Override
  protected Fragment createFragment() {
    return WatchPermissionsFragment.newInstance(theDevice);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The device is read before super.onCreate, so it is already set if createFragment runs during
    // that call; a missing extra leaves it null.
    theDevice = (Device) getIntent().getSerializableExtra(EXTRA_DEVICE);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    bus.register(this);
    super.onResume();
  }

  @Override
  protected void onPause() {
    bus.unregister(this);
    super.onPause();
  }

  @Override
  public void loading() {
    ShowProgress(true);
  }

  @Override
  public void ready() {
    ShowProgress(false);
  }

  @Override
  public void onUpdate() {
    finish();
  }

  @Override
  public void onCancel() {
    finish();
  }

  private void ShowProgress(boolean visible) {

    if (visible) {
      // Inflated with no parent because the dialog supplies its own container.
      View view = getLayoutInflater().inflate(R.layout.dialog_loading_progress, (ViewGroup) null);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setView(view);
      // Back or an outside tap cannot dismiss it, so only ready() removes it.
      builder.setCancelable(false);

      mProgressDialog = builder.create();
      mProgressDialog.show();
    } else {
      // The null check makes ready() harmless when no dialog is showing.
      if (mProgressDialog != null) {
        mProgressDialog.cancel();
        mProgressDialog = null;
      }
    }
  }

}
