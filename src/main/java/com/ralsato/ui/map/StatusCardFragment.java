/*
 * Status card shown over the map: a row of up to four action buttons (send message, call, refresh
 * location, turbo mode) whose set depends on the selected device's type and on whether the user is
 * only a guest, plus dialogs that carry out each action. The host screen pushes state in through
 * updateDevicesList, updateButtons, updateDevicesSettings, setMultipleView and updatesCompleted,
 * and gets turbo and emergency changes back through OnToolbarCallback. A manual location refresh
 * is tracked by a flag and a list of pending devices; these are shared by
 * StartRefreshDeviceLocation, updatesCompleted, a delayed timeout runnable and updateButtonThree.
 * onResume registers the event bus, the local broadcast receiver and the TimersManager listener,
 * and onPause removes all three.
 */
package com.ralsato.ui.map;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.ralsato.AppPreferencesManager;
import com.ralsato.ConnectionManager;
import com.ralsato.DemoManager;
import com.ralsato.ImageManager;
import com.ralsato.R;
import com.ralsato.TimersManager;
import com.ralsato.api.v2.SettingsApiV2;
import com.ralsato.model.Device;
import com.ralsato.model.DeviceSettings;
import com.ralsato.model.User;
import com.ralsato.service.CallService;
import com.ralsato.service.DeviceService;
import com.ralsato.service.EmergencyService;
import com.ralsato.service.MapService;
import com.ralsato.service.TokkService;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.apprating.AppRate;
import com.ralsato.ui.calllog.FakeCallActivity;
import com.ralsato.ui.locationhistory.LocationHistoryActivity;
import com.ralsato.ui.profile.Action;
import com.ralsato.ui.profile.ChildProfileActivity;
import com.ralsato.ui.safezone.SafeZoneActivity;
import com.ralsato.ui.settings.ContactListActivity;
import com.ralsato.ui.settings.WatchSettingsActivity;
import com.ralsato.ui.tokk.TokkActivity;
import com.ralsato.ui.tokk.TokkMessageActivity;
import com.ralsato.ui.view.phonetext.PhoneText;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;

import timber.log.Timber;

public class StatusCardFragment extends BaseFragment {
    /**
     * Bundle key under which onSaveInstanceState stores the selected device and onCreate reads it
     * back.
     */
    private static final String KEY_THE_DEVICE = "Device";
    /**
     * Request code that onRequestPermissionsResult checks before it places a pending call.
     */
    private static final int CALL_PHONE_PERMISSIONS_REQUEST = 100;
    // Buttons definitions
    private static final Action[] ALL = new Action[]{
            Action.SEND_MESSAGE,
            Action.CALL_WATCH,
            Action.REFRESH_LOCATION,
            Action.TURBO_MODE
    };
    /**
     * Holds the same actions as ALL but is a separate array; configureActionButtons compares
     * arrays with ==, so whether ALL or DEFAULT_ACTIONS is picked decides the spacing layout even
     * though the contents are equal.
     */
    private static final Action[] DEFAULT_ACTIONS = new Action[]{
            Action.SEND_MESSAGE,
            Action.CALL_WATCH,
            Action.REFRESH_LOCATION,
            Action.TURBO_MODE
    };
    /**
     * Only three entries, so the fourth button is hidden for guests, and handleActionItem ignores
     * positions 3 and 4 because they are past the array's end.
     */
    private static final Action[] GUEST_ACTIONS = new Action[]{
            Action.SEND_MESSAGE,
            Action.CALL_WATCH,
            Action.REFRESH_LOCATION
    };
    /**
     * Delay for the local timeout runnable; TimersManager gets its own REFRESH_LOCATION_TIMEOUT
     * constant, so the two timers are set separately.
     */
    private static final int REFRESH_LOCATION_TIMEOUT = 45;  //In Seconds
    /**
     * Maps a device type id to the actions its buttons show. configureActionButtons falls back to
     * DEFAULT_ACTIONS for a missing type, but handleActionItem uses get() with no fallback, so a
     * tap for a type with no entry does nothing.
     */
    private static final Map<Integer, Action[]> ACTION_MAP = new HashMap<>();

    static {
        ACTION_MAP.put(Device.DeviceType.FILIP.id, DEFAULT_ACTIONS);
        // This array is none of ALL, GUEST_ACTIONS or DEFAULT_ACTIONS by reference, so no layout
        // branch in configureActionButtons matches a K1 device; only the fifth button is hidden
        // and button three refreshed.
        ACTION_MAP.put(Device.DeviceType.K1.id, new Action[]{Action.LOCATION_HISTORY, Action.CALL_WATCH, Action.DASHBOARD});
        ACTION_MAP.put(Device.DeviceType.JOON.id, DEFAULT_ACTIONS);
        ACTION_MAP.put(Device.DeviceType.JOON3.id, DEFAULT_ACTIONS);
        ACTION_MAP.put(Device.DeviceType.JOON4.id, DEFAULT_ACTIONS);
        ACTION_MAP.put(Device.DeviceType.COOLPAD.id, DEFAULT_ACTIONS);
    }

    // Injectables
    @Inject
    DeviceService deviceService;
    @Inject
    CallService callService;
    @Inject
    AppPreferencesManager preferencesManager;
    @Inject
    ImageManager imageManager;
    @Inject
    SettingsApiV2 settingsApiV2;
    /**
     * Wraps the device the card is showing plus its selected flag; null until a device is restored
     * or updateButtons is called, and it may wrap a null device, which getCurrentDevice() then
     * reports as null.
     */
    private CurrentDevice mCurrentDevice = null;
    private AlertDialog mDialogDeviceAction;
    private DevicesListAdapter adapter;
    /**
     * Devices the card acts on when no single device is current; starts empty in onCreate and is
     * replaced as a whole (the reference is kept, not copied) by updateDevicesList.
     */
    private Collection<Device> devicesCollection;
    /**
     * True from the start of a manual refresh until every pending device has reported, the run is
     * aborted with id -1, or the timeout clears it.
     */
    private boolean mbManuelRefreshLocation = false;
    private User mUser = null;
    /**
     * Device id to tracking mode; setActiveTracking stores 2 for turbo on and 1 for off in demo
     * mode, and getActiveTrackingMode returns 0 for ids not present.
     */
    private Map<Integer, Integer> mapActiveTracking = new HashMap<>();
    /**
     * Devices still awaiting a manual refresh result; updateButtonThree shows the refreshing state
     * only while this is non-empty.
     */
    private List<Device> mRefreshLocationDevicesList = new ArrayList<>();
    /**
     * Settings per device id, replaced by updateDevicesSettings; setActiveTracking changes entries
     * of this map in place.
     */
    private Map<Integer, DeviceSettings> theMapSettings = new HashMap<>();
    /**
     * Device kept while the call permission is requested, so onRequestPermissionsResult can place
     * the call after the user grants it.
     */
    private Device theDeviceToCall = null;
    private AlertDialog alertDialogActiveTracking;
    private AlertDialog alertDialogEndOfActiveTracking;
    private Handler closeEndofActivePopupHandler;
    /**
     * Chooses how SEND_MESSAGE behaves: false opens a conversation with all devices, true opens a
     * single-device message screen.
     */
    private boolean mbIsMultipleView = false;
    /**
     * The push receiver ignores every broadcast while this is null, and handleCallAction resets it
     * to null before each call.
     */
    private AlertDialog callAlertDialog;
    private AlertDialog mAlertDialogUpdateLocation;
    // A BroadcastReceiver handles asynchronous callbacks.
    private final BroadcastReceiver pushNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("Call notification received: " + intent.getAction());

