/*
 * Builds the network clients the app injects, in two parallel stacks. The older stack creates a
 * Retrofit 1 RestAdapter per call, each with its own Gson, the shared RequestInterceptor and an
 * ErrorHandler. The newer stack chains provider methods (Interceptor, HttpLoggingInterceptor,
 * OkHttpClient, GsonConverterFactory, Retrofit.Builder) into Retrofit 2 interfaces. Both stacks
 * read the session and preference managers given to the constructor at request time and attach the
 * access token and locale headers. On a 401 with a token present, they either ask TokenManager to
 * renew it or call loggout, which clears the session and opens WelcomeActivity.
 */
package com.ralsato.api.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralsato.AndroidModule;
import com.ralsato.AppPreferencesManager;
import com.ralsato.DemoManager;
import com.ralsato.Fcm.FcmListener;
import com.ralsato.FilipApiEndpoint;
import com.ralsato.HandleUrlActivity;
import com.ralsato.ImageManager;
import com.ralsato.RalsaToApplication;
import com.ralsato.R;
import com.ralsato.SessionManager;
import com.ralsato.TokenManager;
import com.ralsato.api.call.CallApi;
import com.ralsato.api.catalyst.CatalystApi;
import com.ralsato.api.geocode.DeviceHomeSafeZone;
import com.ralsato.messagecenter.MessageCenterActivity;
import com.ralsato.messagecenter.MessageCenterFragment;
import com.ralsato.model.Alarm;
import com.ralsato.model.SafeZone;
import com.ralsato.model.Session;
import com.ralsato.service.EmergencyService;
import com.ralsato.service.MapService;
import com.ralsato.ui.AirPlaneModeDialog;
import com.ralsato.ui.DeleteProfileImageActivity;
import com.ralsato.ui.DeviceOffLineDialog;
import com.ralsato.ui.LoginActivity;
import com.ralsato.ui.MainActivity;
import com.ralsato.ui.NavigationDrawerFragment;
import com.ralsato.ui.NoInternetConnectionDialog;
import com.ralsato.ui.ServerUnavailableActivity;
import com.ralsato.ui.WelcomeActivity;
import com.ralsato.ui.alarms.AlarmActivity;
import com.ralsato.ui.alarms.AlarmEditActivity;
import com.ralsato.ui.alarms.AlarmFragment;
import com.ralsato.ui.alarms.AlarmListFragment;
import com.ralsato.ui.calllog.CallLogActivity;
import com.ralsato.ui.calllog.CallLogFragment;
import com.ralsato.ui.calllog.FakeCallActivity;
import com.ralsato.ui.catalyst.CatalystActivity;
import com.ralsato.ui.catalyst.CatalystFragment;
import com.ralsato.ui.createaccount.AllowLocationActivity;
import com.ralsato.ui.createaccount.ChildProfileActivity;
import com.ralsato.ui.createaccount.ConfirmEmailActivity;
import com.ralsato.ui.createaccount.ConfirmWifiActivity;
import com.ralsato.ui.createaccount.FirstSafeZoneActivity;
import com.ralsato.ui.createaccount.OnboardingCompleteActivity;
import com.ralsato.ui.createaccount.TermsOfServiceActivity;
import com.ralsato.ui.createaccount.createaccount.CreateAccountActivity;
import com.ralsato.ui.createaccount.createaccount.CreateAccountFragment;
import com.ralsato.ui.createaccount.createaccount.CreateAccountStep1Activity;
import com.ralsato.ui.createaccount.createaccount.CreateAccountStep2Fragment;
import com.ralsato.ui.createaccount.devicedetails.AccountCreatedFragment;
import com.ralsato.ui.createaccount.devicedetails.AssignDevicesFragment;
import com.ralsato.ui.createaccount.devicedetails.ChildDetailsFragment;
import com.ralsato.ui.createaccount.devicedetails.DeviceDetailsActivity;
import com.ralsato.ui.createaccount.devicedetails.EnterCodeFragment;
import com.ralsato.ui.createaccount.devicedetails.EnterMobileNumberFragment;
import com.ralsato.ui.createaccount.devicedetails.HaveQrCodeReadyFragment;
import com.ralsato.ui.createaccount.devicedetails.NoSimCardDetectedDialog;
import com.ralsato.ui.createaccount.devicedetails.RebootDeviceFragment;
import com.ralsato.ui.createaccount.devicedetails.ScanQrCodeFragment;
import com.ralsato.ui.createaccount.devicedetails.SetupCompleteFragment;
import com.ralsato.ui.createaccount.devicedetails.TurnOnDeviceFragment;
import com.ralsato.ui.daily_planner.DailyPlannerActivity;
import com.ralsato.ui.daily_planner.DailyPlannerFragment;
import com.ralsato.ui.forgotpassword.ForgotPasswordActivity;
import com.ralsato.ui.forgotpassword.ForgotPasswordFragment;
import com.ralsato.ui.forgotpassword.PasswordUpdateActivity;
import com.ralsato.ui.forgotpassword.PasswordUpdateFragment;
import com.ralsato.ui.fota.FotaActivity;
import com.ralsato.ui.fota.FotaChangeLogFragment;
import com.ralsato.ui.fota.FotaCompleteFragment;
import com.ralsato.ui.fota.FotaFailedFragment;
import com.ralsato.ui.fota.FotaInitiatingFragment;
import com.ralsato.ui.fota.FotaLowBatteryFragment;
import com.ralsato.ui.fota.FotaReadyFragment;
import com.ralsato.ui.fota.FotaUpdatingFragment;
import com.ralsato.ui.leaderboard.LeaderboardActivity;
import com.ralsato.ui.leaderboard.LeaderboardActivityV2;
import com.ralsato.ui.leaderboard.LeaderboardFragment;
import com.ralsato.ui.leaderboard.LeaderboardV2Fragment;
import com.ralsato.ui.locationhistory.CalendarFragment;
import com.ralsato.ui.locationhistory.LocationHistoryActivity;
import com.ralsato.ui.locationhistory.LocationHistoryMapFragment;
import com.ralsato.ui.map.ImmediateLocationTimeoutDialog;
import com.ralsato.ui.map.MapActivity;
import com.ralsato.ui.map.RequestPermissionDialog;
import com.ralsato.ui.map.StatusCardFragment;
import com.ralsato.ui.message.ConfirmationDialogFragment;
import com.ralsato.ui.message.MessageActivity;
import com.ralsato.ui.message.MessageFragment;
import com.ralsato.ui.profile.ChildProfileEditActivity;
import com.ralsato.ui.profile.ChildProfileEditFragment;
import com.ralsato.ui.profile.ChildProfileFragment;
import com.ralsato.ui.safezone.AddSafeZoneActivity;
import com.ralsato.ui.safezone.AddSafeZoneFragment;
import com.ralsato.ui.safezone.SafeZoneActivity;
import com.ralsato.ui.safezone.SafeZoneFragment;
import com.ralsato.ui.schedule.ScheduleDeviceListActivity;
import com.ralsato.ui.schedule.ScheduleDeviceListFragment;
import com.ralsato.ui.schedule.ScheduleListActivity;
import com.ralsato.ui.schedule.ScheduleListFragment;
import com.ralsato.ui.schoolmode.SchoolModeEditActivity;
import com.ralsato.ui.schoolmode.SchoolModeFragment;
import com.ralsato.ui.schoolmode.SchoolModeListActivity;
import com.ralsato.ui.schoolmode.SchoolModeListFragment;
import com.ralsato.ui.settings.AppSettingsActivity;
import com.ralsato.ui.settings.AppSettingsFragment;
import com.ralsato.ui.settings.AssignContactsActivity;
import com.ralsato.ui.settings.AssignContactsFragment;
import com.ralsato.ui.settings.ChangeLanguageDialogFragment;
import com.ralsato.ui.settings.ChangePasswordActivity;
import com.ralsato.ui.settings.ChangePasswordFragment;
import com.ralsato.ui.settings.ContactDeleteConfirmationDialog;
import com.ralsato.ui.settings.ContactEditActivity;
import com.ralsato.ui.settings.ContactFragment;
import com.ralsato.ui.settings.ContactGuestDialog;
import com.ralsato.ui.settings.ContactListActivity;
import com.ralsato.ui.settings.ContactListFragment;
import com.ralsato.ui.settings.EditProfileActivity;
import com.ralsato.ui.settings.EditProfileFragment;
import com.ralsato.ui.settings.FactoryResetConfirmationDialog;
import com.ralsato.ui.settings.FactoryResetInformationDialog;
import com.ralsato.ui.settings.FotaConfirmationDialog;
import com.ralsato.ui.settings.FotaUpdateNowDialog;
import com.ralsato.ui.settings.PowerOffConfirmationDialog;
import com.ralsato.ui.settings.SettingsActivity;
import com.ralsato.ui.settings.SettingsErrorDialog;
import com.ralsato.ui.settings.SettingsFragment;
import com.ralsato.ui.settings.WatchPermissionsActivity;
import com.ralsato.ui.settings.WatchPermissionsFragment;
import com.ralsato.ui.settings.WatchSettingsActivity;
import com.ralsato.ui.settings.WatchSettingsFragment;
import com.ralsato.ui.support.SupportActivity;
import com.ralsato.ui.support.SupportFragment;
import com.ralsato.ui.tasksandrewards.AddTaskAndRewardActivity;
import com.ralsato.ui.tasksandrewards.CreateTaskStep1Fragment;
import com.ralsato.ui.tasksandrewards.CreateTaskStep2AFragment;
import com.ralsato.ui.tasksandrewards.CreateTaskStep2BFragment;
import com.ralsato.ui.tasksandrewards.CreateTaskStep2CFragment;
import com.ralsato.ui.tasksandrewards.CreateTaskStep3Fragment;
import com.ralsato.ui.tasksandrewards.CreateTaskStep4Fragment;
import com.ralsato.ui.tasksandrewards.ReviewTaskActivity;
import com.ralsato.ui.tasksandrewards.ReviewTaskFragment;
import com.ralsato.ui.tasksandrewards.TasksAndRewardsListActivity;
import com.ralsato.ui.tasksandrewards.TasksAndRewardsListFragment;
import com.ralsato.ui.todos.AddTodoActivity;
import com.ralsato.ui.todos.AddTodoFragment;
import com.ralsato.ui.todos.TodoReviewActivity;
import com.ralsato.ui.todos.TodoReviewFragment;
import com.ralsato.ui.todos.TodosListActivity;
import com.ralsato.ui.todos.TodosListFragment;
import com.ralsato.ui.tokk.TokkActivity;
import com.ralsato.ui.tokk.TokkGroupActivity;
import com.ralsato.ui.tokk.TokkMessageActivity;
import com.ralsato.ui.tokk.presetmessages.PresetMessagesEditActivity;
import com.ralsato.ui.tokk.presetmessages.PresetMessagesFragment;
import com.ralsato.ui.tokk.presetmessages.PresetMessagesListActivity;
import com.ralsato.ui.tokk.presetmessages.PresetMessagesListFragment;
import com.ralsato.ui.webview.WebViewActivity;
import com.ralsato.util.TimeUtil;

