/*
 * Drives the firmware-update screens for one device: it loads the device, picks a fragment from
 * its numeric OTA status, and polls OtaService while an update is in progress. Results arrive as
 * Otto bus events, which reach the activity only between onResume and onPause, where it registers
 * and unregisters. Fragment buttons call back through the implemented Callbacks interfaces to open
 * the change log, start the update or finish the activity.
 */
package com.ralsato.ui.fota;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.model.Ota;
import com.ralsato.service.DeviceService;
import com.ralsato.service.OtaService;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.service.event.OtaEvent;
import com.ralsato.service.event.ServiceFailureEvent;
import com.ralsato.ui.AsyncFragmentActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

public class FotaActivity extends AsyncFragmentActivity implements
    FotaReadyFragment.Callbacks,
    FotaCompleteFragment.Callbacks,
    FotaChangeLogFragment.Callbacks,
    FotaLowBatteryFragment.Callbacks,
    FotaFailedFragment.Callbacks {

  public static final String EXTRA_DEVICE = "Device";
  /**
   * Delay before the first check and the period between checks, so checks come at 30 s, 60 s, 90 s
   * and so on after startTimer.
   */
  private static final long SCHEDULE_MS = 30000;

  @Inject DeviceService theDeviceService;
  @Inject OtaService theOtaService;
  @Inject Bus bus;

  private Device theDevice;
  private Ota theOta;
  private Timer theTimer;
  private TimerTask theTask;

  final Handler handler = new Handler();

  @Override
  protected void loadFragment() {
    // The answer arrives as DeviceEvent.Get in onGetDevice, which sets the first fragment;
    // theDevice must already hold the intent's device from onCreate.
    theDeviceService.getDevice(theDevice.getId());
  }

  @Subscribe
  public void onGetDevice(DeviceEvent.Get event) {
    theDevice = event.theDevice;
    int status = theDevice.getOtaStatus();
    Fragment fragment = getFragment(status);
    updateTimerState(status);
    setFragment(fragment);
  }

  @Subscribe
  public void onOtaStarted(OtaEvent.Start event) {
    otaInitiating();
  }

  @Override
  public void otaReady() {
    replaceFragment(FotaChangeLogFragment.newInstance(theDevice));
  }

  @Override
  public void otaChangeLogAccepted() {
    // Only starts the update; the screen changes when OtaEvent.Start reaches onOtaStarted.
    theOtaService.begin(theDevice);
  }

  @Override
  public void otaCancel() {
    finish();
  }

  @Override
  public void otaDone() {
    finish();
  }

  @Override
  public void otaLowBattery() {
    finish();
  }

  @Override
  public void otaFailed() {
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Read before super.onCreate so theDevice is set while the base class's creation runs.
    theDevice = (Device) getIntent().getSerializableExtra(EXTRA_DEVICE);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    bus.register(this);

    // The latest polled status wins over the device's, so polling resumes after a pause if the
    // update was still running.
    if (theOta != null) {
      updateTimerState(theOta.getStatus());
    } else {
      updateTimerState(theDevice.getOtaStatus());
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    bus.unregister(this);
    stopTimer();
  }

  @Subscribe
  public void onCheck(OtaEvent.Check event) {
    // Only an Ota that differs by equals changes the screen, so identical results every 30 s don't
    // rebuild the fragment.
    if ((theOta == null) || !(theOta.equals(event.theOta))) {
      theOta = event.theOta;
      replaceFragment(getFragment(theOta.getStatus()));
      updateTimerState(theOta.getStatus());
    }
  }

  //==================================================================
  //Responses
  //==================================================================

  @Subscribe
  public void onFailure(ServiceFailureEvent event) {
    Toast.makeText(this, event.theErrors.toString(), Toast.LENGTH_LONG).show();
    finish();
  }

  //==================================================================
  //Supporting functions
  //==================================================================

  private Fragment getFragment(int status) {
    Fragment fragment;

    // Status 1 is ready, 2 initiating, 3 low battery, 4 and 7 failed, 5 updating, 6 complete; any
    // other value yields null.
    switch (status) {
      case 1:
        fragment = FotaReadyFragment.newInstance(theDevice);
        break;
      case 2:
        fragment = FotaInitiatingFragment.newInstance();
        break;
      case 3:
        fragment = FotaLowBatteryFragment.newInstance();
        break;
      case 4:
        fragment = FotaFailedFragment.newInstance();
        break;
      case 5:
        fragment = FotaUpdatingFragment.newInstance();
        break;
      case 6:
        fragment = FotaCompleteFragment.newInstance();
        break;
      case 7:
        fragment = FotaFailedFragment.newInstance();
        break;
      default:
        fragment = null;
        break;
    }

    return fragment;
  }

  private void updateTimerState(int status) {
    // 2, 3 and 5 keep polling, 6 and 7 stop it, and 1, 4 and other values leave the timer as it
    // is.
    switch (status) {
      case 2:
      case 3:
      case 5:
        startTimer();
        break;
      case 6:
      case 7:
        stopTimer();
        break;
      default:
        // Do nothing
        break;
    }
  }

  private void otaInitiating() {
    replaceFragment(FotaInitiatingFragment.newInstance());
    startTimer();
  }

  private void initializeTimerTask() {
    theTask = new TimerTask() {

      @Override
      public void run() {
        // TimerTask.run executes on the Timer's own thread, so the check is posted to handler to
        // run on the thread that created the activity.
        handler.post(new Runnable() {

          @Override
          public void run() {
            theOtaService.check(theDevice);
          }
        });
      }
    };
  }

  private void startTimer() {
    // A non-null theTimer means polling is already scheduled, so repeated calls don't stack
    // timers.
    if (theTimer == null) {
      theTimer = new Timer();

      //initialize the TimerTask's job
      initializeTimerTask();

      //schedule the timer, after the first SCHEDULE_MS the TimerTask will run every SCHEDULE_MS
      theTimer.schedule(theTask, SCHEDULE_MS, SCHEDULE_MS);
    }
  }

  private void stopTimer() {
    if(theTimer != null) {
      // A cancelled Timer can't be reused, so clearing the field lets startTimer build a new Timer
      // and task.
      theTimer.cancel();
      theTimer = null;
    }
  }

  /**
   * Nothing is added to the back stack, so Back leaves the activity instead of returning to an
   * earlier step.
   */
  protected void replaceFragment(Fragment fragment) {
    getFragmentManager().
        beginTransaction().
        replace(R.id.fragment_container, fragment).
        commit();
  }
}
