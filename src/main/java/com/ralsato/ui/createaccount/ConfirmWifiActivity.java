/*
 * Registration step that collects the user's home address and home Wi-Fi network, then geocodes
 * the address and saves it, with the network's BSSID, as the registration device's home safe zone.
 * onCreate fills the country and network spinners with placeholder arrays. The CountriesManager
 * callback later swaps in the sorted country list, and each Wi-Fi scan broadcast swaps in the
 * scanned networks. The user, read from SessionManager at creation and refreshed over the Otto bus
 * while resumed, prefills the text fields. onSave validates the form, builds an Address, geocodes
 * it off the main thread and, when the device API call succeeds, moves on to the next step.
 */
package com.ralsato.ui.createaccount;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andreabaccega.widget.FormEditText;
import com.ralsato.BaseRegistrationActivity;
import com.ralsato.CountriesManager;
import com.ralsato.RalsaToApplication;
import com.ralsato.R;
import com.ralsato.SessionManager;
import com.ralsato.api.FilipResponseCallback;
import com.ralsato.api.geocode.Address;
import com.ralsato.api.geocode.DeviceHomeSafeZone;
import com.ralsato.api.geocode.LatLng;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.model.Country;
import com.ralsato.model.User;
import com.ralsato.service.UserService;
import com.ralsato.service.event.UserEvent;
import com.ralsato.util.GpsUtil;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.ArrayUtils;

import retrofit.client.Response;

import timber.log.Timber;

public class ConfirmWifiActivity extends BaseRegistrationActivity {

    @Inject
    AccountApi accountApi;

    @Inject
    DeviceApi deviceApi;

    @Inject
    SessionManager sessionManager;

    @Inject
    CountriesManager countriesManager;

    @Inject
    UserService userService;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private List<Country> mCountries;

    @Inject
    Bus bus;

    private User user;

    /**
     * BSSID of the chosen network with its colons removed, e.g. AA:BB:CC:DD:EE:FF becomes
     * AABBCCDDEEFF; it stays null until a scanned network is selected.
     */
    private String homeMacAddress;
    /**
     * Maps each scanned SSID to the BSSID of the first result seen with that name. It is replaced
     * whole on every scan, and isValid uses it to tell real networks from placeholder entries.
     */
    private HashMap<String, String> networkMap = new HashMap<>();
    /**
     * The list is sorted in place, and mCountries points at that same list, so the adapter shows
     * the sorted order. The address fields are then prefilled again from the current user.
     */
    private CountriesManager.Callbacks mCountriesManagerCallbacks = new CountriesManager.Callbacks() {
        @Override
        public void onCountriesUpdated(List<Country> countries) {
            mCountries = countries;

            // Sort countries alphabetically by name
            Collections.sort(countries, (o1, o2) -> o1.getName().compareTo(o2.getName()));

            Spinner country = (Spinner) findViewById(R.id.country);
            country.setAdapter(new CountryListAdapter());
            preFilled();
        }

        @Override
        public void onCountriesFailed() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_wifi);
        ButterKnife.bind(this, findViewById(android.R.id.content));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(true);
        setToolbarTitle(R.string.title_activity_confirm_wifi);

        // Cached session user: preFilled uses it once the countries arrive, and onGetUser replaces
        // it with the refreshed copy.
        this.user = sessionManager.getUser();