import dagger.Provides;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit.Endpoint;
import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

/**
 * Declares this module as an extension of the AndroidModule graph and lists the classes allowed to
 * receive field injection. library = true lets bindings that none of those classes use exist
 * without errors. Each class here also appears as a members/ key in the adapter's INJECTS array.
 * Two classes are written fully qualified because same-named classes from other packages are
 * imported.
 */
@dagger.Module(addsTo = AndroidModule.class,
        injects = {
                MapActivity.class, LoginActivity.class, NavigationDrawerFragment.class, ConfirmWifiActivity.class,
                CreateAccountActivity.class, ChildProfileActivity.class,
                com.ralsato.ui.profile.ChildProfileActivity.class,
                ChildProfileFragment.class,
                com.ralsato.ui.createaccount.ChildProfileFragment.class, ChildProfileEditFragment.class,
                ChildProfileEditActivity.class, MessageCenterActivity.class, MessageCenterFragment.class,
                SafeZoneActivity.class, SafeZoneFragment.class, AddSafeZoneActivity.class, AddSafeZoneFragment.class,
                ConfirmEmailActivity.class,
                TermsOfServiceActivity.class, WelcomeActivity.class,
                TurnOnDeviceFragment.class,
                DeviceDetailsActivity.class,
                EnterCodeFragment.class, MessageActivity.class, MessageFragment.class, EmergencyService.class,
                AllowLocationActivity.class, OnboardingCompleteActivity.class, FirstSafeZoneActivity.class,
                SettingsActivity.class, SettingsFragment.class, WatchSettingsActivity.class, WatchSettingsFragment.class,
                WatchPermissionsActivity.class, WatchPermissionsFragment.class, AppSettingsFragment.class,
                AppSettingsActivity.class,
                EditProfileActivity.class, EditProfileFragment.class, ChangePasswordActivity.class,
                ChangePasswordFragment.class,
                ContactListActivity.class, ContactListFragment.class, ContactEditActivity.class, ContactFragment.class,
                RalsaToApplication.class, ForgotPasswordActivity.class, ForgotPasswordFragment.class,
                PasswordUpdateActivity.class,
                PasswordUpdateFragment.class,
                MainActivity.class, ServerUnavailableActivity.class, CreateAccountFragment.class, MapService.class,
                StatusCardFragment.class, EnterMobileNumberFragment.class, ScanQrCodeFragment.class,
                LocationHistoryActivity.class, LocationHistoryMapFragment.class, CalendarFragment.class,
                AlarmActivity.class,
                AlarmListFragment.class, AlarmFragment.class, AlarmEditActivity.class,
                ScheduleListActivity.class, ScheduleListFragment.class, ScheduleDeviceListActivity.class,
                ScheduleDeviceListFragment.class,
                SchoolModeListActivity.class, SchoolModeListFragment.class, SchoolModeFragment.class,
                SchoolModeEditActivity.class,
                TodosListActivity.class, TodosListFragment.class, AddTodoActivity.class, AddTodoFragment.class,
                TodoReviewActivity.class, TodoReviewFragment.class,
                HaveQrCodeReadyFragment.class,
                CallLogActivity.class,
                CallLogFragment.class,
                ChangeLanguageDialogFragment.class,
                SettingsErrorDialog.class,
                FactoryResetConfirmationDialog.class,
                FactoryResetInformationDialog.class,
                FotaConfirmationDialog.class,
                FotaUpdateNowDialog.class,
                FotaActivity.class,
                FotaReadyFragment.class,
                FotaUpdatingFragment.class,
                FotaCompleteFragment.class,
                FotaInitiatingFragment.class,
                FotaChangeLogFragment.class,
                FotaLowBatteryFragment.class,
                FotaFailedFragment.class,
                ConfirmationDialogFragment.class, SupportFragment.class, SupportActivity.class,
                PowerOffConfirmationDialog.class, ContactDeleteConfirmationDialog.class,
                ImmediateLocationTimeoutDialog.class, ChildDetailsFragment.class, NoInternetConnectionDialog.class,
                AirPlaneModeDialog.class,
                NoSimCardDetectedDialog.class,
                DeviceOffLineDialog.class,
                FcmListener.class,
                ContactGuestDialog.class, RequestPermissionDialog.class,
                TokkActivity.class,
                TokkMessageActivity.class, TokkGroupActivity.class,
                PresetMessagesListActivity.class,
                PresetMessagesListFragment.class,
                PresetMessagesEditActivity.class,
                PresetMessagesFragment.class,
                LeaderboardActivity.class,
                LeaderboardFragment.class, CatalystFragment.class,
                CatalystActivity.class, RebootDeviceFragment.class,
                LeaderboardActivityV2.class, LeaderboardV2Fragment.class,
                AccountCreatedFragment.class, SetupCompleteFragment.class,
                TasksAndRewardsListActivity.class,TasksAndRewardsListFragment.class,
                AddTaskAndRewardActivity.class, CreateTaskStep1Fragment.class,CreateTaskStep2AFragment.class,
                CreateTaskStep2BFragment.class, CreateTaskStep2CFragment.class, CreateTaskStep3Fragment.class,
                CreateTaskStep4Fragment.class, ReviewTaskActivity.class, ReviewTaskFragment.class,
                DailyPlannerActivity.class, DailyPlannerFragment.class, CreateAccountStep1Activity.class,
                CreateAccountStep2Fragment.class,
                HandleUrlActivity.class,
                DeleteProfileImageActivity.class,
                AssignContactsActivity.class,
                AssignContactsFragment.class, WebViewActivity.class,AssignDevicesFragment.class,FakeCallActivity.class
        } , library = true )

