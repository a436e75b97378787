/*
 * Loads one watch's settings from DeviceService, shows them in switches, a frequency segment
 * control and two time pickers, and sends them back when the owner saves. onCreate takes the
 * Device from the arguments and the Callbacks from the host activity; onResume asks for the
 * settings, and the GetSettings bus event stores them in theSettings and has
 * launchSettingsFragment fill the UI. Every control handler writes straight into that one shared
 * DeviceSettings object, and the save action validates the tracking window before update() sends
 * it. The same screen also runs the find-watch dialog and the power-off and factory-reset flows,
 * whose confirmation dialogs report back through bus events. Guests get disabled controls and no
 * save action.
 */
package com.ralsato.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.ralsato.AppPreferencesManager;
import com.ralsato.DemoManager;
import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.model.DeviceSettings;
import com.ralsato.service.DeviceService;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.map.MapActivity;
import com.ralsato.ui.view.phonetext.PhoneText;
import com.sevenheaven.segmentcontrol.SegmentControl;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.joda.time.DateTimeFieldType;
import org.joda.time.LocalTime;

import timber.log.Timber;

public class WatchSettingsFragment extends BaseFragment {
  /**
   * Bundle key built from the class name; newInstance stores the Device under it and onCreate
   * reads it back.
   */
  private static final String ARG_DEVICE = WatchSettingsFragment.class.getName() + ".theDevice";
  /**
   * Saved-state key that keeps shownUpdateDialog across fragment recreation.
   */
  private static final String BUNDLE_KEY_SHOWN_UPDATE_DIALOG = "shownUpdateDialog";

  private static final int REQUEST_DAILYTIME =100;
  @Inject DeviceService deviceService;
  @Inject AppPreferencesManager preferencesManager;


  @BindView(R.id.toolbar) Toolbar toolbar;

  @Nullable @BindView(R.id.automatic_updates) Switch buttonAutomaticUpdates;
  @Nullable @BindView(R.id.automatic_updates_frequency) SegmentControl segmentControlUpdateFrequency;
  @BindView(R.id.Layout_ActivityBasedLocationUpdates) ViewGroup layout_ActivityBasedLocationUpdates;

  @Nullable @BindView(R.id.daytime_only) Switch buttonDaytimeOnly;
  @BindView(R.id.SwitchActiveTracking) Switch buttonActiveTracking;
  @Nullable @BindView(R.id.turbo_mode) Switch buttonTurboMode;
  @Nullable @BindView(R.id.mute_ringer) Switch buttonMuteRinger;
  @BindView(R.id.SwitchEnableSafetyZoneSettings) Switch buttonEnableSafetyZoneSettings;
  @BindView(R.id.SwitchEnableGames) Switch buttonEnableGames;

  @BindView(R.id.timePickerFrom) TimePicker mtpFrom;
  @BindView(R.id.timePickerTo) TimePicker mtpTo;
  @BindView(R.id.textviewDailyFromTo) TextView textDailyFromTo;
  @BindView(R.id.ImageView_Information) ImageView imageViewInformation;
  @BindView(R.id.ImageView_Information_Active) ImageView imageViewInformationActive;
  @BindView(R.id.ImageView_Information_EnableSafetyZoneSettings) ImageView imageViewInformationEnableSafetyZoneSettings;

  @Nullable @BindView(R.id.btn_factory_reset) LinearLayout btnFactoryReset;
  @BindView(R.id.turn_filip_off) LinearLayout buttonTurnFilipOff;

  @BindView(R.id.text_warning_guest) TextView textGuest;

  @BindView(R.id.firmware_version) TextView textFirmwareVersion;
  @BindView(R.id.firmware_version_text) TextView textFirmwareVersionLabel;
  @BindView(R.id.watch_settings_turn_off_label_tv) TextView turnOffTextView;
  @BindView(R.id.text_imei) TextView textImei;
  @BindView(R.id.watch_phone_number) TextView textwatch_phone_number;

  /**
   * Starts true and is recomputed from the device's guest flag in each onResume; updateUi and
   * onPrepareOptionsMenu use it to enable controls and show the save action.
   */
  private boolean bIsOwner = true;
  /**
   * Non-null only while a find-watch dialog exists; the OK and Cancel handlers set it back to null
   * on dismiss so the next call builds a new dialog.
   */
  private Dialog dialogFindWatch = null;
  /**
   * Step currently shown by the find-watch dialog, read by its OK handler to decide whether to
   * start a search or close.
   */
  private findWatchStep mFindWatchStep = findWatchStep.Default;

  /**
   * Created on the thread that builds the fragment and bound to that thread's looper; used to
   * delay the find-watch request by one second.
   */
  private Handler handler = new Handler();

