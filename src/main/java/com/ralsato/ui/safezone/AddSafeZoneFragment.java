/*
 * Creates or edits one safe zone: a named circle with a centre, a radius in meters, an on/off
 * switch and the devices it applies to. The zone comes from the newInstance arguments and is
 * changed in place. Once onMapReady builds the map presenter, the form is filled and a centre is
 * picked; a map long press, an address search or a one-shot location fix can later move the centre
 * through updateSafeZoneLocation. Each resume requests the device list, and onGetDevices adds a
 * switch row for each non-guest device. Saving validates, confirms, keeps the checked devices,
 * then creates or edits the zone through the API or DemoManager and reports to the activity's
 * Callback.
 */
package com.ralsato.ui.safezone;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andreabaccega.widget.FormEditText;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.makeramen.RoundedImageView;
import com.ralsato.AppPreferencesManager;
import com.ralsato.ConnectionManager;
import com.ralsato.DemoManager;
import com.ralsato.ImageManager;
import com.ralsato.R;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.api.v2.ImageStore;
import com.ralsato.api.v2.SafeZoneApi;
import com.ralsato.model.Device;
import com.ralsato.model.LatLng;
import com.ralsato.model.SafeZone;
import com.ralsato.service.DeviceService;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.map.GoogleMapsMapPresenter;
import com.ralsato.ui.map.MapPresenter;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;

import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Subscription;

import timber.log.Timber;

public class AddSafeZoneFragment extends BaseFragment implements OnMapReadyCallback, LocationListener {

    private static final long SCHEDULE_MS = 30 * 1000;
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Request code for the location permission dialog; onRequestPermissionsResult ignores results
     * that carry any other code.
     */
    private static final int REQ_PERMISSIONS = 7200;

    private static final String ARG_SAFE_ZONE = "mSafeZone";
    /**
     * The seek bar maps progress linearly onto the radius: progress 0 gives half this range, 200
     * m, and each progress point adds 4 m, so progress 50 gives 400 m.
     */
    private static final double RADIUS_RANGE_METERS = 400d;
    /**
     * New zones start at 400 m, which getPercentageFromRadiusInMeters turns into progress 50, so
     * the slider and the zone agree.
     */
    private static final double DEFAULT_RADIUS_METERS = 400d;
    /**
     * Feet per meter; metersToFeet multiplies by it.
     */
    private static final double FEET_VALUE = 3.28084;

    /* For auto location */
    private LocationManager mLocationManager;
    /* Devices */
    private ArrayList<Device> mDevices = new ArrayList<>();
    /* Map */
    private MapPresenter mMapPresenter;
    /**
     * The zone being edited. It comes from the arguments and must be non-null, because
     * onCreateView and onMapReady use it without a check, and every form change is written
     * straight into this object.
     */
    private SafeZone mSafeZone;
    /**
     * True from the confirmed save until a failure callback; while it is set, onPrepareOptionsMenu
     * keeps the save item disabled.
     */
    private boolean isSaving;

    /**
     * The hosting activity, cast in onCreate and cleared in onDetach. The delete, create and edit
     * response handlers test it for null, so their results go nowhere once the fragment has been
     * detached.
     */
    private Callback mCallback;

    /**
     * The latest full list from the device service, guest devices included. Validation checks this
     * list, whereas mDevices holds only the non-guest devices that got a row.
     */
    private List<Device> availableDeviceList = new ArrayList<>();
    private Subscription mGetDevicesSubscription;

    /**
     * Counts consecutive failed device requests; a successful list sets it back to zero.
     */
    private int retryNumber = 0;

    @Inject AppPreferencesManager appPreferencesManager;