public class ApiV2Module {

    // Base URL source for the legacy RestAdapters built through the one-argument newRestAdapter.
    // The Retrofit 2 stack does not use it and asks FilipApiEndpoint instead.
    private Endpoint endpoint;

    private SessionManager sessionManager;
    // Package-private, unlike its neighbours. Besides locale and logging settings, it carries the
    // flag that decides whether a 401 triggers renewal or logout, which the interceptors and the
    // error handler below read and write.
    AppPreferencesManager appPreferencesManager;
    private TokenManager tokenManager;
    private RalsaToApplication application;

    // Only stores the collaborators. No client is created until the graph calls a provider method,
    // and the managers are consulted at request time rather than here.
    public ApiV2Module(RalsaToApplication application, SessionManager sessionManager, AppPreferencesManager appPreferencesManager, TokenManager tokenManager, Endpoint endpoint) {
        this.endpoint=endpoint;
        this.sessionManager  = sessionManager;
        this.appPreferencesManager = appPreferencesManager;
        this.tokenManager = tokenManager;
        this.application = application;
    }

    // Cached once per graph. The ImageManager constructor takes the API before the context, the
    // reverse of this method's parameter order.
    @Provides @Singleton
    public ImageManager provideImageManager(Context context, DeviceApi api) {
        return new ImageManager(api, context);
    }

