/*
 * Launch activity that sets the app language, checks the stored session and then asks for the
 * device list before opening the map. onCreate injects dependencies and connects ImageManager to
 * the device and image services. onStart registers on the event bus, and onResume checks the token
 * (or, in demo mode, the stored session) and requests devices. The two Subscribe handlers react to
 * device events only between onStart and onStop. Those handlers share mbFirstLaunch and
 * mnRetryGetDevices, so the map is opened at most once: either on the first success or after the
 * third failure.
 */
package com.ralsato.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.ralsato.AppPreferencesManager;
import com.ralsato.DemoManager;
import com.ralsato.ImageManager;
import com.ralsato.ImageService;
import com.ralsato.RalsaToApplication;
import com.ralsato.SessionManager;
import com.ralsato.TokenManager;
import com.ralsato.api.FilipError;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.service.DeviceService;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.ui.createaccount.ConfirmEmailActivity;
import com.ralsato.ui.map.MapActivity;
import com.ralsato.util.AppLocaleManager;
import com.ralsato.util.LanguageUtil;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import timber.log.Timber;

    public class MainActivity extends Activity {

    @Inject
    LanguageUtil languageUtil;

    @Inject
    SessionManager sessionManager;

    /**
     * This field is filled from the same DeviceService binding as deviceService, and here it is
     * used for device requests.
     */
    @Inject
    DeviceService deviceApi;

    @Inject
    AppPreferencesManager preferencesManager;

    @Inject
    Bus bus;

    @Inject
    AccountApi accountApi;

    @Inject
    TokenManager tokenManager;

    @Inject
    ImageManager imageManager;

    @Inject
    ImageService imageService;

    @Inject
    DeviceService deviceService;

    /**
     * Cleared once the map has been opened, so later device events neither reopen it nor schedule
     * retries.
     */
    private boolean mbFirstLaunch = true;
    /**
     * Counts failed device fetches since this activity was created, and is checked only while
     * mbFirstLaunch is set.
     */
    private int mnRetryGetDevices = 0;
    private Handler retryHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((RalsaToApplication) getApplication()).inject(this);

        Timber.i("======================== Application Starts Here ========================");

        // Uses the application's preferences manager rather than the injected one. It must follow
        // injection because setUpLanguage reads languageUtil.
        setUpLanguage(RalsaToApplication.getApplication().getAppPrefsManager());

        // Needs the injected fields, so this comes after the inject call.
        imageManager.setDeviceService(deviceService);
        imageManager.setImageService(imageService);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The framework calls this before onCreate, so the activity runs on the updated resources
        // from the start.
        super.attachBaseContext(AppLocaleManager.updateResources(newBase));
    }

    @Subscribe
    public void onGetDevices(DeviceEvent.All event) {

        // Only the first successful event acts. A null or empty list still opens the map, but
        // leaves the device service list untouched.
        if (mbFirstLaunch) {

            mbFirstLaunch = false;

            // update device service with list
            if (event.theDevices != null && event.theDevices.size() > 0) {
                deviceService.updateListDevices(event.theDevices);
            }

            imageManager.updateAll(false);

            // start map activity
            Intent intent = new Intent(this, MapActivity.class);
            intent.putExtra("com.ralsato.fromCache", true);
            startActivity(intent);
        }
    }

    @Subscribe
    public void onGetDevicesFailed(DeviceEvent.GetFailed event) {

        // The combined error text is checked first for the unverified-email message, then each
        // error message for host-resolution failures. Either match opens a screen and returns
        // without changing the retry counter or mbFirstLaunch.
        if (event.theErrors != null && event.theErrors.getErrors() != null) {
            String errors = event.theErrors.toString();

            // If user has not verified his email, show confirmation screen
            if (!TextUtils.isEmpty(errors) && errors.contains("you haven't verified your email yet. Please check your email account for an email")) {
                Timber.e("Email not verified, opening confirmation view.");
                startActivity(new Intent(this, ConfirmEmailActivity.class));
                return;
            }

            for (FilipError error : event.theErrors.getErrors()) {
                if (!TextUtils.isEmpty(error.getMessage())) {
                    if (error.getMessage().contains("Unable to resolve host") || error.getMessage().contains("No address associated with hostname")) {
                        Timber.e("Server unavailable, opening Server Unavailable view.");
                        startActivity(new Intent(this, ServerUnavailableActivity.class));
                        return;
                    }
                }
            }
        }

        if (mbFirstLaunch) {

            mnRetryGetDevices++;

            // With a limit of 3, the counts go 1 -> retry, 2 -> retry, 3 -> open the map anyway.
            // That gives two retries, each 2000 ms after its failure.
            if (mnRetryGetDevices < 3) {

                // retry getting devices as there was a problem
                retryHandler = new Handler(getMainLooper());
                // Posting on the main looper makes the repeated request on the UI thread. The
                // lambda keeps this activity referenced until it runs.
                retryHandler.postDelayed(() -> {
                    deviceApi.getDevicesWithSafeZones(this, false);
                }, TimeUnit.SECONDS.toMillis(2));

            } else {

                mbFirstLaunch = false;

                // switch to map anyway
                Intent intent = new Intent(this, MapActivity.class);
                intent.putExtra("com.ralsato.fromCache", true);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps both Subscribe handlers to the
        // started period.
        bus.register(this);

        Timber.i("MainActivity.onStart()");

        tokenManager.setAccountApi(accountApi, "MainActivity.onStart");
        // Runs on each start, before onResume reads isDemoModeRunning.
        DemoManager.INSTANCE.Init(RalsaToApplication.getApplication(), bus, sessionManager, preferencesManager);
    }

    @Override
    protected void onStop() {
        super.onStop();
        bus.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Timber.i("MainActivity.onResume()");

        // Outside demo mode, the token result decides the route. A valid or renewed token fetches
        // devices, a failed renewal goes to login, and any other result goes to welcome.
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            tokenManager.checkToken(sessionManager, new TokenManager.Callbacks() {
                @Override
                public void onTokenChecked(final TokenManager.TokenResult result) {

                    if (result == TokenManager.TokenResult.Valid || result == TokenManager.TokenResult.ReNewTokenSucceeded) {
                        startChecking();
                    } else if (result == TokenManager.TokenResult.ReNewTokenFailed) {
                        tokenManager.toLoginActivity();
                    } else {
                        tokenManager.toWelcomeActivity();
                    }
                }
            });
        }
        else {
            // DEMO Mode (check if we are already logged in)
            if (sessionManager.getUser() == null || sessionManager.current() == null
                        || TextUtils.isEmpty(sessionManager.current().getAccessToken())
                        || TextUtils.isEmpty(sessionManager.current().getExpDate())
                        || !sessionManager.isValid()) {
                // Demo mode needs a user, a current session with a non-empty access token and
                // expiry date, and isValid() true. If any one is missing, the user goes to
                // welcome.
                tokenManager.toWelcomeActivity();
            } else  {
                startChecking();
            }
        }
    }

    private void startChecking() {
        // This runs on every resume that passes the session check. The failure handler repeats the
        // same call when it retries.
        deviceApi.getDevicesWithSafeZones(this, false);
    }

    private void setUpLanguage(AppPreferencesManager mgr) {

        // The default language is stored only on first launch, and only if languageUtil reports it
        // available. Otherwise the existing selection is kept.
        boolean isFirstLaunch = mgr.isAppFirstLaunch();
        Timber.i("setUpLanguage: isFirstLaunch=" + isFirstLaunch);

        if (isFirstLaunch) {

            // The application was launched for the first time:
            // use the default language code if it is one of the available languages
            String strLang = LanguageUtil.getDefaultLanguageCode();
            boolean isAvailable = languageUtil.isLanguageAvailable(strLang);

            if (isAvailable) {
                mgr.setSelectedLanguage(strLang);
            }
            else {
                Timber.e("setUpLanguage: language '" + strLang + "' not available");
            }
        }

        // Read after the first-launch step, so a newly stored default is the one applied. If the
        // default was unavailable, this is whatever selection was already stored.
        String selectedLang = mgr.getSelectedLanguage();

        Timber.i("setUpLanguage: current language = '" + selectedLang + "'");

        // Setup the language
        AppLocaleManager.setLanguage(selectedLang);
    }
}
