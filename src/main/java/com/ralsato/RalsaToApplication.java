/*
 * Application entry point that starts analytics, crash reporting and logging, builds the Dagger
 * object graph, injects its own fields, and then restores process-wide state. onCreate depends on
 * this order: the @Inject fields are used later for units, country lookups and notification flags,
 * so the graph must exist and self-injection must finish first. It holds a static reference to
 * itself, the region chosen from the build flavour, and an operator id from resources. It also
 * holds a registration Device that is saved field by field in default shared preferences and
 * rebuilt from them at startup.
 */
package com.ralsato;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.api.v2.ApiV2Module;
import com.ralsato.api.v2.RxLogger;
import com.ralsato.model.Device;
import com.ralsato.ui.util.AppNotificationsDatabaseHelper;
import com.ralsato.util.FlavourUtil;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import dagger.ObjectGraph;

import io.fabric.sdk.android.Fabric;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class RalsaToApplication extends MultiDexApplication {
    private static final String PREF_REGISTRATION_DEVICE_ID = "registrationDeviceId";
    private static final String PREF_REGISTRATION_STEP = "registrationStep";
    private static final String PREF_REGISTRATION_DEVICE_PHOTO = "registrationDevicePhoto";
    private static final String PREF_REGISTRATION_DEVICE_BIRTH_DATE = "registrationDeviceBirthDate";
    private static final String PREF_REGISTRATION_DEVICE_FIRST_NAME = "registrationDeviceFirstName";
    private static final String PREF_REGISTRATION_DEVICE_LAST_NAME = "registrationPhotoLastName";
    private static final String PREF_OPERATOR_ID = "operatorId";

    /**
     * Converts the stored birth date in both directions: format in setRegistrationDevice and parse
     * in onCreate. For example, 12-09-2014 reads as month 12, day 09.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("MM-dd-yyyy");

    /**
     * Set at the very start of onCreate; null until then.
     */
    private static RalsaToApplication application;
    private ObjectGraph graph;
    private RefWatcher refWatcher;
    private Device registrationDevice;
    /**
     * Default value until onCreate picks the region from the flavour.
     */
    private String region = "EU";
    private int  operatorId;

    @Inject
    SessionManager sessionManager;
    @Inject
    AppPreferencesManager appPreferencesManager;
    @Inject
    AccountApi accountApi;
    @Inject
    CountriesManager countriesManager;

    public static RalsaToApplication getApplication() {
        return application;
    }

    /**
     * Reads the field from the Application instance behind any context belonging to this app.
     */
    public static RefWatcher getRefWatcher(Context context) {
        RalsaToApplication application = (RalsaToApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so that getApplication already works for the AppCenter call just below.
        application = this;

        AppCenter.start(getApplication(), "YOUR_APPCENTER_APP_SECRET", Analytics.class, Crashes.class);

        // Tests the debuggable bit in the application flags.
        final boolean debuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        // Registers Crashlytics here only for non-debuggable builds. initializeCrashReporting
        // below also calls Fabric.with, and it does so regardless of build type.
        if (!debuggable) {
            Fabric.with(this, new Crashlytics());
        }

        // Returning here skips every step below, so in LeakCanary's analysis process the graph and
        // all injected fields stay null.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }


        initializeCrashReporting();

        initializeLogging();

        // Every @Inject field is null until inject(this) runs, so no earlier step may use them.
        graph = ObjectGraph.create(getModules().toArray());
        inject(this);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With the default id of 0 and null strings, the check below fails and registrationDevice
        // stays null unless an id and all three stored strings are present. The birth date default
        // is non-empty, so it never blocks on its own.
        final int registrationDeviceId = preferences.getInt(PREF_REGISTRATION_DEVICE_ID, 0);
        final String registrationDeviceBirthDate = preferences.getString(PREF_REGISTRATION_DEVICE_BIRTH_DATE, "12-09-2014");
        final String registrationDevicePhoto = preferences.getString(PREF_REGISTRATION_DEVICE_PHOTO, null);
        final String registrationDeviceFirstName = preferences.getString(PREF_REGISTRATION_DEVICE_FIRST_NAME, null);
        final String registrationDeviceLastName = preferences.getString(PREF_REGISTRATION_DEVICE_LAST_NAME, null);

        if (registrationDeviceId > 0 && !TextUtils.isEmpty(registrationDevicePhoto)
                && !TextUtils.isEmpty(registrationDeviceFirstName) && !TextUtils.isEmpty(registrationDeviceLastName)
                && !TextUtils.isEmpty(registrationDeviceBirthDate)) {

            registrationDevice = new Device();
            registrationDevice.setId(registrationDeviceId);
            registrationDevice.setPhoto(registrationDevicePhoto);
            registrationDevice.setFirstName(registrationDeviceFirstName);
            registrationDevice.setLastName(registrationDeviceLastName);
            // A parse failure only leaves the birth date unset; the device is still kept.
            try {
                registrationDevice.setBirthDate(SIMPLE_DATE_FORMAT.parse(registrationDeviceBirthDate));
            } catch (ParseException e) {
                Timber.e("Unable to parse date.", e.getMessage());
            }
        }

        // These six flavours use the US region, which means imperial units on first run. All other
        // flavours use EU.
        if (FlavourUtil.isTmobile() || FlavourUtil.isTimex() || FlavourUtil.isTheora() ||FlavourUtil.isUkid() || FlavourUtil.isO2() || FlavourUtil.isCoolpad()) {
            region = "US";
        } else {
            region = "EU";
        }

        // Units are set only when "app.units" has never been stored, so a choice the user made
        // later is not overwritten.
        if (!appPreferencesManager.isSet("app.units")) {
            setUnits(region);
        }

        operatorId = getResources().getInteger(R.integer.operator_id);

        // Started after injection and before the injected managers are configured below.
        ConnectionManager.INSTANCE.Start(this);

        countriesManager.setAccountApi(accountApi);
        // Clears the login error and the closed-by-user notification flag on every start. A newly
        // created notifications database also resets the last check time to 0.
        appPreferencesManager.setLoginError(false);

        if (AppNotificationsDatabaseHelper.getInstance(this).isNewDatabase()) {
            appPreferencesManager.setLastTimeAppNotificationsChecking(0);
        }
        appPreferencesManager.setAppNotificationsCloseByUser(false);

    }

    /**
     * The thread policy only logs disk and network access on this thread. The VM policy logs
     * leaked SQLite cursors and unclosed closables and then kills the process.
     */
    private void strictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()   // or .detectAll() for all detectable problems
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());
    }


    private void initializeLogging() {
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                // Drops any message containing the U+FFFD replacement character. Other messages go
                // to RxLogger and Crashlytics; the Throwable is not forwarded, only the message
                // text.
                if (message.contains("\uFFFD"))
                    return;

                RxLogger.write(priority, tag, message);
                Crashlytics.log(priority, tag, message);
            }
        });
    }

    /**
     * Enables Crashlytics and tags every report with fixed BuildType and Skin values, whatever the
     * actual build is.
     */
    private void initializeCrashReporting() {
        CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();

        Fabric.with(this, new Crashlytics.Builder().core(crashlyticsCore).build());
        Crashlytics.setString("BuildType", "release");
        Crashlytics.setString("Skin", "timex");
    }

    /**
     * Any region other than "US" selects metric units.
     */
    private void setUnits(String region) {
        if (region.equals("US")) {
            appPreferencesManager.setToImperial();
        }
        else {
            appPreferencesManager.setToMetric();
        }
    }

    /**
     * The same session, preferences and token manager instances are passed to both modules, so
     * both modules share them; the countries manager goes only to AndroidModule. Because the
     * method is protected, a subclass can supply other modules.
     */
    protected List<Object> getModules() {
        SessionManager sessionManager = new SessionManager(this);
        AppPreferencesManager sharedPreferencesManager = new AppPreferencesManager(this);
        CountriesManager countiesManager = new CountriesManager(this);
        TokenManager tokenManager = new TokenManager(this);
        return Arrays.asList(
                new AndroidModule(this,
                        sessionManager,
                        sharedPreferencesManager,
                        countiesManager,
                        tokenManager),
                new ApiV2Module(this, sessionManager,
                        sharedPreferencesManager,
                        tokenManager,
                        new FilipApiEndpoint(this))
        );
    }

    /**
     * Requires onCreate to have built the graph; before that, graph is null.
     */
    public void inject(Object object) {
        graph.inject(object);
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public boolean isSignedIn() {
        return sessionManager.isValid();
    }

    /**
     * Only writes the step; nothing in this class reads it back.
     */
    public void setRegistrationStep(int registrationStep) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.edit().putInt(PREF_REGISTRATION_STEP, registrationStep).apply();
    }

    public Device getRegistrationDevice() {
        return registrationDevice;
    }

    /**
     * Keeps the device in memory and persists all five of its fields. getBirthDate must be
     * non-null because it is formatted. onCreate restores the device only if the id is above 0 and
     * the photo and name strings are non-empty.
     */
    public void setRegistrationDevice(Device registrationDevice) {
        this.registrationDevice = registrationDevice;

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.edit().putInt(PREF_REGISTRATION_DEVICE_ID, registrationDevice.getId())
                .putString(PREF_REGISTRATION_DEVICE_PHOTO, registrationDevice.getPhoto())
                .putString(PREF_REGISTRATION_DEVICE_BIRTH_DATE, SIMPLE_DATE_FORMAT.format(registrationDevice.getBirthDate()))
                .putString(PREF_REGISTRATION_DEVICE_FIRST_NAME, registrationDevice.getFirstName())
                .putString(PREF_REGISTRATION_DEVICE_LAST_NAME, registrationDevice.getLastName())
                .apply();
    }

    public String getRegion() { return region; }

    public int getOperatorId() { return operatorId; }

    public AppPreferencesManager getAppPrefsManager() {
        return appPreferencesManager;
    }
}