    @Provides
    public DeviceApi provideDeviceApi() {
        // Gson for device endpoints. UPPER_CAMEL_CASE maps a Java field such as deviceId to the
        // JSON name DeviceId. The remaining registrations attach custom adapters to Date, the two
        // GsonTypeAdapters type tokens and DeviceHomeSafeZone.
        final Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .registerTypeAdapter(Date.class, new GsonTypeAdapters.DateDeserializer())
                .registerTypeAdapter(Date.class, new GsonTypeAdapters.DateToTimestampSerializer())
                .registerTypeAdapter(GsonTypeAdapters.PAIR_DEVICES_AND_SAFE_ZONE_TYPE_TOKEN, new GsonTypeAdapters.DeviceWithSafeZonesDeserializer())
                .registerTypeAdapter(GsonTypeAdapters.LIST_DEVICE_TYPE_TOKEN, new GsonTypeAdapters.DevicesDeserializer())
                .registerTypeAdapter(DeviceHomeSafeZone.class, new GsonTypeAdapters.DeviceHomeSafeZoneSerializer())
                .create();

        // Every call builds a new RestAdapter against the constructor's endpoint and a new
        // DeviceApi proxy from it.
        return newRestAdapter(gson).create(DeviceApi.class);
    }

    @Provides
    public AccountApi provideAccountApi() {
        // Same naming policy and Date adapter as the other legacy APIs. The order of
        // setFieldNamingPolicy and registerTypeAdapter on a GsonBuilder does not change the
        // resulting Gson.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new GsonTypeAdapters.DateDeserializer())
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .create();

        return newRestAdapter(gson).create(AccountApi.class);
    }

