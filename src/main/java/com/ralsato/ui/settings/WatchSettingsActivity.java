package com.ralsato.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.service.event.ServiceFailureEvent;
import com.ralsato.ui.SingleFragmentActivity;
import com.ralsato.ui.fota.FotaActivity;
import com.ralsato.ui.map.MapActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

/**
 * Hosts WatchSettingsFragment for one device. It shows a blocking progress dialog while the
 * fragment loads or resets, finishes when the fragment saves or cancels, and opens the firmware
 * update when the user accepts it.
 */
public class WatchSettingsActivity extends SingleFragmentActivity implements
    WatchSettingsFragment.Callbacks {

  public static final String EXTRA_DEVICE = WatchSettingsActivity.class.getName() + ".theDevice";

  private Device theDevice;
  private Dialog mProgressDialog;

  @Inject
  Bus bus;

  @Override
  protected Fragment createFragment() {
    return WatchSettingsFragment.newInstance(theDevice);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Read before super.onCreate so theDevice is already set if createFragment runs during it.
    theDevice = (Device) getIntent().getSerializableExtra(EXTRA_DEVICE);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    // Registered on the bus only while resumed.
    bus.register(this);
    super.onResume();
  }

  @Override
  protected void onPause() {
    bus.unregister(this);
    // The fragment shows the dialog again when it resumes.
    ShowProgress(false);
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

  @Override
  public void onDeviceReset() {
    ShowProgress(false);
  }

  @Override
  public void onUnRegister(DeviceEvent.UnRegister event) {
    ShowProgress(false);
    if (event.response.isSuccessfull()) {
      backToMap();
    } else {
      Toast.makeText(this, event.response.message, Toast.LENGTH_LONG).show();
    }
  }

  @Subscribe
  public void onUpdateNow(FotaUpdateNowDialog.Confirmed event) {
    Intent intent = new Intent(this, FotaActivity.class);
    intent.putExtra(FotaActivity.EXTRA_DEVICE, theDevice);
    startActivity(intent);
  }

  /**
   * A failed request that the progress dialog waits for (settings load or reset) closes the
   * dialog and shows the errors. Failures while no dialog is up are left to their own screens.
   */
  @Subscribe
  public void onFailure(ServiceFailureEvent event) {
    if (mProgressDialog != null) {
      ShowProgress(false);
      Toast.makeText(this, event.theErrors.toString(), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Returns to the map, clearing the screens above it.
   */
  private void backToMap() {
    Intent intent = new Intent(this, MapActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }

  private void ShowProgress(boolean visible) {

    if (visible) {
      // Only one dialog at a time, so a second loading() does not leave the first one showing.
      if (mProgressDialog == null) {
        View view = getLayoutInflater().inflate(R.layout.dialog_loading_progress, (ViewGroup) null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // Not cancelable, so the user cannot dismiss the dialog before ready() closes it.
        builder.setCancelable(false);

        mProgressDialog = builder.create();
        mProgressDialog.show();
      }
    } else {
      if (mProgressDialog != null) {
        mProgressDialog.cancel();
        mProgressDialog = null;
      }
    }
  }

}