  /**
   * Find-watch dialog states: Default asks for confirmation, Finding waits for the reply, Found
   * and NotFound show the result.
   */
  private enum findWatchStep{ Default, Finding, Found, NotFound }

  protected View.OnClickListener mMonitoringTimesInformationPopup =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
          alertDialogBuilder
              .setTitle(R.string.watch_setting_daytime_information_title)
              .setCancelable(false)
              .setMessage(R.string.watch_setting_daytime_information_message)
              .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              });
          // create alert dialog
          AlertDialog alertDialog = alertDialogBuilder.create();
          // show it
          alertDialog.show();
        }
      };

  protected View.OnClickListener mActiveTrackingInformation = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
      alertDialogBuilder
              .setTitle(R.string.watch_setting_active_tracking_behaviour)
              .setCancelable(false)
              .setMessage(R.string.watch_setting_active_tracking_behaviour_message)
              .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              });
      // create alert dialog
      AlertDialog alertDialog = alertDialogBuilder.create();
      // show it
      alertDialog.show();
    }
  };

  protected View.OnClickListener mEnableSafetyZoneSettingsInformation = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      showPopupEnableSafetyZoneSettingsInformation();
    }
  };

  /**
   * Writes the From picker back as "HH:mm", e.g. hour 7 and minute 5 give "07:05", then refreshes
   * the label with false so an equal start and end is not reset while the user is still scrolling.
   */
  protected TimePicker.OnTimeChangedListener mOnTimeFromChangedListener =
      new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

          theSettings.setTrackingStartTime(
              String.format("%02d:%02d", mtpFrom.getHour(), mtpFrom.getMinute()));

          updateDayTime(false);
        }
      };

  /**
   * Same as the From listener but for the end of the tracking window.
   */
  protected TimePicker.OnTimeChangedListener mOnTimeToChangedListener =
      new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

          theSettings.setTrackingEndTime(
              String.format("%02d:%02d", mtpTo.getHour(), mtpTo.getMinute()));

          updateDayTime(false);
        }
      };

  /**
   * Hosting activity, set in onCreate and cleared in onDetach.
   */
  protected Callbacks callbacks;
  /**
   * Comes from the arguments and is replaced whenever a DeviceEvent.Get arrives.
   */
  protected Device theDevice;
  /**
   * Null until a GetSettings event for the same device id arrives; the handlers below mutate it in
   * place and update() sends it.
   */
  protected DeviceSettings theSettings;

  /**
   * Makes the firmware-update prompt appear at most once per screen, including after recreation
   * through onSaveInstanceState.
   */
  private boolean shownUpdateDialog;

  public interface Callbacks {
    void onUpdate();
    void onCancel();
    void ready();
    void loading();
    void onDeviceReset();
    void onUnRegister(DeviceEvent.UnRegister event);
  }

  /**
   * Copies the switch into the map-refresh setting, shows or hides the frequency control, and
   * explains the consequence with a dialog when the switch is turned off. updateUi attaches it
   * only after setting the initial state, so the first fill does not open that dialog.
   */
  protected CompoundButton.OnCheckedChangeListener mOnCheckedChangeAutomaticLocationListener =
          new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

               if(theSettings !=null) {
                 theSettings.setMapRefresh(isChecked);
               }

              handleOnClickAutomaticUpdates();

              if (!isChecked) {

                AlertDialog.Builder alertDialogBuilder =
                        new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder
                        .setTitle(R.string.watch_setting_automatic_updates)
                        .setMessage(R.string.watch_setting_automatic_updates_infos)
                        .setPositiveButton(R.string.dialog_ok,
                                new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                  }
                                });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
              }
            }
          };

  /**
   * Copies the switch into the settings and shows the safety-zone explanation each time the option
   * is turned on.
   */
  protected CompoundButton.OnCheckedChangeListener mOnCheckedChangeEnableSafetyZoneSettingsListener =
      new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

          if(theSettings !=null) {
            theSettings.setEnableSafetyZoneSettings(isChecked);
          }

          if (isChecked) {
            showPopupEnableSafetyZoneSettingsInformation();
          }
        }
      };

  /**
   * The Device must be Serializable because it travels inside the arguments Bundle.
   */
  public static Fragment newInstance(Device theDevice) {
    Bundle args = new Bundle();
    args.putSerializable(ARG_DEVICE, theDevice);

    Fragment fragment = new WatchSettingsFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Failing here means every later callbacks call can rely on the activity type without checking
    // it.
    if (!(getActivity() instanceof Callbacks)) {
      throw new IllegalArgumentException("Activity must implement Callbacks interface");
    }
    callbacks = (Callbacks) getActivity();

    // If the argument is missing the device stays null and onResume makes no settings request.
    theDevice = (Device) getArguments().getSerializable(ARG_DEVICE);


    // False on first creation; after recreation it keeps whatever was saved, so the update prompt
    // is not shown twice.
    shownUpdateDialog = (savedInstanceState != null) && savedInstanceState
        .getBoolean(BUNDLE_KEY_SHOWN_UPDATE_DIALOG);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_watch_settings, container, false);
    ButterKnife.bind(this, v);

    // Assumes the host is an AppCompatActivity so the toolbar can become its action bar.
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    activity.setSupportActionBar(toolbar);
    if (activity.getSupportActionBar() != null) {
      activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_cancel);
      activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        callbacks.onCancel();
      }
    });


    // The control is optional in the layout; a click stores the segment index as the update
    // interval and then redraws the daily window with reset enabled.
    if(segmentControlUpdateFrequency != null) {

      segmentControlUpdateFrequency.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
        @Override
        public void onSegmentControlClick(int index) {
          if(theSettings != null) {

            // -1 is used only in the log line when no device is known.
            int id = (theDevice != null) ? theDevice.getId() : -1;
            Timber.i("Update Frequency updated to " + index + ", (" + DeviceSettings.Interval.get(index) + ") for device " + id);
            theSettings.setInterval(index);
          }

          updateDayTime(true);
        }
      });
    }

    // Initial visibility comes from a boolean resource; updateUi later also hides it for guests.
    btnFactoryReset.setVisibility(getResources().getBoolean(R.bool.settings_delete_device_visibility) ? View.VISIBLE : View.GONE);

    imageViewInformation.setOnClickListener(mMonitoringTimesInformationPopup);
    mtpFrom.setOnTimeChangedListener(mOnTimeFromChangedListener);
    mtpTo.setOnTimeChangedListener(mOnTimeToChangedListener);

    imageViewInformationActive.setOnClickListener(mActiveTrackingInformation);
    // The activity-based location section is always hidden on this screen.
    layout_ActivityBasedLocationUpdates.setVisibility(View.GONE);
    return v;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Paired with unregisterForEvents in onPause.
    registerForEvents();

    // Shows the loading state until onGetSettings reaches launchSettingsFragment, which calls
    // ready().
    callbacks.loading();

    if (theDevice != null) {
      // A guest device makes bIsOwner false, which disables editing in updateUi.
      bIsOwner = !theDevice.isGuest();
      deviceService.getSettings(getActivity(), theDevice);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    unregisterForEvents();
  }

  @OnClick(R.id.turn_filip_off) public void handleTurnFilipOff() {
    PowerOffConfirmationDialog.confirm().show(getFragmentManager(), "POWER_OFF_CONFIRMATION_DIALOG");
  }

  /**
   * Reply to deviceService.findMyWatch; a successful response moves the dialog to Found, anything
   * else to NotFound, reusing the dialog if it is still showing.
   */
  @Subscribe public void onFindWatch(DeviceEvent.FindWatch event) {
    boolean success = event.response.isSuccessfull();
    int mStatus =  event.response.status;
    Timber.i("FindMyWatch result:" + success + ", Message: " + event.response.message + ", Status="+ mStatus);
    showDialogFindWatch(getActivity(), ((success) ? findWatchStep.Found : findWatchStep.NotFound));
  }

  @Optional @OnClick(R.id.ButtonFindWatch) public void handleFindWatch() {
    // When the loaded settings say the watch is shut down, the offline dialog is shown instead of
    // starting a search.
    if ((theSettings != null) ? theSettings.isShutdown() : false) {
      deviceOffLineDialog();
    } else {
      showDialogFindWatch(getActivity(), findWatchStep.Default);
    }
  }

  /**
   * Records the new step, builds and shows the dialog only if none is showing, and then always
   * redraws its buttons, image and text for that step. Flow: Default shows both buttons; OK moves
   * to Finding and sends the request after 1000 ms; onFindWatch then moves to Found or NotFound,
   * where Cancel is hidden and OK closes the dialog.
   */
  private void showDialogFindWatch(final Activity activity, final findWatchStep newmFindWatchStep) {

    mFindWatchStep = newmFindWatchStep;

    if ((dialogFindWatch == null) || (dialogFindWatch.isShowing() == false)) {
      View dialogFindWatchView = activity.getLayoutInflater().inflate(R.layout.dialog_find_watch, null);

      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
      alertDialogBuilder.setTitle(R.string.find_watch_confirmation_title)
          .setCancelable(false)
          .setView(dialogFindWatchView)
          // Real click handling is set in the OnShowListener so the dialog is not auto-dismissed
          .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
          })
          .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
          });

      dialogFindWatch = alertDialogBuilder.create();
      // The buttons are fetched in the show listener because AlertDialog creates them only when it
      // is shown.
      dialogFindWatch.setOnShowListener( new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {

          Button buttonOK = ((AlertDialog) dialogFindWatch).getButton(AlertDialog.BUTTON_POSITIVE);
          buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              // Only the Default step advances; in every other step OK just closes the dialog.
              switch (mFindWatchStep) {
                case Default:

                  showDialogFindWatch(activity, findWatchStep.Finding);

                  // If the device is null when the delay ends, no request is sent and the dialog
                  // stays in Finding until Cancel is pressed.
                  handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      if (theDevice != null) {
                        deviceService.findMyWatch(activity, theDevice.getId());
                      }
                    }
                  }, 1000);

                  break;

                default:
                  // Clearing the reference makes the next showDialogFindWatch call create a fresh
                  // dialog.
                  dialogFindWatch.dismiss();
                  dialogFindWatch = null;
                  break;
              }
            }
          });

          Button buttonCancel = ((AlertDialog) dialogFindWatch).getButton(AlertDialog.BUTTON_NEGATIVE);
          buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              dialogFindWatch.dismiss();
              dialogFindWatch = null;
            }
          });
        }

      });
      dialogFindWatch.show();
    }

    // android.R.id.button1 and button2 are the dialog's positive and negative buttons; each lookup
    // is null-checked below before use.
    Button buttonOK =(Button) (dialogFindWatch.findViewById(android.R.id.button1));
    Button buttonCancel = (Button) (dialogFindWatch.findViewById(android.R.id.button2));
    ImageView imageview = (ImageView) (dialogFindWatch.findViewById(R.id.ImageView_watch));
    TextView textInfo = (TextView) (dialogFindWatch.findViewById(R.id.Textview_info));

    boolean bHideButtonOK = false;
    boolean bHideButtonCancel = false;
    // -1 means no text to show and no image change.
    int TextID = -1;
    int ImageID = -1;

    // Example: NotFound hides Cancel, keeps OK, shows the not-found message and the findwatch4
    // image; Finding hides OK and shows no text.
    switch (mFindWatchStep) {
      case Finding:
        bHideButtonCancel = false;
        bHideButtonOK = true;
        ImageID = R.drawable.findwatch2;
        break;

      case NotFound:
        bHideButtonCancel = true;
        bHideButtonOK = false;
        TextID = R.string.find_watch_not_found_message;
        ImageID = R.drawable.findwatch4;
        break;

      case Found:
        bHideButtonCancel = true;
        bHideButtonOK = false;
        ImageID = R.drawable.findwatch3;
        break;

      default:
      case Default:
        bHideButtonCancel = false;
        bHideButtonOK = false;
        TextID = R.string.find_watch_confirmation_message;
        ImageID = R.drawable.findwatch1;
        break;
    }

    if(buttonOK != null) {
      buttonOK.setVisibility(bHideButtonOK ? View.GONE : View.VISIBLE);
    }
    if(buttonCancel != null) {
      buttonCancel.setVisibility(bHideButtonCancel ? View.GONE : View.VISIBLE);
    }
    if(textInfo != null) {
      // Finding and Found set no text id, so the info line is hidden and only the image changes.
      textInfo.setVisibility((TextID == -1) ? View.GONE : View.VISIBLE);
      if (TextID != -1) {
        textInfo.setText(TextID);
      }
    }
    if((imageview != null) && (ImageID != -1)){
      imageview.setImageDrawable(ContextCompat.getDrawable(activity,ImageID));
    }
  }

  @OnClick(R.id.btn_factory_reset) public void handleFactoryReset() {
    FactoryResetConfirmationDialog.confirm().show(getFragmentManager(), "FACTORY_RESET_CONFIRM_DIALOG");

  }

  /**
   * Posted by the reset confirmation dialog; demo mode shows the not-allowed popup instead, and a
   * missing device sends the user back to the map.
   */
  @Subscribe public void onFactoryResetConfirmed(FactoryResetConfirmationDialog.Confirmed event) {
    if (theDevice != null) {

      if (!DemoManager.INSTANCE.isDemoModeRunning()) {
        callbacks.loading();
        deviceService.performReset(theDevice);
        // Only FILIP devices get the information dialog; its confirmation arrives in
        // onFactoryResetCompleted, which then navigates to the map.
        if (theDevice != null && theDevice.getType() == Device.DeviceType.FILIP.id) {
          FactoryResetInformationDialog.confirm().show(getFragmentManager(), "FACTORY_RESET_INFO_DIALOG");
        }
      } else {
        DemoManager.INSTANCE.showPopupFeatureNotAllowed(getActivity());
      }
    } else {
      Timber.e("Error when running Factory Reset, device is null");
      // CLEAR_TOP closes the activities above an existing MapActivity so the user lands on it
      // rather than on a new copy.
      Intent intent = new Intent(getActivity(), MapActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    }
  }

  @Subscribe public void onFactoryResetCompleted(FactoryResetInformationDialog.Confirmed event) {
    Intent intent = new Intent(getActivity(), MapActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);

  }

  @Override
  public void onDetach() {
    super.onDetach();
    callbacks = null;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Keeps the prompt from showing again after recreation.
    outState.putBoolean(BUNDLE_KEY_SHOWN_UPDATE_DIALOG, shownUpdateDialog);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_edit_profile_fragment, menu);
    final MenuItem saveItem = menu.findItem(R.id.action_save);
    // Save is disabled and dimmed to alpha 130 of 255 until settings load; onGetSettings
    // invalidates the menu so it is rebuilt fully enabled.
    saveItem.setEnabled(theSettings != null);
    // mutate gives this icon its own drawable state so the alpha change does not reach other users
    // of the same drawable.
    saveItem.getIcon().mutate().setAlpha(theSettings == null ? 130 : 255);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // Guests never see the save action.
    menu.findItem(R.id.action_save).setVisible(bIsOwner);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Save is blocked in demo mode; otherwise a failed validation leaves everything unsent,
      // while a pass sends the settings and notifies the activity. The item is reported as handled
      // in every case.
      case R.id.action_save:

        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
          if (valide()) {
            update();
            callbacks.onUpdate();
          }
        } else {
          DemoManager.INSTANCE.showPopupFeatureNotAllowed(getActivity());
        }
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Reply after turnOff; updates the turn-off row to the off state.
   */
  @Subscribe public void onPoweredOff(DeviceEvent.PoweredOff event) {
    displayTurnedOffMessage();
  }

  /**
   * The pickers are enabled only while daytime-only tracking is on; this runs even before settings
   * have loaded.
   */
  @Optional @OnCheckedChanged(R.id.daytime_only)
  public void onDayTimeOnly(boolean checked) {
    if(theSettings != null) {
      theSettings.setDayTimeOnly(checked);
    }

    mtpFrom.setEnabled(checked);
    mtpTo.setEnabled(checked);
  }

  /**
   * Like the switches that follow, this only changes the local settings object; nothing reaches
   * the watch until save.
   */
  @Optional @OnCheckedChanged(R.id.turbo_mode) public void onTurboMode(boolean checked) {
      if(theSettings != null) {
        theSettings.setTurboMode(checked);
      }
  }

  @Optional @OnCheckedChanged(R.id.mute_ringer) public void onMuteRinger(boolean checked) {
    if(theSettings != null) {
      theSettings.setRing(checked);
    }
  }

  @Optional @OnCheckedChanged(R.id.SwitchActiveTracking) public void onActiveTracking(boolean checked) {
    if(theSettings != null) {
      theSettings.setActiveTrackingOnBreach(checked);
    }
  }

  @Optional @OnCheckedChanged(R.id.SwitchEnableGames) public void onEnableGames(boolean checked) {
    if(theSettings != null) {
      theSettings.setGameEnabled(checked);
    }
  }

  /**
   * Marking the settings shut down first makes find-watch show the offline dialog from now on; the
   * PoweredOff reply then updates the label.
   */
  @Subscribe public void onPowerOffConfirmed(PowerOffConfirmationDialog.Confirmed event) {
    if (theDevice != null) {
      if (!DemoManager.INSTANCE.isDemoModeRunning()) {

        if (theSettings != null) {
          theSettings.setShutdown(true);
        }
        deviceService.turnOff(theDevice);
      } else {
        DemoManager.INSTANCE.showPopupFeatureNotAllowed(getActivity());
      }
    }
  }

  /**
   * A new device object triggers another attempt to fill the screen, which proceeds only if
   * settings are already loaded.
   */
  @Subscribe public void onGetDevice(DeviceEvent.Get event) {
    theDevice = event.theDevice;

    launchSettingsFragment();
  }

  @Subscribe public void onGetSettings(DeviceEvent.GetSettings event) {
    // Replies for other devices are ignored; ids are compared with compareTo, so equal values
    // match even as distinct objects.
    if ((event.theDevice != null) && (theDevice != null)) {
      if (event.theDevice.getId().compareTo(theDevice.getId()) == 0) {

        theSettings = event.theSettings;

        Timber.i("GetSettings() for device " + event.theDevice.getId() + ", Name: " + event.theDevice.getFirstName() + ", " + event.theSettings.toString());


        launchSettingsFragment();

        getActivity().invalidateOptionsMenu();
      }
    }
  }

  /**
   * Reset and unregister replies are forwarded unchanged to the host activity.
   */
  @Subscribe public void onDeviceReset(DeviceEvent.Reset event) {
    callbacks.onDeviceReset();
  }

  @Subscribe public void onUnRegister(DeviceEvent.UnRegister event) {
    callbacks.onUnRegister(event);
  }

  /**
   * Runs only once both the device and its settings are known, shows the firmware-update prompt at
   * most once, then fills the UI and ends the loading state.
   */
  private synchronized void launchSettingsFragment() {

    if ((theDevice != null) && (theSettings != null)) {

      if (shownUpdateDialog == false) {

        if(theDevice.isOtaReady()) {
          FotaUpdateNowDialog.create().show(getFragmentManager(), "FOTA_UPDATE_NOW");
          shownUpdateDialog = true;
        }
      }

      updateUi();
      callbacks.ready();
    }
  }

  /**
   * Fills each optional control from theSettings, skipping views absent from the layout, then
   * applies owner permissions and the firmware, IMEI and phone fields.
   */
  protected void updateUi() {

    if (buttonAutomaticUpdates != null) {
      if (theSettings != null) {
        // The checked state is set before the listener is attached so the first fill does not save
        // or open the turned-off dialog.
        buttonAutomaticUpdates.setChecked(theSettings.isMapRefresh());
        handleOnClickAutomaticUpdates();
        buttonAutomaticUpdates.setOnCheckedChangeListener(mOnCheckedChangeAutomaticLocationListener);
      }
    }

    if (buttonDaytimeOnly != null) {
      if (theSettings != null) {
        buttonDaytimeOnly.setChecked(theSettings.isDayTimeOnly());
        // Passes true so an equal start and end is replaced with the default window when
        // daytime-only is off.
        updateDayTime(true);
      }
    }

    if (buttonMuteRinger != null) {
      if (theSettings != null) {
        buttonMuteRinger.setChecked(theSettings.isRing());
      }
    }

    if (buttonTurboMode != null) {
      if (theSettings != null) {
        buttonTurboMode.setChecked(theSettings.isTurboMode());
      }
    }

    if (segmentControlUpdateFrequency != null) {
      if(theSettings != null) {

        int interval =theSettings.getInterval();
        int id = (theDevice != null) ? theDevice.getId() : -1;
        Timber.i("Current Update Frequency is " + interval + ", (" + DeviceSettings.Interval.get(interval) + ") for device " + id);

        segmentControlUpdateFrequency.setSelectedIndex(interval);
      }
    }

    if(theDevice != null) {
      textImei.setText(theDevice.getImei());
    }

    if(theSettings !=null) {
      // A stored shutdown flag shows the same off state as a live PoweredOff event.
      if (theSettings.isShutdown()) {
        displayTurnedOffMessage();
      }
    }

    String version = "";
    String name = "";
    if (theDevice != null) {
      version = theDevice.getFirmwareVersion();
    }
    if (theDevice != null) {
      name = theDevice.getFirmwareName();
    }

    if ((TextUtils.isEmpty(version) == false) && (textFirmwareVersion != null)) {
      if (TextUtils.isEmpty(name)) {
        name = "";
      }

      // Example: name "ABC" and version "1.2" give "ABC.1.2"; an empty name gives "1.2"; an empty
      // version hides the label instead.
      String strfinal =!TextUtils.isEmpty(name) ? (name+".") : name;
      strfinal += version;

      textFirmwareVersion.setText(strfinal);
    } else {
      textFirmwareVersionLabel.setVisibility(View.GONE);
    }

    String strgsmnumber = "";
    if((theDevice != null) && TextUtils.isEmpty(theDevice.getGsmNumber()) == false){
      // The stored number is parsed by PhoneText and formatted in the national style by
      // libphonenumber; an empty number leaves the field blank.
      strgsmnumber = PhoneNumberUtil.getInstance().format(PhoneText.getPhoneNumber(theDevice.getGsmNumber()), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    }

    textwatch_phone_number.setText(strgsmnumber);

    // Permission manager
    if(buttonAutomaticUpdates != null){
      buttonAutomaticUpdates.setEnabled(bIsOwner);
    }
    if(segmentControlUpdateFrequency != null) {
      // The frequency control is visible only to owners with automatic updates on.
      segmentControlUpdateFrequency.setVisibility(bIsOwner && buttonAutomaticUpdates.isChecked() ? View.VISIBLE : View.GONE);
    }
    if(buttonDaytimeOnly != null) {
      buttonDaytimeOnly.setEnabled(bIsOwner);
    }
    if(buttonTurboMode != null) {
      buttonTurboMode.setEnabled(bIsOwner);
    }
    if(buttonMuteRinger != null) {
      buttonMuteRinger.setEnabled(bIsOwner);
    }
    if(buttonTurnFilipOff != null) {
      buttonTurnFilipOff.setVisibility(bIsOwner ? View.VISIBLE : View.GONE);
    }
    if(buttonActiveTracking != null) {
      buttonActiveTracking.setEnabled(bIsOwner);
    }
    if(buttonEnableGames != null) {
      buttonEnableGames.setEnabled(bIsOwner);
    }

    if(buttonEnableSafetyZoneSettings != null) {
      buttonEnableSafetyZoneSettings.setEnabled(bIsOwner);
    }

    // Factory reset needs both ownership and the resource flag.
    btnFactoryReset.setVisibility(bIsOwner && getResources().getBoolean(R.bool.settings_delete_device_visibility) ? View.VISIBLE : View.GONE);
    // The guest warning is the inverse of ownership.
    textGuest.setVisibility(bIsOwner ? View.GONE : View.VISIBLE);

    if(buttonActiveTracking != null) {
      if(theSettings != null) {
        buttonActiveTracking.setChecked(theSettings.isActiveTrackingOnBreach());
      }
    }

    if(buttonEnableGames != null) {
      if(theSettings != null) {
        buttonEnableGames.setChecked(theSettings.isGameEnabled());
      }
    }

    if(buttonEnableSafetyZoneSettings != null) {
      if(theSettings != null) {

        buttonEnableSafetyZoneSettings.setChecked(theSettings.isEnableSafetyZoneSettings());
        // Attached after setChecked for the same reason as the automatic-updates listener.
        buttonEnableSafetyZoneSettings.setOnCheckedChangeListener(mOnCheckedChangeEnableSafetyZoneSettingsListener);
      }
    }

  }

  /**
   * Turns 24-hour values into a 12-hour string with an am or pm suffix: 0:30 gives "12:30am", 9:15
   * gives "09:15am", 12:00 gives "12:00pm" and 18:45 gives "06:45pm". Both forms are logged.
   */
  private String fromHoursMinutesToString(int hours, int minutes)
  {
    String mRet = "";

    int mHours = hours;

    if ((hours == 0) && (minutes <= 59)) {
      mRet = "am";
      mHours += 12;
    }
    else if ((hours >= 1) && (hours <= 11)) {
        mRet = "am";
    }
    else if ((hours == 12) && (minutes <=59)) {
      mRet = "pm";
    }
    else if ((hours >= 13) && (hours <= 24)) {
      mRet = "pm";
      mHours -= 12;
    }

    String mReturn = String.format("%02d:%02d%s", mHours, minutes, mRet);
    String CorrespondingTime24H = String.format("%02d:%02d", hours, minutes);

    Timber.d("24H=" + CorrespondingTime24H + ", 12H=" + mReturn);
    return mReturn;
  }

  /**
   * Reads the tracking start and end from the settings, falling back to 07:00 and 19:00 when a
   * value is missing or unparsable, then pushes them into both pickers and the summary label.
   * Expects theSettings to be loaded.
   */
  private void updateDayTime(boolean remove24Hend) {

    int hoursfrom = 7;
    int minutesfrom = 0;
    int hoursto = 19;
    int minutesto = 0;
    try {
      if (theSettings.getTrackingStartTime() != null) {
        // Joda's LocalTime parses the stored "HH:mm" text; a parse exception is caught below and
        // the defaults stay.
        LocalTime from = new LocalTime(theSettings.getTrackingStartTime());
        hoursfrom = from.get(DateTimeFieldType.hourOfDay());
        minutesfrom = from.get(DateTimeFieldType.minuteOfHour());
      }
    } catch (Exception e) {
      // keep the default start time
    }

    try {
      if (theSettings.getTrackingEndTime() != null) {
        LocalTime to = new LocalTime(theSettings.getTrackingEndTime());
        hoursto = to.get(DateTimeFieldType.hourOfDay());
        minutesto = to.get(DateTimeFieldType.minuteOfHour());
      }
    } catch (Exception e) {
      // keep the default end time
    }

    // Example: with daytime-only off and both times at "08:00", a call with true restores 07:00 to
    // 19:00 and writes those back as "07:00" and "19:00".
    if (remove24Hend && (theSettings.isDayTimeOnly() == false) && (hoursfrom == hoursto) && (minutesfrom == minutesto)) {
      hoursfrom = 7;
      hoursto = 19;
      minutesfrom = 0;
      minutesto = 0;

      theSettings.setTrackingStartTime(String.format("%02d:%02d", hoursfrom, minutesfrom));
      theSettings.setTrackingEndTime(String.format("%02d:%02d", hoursto, minutesto));
    }

    // The pickers are set on every call, so they always match the values used for the label.
    mtpFrom.setHour(hoursfrom);
    mtpFrom.setMinute(minutesfrom);
    mtpTo.setHour(hoursto);
    mtpTo.setMinute(minutesto);

    String text = getString(R.string.watch_setting_daytime_from_to);
    textDailyFromTo.setText(String.format(text, fromHoursMinutesToString(hoursfrom, minutesfrom), fromHoursMinutesToString(hoursto, minutesto)));

    // Picker editing follows the stored daytime-only flag.
    mtpFrom.setEnabled(theSettings.isDayTimeOnly());
    mtpTo.setEnabled(theSettings.isDayTimeOnly());
  }

  /**
   * Disables the turn-off row and replaces its label with the off message.
   */
  protected void displayTurnedOffMessage() {
    buttonTurnFilipOff.setEnabled(false);
    turnOffTextView.setText(getString(R.string.watch_setting_filip_is_off));
  }

  /**
   * Requires both times to be present and parseable and requires compareTo to return 1, so the end
   * must be later than the start. For example, 07:00 to 19:00 passes, while 19:00 to 07:00 or
   * 08:00 to 08:00 fails and shows a toast. This check runs whether or not daytime-only is on.
   */
  private boolean valide() {
    boolean mRet = true;
    if((theSettings == null) || (theSettings.getTrackingStartTime() == null) || (theSettings.getTrackingEndTime() == null)) {
      mRet = false;
    }
    else {
      try {
        LocalTime from = new LocalTime(theSettings.getTrackingStartTime());
        LocalTime to = new LocalTime(theSettings.getTrackingEndTime());

        if (to.compareTo(from) != 1) {
          mRet = false;
        }
      } catch (Exception e) {
        mRet = false;
      }
    }

    if(mRet == false){
      Toast.makeText(getActivity(), getString(R.string.watch_setting_daytime_invalid), Toast.LENGTH_SHORT).show();
    }
    return mRet;
  }

  private void update() {
    if(theDevice != null && theSettings != null) {

      // Disable ring on save settings
      theSettings.setRing(false);

      // The device must be loaded; the settings are sent with ring already forced off.
      deviceService.updateSettings(getActivity(), theDevice, theSettings);

      // Any time format other than 12 or 24 is replaced with 24 on the local object.
      if ((theSettings.getTime() != 12) && (theSettings.getTime() != 24)) {
        theSettings.setTime(24);
      }

      Map<String, Integer> mMapTracking = new HashMap<>();
      // Stores one entry keyed by the device id as text: 2 when turbo mode is on, 1 otherwise.
      mMapTracking.put(String.valueOf(theDevice.getId()), theSettings.isTurboMode() ? 2 : 1);
      preferencesManager.setActiveTrackingModeList(mMapTracking);

      // Flag the settings as updated in the preferences
      preferencesManager.setDeviceSettingsUpdated(theDevice.getId());
    }
  }

  /**
   * The frequency control is visible only when the automatic-updates switch exists and is checked;
   * without that switch it is hidden.
   */
  public void handleOnClickAutomaticUpdates() {
    if (segmentControlUpdateFrequency != null) {
      if (buttonAutomaticUpdates != null) {
        if (buttonAutomaticUpdates.isChecked()) {
          segmentControlUpdateFrequency.setVisibility(View.VISIBLE);
        } else {
          segmentControlUpdateFrequency.setVisibility(View.GONE);
        }
      } else {
        segmentControlUpdateFrequency.setVisibility(View.GONE);
      }
    }
  }

  /**
   * The same explanation is shown when safety-zone settings are switched on and when its listener
   * fires.
   */
  private void showPopupEnableSafetyZoneSettingsInformation() {

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    alertDialogBuilder
        .setTitle(R.string.watch_setting_enable_safety_zone_settings)
        .setCancelable(false)
        .setMessage(R.string.watch_setting_enable_safety_zone_settings_message)
        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
    // create alert dialog
    AlertDialog alertDialog = alertDialogBuilder.create();
    // show it
    alertDialog.show();
  }
}