        // Placeholder strings stay here until the countries load; onSelectedCountry ignores them
        // because they are not Country objects.
        Spinner country = (Spinner) findViewById(R.id.country);
        country.setAdapter(ArrayAdapter.createFromResource(this,
                R.array.default_country_spinner, android.R.layout.simple_spinner_item));

        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                onSelectedCountry(parent, view, pos, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        countriesManager.setonCountriesUpdated(mCountriesManagerCallbacks);

        // Get the HomeMacAddress
        final WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context
                .WIFI_SERVICE);
        if (wifi != null) {
            // Scanning needs fine location. Without it the permission is requested: a grant starts
            // the scan in onPermissionsGranted, and a denial skips this step.
            if( hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION) ) {
                wifi.startScan();
            } else {
                requestPermissions( R.string.permission_request_user_location_message, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION } );
            }

            // Placeholder networks are shown until the first scan results arrive; they never enter
            // networkMap, so isValid rejects them.
            Spinner networksSpinner = findViewById(R.id.networks);
            networksSpinner.setAdapter(ArrayAdapter.createFromResource(this,
                    R.array.default_networks_spinner, android.R.layout.simple_spinner_item));

            networksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    onSelectedNetwork(parent, view, pos, id);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            if (!wifi.isWifiEnabled()) {
                Toast.makeText(getApplicationContext(), "Wifi disabled. Enabling wifi...", Toast
                        .LENGTH_LONG).show();
                wifi.setWifiEnabled(true);
            }

            // Each scan broadcast rebuilds the network list from the latest results, so a later
            // scan replaces the list the user was choosing from.
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    List<ScanResult> networks = wifi.getScanResults();
                    populateNetworkSpinner(networks);
                }
            };

            registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        } else {
            Timber.e("Unable to startScan, wifimanager is null");
        }
    }

    @Override
    protected void onResume() {
        // Registering before calling userService.get means a reply posted on the bus for that
        // request can reach onGetUser.
        bus.register(this);
        super.onResume();
        userService.get();
    }

    @Override
    protected void onPause() {
        // While paused, user events posted on the bus are not delivered to this activity.
        bus.unregister(this);
        super.onPause();
    }

    /**
     * On error the current user is kept and only the message is shown; on success the user is
     * replaced and the fields are prefilled.
     */
    @Subscribe
    public void onGetUser(UserEvent.Get event) {
        if (event.error != null) {
            Toast.makeText(this, event.error.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            this.user = event.user;
            preFilled();
        }
    }
    /**
     * Fills street, zip code, city and free-text state from user. Choosing the state in the
     * spinner is left to onSelectedCountry, which matches the user's state against the country's
     * list.
     */
    private void preFilled() {
        if(user!= null) {
            FormEditText homeAddress = (FormEditText) findViewById(R.id.home_address);
            FormEditText postalCode = (FormEditText) findViewById(R.id.postal_code);
            FormEditText city = (FormEditText) findViewById(R.id.city);
            FormEditText stateOther = (FormEditText) findViewById(R.id.state_other);
            Spinner country = (Spinner) findViewById(R.id.country);

            homeAddress.setText(user.getStreetAddress());
            postalCode.setText(user.getZipCode());
            city.setText(user.getCity());
            stateOther.setText(user.getState());
        }else {
            Timber.e("Invalid user");
        }
    }

    /**
     * Skips results whose trimmed SSID or BSSID is empty and keeps the first BSSID for each SSID;
     * e.g. results (Home, b1), (Home, b2) and (" ", b3) give the single entry Home → b1.
     */
    public void populateNetworkSpinner(List<ScanResult> networks) {
        Spinner networksSpinner = findViewById(R.id.networks);

        networkMap = new HashMap<>();
        List<String> ssids = new ArrayList<>();

        for( ScanResult network : networks ) {

            String ssid = network.SSID.trim(); // NetworkID = BSSID, MetworkName = SSID
            String bssid = network.BSSID;

            if( !ssid.isEmpty() && !bssid.isEmpty() && !networkMap.containsKey(ssid) ) {
                networkMap.put(ssid, bssid);
                ssids.add(ssid);
            }
        }

        // An empty scan leaves the spinner with no items, so isValid fails until a later scan
        // finds networks.
        ArrayAdapter adapter = new ArrayAdapter(getConfirmWifiActivity(), android.R.layout.simple_spinner_item, ssids);
        networksSpinner.setAdapter(adapter);
    }

    /**
     * Reads the spinner's current item rather than pos. A placeholder name has no entry in
     * networkMap, so it leaves homeMacAddress unchanged.
     */
    public void onSelectedNetwork(AdapterView<?> parent, View view, int pos, long id) {
        Spinner networkSpinner = findViewById(R.id.networks);
        String networkID = networkSpinner.getSelectedItem().toString();
        if( networkMap.get(networkID) != null ) {
            homeMacAddress = networkMap.get(networkID).replace(":", "");
            Timber.i("Network selected: " + networkID + " " + homeMacAddress);
        }
    }
    public void onSelectedCountry(AdapterView<?> parent, View view, int pos, long id) {
        // -1 marks a country with no bundled state list.
        @ArrayRes int stateArrayId = -1;

        Object selectedItem = parent.getItemAtPosition(pos);

        // Placeholder strings from the default array are ignored until the real Country list is in
        // place.
        if (!(selectedItem instanceof Country)) {
            return;
        }

        Country country = (Country) selectedItem;
        switch (country.getId()) {
            case 1: // Canada
                stateArrayId = R.array.Canada;
                break;
            case 2: // United States
                stateArrayId = R.array.United_States;
                break;
            case 9: // France
                stateArrayId = R.array.France;
                break;
            case 10: // Spain
                stateArrayId = R.array.Spain;
                break;
            case 16: // United Kingdom
                stateArrayId = R.array.United_Kingdom;
                break;
            case 21: // Germany
                stateArrayId = R.array.Germany;
                break;
            case 102: // Portugal
                stateArrayId = R.array.Portugal;
                break;
            default:
                stateArrayId = -1;
                break;
        }

        Spinner province = (Spinner) findViewById(R.id.state);

        // With a list, the spinner stands in for the free-text state, and the user's saved state
        // is selected only on an exact match; e.g. if user.getState() equals items[3], row 3 is
        // selected, and with no match the first row stays selected.
        if (stateArrayId > -1) {
            province.setVisibility(View.VISIBLE);

            province.setAdapter(ArrayAdapter.createFromResource(this, stateArrayId,
                    android.R.layout.simple_spinner_item));

            String[] items = getResources().getStringArray(stateArrayId);

            if (user != null && !TextUtils.isEmpty(user.getState())) {
                int state = ArrayUtils.indexOf(items, user.getState());
                if (state >= 0) {
                    province.setSelection(state);
                }
            }
        } else {
            province.setVisibility(View.GONE);
            // Without a list no state stays selected, so the typed state is used.
            province.setAdapter(null);
        }
    }

    /**
     * Nothing is sent when validation fails; each invalid text field shows its own error.
     */
    public void onSave(View v) {
        if (isValid()) {
            Address address = getAddress();
            geocodeAndSave(address);
        }
    }

    @OnClick(R.id.later)
    public void onSkipStepClick(View v) {
        // Skips with an empty bundle to the index after nextFlowIndex(), the same move made when
        // the location permission is denied.
        goToStep(nextFlowIndex() + 1, Bundle.EMPTY);
    }

    @Override
    protected void onPermissionsGranted(String[] permissions) {
        super.onPermissionsGranted(permissions);
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if( wifi != null ) {
            wifi.startScan();
        }
    }

    @Override
    protected void onPermissionsDenied(String[] permissions) {
        super.onPermissionsDenied(permissions);
        goToStep(nextFlowIndex() + 1, Bundle.EMPTY);
    }

    /**
     * Only the first returned address is used. An empty result is filtered out, so the stream
     * completes without onNext and nothing is saved or shown. A thrown geocoder error shows the
     * invalid-address toast instead.
     */
    private void geocodeAndSave(final Address address) {
        // fromCallable defers the blocking geocoder call to the io scheduler.
        Observable.fromCallable(() -> GpsUtil.geodecode(this, address.singleLineAddress(), 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(addresses -> !addresses.isEmpty())
                .map(addresses -> new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude()))
                .subscribe(new Observer<LatLng>() {
                    // Kept so the subscription can be disposed when the stream ends with either an
                    // error or completion.
                    private Disposable d;

                    @Override
                    public void onSubscribe(Disposable d) {
                        this.d = d;
                    }

                    @Override
                    public void onNext(LatLng latLng) {
                        DeviceHomeSafeZone safeZone = getHomeSafeAddress(latLng, address);
                        saveSafeZone(safeZone);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getApplicationContext(), R.string.invalid_address, Toast.LENGTH_LONG).show();
                        d.dispose();
                    }

                    @Override
                    public void onComplete() {
                        d.dispose();
                    }
                });
    }

    private void saveSafeZone(final DeviceHomeSafeZone safeZone) {
        // The safe zone is saved against the device being registered, which comes from the
        // application's registration state.
        final int id = ((RalsaToApplication) getApplication()).getRegistrationDevice().getId();

        deviceApi.updateAddress(id, safeZone, new FilipResponseCallback(this) {
            @Override
            public void success(Response response) {
                Timber.i("Successfully saved home device safezone: \n\tid=" + id + "\n\t safe zone = " + String.valueOf(safeZone));
                // The flow advances only after the server accepts the address.
                nextStep();
            }
        });
    }

    /**
     * Labels the zone with the home string and attaches homeMacAddress, which is set once a
     * scanned network has been selected.
     */
    private DeviceHomeSafeZone getHomeSafeAddress(LatLng latLng, Address address) {
        DeviceHomeSafeZone deviceHomeSafeZone = new DeviceHomeSafeZone();
        deviceHomeSafeZone.setAddress(address);
        deviceHomeSafeZone.setSafeZone(latLng, getString(R.string.home), this.homeMacAddress);
        return deviceHomeSafeZone;
    }

    private Address getAddress() {
        FormEditText homeAddress = (FormEditText) findViewById(R.id.home_address);
        FormEditText postalCode = (FormEditText) findViewById(R.id.postal_code);
        FormEditText city = (FormEditText) findViewById(R.id.city);
        FormEditText stateOther = (FormEditText) findViewById(R.id.state_other);
        Spinner state = (Spinner) findViewById(R.id.state);
        Spinner country = (Spinner) findViewById(R.id.country);

        // A null selection means the state spinner has no list because its adapter was cleared, so
        // the typed state is used instead.
        String stateStr = state.getSelectedItem() == null ? stateOther.getText().toString() : state.getSelectedItem().toString();
        // isValid has already required the selected item to be a Country.
        Country countryObj = (Country) country.getSelectedItem();

        Address address = new Address();
        address.setAddress1(homeAddress.getText().toString());
        address.setCity(city.getText().toString());
        address.setState(stateStr);
        address.setZipCode(postalCode.getText().toString());
        address.setCountryId(countryObj.getId());
        return address;
    }

    private boolean isValid() {
        FormEditText homeAddress = (FormEditText) findViewById(R.id.home_address);
        FormEditText postalCode = (FormEditText) findViewById(R.id.postal_code);
        FormEditText city = (FormEditText) findViewById(R.id.city);
        FormEditText stateOther = (FormEditText) findViewById(R.id.state_other);
        Spinner state = (Spinner) findViewById(R.id.state);
        Spinner networks = (Spinner) findViewById(R.id.networks);
        Spinner country = (Spinner) findViewById(R.id.country);

        boolean valid = true;

        // valid sits on the right of &&, so every field is tested even after one fails, and all
        // invalid fields show their errors at once.
        for (FormEditText editText : new FormEditText[]{homeAddress, city, postalCode}) {
            valid = editText.testValidity() && valid;
        }

        // Only validate the stateOther edittext when no state is selected in the spinner,
        // since it might be hidden
        if (state.getSelectedItem() == null) {
            valid = stateOther.testValidity() && valid;
        }

        // A scanned network selection is required, but a missing one shows no field error. The
        // placeholder entries are not in networkMap.
        if (networks.getSelectedItem() == null || !networkMap.containsKey(networks.getSelectedItem().toString())) {
            valid = false;
        }

        // So is a country from the loaded list; the placeholder entries are plain strings.
        if (!(country.getSelectedItem() instanceof Country)) {
            valid = false;
        }

        return valid;
    }

    /**
     * Lists mCountries by name, using country ids as item ids. It is only created after mCountries
     * has been assigned.
     */
    private class CountryListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mCountries.size();
        }

        @Override
        public Object getItem(int position) {
            return mCountries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return ((Country) getItem(position)).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given. BaseAdapter's dropdown view calls getView, so
            // the closed spinner and its dropdown rows look the same.
            TextView view = (TextView) (convertView == null ? getLayoutInflater()
                    .inflate(R.layout.spinner_layout_no_padding, null)
                    : convertView);

            view.setText(mCountries.get(position).getName());

            return view;
        }
    }

    /**
     * Returns this activity; populateNetworkSpinner passes it as the adapter's Context.
     */
    private ConfirmWifiActivity getConfirmWifiActivity() {
        return this;
    }
}
