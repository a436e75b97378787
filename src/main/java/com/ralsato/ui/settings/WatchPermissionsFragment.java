/*
 * Lets the user switch the game setting on or off for one device. newInstance puts the device in
 * the arguments, and onCreate reads it back and takes the host's Callbacks. onResume registers for
 * events, tells the host to show progress and requests the settings. The DeviceEvent.GetSettings
 * answer hides progress, then either cancels on a device mismatch or stores the settings, enables
 * save and sets the switch. Save copies the switch into the settings, sends them, records the
 * device as updated in preferences and tells the host to close.
 */
package com.ralsato.ui.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsato.AppPreferencesManager;
import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.model.DeviceSettings;
import com.ralsato.service.DeviceService;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.ui.BaseFragment;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import timber.log.Timber;

public class WatchPermissionsFragment extends BaseFragment {

  /**
   * The class-name prefix keeps this argument key unique.
   */
  private static final String ARG_DEVICE = WatchPermissionsFragment.class.getName() + ".theDevice";
  protected Callbacks callbacks;
  protected Device theDevice;
  /**
   * Null until a matching GetSettings event arrives; the save item stays disabled while it is
   * null.
   */
  protected DeviceSettings theSettings ;

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  /**
   * Optional binding: if the layout has no enableGame view, this stays null.
   */
  @Nullable
  @BindView(R.id.enableGame)
  Switch switchEnableGame;

  @Inject
  DeviceService deviceService;

  @Inject AppPreferencesManager preferencesManager;

  public interface Callbacks {
    void loading();
    void ready();
    void onUpdate();
    void onCancel();
  }


  public  static Fragment newInstance(Device theDevice) {
    Bundle args = new Bundle();
    // The device travels in the arguments Bundle, which Android keeps when it re-creates the
    // fragment.
    args.putSerializable(ARG_DEVICE, theDevice);
    Fragment fragment = new WatchPermissionsFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if(!( getActivity() instanceof  WatchPermissionsFragment.Callbacks)){
      throw  new IllegalArgumentException("Activity must implement Callbacks interface");
    }
    callbacks = (WatchPermissionsFragment.Callbacks)getActivity();
    // With no device argument, theDevice is null and onResume skips the settings request.
    theDevice = (Device) getArguments().getSerializable(ARG_DEVICE);
    setHasOptionsMenu(true);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_watch_permissions, container, false);
    ButterKnife.bind(this, view);

    // The cast requires an AppCompatActivity host; any other host throws ClassCastException here.
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    activity.setSupportActionBar(toolbar);
    if (activity.getSupportActionBar() != null) {
      activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_cancel);
      activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    // The toolbar's cancel icon leaves without saving.
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        callbacks.onCancel();
      }
    });
    return view;

  }


  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so the fragment keeps no reference to the detached activity.
    callbacks = null;
  }

  @Override
  public void onResume() {
    super.onResume();
    registerForEvents();
    // Progress shows on every resume, and the settings are requested again each time the screen
    // returns.
    callbacks.loading();
    if(theDevice != null) {
     deviceService.getSettings(getActivity(),theDevice);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    unregisterForEvents();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.menu_edit_profile_fragment, menu);

    //disable until settings have loaded
    MenuItem mi = menu.findItem(R.id.action_save);
    mi.setEnabled(theSettings != null);
    // Alpha 130 out of 255 (about half) dims the icon while it is disabled; mutate() keeps this
    // change from reaching other users of the same drawable.
    mi.getIcon().mutate().setAlpha(theSettings == null ? 130 : 255);
  }

  @Override
  public void onPrepareOptionsMenu(final Menu menu) {
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_save:
        // valide copies the switch into theSettings and always returns true, so save always goes
        // ahead.
        if (valide()) {
        update();
          // The host is told right after the request is sent, without waiting for a reply.
          callbacks.onUpdate();
        }
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Subscribe
  public void onGetSettings(final DeviceEvent.GetSettings event){
    // Progress is hidden first, whichever branch follows.
    callbacks.ready();
    // The ids are compared with compareTo because they are boxed numbers; an event for another
    // device, or a null device on either side, closes the screen.
    if(event.theDevice == null || theDevice == null ||
        event.theDevice.getId().compareTo(theDevice.getId()) != 0){
      callbacks.onCancel();
    }else{
      theSettings = event.theSettings;
      Timber.i("GetSettings() for device "+event.theDevice.getId()+", Name: "+ event.theDevice.getFirstName()+", Enable Game: "+event.theSettings.isGameEnabled());
      // Rebuilds the menu so onCreateOptionsMenu runs again and enables save now that theSettings
      // is set.
      getActivity().invalidateOptionsMenu();
      updateUI();
    }
  }

  private void updateUI(){
    switchEnableGame.setChecked(theSettings.isGameEnabled());
  }

  private boolean valide(){
    // Changes theSettings in place; update sends this same object.
    theSettings.setGameEnabled(switchEnableGame.isChecked());
    return true;
  }

  private void update(){
    if(theDevice != null && theSettings != null) {
      // The ring flag is always cleared before the settings are sent.
      theSettings.setRing(false);
      deviceService.updateSettings(getActivity(),theDevice,theSettings);
      // Marks this device id as locally updated once the update request has been made.
      preferencesManager.setDeviceSettingsUpdated(theDevice.getId());
    }
  }

}