    @BindView(R.id.rl_progress) View viewProgressIndicator;
    @BindView(R.id.TextView_Title) TextView txtTitle;
    @BindView(R.id.button_satellite_view) ImageButton button_satellite_view;

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.mapview) MapView mapView;
    @BindView(R.id.safe_zone_delete) Button btnDelete;
    @BindView(R.id.safe_zone_name) FormEditText txtViewName;
    @BindView(R.id.safe_zone_active) Switch switchActive;
    @BindView(R.id.safe_zone_container) LinearLayout linearLayoutSafeZone;
    @BindView(R.id.safe_zone_radius_label) TextView txtRadiusLabel;
    @BindView(R.id.quicktip) View containerQuickTip;

    @Inject DeviceService deviceService;
    @Inject AppPreferencesManager preferencesManager;
    @Inject DeviceApi deviceApi;
    @Inject SafeZoneApi safeZoneApi;
    @Inject ImageStore imageStore;

    @BindView(R.id.auto_complete_textview) AutoCompleteTextView autoCompleteAddress;
    @BindView(R.id.safe_zone_guest_info) TextView txtguest_info;

    @BindView(R.id.safe_zone_quicktip) TextView txtQuicktip;
    @BindView(R.id.safe_zone_radius) SeekBar seekBarRadius;

    @Inject ImageManager imageManager;
    /**
     * Bound to the looper of the thread that constructs the fragment; the delayed keyboard
     * runnable is posted here.
     */
    private Handler mHandler = new Handler();

    /**
     * Stores the zone in the arguments as a Serializable, and onCreate reads it back under
     * ARG_SAFE_ZONE.
     */
    public static AddSafeZoneFragment newInstance(SafeZone pSafeZone) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SAFE_ZONE, pSafeZone);
        AddSafeZoneFragment fragment = new AddSafeZoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hosting activity must implement Callback; any other activity fails here with
        // ClassCastException before any view exists.
        if (!(getActivity() instanceof Callback))
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnFragmentInteractionListener");
        mCallback = (Callback) this.getActivity();

        setHasOptionsMenu(true);

        // The zone has to come from newInstance: without arguments mSafeZone stays null, and
        // onCreateView dereferences it.
        if (getArguments() != null) mSafeZone = (SafeZone) getArguments().getSerializable(ARG_SAFE_ZONE);

        mDevices.clear();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View viewFragment = inflater.inflate(R.layout.fragment_add_safe_zone, container, false);
        ButterKnife.bind(this, viewFragment);

        // Requires an AppCompatActivity host so that the fragment's toolbar can become the action
        // bar, with a cancel icon as the up button and the title shown in txtTitle instead.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_cancel);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            txtTitle.setText(R.string.title_activity_add_safe_zone);
        }

        // Existing zones switch the title to the edit wording.
        if (!mSafeZone.isNew()) txtTitle.setText(R.string.title_activity_safe_zone);

        return viewFragment;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // The progress view is hidden at once, and nothing in this class shows it again.
        hideLoading();

        // MapView needs its lifecycle forwarded: onCreate here, then onResume, onPause, onDestroy
        // and onLowMemory in the matching callbacks. onMapReady arrives asynchronously.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        seekBarRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label and the radius both derive from progress: at progress 50 the label
                // reads 1310 ft and the zone radius becomes 400 m.
                double differenceFt = getRadiusInFeetsFromProgress(progress);
                txtRadiusLabel.setText(getString(R.string.safe_zone_radius_feet_label, Math.round(differenceFt)));
                mSafeZone.setRadius(getRadius());

                if (mMapPresenter != null) {
                    // The circle is redrawn from scratch, and only once the zone has a centre,
                    // because a new zone may still lack coordinates.
                    mMapPresenter.clear();

                    if (null != mSafeZone.getLatitude() && null != mSafeZone.getLongitude())
                        mMapPresenter.addSafeZone(mSafeZone);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });

        // Suggestions come from the geocoder through PlacesAutoCompleteAdapter. Picking one,
        // pressing the search key and tapping the field each have their own listener below.
        autoCompleteAddress.setAdapter(new PlacesAutoCompleteAdapter(getActivity(), R.layout.search_list_item));
        autoCompleteAddress.setOnItemClickListener(mAutoCompleteItemClickListener);
        autoCompleteAddress.setOnEditorActionListener(mAutoCompleteEditorActionListener);
        autoCompleteAddress.setOnClickListener(mAutoCompleteClickListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQ_PERMISSIONS) {
            // A default location is chosen only when isAllPermissionsGranted returns true.
            if (isAllPermissionsGranted(
                    requestCode,
                    R.string.permissions_locations_are_disabled,
                    R.string.permission_request_location_message,
                    permissions,
                    grantResults)) {
                setDefaultLocation();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @OnClick(R.id.button_satellite_view)
    public void onSatelliteClick() {
        // Toggles the stored preference. The map follows only if the presenter exists, but the
        // preference flips either way, and onMapReady applies it later.
        boolean isSatelliteEnabled = !preferencesManager.isSatelliteEnabled();
        if (mMapPresenter != null) {
            if (isSatelliteEnabled) mMapPresenter.turnOnSatellite();
            else mMapPresenter.turnOffSatellite();
        }

        preferencesManager.setSatelliteEnabled(isSatelliteEnabled);

        // The button state is read back from the preference so that it shows the stored value.
        button_satellite_view.setPressed(preferencesManager.isSatelliteEnabled());
        button_satellite_view.setSelected(preferencesManager.isSatelliteEnabled());
    }

    @Override
    public void onMapReady(final GoogleMap pGoogleMap) {
        // The presenter exists only from here on. Until then mMapPresenter is null, which the seek
        // bar, the satellite toggle and the search all check for.
        mMapPresenter = new GoogleMapsMapPresenter(getActivity(), pGoogleMap, getBus(), imageManager);

        // New zones get the default radius and, with permission, a location; existing zones get
        // the form filled and are drawn and framed on the map.
        if (mSafeZone.isNew()) setUpForNewSafeZone();
        else {
            setUpForExistingSafeZone();
            mMapPresenter.addSafeZone(mSafeZone);
            mMapPresenter.zoomToFit(mSafeZone);
            // Delete is offered only for non-guest zones, and in demo mode only for zones whose id
            // is above 2.
            if (!mSafeZone.isGuest()) {
                if (!DemoManager.INSTANCE.isDemoModeRunning()) btnDelete.setVisibility(View.VISIBLE);
                else if (mSafeZone.getId() > 2) btnDelete.setVisibility(View.VISIBLE);
            }
        }
        // Restores the stored satellite choice on the newly ready map.
        if (preferencesManager.isSatelliteEnabled()) {
            mMapPresenter.turnOnSatellite();
        }
        button_satellite_view.setPressed(preferencesManager.isSatelliteEnabled());
        button_satellite_view.setSelected(preferencesManager.isSatelliteEnabled());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the callback makes late API responses skip their notifications. A pending
        // one-shot location request is also cancelled so it cannot reach a detached fragment.
        mCallback = null;

        if (mLocationManager != null) stopLocationUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering first lets onGetDevices or onGetDevicesFailed receive the reply to the
        // request sent next; onPause unregisters.
        registerForEvents();

        deviceService.getDevices();

        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterForEvents();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();

        if (null != mGetDevicesSubscription && !mGetDevicesSubscription.isUnsubscribed()) mGetDevicesSubscription.unsubscribe();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem save = menu.findItem(R.id.action_save);
        // The flag is true when there is no zone or the zone is not a guest zone, so save is
        // hidden only for guest zones and is disabled while a save is running.
        boolean guest = mSafeZone == null || !mSafeZone.isGuest();

        save.setEnabled(!isSaving);
        save.setVisible(guest);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_edit_profile_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        switch (pItem.getItemId()) {
            case R.id.action_save:
                // In demo mode saving is refused with a popup; the item counts as handled either
                // way.
                if (!DemoManager.INSTANCE.isDemoModeRunning()) handleSave(pItem);
                else DemoManager.INSTANCE.showPopupFeatureNotAllowed(getActivity());
                return true;
        }

        return super.onOptionsItemSelected(pItem);
    }

    @Override
    public void onLocationChanged(final Location pLocation) {
        // The first fix sets the centre and ends the updates, which makes the GPS request from
        // setDefaultLocation one-shot.
        updateSafeZoneLocation(pLocation.getLatitude(), pLocation.getLongitude());

        stopLocationUpdates();
        hideLoading();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
        // With GPS turned off, the pending request is dropped and the zone keeps whatever centre
        // it had.
        stopLocationUpdates();
        hideLoading();
    }

    @OnClick(R.id.safe_zone_delete)
    public void handleDeleteButtonClick() {
        // The confirmation dialog appears only while connected; otherwise the click does nothing.
        if (ConnectionManager.INSTANCE.isConnectedAndReady()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.safezone_confirm_deleting_title)
                    .setMessage(R.string.safezone_confirm_deleting_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Timber.i("Delete zone zone : " + mSafeZone.getId());

                            if (!DemoManager.INSTANCE.isDemoModeRunning()) {
                                // The callback is told the outcome along with the zone; in demo
                                // mode the zone is removed locally and reported as deleted at
                                // once.
                                safeZoneApi.delete(mSafeZone.getId(), new retrofit.Callback<String>() {
                                    @Override
                                    public void success(String string, Response response) {
                                        if (null != mCallback) mCallback.onDeleteSuccess(mSafeZone);
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        if (null != mCallback) mCallback.onDeleteFailure(mSafeZone);
                                    }
                                });
                            } else {
                                DemoManager.INSTANCE.deleteSafeZone(mSafeZone);
                                if (null != mCallback) mCallback.onDeleteSuccess(mSafeZone);
                            }
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    /* Events */
    @Subscribe
    public void onGetDevices(final DeviceEvent.All pDeviceEvent) {
        // Each reply replaces the old list, so validation sees the latest one; a null device list
        // leaves it empty.
        availableDeviceList = new ArrayList<>();

        if (null != pDeviceEvent.theDevices) availableDeviceList.addAll(pDeviceEvent.theDevices);

        for (Device tempDevice : availableDeviceList) {
            // A watch that already has its row (the list comes again on every resume) keeps it.
            if (!tempDevice.isGuest() && linearLayoutSafeZone.findViewWithTag(tempDevice.getId()) == null) {
                mDevices.add(tempDevice);
                linearLayoutSafeZone.addView(newDeviceView(tempDevice));
            }
        }

        Timber.i("Safe zones devices count:" + availableDeviceList.size());

        // reset the count to zero
        retryNumber = 0;
    }

    @Subscribe
    public void onGetDevicesFailed(final DeviceEvent.GetFailed pDeviceEvent) {
        // Retries while fewer than three failures have piled up: the first and second failures
        // each send a new request, and the third stops. Only a successful reply resets the count.
        retryNumber++;

        if (retryNumber < 3) {
            Timber.e("Error retrieving devices, retry #" + retryNumber);
            deviceService.getDevices();
        } else Timber.e("Too much attempts to retrieve devices.");
    }

    @Subscribe
    public void onLongClick(final MapPresenter.LongClick pEvent) {
        // Moves the zone centre to the long-pressed point. The old drawing is cleared first
        // because updateSafeZoneLocation only adds to the map.
        LatLng latlng = pEvent.theLatLng;

        mMapPresenter.clear();
        updateSafeZoneLocation(latlng.getLat(), latlng.getLng());
    }

    private void stopLocationUpdates() {
        // Removing this listener and dropping the manager makes a second call do nothing and marks
        // that no request is pending.
        if (null != mLocationManager) {
            mLocationManager.removeUpdates(this);
            mLocationManager = null;
        }
    }

    private void setUpForNewSafeZone() {
        // The area limit of 10 is written again in saveOrUpdateSafeZone.
        mSafeZone.setRadius(DEFAULT_RADIUS_METERS);
        mSafeZone.setAreaLimit(10);

        seekBarRadius.setProgress(getPercentageFromRadiusInMeters());

        // Without permission nothing is requested here; onPermissionsGranted or
        // onRequestPermissionsResult call setDefaultLocation later.
        if (hasPermissions(REQUIRED_PERMISSIONS)) setDefaultLocation();
    }

    @Override
    protected void onPermissionsGranted() {
        setDefaultLocation();
    }

    private void setDefaultLocation() {
        // Prefers the last known fix. Only when there is none does it ask GPS for live updates,
        // with zero minimum time and distance, so the first fix reaches onLocationChanged without
        // throttling.
        final Location location = getCurrentLocation();
        if (null != location) {
            updateSafeZoneLocation(location.getLatitude(), location.getLongitude());
            hideLoading();
        } else {
            mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (mLocationManager != null) {
                try {
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                } catch (SecurityException e) {
                    // A missing location permission shows up as SecurityException and is only
                    // logged; the zone then has no centre until the user picks one.
                    Timber.e(e);
                }
            }
        }
    }

    private void handleSave(final MenuItem pItem) {
        // The item is disabled at once. Every path that does not start a save enables it again:
        // failed validation here, and an offline attempt in the dialog.
        pItem.setEnabled(false);

        // Save this off as a local variable before we potentially go to an asynchronous update.
        final ArrayList<Device> devices = new ArrayList<>();
        devices.addAll(mDevices);

        // Validation runs on the full device list, but the copy of mDevices is what gets saved.
        if (valid(availableDeviceList)) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.safezone_confirm_saving_title)
                    .setMessage(R.string.safezone_confirm_saving_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Timber.i("Save zone zone");

                            isSaving = true;
                            // saveOrUpdateSafeZone returns false only when offline; the flag and
                            // the item are then restored so that the user can try again.
                            if (!saveOrUpdateSafeZone(devices)) {
                                isSaving = false;
                                pItem.setEnabled(true);
                            }
                        }
                    })
                    .create()
                    .show();
        } else pItem.setEnabled(true);
    }

    private void setUpForExistingSafeZone() {
        // Progress comes from the stored radius: 600 m gives (600 - 200) / 400 * 100 = 100, and
        // the label is computed from the same progress, here 1968.5 ft floored to 1960, so it
        // matches the slider.
        int progress = getPercentageFromRadiusInMeters();
        seekBarRadius.setProgress(progress);
        txtViewName.setText(mSafeZone.getName());
        txtRadiusLabel.setText(getString(R.string.safe_zone_radius_feet_label, Math.round(getRadiusInFeetsFromProgress(progress))));
        switchActive.setChecked(mSafeZone.isEnabled());
        // Guest zones can be viewed but not switched on or off.
        switchActive.setEnabled(!mSafeZone.isGuest());

        // Fills the search field with a reverse-geocoded address for the stored centre.
        updateAddressField(getActivity(), mSafeZone.getLatitude(), mSafeZone.getLongitude());

        hideLoading();
    }

    private AdapterView.OnItemClickListener mAutoCompleteItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's items are strings, so the chosen address text is geocoded again to get
            // coordinates.
            String str = (String) parent.getItemAtPosition(position);
            hideKeyboard();
            performSearch(str);
        }
    };

    private TextView.OnEditorActionListener mAutoCompleteEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean bHandled = false;
            // Only the keyboard's search action starts a search. Other actions return false so
            // that they get the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String str = v.getText().toString();
                hideKeyboard();
                performSearch(str);
                bHandled = true;
            }

            return bHandled;
        }
    };

    private View.OnClickListener mAutoCompleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the field shows the keyboard one second later through mHandler.
            mHandler.postDelayed(showSoftKeyboardRunnable, 1000);
        }
    };

    private Runnable showSoftKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            if (autoCompleteAddress != null) {
                showSoftKeyboard(autoCompleteAddress);
            }
        }
    };

    @SuppressWarnings("deprecation")
    private void performSearch(String str) {
        // Geocodes the text and moves the zone to the first of up to five matches. An empty match
        // list throws inside the try and, like any geocoder error, counts as no result. The search
        // is then stopped without moving the zone.
        if (mMapPresenter == null) return;
        // The activity is told that a search started, and every path after this point reports
        // onSearchStop.
        mCallback.onSearchStart();
        // clear markers
        mMapPresenter.clear();

        // get lat/lng from address
        LatLng tmpLatLng = null;
        Geocoder geocoder = new Geocoder(getContext());
        try {
            List<Address> results = geocoder.getFromLocationName(str, 5);
            if (results != null) {
                Address result = results.get(0);
                tmpLatLng = new LatLng(result.getLatitude(), result.getLongitude());
            }
        } catch (Exception e) {
        }

        if (tmpLatLng == null) {
            mCallback.onSearchStop();
            return;
        }

        updateSafeZoneLocation(tmpLatLng.getLat(), tmpLatLng.getLng());
        hideKeyboard();
        hideLoading();
        mCallback.onSearchStop();
    }

    @SuppressWarnings("deprecation")
    private void updateAddressField(Context context, double latitude, double longitude) {
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(context, Locale.getDefault());

        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1); // at most one result
            if (addresses != null && addresses.size() > 0) {
                // Builds the text from up to three parts: feature, street and locality, each
                // skipped when empty or equal to the feature ignoring case. For example, feature
                // 12, street Elm Road and locality Lakeside give 12 Elm Road, Lakeside; with
                // feature Elm Road and the same street the result is Elm Road, Lakeside.
                String address = "";
                String feature = "";
                String thoroughfare = "";
                String locality = "";

                if (addresses.get(0).getFeatureName() != null) feature = addresses.get(0).getFeatureName();
                if (addresses.get(0).getThoroughfare() != null) thoroughfare = addresses.get(0).getThoroughfare();
                if (addresses.get(0).getLocality() != null) locality = addresses.get(0).getLocality();

                if (!TextUtils.isEmpty(feature)) address = address.concat(feature);

                // append street to address
                if (!TextUtils.isEmpty(thoroughfare)) {
                    if (!TextUtils.isEmpty(feature)) {
                        if (feature.compareToIgnoreCase(thoroughfare) != 0)
                            address = address.concat(" ").concat(thoroughfare);
                    } else address = address.concat(thoroughfare);
                }

                // append locality to address
                if (!TextUtils.isEmpty(locality)) {
                    if (!TextUtils.isEmpty(feature)) {
                        if (feature.compareToIgnoreCase(locality) != 0)
                            address = address.concat(", ").concat(locality);
                    } else {
                        // Without a feature, a comma is added only after a street, so a locality
                        // on its own has no leading comma.
                        if (address.length() > 0) address = address.concat(", ").concat(locality);
                        else address = address.concat(locality);
                    }
                }

                autoCompleteAddress.setText(address);
                // Closes any open suggestion list, so that the text set from code is not offered
                // for picking.
                autoCompleteAddress.dismissDropDown();
            }
        } catch (IOException e) {
            // A geocoder failure only skips the address text; the zone's centre is already stored
            // by then.
            Timber.e("Error when retrieving address from location: " + e.getMessage());
        }
    }

    private void updateSafeZoneLocation(double pLatitude, double pLongitude) {
        // Expects mMapPresenter to exist. The radius is refreshed from the slider before drawing
        // so that the circle matches the label.
        mSafeZone.setRadius(getRadius());
        mSafeZone.setLatitude(pLatitude);
        mSafeZone.setLongitude(pLongitude);

        // Adds the circle without clearing the map; onLongClick and performSearch clear it first.
        mMapPresenter.addSafeZone(mSafeZone);
        mMapPresenter.zoomToFit(mSafeZone);

        updateAddressField(getActivity(), pLatitude, pLongitude);
    }

    private View newDeviceView(final Device pDevice) {
        final View deviceView = getActivity().getLayoutInflater().inflate(R.layout.safe_zone_device,
                linearLayoutSafeZone, false);

        final RoundedImageView photo = (RoundedImageView) deviceView.findViewById(R.id.device_photo);
        // Uses the image manager's bitmap when it has one. Otherwise the image loads
        // asynchronously and is set on the photo view when it arrives, and a failed load is only
        // logged.
        Bitmap bitmap = imageManager.getImage(pDevice);
        if (bitmap != null) {
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            roundedBitmapDrawable.setCircular(true);
            photo.setImageDrawable(roundedBitmapDrawable);
        } else {
            imageStore.getDeviceImage(pDevice, new ImageStore.ImageCallback() {
                @Override
                public void success(Bitmap bitmap) {
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(photo.getResources(), bitmap);
                    roundedBitmapDrawable.setCircular(true);
                    photo.setImageDrawable(roundedBitmapDrawable);
                }

                @Override
                public void failure() {
                    Timber.e("Error occurred loading image.");
                }

            });
        }

        ((TextView) deviceView.findViewById(R.id.device_first_name)).setText(pDevice.getFirstName());

        final Switch switchActive = (Switch) deviceView.findViewById(R.id.device_active);
        final Integer deviceId = pDevice.getId();
        // The switch, not the row, carries the device id as its tag. onGetDevices,
        // hasAssignedDevice and saveOrUpdateSafeZone find it with findViewWithTag, which compares
        // tags with equals, so the Integer id matches.
        switchActive.setTag(deviceId);

        // For saved non-guest zones the switch is enabled and checked when the zone already lists
        // this device. New zones keep the layout's initial switch state, and guest zones lock it.
        if (!mSafeZone.isGuest()) {
            if (null != mSafeZone.getId()) {
                switchActive.setEnabled(true);
                switchActive.setChecked(hasDevice(deviceId));
            }
        } else {
            switchActive.setEnabled(false);
        }

        return deviceView;
    }

    private boolean hasDevice(final int pDeviceId) {
        // Linear scan by id over the devices the zone already stores.
        for (Device tempDevice : mSafeZone.getDevices()) {
            if (tempDevice.getId() == pDeviceId) return true;
        }

        return false;
    }

    /**
     * Validates the editing of a safe zone.
     *
     * @param pDevices
     *            List of selected {@link Device}s.
     * @return True if valid. False, otherwise.
     */
    private boolean valid(List<Device> pDevices) {
        // Checks run in the order name, devices, location. The first two stop at the first problem
        // with a single message, and the location check looks only at the latitude.
        boolean valid = true;

        /* Name */
        if (!txtViewName.testValidity()) {
            valid = false;
            txtViewName.setError(getString(R.string.safezone_must_have_name));
            txtViewName.requestFocus();
            return valid;
        }

        // A device counts only if its switch exists and is checked, so guest devices, which never
        // get a row, cannot satisfy this check.
        if (CollectionUtils.isEmpty(pDevices) || !hasAssignedDevice(pDevices)) {
            Toast.makeText(getActivity(), R.string.select_at_least_one_device, Toast.LENGTH_LONG)
                    .show();
            valid = false;
            return valid;
        }

        /* Location */
        if (mSafeZone.getLatitude() == null) {
            valid = false;
            Toast.makeText(getActivity(), R.string.safe_zone_location_validation, Toast.LENGTH_SHORT)
                    .show();
        }

        return valid;
    }

    private boolean hasAssignedDevice(List<Device> pDevices) {
        boolean hasAssignedDevice = false;

        for (Device tempDevice : pDevices) {
            final Switch deviceSwitch = (Switch) linearLayoutSafeZone.findViewWithTag(tempDevice.getId());
            if (deviceSwitch != null && deviceSwitch.isChecked()) {
                hasAssignedDevice = true;
                break;
            }
        }

        Timber.i("hasAssignedDevice()=" + hasAssignedDevice);
        return hasAssignedDevice;
    }

    /**
     * @param pDevices
     * 				List of {@link Device}s.
     * @return True if the save was started. False, if no internet.
     */
    private boolean saveOrUpdateSafeZone(final ArrayList<Device> pDevices) {
        // The zone is filled in place from the form before the connection check, so even an
        // offline attempt leaves these values in mSafeZone.
        final String strName = txtViewName.getText().toString();
        mSafeZone.setName(strName);
        mSafeZone.setRadius(getRadius());
        mSafeZone.setDevices(pDevices);
        mSafeZone.setEnabled(switchActive.isChecked());
        mSafeZone.setAreaLimit(10);

        // Keeps only the devices whose switch is checked: rows for devices 5, 8 and 9 with only 8
        // checked save the zone with device 8 alone.
        final List<Device> deviceList = new LinkedList<>();

        for (Device tempDevice : pDevices) {
            final Switch deviceSwitch = (Switch) linearLayoutSafeZone.findViewWithTag(tempDevice.getId());

            if (deviceSwitch.isChecked()) deviceList.add(tempDevice);
        }

        mSafeZone.setDevices(deviceList);

        boolean saved = false;

        if (ConnectionManager.INSTANCE.isConnectedAndReady()) {

            saved = true;

            // A null id means create; otherwise the zone is edited under its id.
            if (null == mSafeZone.getId()) newSafeZone(mSafeZone);
            else updateSafeZone(mSafeZone);

        }

        return saved;
    }

    /**
     * On success the zone goes to the callback. On failure isSaving is also cleared and the
     * options menu rebuilt, so save becomes enabled again. In demo mode the zone is stored in
     * DemoManager and reported as saved at once.
     */
    private void newSafeZone(final SafeZone pSafeZone) {
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            safeZoneApi.create(pSafeZone, new ResponseCallback() {
                @Override
                public void success(Response response) {
                    if (mCallback != null) mCallback.onSaveComplete(pSafeZone);
                }
                @Override
                public void failure(RetrofitError error) {
                    isSaving = false;
                    if (getActivity() != null) getActivity().invalidateOptionsMenu();
                    if (mCallback != null) mCallback.onSaveFailure(pSafeZone,error);
                }
            });
        } else {
            DemoManager.INSTANCE.addSafeZone(pSafeZone);
            if (mCallback != null) mCallback.onSaveComplete(pSafeZone);
        }


    }

    private void updateSafeZone(final SafeZone pSafeZone) {
        // Unlike newSafeZone, this tells the activity that a save started before the request goes
        // out.
        mCallback.onSaveStart(pSafeZone);
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            safeZoneApi.edit(pSafeZone.getId(), pSafeZone, new ResponseCallback() {
                @Override
                public void success(Response response) {
                    if (null != mCallback) mCallback.onSaveComplete(pSafeZone);
                }
                @Override
                public void failure(RetrofitError error) {
                    isSaving = false;
                    if (getActivity() != null) getActivity().invalidateOptionsMenu();
                    if (mCallback != null) mCallback.onSaveFailure(pSafeZone,error);
                }
            });
        } else {
            DemoManager.INSTANCE.saveSafeZone(pSafeZone);
            if (null != mCallback) mCallback.onSaveComplete(pSafeZone);
        }

    }

    private Pair<Double, Double> getLocation() {
        Pair<Double, Double> locationFilip = null;
        Location location = null;

        if (null != mLocationManager) {
            try {
                location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (null != location) locationFilip = new Pair<>(location.getLatitude(), location.getLongitude());
            } catch (SecurityException e) {
                Timber.e(e);
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        return locationFilip;
    }

    private double getRadius() {
        // Progress 0 gives 200 m; progress 75 gives 400 * 75 / 100 + 200 = 500 m.
        return RADIUS_RANGE_METERS * seekBarRadius.getProgress() / 100 + (RADIUS_RANGE_METERS / 2);
    }

    private int getPercentageFromRadiusInMeters() {
        // Inverse of getRadius: 500 m gives (500 - 200) / 400 * 100 = 75. The cast truncates, so
        // 401 m gives 50.
        return (int) (((mSafeZone.getRadius() - DEFAULT_RADIUS_METERS / 2) / DEFAULT_RADIUS_METERS) * 100);
    }

    private double getRadiusInFeetsFromProgress(int pProgress) {
        // The same linear map as getRadius but in feet: progress 50 gives 656.168 + 656.168 =
        // 1312.336, shown as 1310.
        double differenceFt = (pProgress) * (metersToFeet(DEFAULT_RADIUS_METERS) / 100) + metersToFeet(DEFAULT_RADIUS_METERS / 2);
        // round down to a multiple of 10
        differenceFt = differenceFt - (differenceFt % 10);
        return differenceFt;
    }


    private String getRadiusFormatString(double radius) {
        String format;
        if (appPreferencesManager.getUnits().equals(AppPreferencesManager.Units.metric)) {
            format = getString(R.string.safe_zone_radius_meters_label, Math.round(radius));
        } else {
            format = getString(R.string.safe_zone_radius_feet_label, Math.round(metersToFeet(radius)));
        }
        return format;
    }

    @Nullable
    private Location getCurrentLocation() {
        // Picks the best provider without requiring it to be enabled and returns its last fix, or
        // null when there is no manager, no fix or no permission.
        final LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        if (null == locationManager) return null;

        Location location = null;

        try {
            final String provider = locationManager.getBestProvider(new Criteria(), false);
            location = locationManager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            Timber.e(e);
        }

        return location;
    }

    private void hideLoading() {
        viewProgressIndicator.setVisibility(View.GONE);
    }

    /**
     * Supplies geocoder suggestions to the address field. The filter runs autocomplete on the
     * Filter's worker thread and publishes the list on the main thread, where it replaces
     * m_resultList; getCount and getItem read only that list, not ArrayAdapter's own storage.
     */
    private class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

        private ArrayList<String> m_resultList = new ArrayList<String>();
        private Context m_Context = null;
        private int m_textViewResourceId;

        public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            m_Context = context;
            m_textViewResourceId = textViewResourceId;
        }

        @Override
        public int getCount() {
            if (m_resultList != null) return m_resultList.size();
            else return 0;
        }

        @Override
        public String getItem(int index) {
            if (m_resultList != null && index >= 0 && index < m_resultList.size()) return m_resultList.get(index);

            return null;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();

                    // A null constraint yields zero results, which publishResults turns into an
                    // invalidated data set while the old entries stay in m_resultList.
                    if (constraint != null) {
                        // Retrieve the autocomplete results.
                        try {
                            ArrayList<String> resultList = autocomplete(constraint.toString());
                            filterResults.values = resultList;
                            filterResults.count = resultList.size();
                        } catch (Exception e) {
                            // Any exception other than the IOException handled inside autocomplete
                            // also leaves the count at zero.
                            e.printStackTrace();
                        }
                    }

                    return filterResults;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    try {
                        if (results != null && results.values != null) m_resultList = (ArrayList<String>) results.values;
                        if (results != null && results.count > 0) {
                            // At least one result was found, update the data.
                            notifyDataSetChanged();
                        } else {
                            // No results were found, invalidate the data set.
                            notifyDataSetInvalidated();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // A new row is inflated for each position, and an empty item leaves the row's text as
            // inflated.
            LayoutInflater inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                view = inflater.inflate(m_textViewResourceId, parent, false);
                if (view != null) {
                    TextView textView = (TextView) view.findViewById(R.id.TextViewSearchItem);
                    if (textView != null) {
                        String item = getItem(position);
                        if (!TextUtils.isEmpty(item)) textView.setText(item);
                    }
                }
            }

            return view;
        }

        @SuppressWarnings("deprecation")
        private ArrayList<String> autocomplete(String input) {
            ArrayList<String> resultList = new ArrayList<String>();

            // Asks for up to ten matches and joins each match's address lines with a comma and a
            // space; a match with no lines, whose max index is -1, adds an empty string.
            Geocoder coder2 = new Geocoder(m_Context, Locale.getDefault());
            // Without a geocoder backend the list comes back empty.
            if (Geocoder.isPresent()) {
                try {
                    List<Address> addressList = coder2.getFromLocationName(input, 10);

                    if (addressList != null && addressList.size() > 0) {
                        for (Address location : addressList) {
                            int maxNumberOfLines = location.getMaxAddressLineIndex();
                            String tmpAddresss = "";

                            for (int nLineIdx = 0; nLineIdx <= maxNumberOfLines; ++nLineIdx) {
                                if (tmpAddresss.length() > 0) tmpAddresss = tmpAddresss + ", ";
                                tmpAddresss = tmpAddresss + location.getAddressLine(nLineIdx);
                            }

                            resultList.add(tmpAddresss);
                        }
                    }
                } catch (IOException e) {
                    Timber.e("Error in autocomplete(): " + e.getMessage());
                }
            }

            return resultList;
        }
    }

    private void showSoftKeyboard(AutoCompleteTextView view) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null && view != null) {
                // An implicit request, so the system may decline to show the keyboard.
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @OnClick(R.id.quicktip_cancel)
    public void handleQuickTipCancel() {
        // Hides the quick tip for this screen only; the dismissal is not stored anywhere.
        containerQuickTip.setVisibility(View.GONE);
    }

    /**
     * Implemented by the hosting activity, as onCreate enforces. Save and delete outcomes pass the
     * zone back. onSaveStart is sent only before edits, and onSearchStart and onSearchStop bracket
     * each address search made once the map is ready.
     */
    public interface Callback {
        void onSaveStart(SafeZone safeZone);
        void onSaveComplete(SafeZone safeZone);
        void onSaveFailure(SafeZone safeZone, RetrofitError retrofitError);
        void onDeleteSuccess(SafeZone safeZone);
        void onDeleteFailure(SafeZone safeZone);
        void onSearchStart();
        void onSearchStop();
    }


    private double feetsToMeters(double feet) {
        return feet / FEET_VALUE;
    }

    private double metersToFeet(double meters) {
        return meters * FEET_VALUE;
    }

}