    @Provides
    public EventApi provideEventApi() {
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new GsonTypeAdapters.DateDeserializer())
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .create();

        return newRestAdapter(gson).create(EventApi.class);
    }

    @Provides
    public EventApiV2 provideEventApiV2(Retrofit.Builder builder) {
        // Builds a fresh Retrofit instance from the builder the graph supplies. Its base URL,
        // client and converter are therefore the ones set in provideBuilder.
        return builder.build().create(EventApiV2.class);
    }


    @Provides public SafeZoneApi provideSafeZoneApi() {
        // Adds a SafeZone adapter on top of the common Date one, so SafeZone values handled by
        // this Gson go through GsonTypeAdapters.SafeZoneSerializer instead of plain field mapping.
        final Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .registerTypeAdapter(Date.class, new GsonTypeAdapters.DateDeserializer())
                .registerTypeAdapter(SafeZone.class, new GsonTypeAdapters.SafeZoneSerializer())
                .create();

        return newRestAdapter(gson).create(SafeZoneApi.class);
    }

    @Provides
    MessageApi provideMessageApi() {
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new GsonTypeAdapters.DateDeserializer())
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .create();

        return newRestAdapter(gson).create(MessageApi.class);
    }

    @Provides
    UserApi provideUserApi() {
        // On top of the Date adapter, Alarm values handled by this Gson use
        // GsonTypeAdapters.AlarmSerializer.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new GsonTypeAdapters.DateDeserializer())
                .registerTypeAdapter(Alarm.class, new GsonTypeAdapters.AlarmSerializer())
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .create();

        return newRestAdapter(gson).create(UserApi.class);
    }

    @Provides
    ContactApi provideContactApi() {
        final Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .registerTypeAdapter(Date.class, new GsonTypeAdapters.DateDeserializer())
                .create();

        return newRestAdapter(gson).create(ContactApi.class);
    }

    @Provides
    MapApi provideMapApi() {
        // Registers no Date adapter, so any Date in MapApi types falls back to Gson's default date
        // handling.
        final Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .create();

        return newRestAdapter(gson).create(MapApi.class);
    }

    @Provides OperatorApi provideOperatorApi() {
        // Unlike the other legacy APIs, it uses an anonymous FilipApiEndpoint whose getUrl returns
        // the endpoint stored in preferences. Retrofit 1 asks the endpoint for its URL when it
        // runs a request, so a preference change reaches OperatorApi instances that were already
        // built.
        return newRestAdapter(
                new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                        .create(),
                new FilipApiEndpoint(application) {
                    @Override
                    public String getUrl() {
                        // Reads the preference on every call instead of caching it.
                        return appPreferencesManager.getCurrentEndPoint();
                    }
                }
                ).create(OperatorApi.class);
    }

    @Provides public OtaApi provideOtaApi() {
        // Legacy OtaApi with the common naming policy and Date adapter.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new GsonTypeAdapters.DateDeserializer())
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .create();

        return newRestAdapter(gson).create(OtaApi.class);
    }

    @Provides
    public Interceptor provideInterceptor() {
        // Runs on every request of clients built from the OkHttpClient binding. It copies the
        // request, adds headers and, once the response arrives, reacts to a 401. The response is
        // returned unchanged even on a 401; renewal happens through a callback, and the request is
        // not retried here.
        return new Interceptor() {
            @Override
            public Response intercept(@NonNull Chain chain) throws IOException {
                Timber.i("intercept()...");
                Response response = null;
                Request request = chain.request();
                Request.Builder builder = request.newBuilder();
                Session session = sessionManager.current();
                // header replaces any existing value, so a caller-set Authorization header is
                // overwritten when a session exists. With no session, the request goes out without
                // one.
                if(session != null) {
                    builder.header("Authorization", "Bearer " + session.getAccessToken());
                }

                // Example: a locale of English and United States yields en-us in both language
                // headers. A locale with no country yields en- because the format always inserts
                // the dash.
                Locale locale = appPreferencesManager.getLocale();

                builder.header("Accept-Language",String.format("%s-%s",locale.getLanguage().toLowerCase(),locale.getCountry().toLowerCase()))
                        .header("X-Accept-Language",String.format("%s-%s",locale.getLanguage().toLowerCase(),locale.getCountry().toLowerCase()))
                        .header("X-Accept-Offset",String.valueOf(TimeUtil.currentTimeZoneOffset()))
                        .header("Accept-Version","1.0")
                        .header("X-Accept-Version","1.0")
                        .method(request.method(), request.body());

                request = builder.build();
                // The rest of the chain, including the logging interceptor added after this one,
                // runs inside proceed.
                response = chain.proceed(request);

                // Treats the 401 as expired auth only when the current session has a token. The
                // session is read again here, after the network call, so this check needs
                // current() to be non-null at that point.
                if (sessionManager.current().getAccessToken() != null && response != null && response.code() == 401) {
                    Timber.i("Receiving error 401.");

                    final boolean isRenewTokenAfter401Error = appPreferencesManager.isRenewTokenAfter401Error();

                    // With the flag false, a renewal is requested; with it true, the user is
                    // logged out at once without another renewal.
                    if(isRenewTokenAfter401Error == false) {
                        tokenManager.renewToken(sessionManager, new TokenManager.Callbacks() {
                            @Override
                            public void onTokenChecked(TokenManager.TokenResult result) {
                                if (result == TokenManager.TokenResult.ReNewTokenSucceeded) {
                                    Timber.d("Set Renew Token After 401 Error");
                                    // A successful renewal leaves the flag false.
                                    appPreferencesManager.setRenewTokenAfter401Error(false);
                                } else {
                                    // Any result other than ReNewTokenSucceeded ends the session
                                    // through loggout.
                                    loggout();
                                }
                            }
                        });
                    } else {
                        loggout();
                    }
                }

                // Logs the request and its status code for every call, not just failures.
                Timber.d("Intercept:" + request.toString() + "=" + response.code());

                return response;
            }
        };
    }

    @Provides
    public HttpLoggingInterceptor provideLoggingInterceptor(){
        // A null preference manager counts as not full logs. The level is then BASIC, which logs
        // request and response lines, rather than BODY, which adds headers and bodies.
        final boolean isFullLogs = appPreferencesManager != null && appPreferencesManager.isFullLogs();
        // Log output goes through AndroidLogger, which also receives the preference manager.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new AndroidLogger(this.appPreferencesManager));
        loggingInterceptor.setLevel(isFullLogs? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.BASIC);
        return loggingInterceptor;
    }

    @Provides
    public OkHttpClient provideOkhHttpClient(Interceptor interceptor, HttpLoggingInterceptor loggingInterceptor){
        final OkHttpClient.Builder customHttpClient = new OkHttpClient.Builder();
        // Application interceptors run in the order they are added. The header interceptor comes
        // first, so the logging interceptor sees requests with Authorization and locale headers
        // already present, and it sees each response before the 401 check does.
        customHttpClient.addInterceptor(interceptor);
        customHttpClient.addInterceptor(loggingInterceptor);
        // 30 seconds each for connect, write and read. A slower server makes the call fail with a
        // timeout.
        customHttpClient.connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        return customHttpClient.build();
    }

    @Provides
    public GsonConverterFactory provideGsonConverterFactory(){
        // Uses Gson's defaults plus AutoValueGsonFactory, with none of the UPPER_CAMEL_CASE policy
        // or custom Date adapters of the legacy stack. Retrofit 2 APIs therefore map JSON
        // differently from the RestAdapter-based ones.
        final Gson gson = new GsonBuilder().registerTypeAdapterFactory(AutoValueGsonFactory.create()).create();
        return GsonConverterFactory.create(gson);
    }

    @Provides
    public Retrofit.Builder provideBuilder(OkHttpClient okhttpClient, GsonConverterFactory gsonConverterFactory) {
        final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(okhttpClient);
        // Retrofit 2 requires a base URL ending in a slash, hence the appended one. If the
        // endpoint URL already ends in a slash, the base ends in two. The RxJava 2 factory lets
        // API methods return RxJava 2 types.
        retrofitBuilder.baseUrl(new FilipApiEndpoint(application).getUrl() + "/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(gsonConverterFactory);

        // Returned unbuilt so each API provider calls build itself. Because the binding is not a
        // singleton, no two callers share a builder.
        return retrofitBuilder;
    }

    @Provides
    public TokkApi provideTokkApi(Retrofit.Builder retrofitBuilder) {
        // Authenticated TokkApi, built through the shared client and its header interceptor.
        return retrofitBuilder.build().create(TokkApi.class);
    }

    @Provides
    public AccountApiV2 provideAccountApiV2(Retrofit.Builder retrofitBuilder) {
        return retrofitBuilder.build().create(AccountApiV2.class);
    }

    @Provides @Named("no-auth")
    public TokkApi provideNoAuthTokkApi() {
        // Builds its own client without the header interceptor, so no Authorization or locale
        // headers are added and no 401 handling runs. Logging is always BODY regardless of the
        // full-logs preference. Connect and write time out after 20 seconds; read keeps 30.
        final OkHttpClient.Builder customHttpClient = new OkHttpClient.Builder();
        customHttpClient.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
        customHttpClient.connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);

        final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(customHttpClient.build());
        // Uses a plain GsonConverterFactory without the AutoValue factory, unlike the shared
        // converter binding.
        retrofitBuilder.baseUrl(new FilipApiEndpoint(application).getUrl() + "/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());

        return retrofitBuilder.build().create(TokkApi.class);
    }

    @Provides
    public UserApiV2 provideUserApiV2(Retrofit.Builder retrofitBuilder) {
        // This and the builder-based providers that follow differ only in the interface they
        // create. Each call builds a separate Retrofit instance.
        return retrofitBuilder.build().create(UserApiV2.class);
    }

    @Provides
    public DeviceApiV2 provideDeviceApiV2(Retrofit.Builder retrofitBuilder) {
        return retrofitBuilder.build().create(DeviceApiV2.class);
    }

    @Provides
    public ContactApiV2 provideContactApiV2(Retrofit.Builder retrofitBuilder) {
        return retrofitBuilder.build().create(ContactApiV2.class);
    }

    @Provides
    public TodoApiV2 provideTodoApiV2(Retrofit.Builder retrofitBuilder) {
        return retrofitBuilder.build().create(TodoApiV2.class);
    }

    @Provides
    public AlarmApiV2 provideAlarmApiV2(Retrofit.Builder retrofitBuilder) {
        return retrofitBuilder.build().create(AlarmApiV2.class);
    }

    @Provides
    public LeaderboardApi provideLeaderboardApi(Retrofit.Builder retrofitBuilder) {
        return retrofitBuilder.build().create(LeaderboardApi.class);
    }

    @Provides
    public CatalystApi provideCatalystApi(OkHttpClient okhttpClient, GsonConverterFactory gsonConverterFactory) {
        // Shares the authenticated OkHttpClient and the AutoValue converter but fixes its own base
        // URL instead of the app endpoint. Requests through it pass the same header interceptor
        // and 401 handling.
        final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(okhttpClient);
        retrofitBuilder.baseUrl("https://api.airfinetworks.com/public/api/v2/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(gsonConverterFactory);

        return retrofitBuilder.build().create(CatalystApi.class);
    }

    @Provides
    public CallApi provideCallApi(Retrofit.Builder retrofitBuilder) {
        // Same builder path as the api.v2 interfaces, even though CallApi lives in another
        // package.
        return retrofitBuilder.build().create(CallApi.class);
    }

    @Provides
    public SettingsApiV2 provideSettingsApiV2(Retrofit.Builder retrofitBuilder) {
        // Settings interface on the shared builder, so it uses the app endpoint and the
        // authenticated client.
        return retrofitBuilder.build().create(SettingsApiV2.class);
    }

    @Provides
    public AppNotificationApi provideAppNotificationApi() {
        // Builds its own client like the no-auth TokkApi: BODY logging, no header interceptor, and
        // timeouts of 20, 20 and 30 seconds.
        final OkHttpClient.Builder customHttpClient = new OkHttpClient.Builder();
        customHttpClient.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
        customHttpClient.connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);

        final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(customHttpClient.build());
        // The base URL comes from a string resource and is used as is. It must end in a slash, or
        // Retrofit rejects it when baseUrl is called.
        final String url = this.application.getApplicationContext().getString(R.string.app_notifications_url);
        retrofitBuilder.baseUrl(url);

        // No converter or call-adapter factory is added, so AppNotificationApi can rely only on
        // Retrofit's built-in ones.
        return retrofitBuilder.build().create(AppNotificationApi.class);
    }

    private RestAdapter newRestAdapter(final Gson cusomizedGson) {
        // Every legacy API except OperatorApi goes through here and shares the endpoint passed to
        // the constructor.
        return newRestAdapter(cusomizedGson, endpoint);
    }

    // Shared by every legacy RestAdapter. It reads sessionManager and appPreferencesManager only
    // inside intercept, by which time the constructor has assigned them, even though the field
    // itself is initialized before the constructor body runs.
    private final RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override public void intercept(RequestFacade request) {
            Session session = sessionManager.current();

            // Sends the raw access token with no Bearer prefix, unlike the Retrofit 2 interceptor,
            // and adds no version headers.
            if(session != null) request.addHeader("Authorization", session.getAccessToken());

            Locale locale = appPreferencesManager.getLocale();

            request.addHeader("Accept-Language",String.format("%s-%s",locale.getLanguage().toLowerCase(),locale.getCountry().toLowerCase()));
            request.addHeader("X-Accept-Language",String.format("%s-%s",locale.getLanguage().toLowerCase(),locale.getCountry().toLowerCase()));
            request.addHeader("X-Accept-Offset",String.valueOf(TimeUtil.currentTimeZoneOffset()));
        }
    };

    private void sendToast(final int textId) {
        // Posts to the main looper, so the toast is created on the UI thread whichever thread
        // calls this. The 100 ms delay defers it slightly.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The string is resolved when the runnable runs, not when sendToast is called.
                final String message = application.getApplicationContext().getString(textId);
                final Toast toast = Toast.makeText(application.getApplicationContext(), message, Toast.LENGTH_LONG);
                toast.show();
            }
        }, 100);
    }

    final void loggout() {
        // Common end of every logout path. It destroys the session, clears the renew flag, logs
        // out DemoManager and opens WelcomeActivity.
        Timber.i("Log out Session after receiving error 401.");
        sessionManager.destroy();
        appPreferencesManager.setRenewTokenAfter401Error(false);
        DemoManager.INSTANCE.Logout();
        final Context context = application.getApplicationContext();
        final Intent intent = new Intent(context, WelcomeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // rather than from an Activity. FLAG_ACTIVITY_CLEAR_TOP drops activities above an existing
        // WelcomeActivity in its task.
        final int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        intent.addFlags(flags);
        application.startActivity(intent);
    }

    private RestAdapter newRestAdapter(final Gson customizedGson, final Endpoint endpoint) {
        // Follows the same full-logs rule as the OkHttp logging interceptor. FULL logs headers and
        // bodies, while BASIC logs only method, URL, status and timing.
        final boolean isFullLogs = appPreferencesManager != null && appPreferencesManager.isFullLogs();
        final ReleaseLogger logger = new ReleaseLogger(this.appPreferencesManager, "API");
        final RestAdapter.LogLevel level = isFullLogs? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.BASIC;

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setLog(logger)
                .setLogLevel(level)
                .setEndpoint(endpoint)
                .setConverter(new GsonConverter(customizedGson))
                .setRequestInterceptor(requestInterceptor);

        // The error handler runs for every failed call of a legacy API built here.
        RestAdapter restAdapter = builder.setErrorHandler(new ErrorHandler() {
            @Override
            public Throwable handleError(final RetrofitError cause)  {
                String message = cause.getMessage();

                if(message != null) {
                    Timber.e(message);
                }

                // Only a 401 on a session that has a token counts as expired auth. Other errors
                // are just logged and passed through.
                if(sessionManager.current().getAccessToken() != null && cause.getResponse() != null && cause.getResponse().getStatus() == 401) {
                    Timber.i("Receiving error 401.");

                    // A 401 from a URL containing /user/isVerified ends the session quietly. There
                    // is no renewal and no jump to WelcomeActivity, unlike the other 401 paths.
                    if(!TextUtils.isEmpty(cause.getUrl()) && cause.getUrl().contains("/user/isVerified")) {
                        Timber.i("401 error ignored during email verification");
                        sessionManager.destroy();
                        DemoManager.INSTANCE.Logout();
                        appPreferencesManager.setRenewTokenAfter401Error(false);
                    } else {
                        final boolean isRenewTokenAfter401Error = appPreferencesManager.isRenewTokenAfter401Error();

                        // Same renew-or-logout decision as in the OkHttp interceptor, driven by
                        // the same preference flag.
                        if(isRenewTokenAfter401Error == false) {
                            tokenManager.renewToken(sessionManager, new TokenManager.Callbacks() {
                                @Override
                                public void onTokenChecked(TokenManager.TokenResult result) {
                                    if (result == TokenManager.TokenResult.ReNewTokenSucceeded) {
                                        Timber.d("Set Renew Token After 401 Error");
                                        appPreferencesManager.setRenewTokenAfter401Error(false);
                                    } else {
                                        loggout();
                                    }
                                }
                            });
                        } else {
                            loggout();
                        }
                    }
                }


                // Returns the original error so the caller's failure path still runs; a renewal
                // does not retry the failed call.
                return cause;
            }
        }).build();
        return restAdapter;
    }

}