            String action = intent.getAction();

            if (callAlertDialog == null) {
                // Nothing to handle here, we weren't showing a call push.
                return;
            }

            // The "call.ended" action is registered as well but matches neither branch, so it has
            // no effect here.
            if (action.equalsIgnoreCase("com.ralsato.pushnotifications.call.accepted")) {
                // Call accepted: close the pending dialog.
                if (callAlertDialog.isShowing()) {
                    callAlertDialog.dismiss();
                }

            } else if (action.equalsIgnoreCase("com.ralsato.pushnotifications.call.declined")) {
                // Call declined, inform user to try again later.
                callAlertDialog.setMessage(getResources().getString(R.string.call_declined_message));
                // The positive button is relabelled OK, so the dialog now only acknowledges the
                // decline.
                callAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.dialog_ok);
                // Show message.
                if (!callAlertDialog.isShowing()) {
                    callAlertDialog.show();
                }
            }
        }
    };
    /**
     * Keeps the handler that posted the timeout runnable so updatesCompleted can cancel the
     * pending timeout once all devices have answered.
     */
    private Handler disableManualActiveTracking;
    // Ends a manual refresh that got no answer in time.
    private Runnable ManuelRefreshLocationRunnable = () -> {
        // Runs REFRESH_LOCATION_TIMEOUT seconds (45) after a manual refresh starts; once the
        // refresh has completed the flag is already false and nothing happens.
        if (mbManuelRefreshLocation) {
            // When a silent location update was recorded, the refresh state is kept and only the
            // button is redrawn; otherwise the run is abandoned and the pending list cleared.
            if (!preferencesManager.isSilentLocationUpdated()) {
                Timber.e("Time out Manual refresh location occurred (AppRate)");
                mbManuelRefreshLocation = false;
                mRefreshLocationDevicesList.clear();
            }
            // Redraws button three so the spinner goes away when the refresh was abandoned.
            updateButtonThree();
        }
    };

    // ======================================================================
    // Button injection
    @BindView(R.id.button_one)
    ImageView btnOne;
    @BindView(R.id.button_two)
    ImageView btnTwo;
    @BindView(R.id.button_three)
    ImageView btnThree;
    @BindView(R.id.button_three_progress)
    ProgressBar button_three_progress;
    @BindView(R.id.button_four)
    ImageView btnFour;
    @BindView(R.id.button_five)
    ImageView btnFive;

    // Labels
    @BindView(R.id.label_one)
    TextView lblOne;
    @BindView(R.id.label_two)
    TextView lblTwo;
    @BindView(R.id.label_three)
    TextView lblThree;
    @BindView(R.id.label_four)
    TextView lblFour;
    @BindView(R.id.label_five)
    TextView lblFive;

    // Buttons
    @BindView(R.id.layout_button_one)
    ViewGroup linearlOne;
    @BindView(R.id.layout_button_two)
    ViewGroup linearlTwo;
    @BindView(R.id.layout_button_three)
    ViewGroup linearlThree;
    @BindView(R.id.layout_button_four)
    ViewGroup linearlFour;
    @BindView(R.id.layout_button_five)
    ViewGroup linearlFive;

    @BindView(R.id.layout_space_button_two)
    LinearLayout linearSpaceButtonTwo;
    @BindView(R.id.layout_space_button_three)
    LinearLayout linearSpaceButtonThree;
    @BindView(R.id.layout_space_button_four)
    LinearLayout linearSpaceButtonFour;
    @BindView(R.id.layout_space_button_five)
    LinearLayout linearSpaceButtonFive;
    @BindView(R.id.layout_space_button_right)
    LinearLayout linearSpaceRight;
    @BindView(R.id.buttonCloseCard)
    ImageView mButtonCloseCard;
    @BindView(R.id.status_card_container)
    LinearLayout layoutToolbar;

    // ======================================================================
    // TextView
    @BindView(R.id.address_free_form)
    TextView txtAddrFreeForm;
    @BindView(R.id.device_last_update)
    TextView txtLastUpdate;
    @BindView(R.id.device_invalid_last_update)
    TextView txtInvalidLastUpdate;
    @BindView(R.id.device_battery_level)
    TextView txtBatteryLevel;
    @BindView(R.id.device_battery_indicator)
    TextView txtBatteryInd;
    @BindView(R.id.device_accuracy)
    TextView txtDeviceAccuracy;
    @BindView(R.id.device_location_source)
    ImageView imgLocationSource;
    @BindView(R.id.device_location_source_container)
    View viewValidContainer;
    @BindView(R.id.device_location_source_invalid_container)
    View viewInvalidContainer;
    private OnToolbarCallback mOnToolbarCallback;
    /**
     * TimersManager calls this on its updates, so the refresh and turbo buttons follow
     * timer-driven state changes while the fragment is resumed.
     */
    protected TimersManager.CallBack mTimersManagerCallback = new TimersManager.CallBack() {
        @Override
        public void onUpdateActivity() {
            updateButtonThree();
            updateButtonFour();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty, so isPrimaryUser returns false and the guest button set is used until the
        // host supplies devices.
        devicesCollection = new ArrayList<>();
        // A restored device comes back with its selected flag false, because every new
        // CurrentDevice starts unselected.
        if (savedInstanceState != null) {
            // First we get the the device when the activity is re-initialized.
            mCurrentDevice = new CurrentDevice((Device) savedInstanceState.getSerializable(KEY_THE_DEVICE));

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status_card, container, false);
        // Binds the @BindView fields to the inflated layout; none of the view fields can be used
        // before this.
        ButterKnife.bind(this, view);
        mButtonCloseCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button acts as the system back key, leaving it to the host activity to
                // hide the card.
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are registered before the buttons are redrawn, so events that arrive while
        // resuming change state the redraw has already picked up.
        registerForEvents();
        registerPushNotificationsListener();
        // Rebuilds the button set for the restored or previously chosen device; with no device,
        // the buttons keep the layout they had.
        if (getCurrentDevice() != null) {
            this.updateButtons(getCurrentDevice());
        }

        updateButtonThree();
        updateButtonFour();
        // Registered under a fixed name; removeListener in onPause must use the same name to take
        // it off.
        TimersManager.INSTANCE.addListener("StatusCardFragment", mTimersManagerCallback);

    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterForEvents();
        // Mirrors onResume so no receiver or timer callback stays attached to a paused fragment.
        unregisterPushNotificationsListener();
        TimersManager.INSTANCE.removeListener("StatusCardFragment", mTimersManagerCallback);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //	Save the selected device.
        if (getCurrentDevice() != null) {
            // The device has to be Serializable because it is stored with putSerializable and cast
            // back in onCreate.
            outState.putSerializable(KEY_THE_DEVICE, getCurrentDevice());
        }
    }

    @OnClick(R.id.button_one)
    public void handleButtonOne(View v) {
        // With no current device the action is handled as unselected, and handleActionItem picks
        // the action list from devicesCollection.
        this.handleActionItem(0, getCurrentDevice(), (getCurrentDevice() != null) ? mCurrentDevice.isDeviceSelected() : false);
    }

    @OnClick(R.id.button_two)
    public void handleButtonTwo(View v) {
        // With no current device, calling opens a device picker; the chosen device is confirmed in
        // ConfirmDeviceCall and then sent to handleActionItem at position 1.
        if (getCurrentDevice() != null)
            this.handleActionItem(1, getCurrentDevice(), mCurrentDevice.isDeviceSelected());
        else {
            SelectDeviceForAction(1, R.string.select_child_to_call);
        }
    }

    @OnClick(R.id.button_three)
    public void handleButtonThree(View v) {
        this.handleActionItem(2, getCurrentDevice(), (getCurrentDevice() != null) ? mCurrentDevice.isDeviceSelected() : false);
    }

    @OnClick(R.id.button_four)
    public void handleButtonFour(View v) {
        if (getCurrentDevice() != null)
            this.handleActionItem(3, getCurrentDevice(), mCurrentDevice.isDeviceSelected());
        else {
            // The turbo button needs a specific device, so with none chosen the user is only told
            // to pick a watch first.
            ChooseDevicePopup();
        }
    }

    @OnClick(R.id.button_five)
    public void handleButtonFive(View v) {
        this.handleActionItem(4, getCurrentDevice(), (getCurrentDevice() != null) ? mCurrentDevice.isDeviceSelected() : false);
    }

    /**
     * Sets the selected and enabled state and label colour of each button. isDisabled is true only
     * when a device is selected and its settings report shutdown; buttons one and three depend on
     * nothing else. Example: selected with shutdown true disables every button and greys every
     * label; selected with shutdown false enables them all; no settings leaves isDisabled false.
     */
    public void displayButtonsSelected(boolean isSelected, DeviceSettings theDeviceSettings) {
        boolean isDisabled = false;
        boolean isTurboModeEnable = false;

        // The selected flag is stored on the current device so later taps pass it to
        // handleActionItem.
        if (mCurrentDevice != null) {
            mCurrentDevice.setDeviceSelected(isSelected);
        }
        if (theDeviceSettings != null) {
            isDisabled = (isSelected) ? theDeviceSettings.isShutdown() : false;  //	if a device is selected then check the preferences.
            isTurboModeEnable = theDeviceSettings.isTurboMode();
        }

        btnOne.setEnabled(!isDisabled);
        btnOne.setSelected(!isDisabled);
        lblOne.setTextColor((!isDisabled) ? getResources().getColor(R.color.black, null) : getResources().getColor(R.color.lightgrey, null));

        // Set enabled based upon whether there are devices selected and/or availability
        btnThree.setSelected(!isDisabled);
        btnThree.setEnabled(!isDisabled);
        lblThree.setTextColor((!isDisabled) ? getResources().getColor(R.color.black, null) : getResources().getColor(R.color.lightgrey, null));

        // Guests can only use button two once a device is selected; buttons four and five are not
        // touched, because the guest layout hides button four.
        if (this.getCurrentDevice() != null && this.getCurrentDevice().isGuest()) //	Do not allow sending message and other actions
        {
            btnTwo.setSelected(isSelected);
            btnTwo.setEnabled(!isDisabled && isSelected);
            lblTwo.setTextColor((!isDisabled && isSelected) ? getResources().getColor(R.color.black, null) : getResources().getColor(R.color.lightgrey, null));
        } else {
            // With no current device (multi view) the other buttons are treated as selected, so
            // they stay enabled even though nothing is selected.
            isSelected = (getCurrentDevice() != null) ? isSelected : true;

            btnTwo.setSelected(isSelected);
            btnTwo.setEnabled(!isDisabled && isSelected);
            lblTwo.setTextColor((!isDisabled && isSelected) ? getResources().getColor(R.color.black, null) : getResources().getColor(R.color.lightgrey, null));

            btnFour.setSelected(isSelected);
            btnFour.setEnabled(!isDisabled && isSelected);
            // The pressed state shows turbo mode as on, independent of enabled.
            btnFour.setPressed(isTurboModeEnable);
            lblFour.setTextColor((!isDisabled && isSelected) ? getResources().getColor(R.color.black, null) : getResources().getColor(R.color.lightgrey, null));

            btnFive.setSelected(isSelected);
            btnFive.setEnabled(!isDisabled && isSelected);
            lblFive.setTextColor((!isDisabled && isSelected) ? getResources().getColor(R.color.black, null) : getResources().getColor(R.color.lightgrey, null));
        }
    }

    /**
     * The fifth label is always hidden for non-guests, matching configureActionButtons, which
     * always hides the fifth button; guests change only labels one to three.
     */
    public void displayExpandedCard(boolean isShow) {
        if (this.getCurrentDevice() != null && this.getCurrentDevice().isGuest()) //	Do not allow to Guest the following actions
        {
            lblOne.setVisibility((isShow) ? View.VISIBLE : View.GONE);
            lblTwo.setVisibility((isShow) ? View.VISIBLE : View.GONE);
            lblThree.setVisibility((isShow) ? View.VISIBLE : View.GONE);
        } else {
            lblOne.setVisibility((isShow) ? View.VISIBLE : View.GONE);
            lblTwo.setVisibility((isShow) ? View.VISIBLE : View.GONE);
            lblThree.setVisibility((isShow) ? View.VISIBLE : View.GONE);
            lblFour.setVisibility((isShow) ? View.VISIBLE : View.GONE);
            lblFive.setVisibility(View.GONE);
        }
    }

    // =====================================================================
    // Internal helper methods
    /**
     * Configures any/all action buttons within the current view based upon
     * the currently selected device.
     */
    private void configureActionButtons() {
        // Always hidden first; none of the layout branches below shows the fifth button.
        linearlFive.setVisibility(View.GONE);

        Action[] actions = null;

        if (getCurrentDevice() == null) {
            // Example: two devices, one not a guest, gives ALL; only guest devices, or an empty
            // collection, gives GUEST_ACTIONS.
            actions = (isPrimaryUser(devicesCollection)) ? ALL : GUEST_ACTIONS;
        } else {
            // A guest device always gets GUEST_ACTIONS, whatever its type; otherwise its type's
            // entry in ACTION_MAP is used, or DEFAULT_ACTIONS when the type has none.
            actions = (getCurrentDevice().isGuest()) ? GUEST_ACTIONS :
                    ACTION_MAP.containsKey(getCurrentDevice().getType()) ? ACTION_MAP.get(getCurrentDevice().getType()) : DEFAULT_ACTIONS;
        }
        // Branches compare arrays by reference. ALL and DEFAULT_ACTIONS differ only in the spacer
        // after button three: ALL uses linearSpaceRight, DEFAULT_ACTIONS uses
        // linearSpaceButtonFour.
        if (actions == ALL) {
            // if all items, then leave linear space#4 in
            linearSpaceButtonFour.setVisibility(View.VISIBLE);
            linearlFour.setVisibility(View.VISIBLE);
            linearSpaceButtonFive.setVisibility(View.VISIBLE);

            // Configure 1st button.
            configureButton(actions[0], btnOne, lblOne, true,
                    linearlOne, linearSpaceButtonTwo);

            // Configure 2nd button.
            configureButton(actions[1], btnTwo, lblTwo, true,
                    linearlTwo, linearSpaceButtonThree);

            // Configure 3rd button.
            configureButton(actions[2], btnThree, lblThree, true,
                    linearlThree, linearSpaceRight);

            // Configure 4th button.
            configureButton(Action.TURBO_MODE, btnFour, lblFour, true,
                    linearlFour, linearSpaceButtonFive);

        } else if (actions == GUEST_ACTIONS) {
            // Guest: hide the 4th button and its spaces
            linearSpaceButtonFour.setVisibility(View.GONE);
            // The guest branch passes a null action for button four; that is only allowed because
            // isVisible is false, so configureButton never reads the action.
            linearlFour.setVisibility(View.GONE);
            linearSpaceButtonFive.setVisibility(View.GONE);

            // Configure 1st button.
            configureButton(actions[0], btnOne, lblOne, true,
                    linearlOne, linearSpaceButtonTwo);

            // Configure 2nd button.
            configureButton(actions[1], btnTwo, lblTwo, true,
                    linearlTwo, linearSpaceButtonThree);

            // Configure 3rd button.
            configureButton(actions[2], btnThree, lblThree, true,
                    linearlThree, linearSpaceRight);

            // Configure 4th button.
            configureButton(null, btnFour, lblFour, false,
                    linearlFour, linearSpaceButtonFive);

        } else if (actions == DEFAULT_ACTIONS) {
            // If not all items, then leave in space #5
            linearSpaceButtonFour.setVisibility(View.VISIBLE);
            linearlFour.setVisibility(View.VISIBLE);
            linearSpaceButtonFive.setVisibility(View.VISIBLE);

            // Configure 1st button.
            configureButton(actions[0], btnOne, lblOne, true,
                    linearlOne, linearSpaceButtonTwo);

            // Configure 2nd button.
            configureButton(actions[1], btnTwo, lblTwo, true,
                    linearlTwo, linearSpaceButtonThree);

            // Configure 3rd button.
            configureButton(actions[2], btnThree, lblThree, true,
                    linearlThree, linearSpaceButtonFour);

            // Configure 4th button.
            configureButton(actions[3], btnFour, lblFour, true,
                    linearlFour, linearSpaceButtonFive);

        }

        // Called last because configureButton has just reset button three's icon and title, and an
        // ongoing refresh must be shown again.
        updateButtonThree();
    }

    /**
     * Configures the provided action button with the fields that are provided.
     */
    private void configureButton(Action action, ImageView imageView, TextView label,
                                 boolean isVisible, ViewGroup linearLayoutButton,
                                 LinearLayout linearLayoutSpace) {
        // The action is read only when visible, so a caller that passes true must pass a non-null
        // action.
        if (isVisible) {
            linearLayoutButton.setVisibility(View.VISIBLE);
            linearLayoutSpace.setVisibility(View.VISIBLE);
            // Set resource for button.
            imageView.setBackgroundResource(action.iconResourceId);
            // Set title for button.
            label.setText(action.titleId);
        } else {
            linearLayoutButton.setVisibility(View.GONE);
            linearLayoutSpace.setVisibility(View.GONE);
        }

    }

    /**
     * Chooses button three's icon, title and spinner from the manual refresh state. Single view:
     * refreshing only if the current device is in the pending list; multi view: refreshing while
     * any device is pending. Example: pending [7] with current device 9 shows the normal refresh
     * icon and hides the spinner.
     */
    private void updateButtonThree() {
        boolean isRefreshing = false;
        // Set resource for button.
        int iconResourceId = R.drawable.refresh_location_selector;
        // Set title for button.
        int titleId = R.string.action_item_refresh_location;
        if (mbManuelRefreshLocation && (mRefreshLocationDevicesList != null && mRefreshLocationDevicesList.size() > 0)) {
            // Need to check if the current selected device is being updated
            if (getCurrentDevice() != null) {   //Single view
                for (Device theDevice : mRefreshLocationDevicesList) {
                    // Ids are compared with compareTo rather than ==, which gives a correct result
                    // for boxed ids too.
                    if (theDevice.getId().compareTo(getCurrentDevice().getId()) == 0) {

                        isRefreshing = true;
                        break;
                    }
                }
            } else { //Multi view: At least one device is being updated changes the button three display
                isRefreshing = true;
            }
            if (isRefreshing) {
                // Set resource for button.
                iconResourceId = R.drawable.refresh_location_selector_updating;
                // Set title for button.
                titleId = R.string.action_item_refreshing_location;
            }
        }
        lblThree.setText(titleId);
        btnThree.setBackgroundResource(iconResourceId);
        button_three_progress.setVisibility((isRefreshing) ? View.VISIBLE : View.GONE);
    }

    /**
     * Determine the turboMode for the selected device and update the turbo button accordingly.
     */
    private void updateButtonFour() {

        // With no current device the turbo button's pressed state is left as it was.
        if (getCurrentDevice() != null) {
            DeviceSettings theDeviceSettings = getDeviceSettings(getCurrentDevice().getId());
            boolean isPressed = (theDeviceSettings != null) ? theDeviceSettings.isTurboMode() : false;
            btnFour.setPressed(isPressed);
        }
    }

    /**
     * No separate error state is kept; redrawing from the refresh flag and pending list clears a
     * stale refreshing display.
     */
    public void clearErrorRefreshLocation() {
        updateButtonThree();
    }

    private void handleActionItem(int actionPos, Device theDevice, boolean isDeviceselected) {
        // A detached fragment has no activity to start screens from or to show dialogs in, so taps
        // are dropped.
        if (getActivity() == null) return;
        Action[] actions = null;
        if (theDevice == null) {
            // With no device, primary users get DEFAULT_ACTIONS here and not ALL; both hold the
            // same actions, so positions map to the same actions.
            actions = (isPrimaryUser(devicesCollection)) ? DEFAULT_ACTIONS : GUEST_ACTIONS;
        } else {
            // A device's type entry is used even for guest devices; if the type has no entry,
            // actions is null and the tap does nothing.
            actions = ACTION_MAP.get(theDevice.getType());
        }
        // Positions past the array's end are ignored; for example button five (position 4) does
        // nothing with any four-entry list, and position 3 does nothing for K1.
        if (actions != null && actionPos < actions.length) {
            Action action = actions[actionPos];
            switch (action) {
                case SEND_MESSAGE: {
                    // When the connection isn't ready, the message tap does nothing and shows no
                    // feedback.
                    if (ConnectionManager.INSTANCE.isConnectedAndReady()) {
                        if (!mbIsMultipleView) {
                            if (CollectionUtils.isNotEmpty(devicesCollection)) {
                                Intent startIntent = new Intent(getActivity(), TokkActivity.class);
                                // The collection is copied into a Device array, because the extra
                                // must be Serializable.
                                startIntent.putExtra("com.ralsato.service.extra.devices", (Serializable) devicesCollection.toArray(new Device[devicesCollection.size()]));
                                startActivity(startIntent);
                            } else {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.select_at_least_one_device), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Intent startIntent = new Intent(getActivity(), TokkMessageActivity.class);
                            startIntent.putExtra("ParticipantId", theDevice.getId());
                            startIntent.putExtra("ParticipantType", TokkService.Participant.DEVICE.getValue());
                            startActivity(startIntent);
                        }
                    }
                    break;
                }
                case CALL_WATCH: {
                    // Outside demo mode a real phone call is started; in demo mode a dialog shows
                    // the watch's number and can open a simulated call screen.
                    if (!DemoManager.INSTANCE.isDemoModeRunning()) {
                        this.handleCallAction(theDevice);
                    } else {
                        String phoneNumber = "";
                        if (theDevice != null && !TextUtils.isEmpty(theDevice.getGsmNumber())) {


                            PhoneNumberUtil phoneUtils = PhoneNumberUtil.getInstance();
                            com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumberProto = PhoneText.getPhoneNumber(theDevice.getGsmNumber());

                            // The GSM number is parsed and shown in national format; with no
                            // device or no number the dialog shows an empty string.
                            phoneNumber = phoneUtils.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);

                        }

                        View customView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_call_watch, null, false);

                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setView(customView)
                                .setCancelable(false)
                                .setPositiveButton(R.string.demo_app_call_confirm_button, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent fakeCall = new Intent(getActivity(), FakeCallActivity.class);
                                        fakeCall.putExtra("device", theDevice);
                                        startActivity(fakeCall);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();

                        alertDialog.show();

                        // Views and buttons are looked up after show() because AlertDialog builds
                        // its content only when shown; before that getButton returns null.
                        TextView txtCallForText = (TextView) alertDialog.findViewById(R.id.Textview_call_number);
                        if (txtCallForText != null) {
                            txtCallForText.setText(phoneNumber);
                        }
                        Button buttonNeg = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        Button buttonPos = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        buttonNeg.setAllCaps(false);
                        buttonPos.setAllCaps(false);
                    }
                    break;
                }
                case EMERGENCY_MODE: {
                    this.toggleEmergencyMode(theDevice);

                    break;
                }
                case CONTACTS: {
                    startActivity(new Intent(getActivity(), ContactListActivity.class));
                    break;
                }
                case LOCATION_HISTORY: {
                    Intent startIntent = new Intent(this.getActivity(), LocationHistoryActivity.class);
                    startIntent.putExtra("device", theDevice);
                    startActivity(startIntent);
                    break;
                }
                case SETTINGS: {
                    Intent startIntent = new Intent(this.getActivity(), WatchSettingsActivity.class);
                    startIntent.putExtra(WatchSettingsActivity.EXTRA_DEVICE, theDevice);
                    startActivity(startIntent);
                    break;
                }
                case SAFEZONE: {
                    Intent startIntent = new Intent(this.getActivity(), SafeZoneActivity.class);
                    startIntent.putExtra(SafeZoneActivity.EXTRA_DEVICE, theDevice);
                    startActivity(startIntent);
                    break;
                }
                // Returns to the previous screen by closing the host activity.
                case MAP: {
                    getActivity().finish();
                    break;
                }
                case DASHBOARD: {
                    Intent startIntent = new Intent(this.getActivity(), ChildProfileActivity.class);
                    startIntent.putExtra("device", theDevice);
                    startActivity(startIntent);
                    break;
                }
                case REFRESH_LOCATION: {
                    if (ConnectionManager.INSTANCE.isConnectedAndReady()) {
                        // Taps while a manual refresh is already running are ignored, so only one
                        // refresh runs at a time.
                        if (!mbManuelRefreshLocation)
                            this.refreshDeviceLocation(theDevice);
                    }
                    break;
                }
                case TURBO_MODE: {
                    this.toggleTurboMode(theDevice);
                    break;
                }
                // Actions that have no case above only show a toast.
                default:

                    Toast.makeText(getActivity(), "Not implemented.", Toast.LENGTH_LONG).show();


                    break;
            }
        }
    }

    private void SelectDeviceForAction(final int pos, int Title) {
        // Only one picker dialog is kept: any previous one is dismissed and dropped before a new
        // one is built.
        if (mDialogDeviceAction != null) {
            if (mDialogDeviceAction.isShowing()) {
                mDialogDeviceAction.dismiss();
            }
            mDialogDeviceAction = null;
        }


        View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_device_action,
                (ViewGroup) getActivity().findViewById(R.id.dialog_layout_root));

        mDialogDeviceAction = new AlertDialog.Builder(getActivity())
                .setTitle(Title)
                .setView(customView)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create();

        mDialogDeviceAction.show();

        ListView deviceList = (ListView) mDialogDeviceAction.findViewById(R.id.devices_list);
        if (deviceList != null) {
            // The adapter copies devicesCollection when it is created, so changes to the
            // collection after the dialog opens don't show in the list.
            adapter = new DevicesListAdapter();
            deviceList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Device theDevice = (Device) adapter.getItem(position);
                    if (theDevice != null) {
                        // The picker closes before the confirmation dialog opens, so only one
                        // dialog is on screen.
                        mDialogDeviceAction.dismiss();
                        ConfirmDeviceCall(pos, theDevice);
                    }
                }
            });
        }

    }

    /* Public methods */
    public void setUser(User theUser) {
        mUser = theUser;
        // The user is passed on to the AppRate singleton as well, so rating prompts follow the
        // current user.
        AppRate.getInstance(getActivity(), settingsApiV2).setUser(mUser);
    }

    /**
     * Updates the devices list for the current adapter.
     */
    public void updateDevicesList(Collection<Device> theDevices) {
        // A null argument is ignored and the previous collection is kept.
        if (theDevices != null) {
            devicesCollection = theDevices;
        }
    }

    /**
     * Updates the device for the action bar.
     */
    public void updateButtons(Device theDevice) {
        // A new wrapper is made every time, so the selected flag goes back to false even when the
        // same device is passed again.
        mCurrentDevice = new CurrentDevice(theDevice);
        configureActionButtons();
        // With no device, or one that isn't initialized, every button is drawn unselected with no
        // settings, so only the shutdown check can disable buttons.
        if (getCurrentDevice() == null || !getCurrentDevice().isInitialized())
            displayButtonsSelected(false, null);
    }

    public void setMultipleView(boolean bIsMultipleView) {
        mbIsMultipleView = bIsMultipleView;
    }

    // ======================================================================
    // Button handling
    public void showToolbar() {
        layoutToolbar.setVisibility(View.VISIBLE);
    }


    @OnClick(R.id.address_free_form)
    public void handleUnavailable() {
        String url = getActivity().getString(R.string.url_current_location_info);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    // ======================================================================
    // Events

    @Subscribe
    public void onGetStatusCard(DeviceEvent.Get theEvent) {
        // Only an update for the device already shown replaces it; replacing the wrapper also
        // resets its selected flag to false.
        if (theEvent.theDevice != null && getCurrentDevice() != null && theEvent.theDevice.getId().compareTo(getCurrentDevice().getId()) == 0) {
            mCurrentDevice = new CurrentDevice(theEvent.theDevice);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CALL_PHONE_PERMISSIONS_REQUEST:
                // A denied or cancelled request leaves theDeviceToCall set, and no call is made.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    makeDirectCallToDevice(theDeviceToCall);
                }
                break;
        }
    }

    private Device getCurrentDevice() {
        return (mCurrentDevice != null) ? mCurrentDevice.getDevice() : null;
    }

    /**
     * Determines if we have any primary account users within the provided device
     * list (<code>false</code> otherwise).
     */
    private boolean isPrimaryUser(Collection<Device> devices) {
        // Returns true as soon as any device is not a guest; an empty collection returns false.
        for (Device device : devices) {
            if (!device.isGuest()) {
                return true;
            }
        }
        return false;
    }

    private void ChooseDevicePopup() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_watch_first_title)
                .setMessage(R.string.choose_watch_first_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Populate the last known location information, last update time, etc.
     */
    private void populate() {
        // Both branches currently hide both location containers, so the location source views end
        // up hidden either way.
        if (getCurrentDevice() != null && getCurrentDevice().isValid()) {
            // We have one and only one and valid. Do operations.
            displayLocationAvailable();
        } else {
            displayLocationUnavailable();
        }

    }

    /**
     * Displays location available icon.
     */
    private void displayLocationAvailable() {
        viewValidContainer.setVisibility(View.GONE);
        viewInvalidContainer.setVisibility(View.GONE);

    }

    /**
     * Displays location unavailable icon.
     */
    private void displayLocationUnavailable() {

        viewValidContainer.setVisibility(View.GONE);
        viewInvalidContainer.setVisibility(View.GONE);
    }

    /**
     * Does nothing if the permission is already granted; otherwise it asks, showing a rationale
     * dialog first when the platform says one is needed, and onRequestPermissionsResult finishes
     * the call.
     */
    private void requestCallPermission() {
        // Check if we have permission to make a phone call.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (FragmentCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                RequestPermissionDialog
                        .explain(R.string.status_card_call_phone_message, new RequestPermissionDialog.Callback() {
                            @Override
                            public void onConfirmed() {
                                // Proceed with permissions setup
                                FragmentCompat.requestPermissions(StatusCardFragment.this,
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        CALL_PHONE_PERMISSIONS_REQUEST);
                            }
                        }).show(getFragmentManager(), "REQ_PERM_DIALOG");

            } else {
                // No explanation needed, we can request the permission.
                FragmentCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        CALL_PHONE_PERMISSIONS_REQUEST);
            }
        }
    }

    public void addActiveTrackingMode(int iDeviceId, int iTrackingMode) {
        // An id of -1 means no device and is never stored.
        if (iDeviceId != -1)
            mapActiveTracking.put(iDeviceId, iTrackingMode);
    }

    public int getActiveTrackingMode(int iDeviceId) {
        int iTrackingMode = 0;
        // Devices with no recorded mode report 0, which is neither of the values setActiveTracking
        // stores (1 or 2).
        if (mapActiveTracking.containsKey(iDeviceId))
            iTrackingMode = mapActiveTracking.get(iDeviceId);

        return iTrackingMode;
    }

    public void removeActiveTrackingMode(int iDeviceId) {
        if (iDeviceId != -1)
            if (mapActiveTracking.containsKey(iDeviceId))
                mapActiveTracking.remove(iDeviceId);
    }

    public void updateDevicesSettings(Map<Integer, DeviceSettings> theMap) {
        // The map reference is kept, not copied. The current device's turbo flag is synced from
        // its settings so toggleTurboMode picks the right enable or disable message.
        theMapSettings = theMap;
        if (mCurrentDevice != null && mCurrentDevice.getDevice() != null && getDeviceSettings(mCurrentDevice.getDevice().getId()) != null)
            mCurrentDevice.getDevice().setTurboModeEnabled(getDeviceSettings(mCurrentDevice.getDevice().getId()).isTurboMode());
        this.populate();
        // The card is only made visible once settings have arrived, after the location views have
        // been filled.
        this.showToolbar();
    }

    private DeviceSettings getDeviceSettings(int iDeviceId) {
        DeviceSettings theDeviceSettings = null;
        // Returns null for a device with no settings yet; callers that get null skip
        // settings-based updates.
        if (theMapSettings.containsKey(iDeviceId))
            theDeviceSettings = theMapSettings.get(iDeviceId);
        return theDeviceSettings;
    }

    private void handleCallAction(Device theDevice) {
        // Clears any earlier call dialog so push results for an earlier call are ignored by the
        // receiver.
        callAlertDialog = null;

        // Proceed with normal device call action.
        this.makeDirectCallToDevice(theDevice);
    }

    private void makeDirectCallToDevice(Device theDevice) {
        // First make sure we have permissions to do this.
        boolean isAuthed = (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED);

        // When the permission is missing, or the device is null, the device is saved and
        // permission is requested; after a grant onRequestPermissionsResult calls back into this
        // method.
        if (isAuthed && theDevice != null) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // ACTION_CALL dials at once without showing the dialer, which is why the CALL_PHONE
            // permission check comes first.
            callIntent.setData(Uri.parse("tel:" + theDevice.getGsmNumber()));
            startActivity(callIntent);
        } else {
            theDeviceToCall = theDevice;
            requestCallPermission();
        }
    }

    private void ConfirmDeviceCall(final int iPos, final Device theMoniteredDevice) {
        // Shows the device's GSM number; confirming runs the action at the same position with the
        // device marked as selected.
        new AlertDialog.Builder(getActivity())
                .setMessage(theMoniteredDevice.getGsmNumber())
                .setCancelable(false)
                .setPositiveButton(R.string.confirm_call_watch, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        handleActionItem(iPos, theMoniteredDevice, true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void registerPushNotificationsListener() {
        IntentFilter filter = new IntentFilter();

        // Filter for push notifications of interest.
        filter.addAction("com.ralsato.pushnotifications.call.accepted");
        filter.addAction("com.ralsato.pushnotifications.call.declined");
        // The "call.ended" action is received, but the receiver has no branch for it.
        filter.addAction("com.ralsato.pushnotifications.call.ended");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pushNotificationReceiver, filter);
    }

    private void unregisterPushNotificationsListener() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pushNotificationReceiver);
    }

    private void StartRefreshDeviceLocation(Device theDevice) {

        mbManuelRefreshLocation = true;
        // The pending list is reset on every start, so a new run never includes devices from an
        // earlier one.
        mRefreshLocationDevicesList.clear();

        Timber.i("--------------------- (AppRate)");
        // Single view refreshes only the current device; multi view refreshes every device.
        // Example: no current device with devices [3, 5] queues both and sends two refresh
        // requests.
        if (theDevice != null) {
            Timber.i("Starts Manual refresh for device #" + theDevice.getId() + " (AppRate)");
            mRefreshLocationDevicesList.add(theDevice);
            MapService.startRefresh(getActivity(), theDevice.getId());
        } else if (CollectionUtils.isNotEmpty(devicesCollection)) {   //for Multi view
            for (Device each : devicesCollection) {
                Timber.i("Starts Manual refresh for device #" + each.getId() + " (AppRate)");
                mRefreshLocationDevicesList.add(each);
                MapService.startRefresh(getActivity(), each.getId());
            }
        } else {
            Timber.e("No device and devices list is empty. No Manuel Refresh location allowed.");
            // Nothing to refresh, so the flag is dropped and no timers start below.
            mbManuelRefreshLocation = false;
        }

        if (mbManuelRefreshLocation) {
            // TimersManager is given the same pending list and runs its own timer; the handler
            // below posts the fragment's 45-second timeout on the main looper so the runnable can
            // touch views.
            TimersManager.INSTANCE.Init(getContext(), preferencesManager, mRefreshLocationDevicesList);
            TimersManager.INSTANCE.startRefreshLocationTimer(getContext(), TimersManager.REFRESH_LOCATION_TIMEOUT);
            disableManualActiveTracking = new Handler(getActivity().getMainLooper());
            disableManualActiveTracking.postDelayed(ManuelRefreshLocationRunnable, TimeUnit.SECONDS.toMillis(REFRESH_LOCATION_TIMEOUT));
        }
        updateButtonThree();
        updateButtonFour();

    }


    private void refreshDeviceLocation(Device theDevice) {
        if (mAlertDialogUpdateLocation != null) {
            if (mAlertDialogUpdateLocation.isShowing()) {
                mAlertDialogUpdateLocation.dismiss();
            }
            mAlertDialogUpdateLocation = null;
        }
        // The prompt is shown unless the user turned it off; the refresh starts only when OK is
        // pressed, as the dialog has no cancel button and cannot be dismissed otherwise.
        if (preferencesManager.isRefreshLocationPrompt()) {
            View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_custom_refresh_location,
                    (ViewGroup) getActivity().findViewById(R.id.dialog_layout_root));

            mAlertDialogUpdateLocation = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.refresh_location_updating_title)
                    .setMessage(R.string.refresh_location_updating)
                    .setView(customView)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Switch switchTurnOffAlert = (Switch) customView.findViewById(R.id.SwitchTurnOffPrompt);

                            if (switchTurnOffAlert != null) {
                                // A checked switch means "don't ask again", so the stored
                                // preference is its inverse.
                                preferencesManager.setRefreshLocationPrompt(!switchTurnOffAlert.isChecked());
                                Timber.i("Refresh Location Prompt = " + preferencesManager.isRefreshLocationPrompt());
                            }
                            dialog.dismiss();
                            StartRefreshDeviceLocation(theDevice);
                        }
                    })
                    .create();

            mAlertDialogUpdateLocation.show();
        } else {
            Timber.i("Refresh Location Prompt is disabled.");
            StartRefreshDeviceLocation(theDevice);
        }

    }

    /**
     * Removes the first pending device with the given id; breaking right after the removal is
     * required, because continuing the for-each loop after changing the list throws
     * ConcurrentModificationException.
     */
    private void removeFromLocationDevicesList(int iDeviceId) {
        if (mRefreshLocationDevicesList != null && mRefreshLocationDevicesList.size() > 0) {
            int iPos = 0;
            for (Device eachDevice : mRefreshLocationDevicesList) {
                if (eachDevice.getId().compareTo(iDeviceId) == 0) {
                    mRefreshLocationDevicesList.remove(iPos);
                    break;
                }
                iPos++;
            }
        }
    }

    public void updatesCompleted(int iDeviceId) {
        Timber.i("updatesCompleted for device #" + iDeviceId + ": Manual refresh = " + mbManuelRefreshLocation + " (AppRate)");
        // The silent-update flag is cleared on every completion, so the timeout runnable won't
        // keep a later manual run alive because of it.
        preferencesManager.setSilentLocationUpdated(false);
        if (mbManuelRefreshLocation) {
            removeFromLocationDevicesList(iDeviceId);

            // Example: pending [3, 5]; completion for 3 leaves [5] and the card keeps refreshing;
            // completion for 5 empties the list and ends the run. Id -1 ends the run even with
            // devices still pending, and because the flag becomes false updateButtonThree stops
            // showing the refresh.
            if (mRefreshLocationDevicesList.size() == 0
                    || iDeviceId == -1) {    //Hide it always if we supply a wrong deviceid for example by a disconnect (iDeviceId == -1)
                if (mAlertDialogUpdateLocation != null) {
                    if (mAlertDialogUpdateLocation.isShowing()) {
                        mAlertDialogUpdateLocation.dismiss();
                    }
                }
                mAlertDialogUpdateLocation = null;

                if (disableManualActiveTracking != null) {
                    // Cancels the 45-second timeout so it can't run after the refresh has
                    // finished.
                    disableManualActiveTracking.removeCallbacks(ManuelRefreshLocationRunnable);
                    Timber.i("Manual refresh time out removed (AppRate)");
                }
                mbManuelRefreshLocation = false;

                if (!DemoManager.INSTANCE.isDemoModeRunning())
                    AppRate.getInstance(getActivity(), settingsApiV2).increaseSuccessfulManualLocates(getActivity());
                updateButtonThree();
            }
        }
    }

    /**
     * Flips turbo mode in the device's stored settings object (the entry in theMapSettings is
     * changed in place), sends the new settings, updates button four and notifies the host.
     * Without settings for the device nothing happens, not even the callback.
     */
    private void setActiveTracking(Device theDevice) {
        if (theDevice != null) {
            DeviceSettings theSettings = getDeviceSettings(theDevice.getId());
            if (theSettings != null) {
                boolean isTurboMode = !theSettings.isTurboMode();

                theSettings.setTurboMode(isTurboMode);
                deviceService.updateSettings(getActivity(), theDevice, theSettings);
                Timber.i(theDevice.getFirstName() + " -> setActiveTracking: " + theSettings.isTurboMode() + ", Interval: " + theSettings.getInterval() + ", ActiveTrackingOnBreach: " + theSettings.isActiveTrackingOnBreach());

                btnFour.setSelected(theSettings.isTurboMode());
                btnFour.setPressed(theSettings.isTurboMode());
                // Tracking mode 2 is stored for turbo on and 1 for off; in demo mode it is
                // recorded and the demo tracking thread is started or stopped to match.
                int iTrackingMode = (theSettings.isTurboMode()) ? 2 : 1;
                if (DemoManager.INSTANCE.isDemoModeRunning()) {
                    addActiveTrackingMode(theDevice.getId(), iTrackingMode);
                    if (!theSettings.isTurboMode())
                        DemoManager.INSTANCE.stopActiveTrackingThread();
                    else
                        DemoManager.INSTANCE.startActiveTrackingThread(theDevice.getId());
                }
                if (mOnToolbarCallback != null) {
                    mOnToolbarCallback.onTurboModeChange(theDevice, theSettings.isTurboMode());
                }
            }
        }
    }

    /**
     * Needs a ready connection. Unless the user turned the alert off, a confirmation dialog comes
     * first; cancelling restores button four's pressed state from the stored settings, and
     * confirming calls setActiveTracking.
     */
    private void toggleTurboMode(final Device theDevice) {
        if (ConnectionManager.INSTANCE.isConnectedAndReady()) {
            if (preferencesManager.isTrackingModeAlert()) {
                // The message follows the device's own turbo flag, which updateDevicesSettings
                // keeps in sync with the settings.
                int iMessage = (theDevice.isTurboModeEnabled()) ? R.string.device_turbo_mode_disable : R.string.device_turbo_mode_enable;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View customView = getActivity().getLayoutInflater().inflate(R.layout.layout_active_tracking_dialog, null);
                builder.setView(customView);
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        DeviceSettings theSettings = getDeviceSettings(theDevice.getId());
                        if (theSettings != null)
                            btnFour.setPressed(theSettings.isTurboMode());
                    }
                });
                builder.setPositiveButton(R.string.device_turbo_mode_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog is read through its field, which has been assigned by the
                        // time any button can be pressed.
                        Switch turnODAlert = (Switch) alertDialogActiveTracking.findViewById(R.id.TurnOff_Alert);
                        if (turnODAlert != null)
                            preferencesManager.setTrackingModeAlert(!turnODAlert.isChecked());

                        dialog.cancel();
                        setActiveTracking(theDevice);
                    }
                });
                TextView textViewMessage = (TextView) customView.findViewById(R.id.TextView_Message);
                if (textViewMessage != null)
                    textViewMessage.setText(iMessage);

                alertDialogActiveTracking = builder.create();
                alertDialogActiveTracking.show();
                Button buttonPos = alertDialogActiveTracking.getButton(AlertDialog.BUTTON_POSITIVE);
                Button buttonNeg = alertDialogActiveTracking.getButton(AlertDialog.BUTTON_NEGATIVE);
                buttonNeg.setAllCaps(false);
                buttonPos.setAllCaps(false);
                Switch switchTurnOffAlert = (Switch) alertDialogActiveTracking.findViewById(R.id.TurnOff_Alert);
                if (switchTurnOffAlert != null) {
                    switchTurnOffAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The preference is written as soon as the switch changes, so it is
                            // stored even if the dialog is cancelled.
                            preferencesManager.setTrackingModeAlert(!isChecked);
                        }
                    });
                }
            } else {
                setActiveTracking(theDevice);
            }
        }

    }

    /**
     * Confirming calls setActiveTracking, which flips the device's current turbo setting. Closing
     * the popup in any other way, or having the alert turned off, changes no setting.
     */
    public void showPopupActiveTrackingEnded(final Device theDevice) {
        if (preferencesManager.isEndTrackingModeAlert()) {
            Timber.i("Show popup \"Active Tracking has ended\"");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View customView = getActivity().getLayoutInflater().inflate(R.layout.layout_end_active_tracking_dialog, null);
            builder.setView(customView);
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    alertDialogEndOfActiveTracking = null;
                }
            });
            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (alertDialogEndOfActiveTracking != null) {
                        CheckBox checkBox = (CheckBox) alertDialogEndOfActiveTracking.findViewById(R.id.TurnOff_Alert);

                        if (checkBox != null)
                            preferencesManager.setEndTrackingModeAlert(!checkBox.isChecked());
                    }
                    dialog.cancel();
                    // The field is cleared so the auto-close runnable finds no dialog to dismiss.
                    alertDialogEndOfActiveTracking = null;
                    setActiveTracking(theDevice);
                }
            });

            alertDialogEndOfActiveTracking = builder.create();
            alertDialogEndOfActiveTracking.show();
            Button buttonPos = alertDialogEndOfActiveTracking.getButton(AlertDialog.BUTTON_POSITIVE);
            Button buttonNeg = alertDialogEndOfActiveTracking.getButton(AlertDialog.BUTTON_NEGATIVE);
            buttonNeg.setAllCaps(false);
            buttonPos.setAllCaps(false);

            CheckBox checkBox = (CheckBox) alertDialogEndOfActiveTracking.findViewById(R.id.TurnOff_Alert);
            if (checkBox != null) {
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        preferencesManager.setEndTrackingModeAlert(!isChecked);
                    }
                });
            }
            closeEndofActivePopupHandler = new Handler(getActivity().getMainLooper());
            // The popup closes itself after 10 seconds if still shown; this closes it only and
            // does not call setActiveTracking.
            closeEndofActivePopupHandler.postDelayed(() -> {
                if (alertDialogEndOfActiveTracking != null && alertDialogEndOfActiveTracking.isShowing()) {
                    Timber.i("Auto close popup \"Active Tracking has ended\"");
                    alertDialogEndOfActiveTracking.dismiss();
                    alertDialogEndOfActiveTracking = null;
                }
            }, TimeUnit.SECONDS.toMillis(10));
        }
    }

    /**
     * Needs a ready connection. Turning emergency mode off happens at once; turning it on asks for
     * confirmation first. Both paths update the device, the emergency service, button five and the
     * host callback.
     */
    private void toggleEmergencyMode(final Device theDevice) {
        if (ConnectionManager.INSTANCE.isConnectedAndReady()) {
            if (theDevice.isEmergencyMode()) {
                theDevice.setEmergencyMode(false);
                EmergencyService.stopEmergency(getActivity(), theDevice.getId());
                btnFive.setSelected(false);
                if (mOnToolbarCallback != null) {
                    mOnToolbarCallback.onEmergencyModeChange(theDevice, false);
                }
            } else {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.enable_emergency_mode_title)
                        .setMessage(R.string.enable_emergency_mode)
                        .setCancelable(true)
                        .setNegativeButton(R.string.cancel, (dialog, id) -> {
                            dialog.cancel();
                        })
                        .setPositiveButton(R.string.yes, (dialog, id) -> {
                            theDevice.setEmergencyMode(true);
                            EmergencyService.startEmergency(getActivity(), theDevice);
                            btnFive.setSelected(true);
                            if (mOnToolbarCallback != null) {
                                mOnToolbarCallback.onEmergencyModeChange(theDevice, true);
                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    public void setToolbarCallBack(OnToolbarCallback theCallback) {
        mOnToolbarCallback = theCallback;
    }

    /**
     * Holds the current device and whether it is selected; every new instance starts unselected,
     * and the device may be null.
     */
    class CurrentDevice {
        private Device theDevice;
        private boolean mbDeviceselected;

        CurrentDevice(Device theDevice) {
            this.theDevice = theDevice;
            mbDeviceselected = false;
        }

        public Device getDevice() {
            return theDevice;
        }

        public boolean isDeviceSelected() {
            return mbDeviceselected;
        }

        public void setDeviceSelected(boolean mbDeviceselected) {
            this.mbDeviceselected = mbDeviceselected;
        }
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView thePhotoView;
        TextView theNameView;

        public ViewHolder(ImageView thePhotoView, TextView theNameView) {
            super();
            this.thePhotoView = thePhotoView;
            this.theNameView = theNameView;
        }
    }

    public class DevicesListAdapter extends BaseAdapter {

        List<Device> mDevicesList = new ArrayList<>();

        DevicesListAdapter() {
            // Takes a copy of devicesCollection when built, so the list doesn't change while the
            // picker is open.
            mDevicesList.addAll(devicesCollection);
        }

        @Override
        public int getCount() {
            return mDevicesList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDevicesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids are only stable while the copied list is unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {

                // Inflated with no parent, so layout parameters set on the row's root in XML are
                // not applied.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.row_item_device_action, null);

                viewHolder = new ViewHolder(
                        (ImageView) convertView.findViewById(R.id.childPhoto),
                        (TextView) convertView.findViewById(R.id.childName));

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Device theDevice = (Device) getItem(position);
            Bitmap theBitmap = imageManager.getImage(theDevice);
            // The photo is only set when the image manager has a bitmap; the name is always set.
            if (theBitmap != null) {
                RoundedBitmapDrawable theTempDrawable = RoundedBitmapDrawableFactory.create(getResources(), theBitmap);
                theTempDrawable.setCircular(true);
                viewHolder.thePhotoView.setImageDrawable(theTempDrawable);
            }
            viewHolder.theNameView.setText(theDevice.getFirstName());

            return convertView;
        }

    }

    /**
     * Tells the host after turbo or emergency mode has changed locally, so it can update the map
     * for that device.
     */
    public interface OnToolbarCallback {
        void onTurboModeChange(Device theDevice, boolean isOn);

        void onEmergencyModeChange(Device theDevice, boolean isOn);
    }


}
