/*
 * Registers each provider method of ApiV2Module with a Dagger 1 object graph by wrapping it in a
 * small binding class. getBindings hands one binding per string key to the BindingsGroup. During
 * linking the graph calls attach on each binding to look up the bindings for its parameters, and
 * getDependencies lets the graph check and link those. get then calls the matching module method
 * with the resolved arguments. The HTTP bindings form a chain: Interceptor and
 * HttpLoggingInterceptor feed OkHttpClient, which with GsonConverterFactory feeds
 * Retrofit.Builder, which eleven API bindings consume; every binding but ImageManager creates a
 * new object on each get.
 */
package com.ralsato.api.v2;

import android.content.Context;

import com.ralsato.ImageManager;
import com.ralsato.api.call.CallApi;
import com.ralsato.api.catalyst.CatalystApi;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds no per-instance state of its own. The static arrays below describe the module, and
 * getBindings is the only place it receives a live ApiV2Module; each binding keeps that instance
 * so it can call its provider method later.
 */
public final class ApiV2Module$$ModuleAdapter extends ModuleAdapter<ApiV2Module> {
  /**
   * Lists the classes the graph may inject members into, each as a key made of members/ plus the
   * fully qualified class name. The entries mirror the injects list on the ApiV2Module annotation
   * in the same order. Same-named classes in different packages, such as the two
   * ChildProfileActivity entries, stay distinct because the package is part of each key.
   */
  private static final String[] INJECTS = { "members/com.ralsato.ui.map.MapActivity", "members/com.ralsato.ui.LoginActivity", "members/com.ralsato.ui.NavigationDrawerFragment", "members/com.ralsato.ui.createaccount.ConfirmWifiActivity", "members/com.ralsato.ui.createaccount.createaccount.CreateAccountActivity", "members/com.ralsato.ui.createaccount.ChildProfileActivity", "members/com.ralsato.ui.profile.ChildProfileActivity", "members/com.ralsato.ui.profile.ChildProfileFragment", "members/com.ralsato.ui.createaccount.ChildProfileFragment", "members/com.ralsato.ui.profile.ChildProfileEditFragment", "members/com.ralsato.ui.profile.ChildProfileEditActivity", "members/com.ralsato.messagecenter.MessageCenterActivity", "members/com.ralsato.messagecenter.MessageCenterFragment", "members/com.ralsato.ui.safezone.SafeZoneActivity", "members/com.ralsato.ui.safezone.SafeZoneFragment", "members/com.ralsato.ui.safezone.AddSafeZoneActivity", "members/com.ralsato.ui.safezone.AddSafeZoneFragment", "members/com.ralsato.ui.createaccount.ConfirmEmailActivity", "members/com.ralsato.ui.createaccount.TermsOfServiceActivity", "members/com.ralsato.ui.WelcomeActivity", "members/com.ralsato.ui.createaccount.devicedetails.TurnOnDeviceFragment", "members/com.ralsato.ui.createaccount.devicedetails.DeviceDetailsActivity", "members/com.ralsato.ui.createaccount.devicedetails.EnterCodeFragment", "members/com.ralsato.ui.message.MessageActivity", "members/com.ralsato.ui.message.MessageFragment", "members/com.ralsato.service.EmergencyService", "members/com.ralsato.ui.createaccount.AllowLocationActivity", "members/com.ralsato.ui.createaccount.OnboardingCompleteActivity", "members/com.ralsato.ui.createaccount.FirstSafeZoneActivity", "members/com.ralsato.ui.settings.SettingsActivity", "members/com.ralsato.ui.settings.SettingsFragment", "members/com.ralsato.ui.settings.WatchSettingsActivity", "members/com.ralsato.ui.settings.WatchSettingsFragment", "members/com.ralsato.ui.settings.WatchPermissionsActivity", "members/com.ralsato.ui.settings.WatchPermissionsFragment", "members/com.ralsato.ui.settings.AppSettingsFragment", "members/com.ralsato.ui.settings.AppSettingsActivity", "members/com.ralsato.ui.settings.EditProfileActivity", "members/com.ralsato.ui.settings.EditProfileFragment", "members/com.ralsato.ui.settings.ChangePasswordActivity", "members/com.ralsato.ui.settings.ChangePasswordFragment", "members/com.ralsato.ui.settings.ContactListActivity", "members/com.ralsato.ui.settings.ContactListFragment", "members/com.ralsato.ui.settings.ContactEditActivity", "members/com.ralsato.ui.settings.ContactFragment", "members/com.ralsato.RalsaToApplication", "members/com.ralsato.ui.forgotpassword.ForgotPasswordActivity", "members/com.ralsato.ui.forgotpassword.ForgotPasswordFragment", "members/com.ralsato.ui.forgotpassword.PasswordUpdateActivity", "members/com.ralsato.ui.forgotpassword.PasswordUpdateFragment", "members/com.ralsato.ui.MainActivity", "members/com.ralsato.ui.ServerUnavailableActivity", "members/com.ralsato.ui.createaccount.createaccount.CreateAccountFragment", "members/com.ralsato.service.MapService", "members/com.ralsato.ui.map.StatusCardFragment", "members/com.ralsato.ui.createaccount.devicedetails.EnterMobileNumberFragment", "members/com.ralsato.ui.createaccount.devicedetails.ScanQrCodeFragment", "members/com.ralsato.ui.locationhistory.LocationHistoryActivity", "members/com.ralsato.ui.locationhistory.LocationHistoryMapFragment", "members/com.ralsato.ui.locationhistory.CalendarFragment", "members/com.ralsato.ui.alarms.AlarmActivity", "members/com.ralsato.ui.alarms.AlarmListFragment", "members/com.ralsato.ui.alarms.AlarmFragment", "members/com.ralsato.ui.alarms.AlarmEditActivity", "members/com.ralsato.ui.schedule.ScheduleListActivity", "members/com.ralsato.ui.schedule.ScheduleListFragment", "members/com.ralsato.ui.schedule.ScheduleDeviceListActivity", "members/com.ralsato.ui.schedule.ScheduleDeviceListFragment", "members/com.ralsato.ui.schoolmode.SchoolModeListActivity", "members/com.ralsato.ui.schoolmode.SchoolModeListFragment", "members/com.ralsato.ui.schoolmode.SchoolModeFragment", "members/com.ralsato.ui.schoolmode.SchoolModeEditActivity", "members/com.ralsato.ui.todos.TodosListActivity", "members/com.ralsato.ui.todos.TodosListFragment", "members/com.ralsato.ui.todos.AddTodoActivity", "members/com.ralsato.ui.todos.AddTodoFragment", "members/com.ralsato.ui.todos.TodoReviewActivity", "members/com.ralsato.ui.todos.TodoReviewFragment", "members/com.ralsato.ui.createaccount.devicedetails.HaveQrCodeReadyFragment", "members/com.ralsato.ui.calllog.CallLogActivity", "members/com.ralsato.ui.calllog.CallLogFragment", "members/com.ralsato.ui.settings.ChangeLanguageDialogFragment", "members/com.ralsato.ui.settings.SettingsErrorDialog", "members/com.ralsato.ui.settings.FactoryResetConfirmationDialog", "members/com.ralsato.ui.settings.FactoryResetInformationDialog", "members/com.ralsato.ui.settings.FotaConfirmationDialog", "members/com.ralsato.ui.settings.FotaUpdateNowDialog", "members/com.ralsato.ui.fota.FotaActivity", "members/com.ralsato.ui.fota.FotaReadyFragment", "members/com.ralsato.ui.fota.FotaUpdatingFragment", "members/com.ralsato.ui.fota.FotaCompleteFragment", "members/com.ralsato.ui.fota.FotaInitiatingFragment", "members/com.ralsato.ui.fota.FotaChangeLogFragment", "members/com.ralsato.ui.fota.FotaLowBatteryFragment", "members/com.ralsato.ui.fota.FotaFailedFragment", "members/com.ralsato.ui.message.ConfirmationDialogFragment", "members/com.ralsato.ui.support.SupportFragment", "members/com.ralsato.ui.support.SupportActivity", "members/com.ralsato.ui.settings.PowerOffConfirmationDialog", "members/com.ralsato.ui.settings.ContactDeleteConfirmationDialog", "members/com.ralsato.ui.map.ImmediateLocationTimeoutDialog", "members/com.ralsato.ui.createaccount.devicedetails.ChildDetailsFragment", "members/com.ralsato.ui.NoInternetConnectionDialog", "members/com.ralsato.ui.AirPlaneModeDialog", "members/com.ralsato.ui.createaccount.devicedetails.NoSimCardDetectedDialog", "members/com.ralsato.ui.DeviceOffLineDialog", "members/com.ralsato.Fcm.FcmListener", "members/com.ralsato.ui.settings.ContactGuestDialog", "members/com.ralsato.ui.map.RequestPermissionDialog", "members/com.ralsato.ui.tokk.TokkActivity", "members/com.ralsato.ui.tokk.TokkMessageActivity", "members/com.ralsato.ui.tokk.TokkGroupActivity", "members/com.ralsato.ui.tokk.presetmessages.PresetMessagesListActivity", "members/com.ralsato.ui.tokk.presetmessages.PresetMessagesListFragment", "members/com.ralsato.ui.tokk.presetmessages.PresetMessagesEditActivity", "members/com.ralsato.ui.tokk.presetmessages.PresetMessagesFragment", "members/com.ralsato.ui.leaderboard.LeaderboardActivity", "members/com.ralsato.ui.leaderboard.LeaderboardFragment", "members/com.ralsato.ui.catalyst.CatalystFragment", "members/com.ralsato.ui.catalyst.CatalystActivity", "members/com.ralsato.ui.createaccount.devicedetails.RebootDeviceFragment", "members/com.ralsato.ui.leaderboard.LeaderboardActivityV2", "members/com.ralsato.ui.leaderboard.LeaderboardV2Fragment", "members/com.ralsato.ui.createaccount.devicedetails.AccountCreatedFragment", "members/com.ralsato.ui.createaccount.devicedetails.SetupCompleteFragment", "members/com.ralsato.ui.tasksandrewards.TasksAndRewardsListActivity", "members/com.ralsato.ui.tasksandrewards.TasksAndRewardsListFragment", "members/com.ralsato.ui.tasksandrewards.AddTaskAndRewardActivity", "members/com.ralsato.ui.tasksandrewards.CreateTaskStep1Fragment", "members/com.ralsato.ui.tasksandrewards.CreateTaskStep2AFragment", "members/com.ralsato.ui.tasksandrewards.CreateTaskStep2BFragment", "members/com.ralsato.ui.tasksandrewards.CreateTaskStep2CFragment", "members/com.ralsato.ui.tasksandrewards.CreateTaskStep3Fragment", "members/com.ralsato.ui.tasksandrewards.CreateTaskStep4Fragment", "members/com.ralsato.ui.tasksandrewards.ReviewTaskActivity", "members/com.ralsato.ui.tasksandrewards.ReviewTaskFragment", "members/com.ralsato.ui.daily_planner.DailyPlannerActivity", "members/com.ralsato.ui.daily_planner.DailyPlannerFragment", "members/com.ralsato.ui.createaccount.createaccount.CreateAccountStep1Activity", "members/com.ralsato.ui.createaccount.createaccount.CreateAccountStep2Fragment", "members/com.ralsato.HandleUrlActivity", "members/com.ralsato.ui.DeleteProfileImageActivity", "members/com.ralsato.ui.settings.AssignContactsActivity", "members/com.ralsato.ui.settings.AssignContactsFragment", "members/com.ralsato.ui.webview.WebViewActivity", "members/com.ralsato.ui.createaccount.devicedetails.AssignDevicesFragment", "members/com.ralsato.ui.calllog.FakeCallActivity", };
  /**
   * Empty because the module asks for no static-field injection.
   */
  private static final Class<?>[] STATIC_INJECTIONS = { };
  /**
   * Empty because the module includes no other modules; bindings it needs but does not provide,
   * such as Context, have to come from elsewhere in the graph.
   */
  private static final Class<?>[] INCLUDES = { };

  public ApiV2Module$$ModuleAdapter() {
    // Passes, in order, the module class, the injectable keys, the static injections, overrides =
    // false so these bindings do not replace others with the same key, the includes, complete =
    // true and library = true. The library flag matches the annotation and keeps bindings that no
    // listed class uses from being reported as unused.
    super(ApiV2Module.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public void getBindings(BindingsGroup map, ApiV2Module module) {
    map.contributeProvidesBinding("com.ralsato.ImageManager", new ProvideImageManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.v2.DeviceApi", new ProvideDeviceApiProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.v2.AccountApi", new ProvideAccountApiProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.v2.EventApi", new ProvideEventApiProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.v2.EventApiV2", new ProvideEventApiV2ProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.v2.SafeZoneApi", new ProvideSafeZoneApiProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.v2.MessageApi", new ProvideMessageApiProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.v2.UserApi", new ProvideUserApiProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.v2.ContactApi", new ProvideContactApiProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.v2.MapApi", new ProvideMapApiProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.v2.OperatorApi", new ProvideOperatorApiProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.v2.OtaApi", new ProvideOtaApiProvidesAdapter(module));
    map.contributeProvidesBinding("okhttp3.Interceptor", new ProvideInterceptorProvidesAdapter(module));
    map.contributeProvidesBinding("okhttp3.logging.HttpLoggingInterceptor", new ProvideLoggingInterceptorProvidesAdapter(module));
    map.contributeProvidesBinding("okhttp3.OkHttpClient", new ProvideOkhHttpClientProvidesAdapter(module));
    map.contributeProvidesBinding("retrofit2.converter.gson.GsonConverterFactory", new ProvideGsonConverterFactoryProvidesAdapter(module));
    // A nested class is keyed with a dollar sign, retrofit2.Retrofit$Builder, which is the same
    // string every builder-based adapter requests in attach. A dotted spelling on either side
    // would make the two keys differ.
    map.contributeProvidesBinding("retrofit2.Retrofit$Builder", new ProvideBuilderProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.v2.TokkApi", new ProvideTokkApiProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.v2.AccountApiV2", new ProvideAccountApiV2ProvidesAdapter(module));
    // The Named qualifier becomes a prefix of the key, so this TokkApi binding and the unqualified
    // one above coexist. An injection point carrying the same qualifier gets this binding, and any
    // other TokkApi point gets the builder-based one.
    map.contributeProvidesBinding("@javax.inject.Named(value=no-auth)/com.ralsato.api.v2.TokkApi", new ProvideNoAuthTokkApiProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.v2.UserApiV2", new ProvideUserApiV2ProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.v2.DeviceApiV2", new ProvideDeviceApiV2ProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.v2.ContactApiV2", new ProvideContactApiV2ProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.v2.TodoApiV2", new ProvideTodoApiV2ProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.v2.AlarmApiV2", new ProvideAlarmApiV2ProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.v2.LeaderboardApi", new ProvideLeaderboardApiProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.catalyst.CatalystApi", new ProvideCatalystApiProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.call.CallApi", new ProvideCallApiProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.v2.SettingsApiV2", new ProvideSettingsApiV2ProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.api.v2.AppNotificationApi", new ProvideAppNotificationApiProvidesAdapter(module));
  }

  /**
   * Wraps a provider method with no parameters. Unlike the builder-based adapters, it overrides
   * neither attach nor getDependencies, and the object it returns does not pass through the shared
   * OkHttpClient binding.
   */
  public static final class ProvideAppNotificationApiProvidesAdapter extends ProvidesBinding<AppNotificationApi> implements Provider<AppNotificationApi> {
    private final ApiV2Module module;

    public ProvideAppNotificationApiProvidesAdapter(ApiV2Module module) {
      // Arguments are the binding key, then NOT_SINGLETON so the graph calls get afresh for every
      // injection, then the module and method names that identify where the binding comes from.
      super("com.ralsato.api.v2.AppNotificationApi", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideAppNotificationApi");
      this.module = module;
      // Marks the binding as library, so the graph does not flag it when no injected class asks
      // for it.
      setLibrary(true);
    }

    @Override
    public AppNotificationApi get() {
      return module.provideAppNotificationApi();
    }
  }

  /**
   * Turns the shared Retrofit.Builder binding into a SettingsApiV2. The other builder-based
   * adapters have exactly this shape and differ only in key, type and module method.
   */
  public static final class ProvideSettingsApiV2ProvidesAdapter extends ProvidesBinding<SettingsApiV2> implements Provider<SettingsApiV2> {
    private final ApiV2Module module;

    /**
     * Stays null until attach runs, so get relies on the graph having called attach first.
     */
    private Binding<Retrofit.Builder> builder;

    public ProvideSettingsApiV2ProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.api.v2.SettingsApiV2", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideSettingsApiV2");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Looks the builder up by its string key, naming ApiV2Module as the requesting module and
      // using this class's loader to find the type. The unchecked cast holds only while the key
      // names Retrofit.Builder.
      builder = (Binding<Retrofit.Builder>) linker.requestBinding("retrofit2.Retrofit$Builder", ApiV2Module.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the builder lets the graph link it, and in turn its client and converter, along
      // with this binding. The members set stays untouched because nothing here is
      // member-injected.
      getBindings.add(builder);
    }

    @Override
    public SettingsApiV2 get() {
      // Each call walks the whole chain because every link is NOT_SINGLETON. builder.get runs
      // provideBuilder, which pulls a new OkHttpClient (with a new Interceptor and
      // HttpLoggingInterceptor) and a new GsonConverterFactory. So one SettingsApiV2 injection
      // creates five fresh helper objects before the module builds its Retrofit instance.
      return module.provideSettingsApiV2(builder.get());
    }
  }

  /**
   * Same shape as the SettingsApiV2 adapter. Its key and type come from the call package rather
   * than api.v2, but the builder it depends on is the same shared key.
   */
  public static final class ProvideCallApiProvidesAdapter extends ProvidesBinding<CallApi> implements Provider<CallApi> {
    private final ApiV2Module module;

    private Binding<Retrofit.Builder> builder;

    public ProvideCallApiProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.api.call.CallApi", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideCallApi");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      builder = (Binding<Retrofit.Builder>) linker.requestBinding("retrofit2.Retrofit$Builder", ApiV2Module.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(builder);
    }

    @Override
    public CallApi get() {
      // Each CallApi comes from its own Retrofit instance, because provideCallApi builds one from
      // the fresh builder it receives.
      return module.provideCallApi(builder.get());
    }
  }

  /**
   * Builds CatalystApi from the client and converter bindings directly, not through
   * Retrofit.Builder, because provideCatalystApi sets its own base URL. It therefore shares the
   * interceptors of the OkHttpClient binding but not the base URL chosen in provideBuilder.
   */
  public static final class ProvideCatalystApiProvidesAdapter extends ProvidesBinding<CatalystApi> implements Provider<CatalystApi> {
    private final ApiV2Module module;

    private Binding<OkHttpClient> httpClient;

    private Binding<GsonConverterFactory> gsonConverterFactory;

    public ProvideCatalystApiProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.api.catalyst.CatalystApi", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideCatalystApi");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Requests the same two keys as the builder adapter, so both resolve to the same
      // OkHttpClient and GsonConverterFactory bindings.
      httpClient = (Binding<OkHttpClient>) linker.requestBinding("okhttp3.OkHttpClient", ApiV2Module.class, getClass().getClassLoader());
      gsonConverterFactory = (Binding<GsonConverterFactory>) linker.requestBinding("retrofit2.converter.gson.GsonConverterFactory", ApiV2Module.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Both dependencies are reported, so the graph checks and links them together with this
      // binding.
      getBindings.add(httpClient);
      getBindings.add(gsonConverterFactory);
    }

    @Override
    public CatalystApi get() {
      // Client first and converter second, following the module method's signature. Each call
      // receives a new client and a new converter.
      return module.provideCatalystApi(httpClient.get(), gsonConverterFactory.get());
    }
  }

  /**
   * Builder-based adapter for LeaderboardApi. Like the others, it returns a new instance per
   * injection, so two fields of this type in one class hold different objects.
   */
  public static final class ProvideLeaderboardApiProvidesAdapter extends ProvidesBinding<LeaderboardApi> implements Provider<LeaderboardApi> {
    private final ApiV2Module module;

    private Binding<Retrofit.Builder> builder;

    public ProvideLeaderboardApiProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.api.v2.LeaderboardApi", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideLeaderboardApi");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      builder = (Binding<Retrofit.Builder>) linker.requestBinding("retrofit2.Retrofit$Builder", ApiV2Module.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(builder);
    }

    @Override
    public LeaderboardApi get() {
      return module.provideLeaderboardApi(builder.get());
    }
  }

  /**
   * Builder-based adapter for AlarmApiV2. It differs from the settings adapter only in key, type
   * and provider method.
   */
  public static final class ProvideAlarmApiV2ProvidesAdapter extends ProvidesBinding<AlarmApiV2> implements Provider<AlarmApiV2> {
    private final ApiV2Module module;

    private Binding<Retrofit.Builder> builder;

    public ProvideAlarmApiV2ProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.api.v2.AlarmApiV2", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideAlarmApiV2");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      builder = (Binding<Retrofit.Builder>) linker.requestBinding("retrofit2.Retrofit$Builder", ApiV2Module.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(builder);
    }

    @Override
    public AlarmApiV2 get() {
      return module.provideAlarmApiV2(builder.get());
    }
  }

  public static final class ProvideTodoApiV2ProvidesAdapter extends ProvidesBinding<TodoApiV2> implements Provider<TodoApiV2> {
    private final ApiV2Module module;

    private Binding<Retrofit.Builder> builder;

    public ProvideTodoApiV2ProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.api.v2.TodoApiV2", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideTodoApiV2");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      builder = (Binding<Retrofit.Builder>) linker.requestBinding("retrofit2.Retrofit$Builder", ApiV2Module.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(builder);
    }

    @Override
    public TodoApiV2 get() {
      return module.provideTodoApiV2(builder.get());
    }
  }

  /**
   * Builder-based adapter for ContactApiV2, separate from the ContactApi binding below. The keys
   * and types differ, so a class asking for one never receives the other.
   */
  public static final class ProvideContactApiV2ProvidesAdapter extends ProvidesBinding<ContactApiV2> implements Provider<ContactApiV2> {
    private final ApiV2Module module;

    private Binding<Retrofit.Builder> builder;

    public ProvideContactApiV2ProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.api.v2.ContactApiV2", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideContactApiV2");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      builder = (Binding<Retrofit.Builder>) linker.requestBinding("retrofit2.Retrofit$Builder", ApiV2Module.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(builder);
    }

    @Override
    public ContactApiV2 get() {
      return module.provideContactApiV2(builder.get());
    }
  }

  /**
   * Builder-based adapter for DeviceApiV2. The ImageManager binding depends on the DeviceApi key,
   * not on this one.
   */
  public static final class ProvideDeviceApiV2ProvidesAdapter extends ProvidesBinding<DeviceApiV2> implements Provider<DeviceApiV2> {
    private final ApiV2Module module;

    private Binding<Retrofit.Builder> builder;

    public ProvideDeviceApiV2ProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.api.v2.DeviceApiV2", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideDeviceApiV2");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      builder = (Binding<Retrofit.Builder>) linker.requestBinding("retrofit2.Retrofit$Builder", ApiV2Module.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(builder);
    }

    @Override
    public DeviceApiV2 get() {
      return module.provideDeviceApiV2(builder.get());
    }
  }

  /**
   * Builder-based adapter for UserApiV2, distinct from the parameterless UserApi binding further
   * down.
   */
  public static final class ProvideUserApiV2ProvidesAdapter extends ProvidesBinding<UserApiV2> implements Provider<UserApiV2> {
    private final ApiV2Module module;

    private Binding<Retrofit.Builder> builder;

    public ProvideUserApiV2ProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.api.v2.UserApiV2", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideUserApiV2");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      builder = (Binding<Retrofit.Builder>) linker.requestBinding("retrofit2.Retrofit$Builder", ApiV2Module.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(builder);
    }

    @Override
    public UserApiV2 get() {
      return module.provideUserApiV2(builder.get());
    }
  }

  /**
   * Provides the no-auth TokkApi. The key carries the Named qualifier while the binding type is
   * still TokkApi. Its module method builds its own client, so there are no dependencies to
   * attach.
   */
  public static final class ProvideNoAuthTokkApiProvidesAdapter extends ProvidesBinding<TokkApi> implements Provider<TokkApi> {
    private final ApiV2Module module;

    public ProvideNoAuthTokkApiProvidesAdapter(ApiV2Module module) {
      super("@javax.inject.Named(value=no-auth)/com.ralsato.api.v2.TokkApi", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideNoAuthTokkApi");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public TokkApi get() {
      return module.provideNoAuthTokkApi();
    }
  }

  /**
   * Builder-based adapter for AccountApiV2. It hands back whatever provideAccountApiV2 builds,
   * with no caching.
   */
  public static final class ProvideAccountApiV2ProvidesAdapter extends ProvidesBinding<AccountApiV2> implements Provider<AccountApiV2> {
    private final ApiV2Module module;

    private Binding<Retrofit.Builder> builder;

    public ProvideAccountApiV2ProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.api.v2.AccountApiV2", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideAccountApiV2");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      builder = (Binding<Retrofit.Builder>) linker.requestBinding("retrofit2.Retrofit$Builder", ApiV2Module.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(builder);
    }

    @Override
    public AccountApiV2 get() {
      return module.provideAccountApiV2(builder.get());
    }
  }

  /**
   * Unqualified TokkApi binding. It goes through the shared builder and so through the Interceptor
   * binding, which adds the Authorization header whenever a session exists.
   */
  public static final class ProvideTokkApiProvidesAdapter extends ProvidesBinding<TokkApi> implements Provider<TokkApi> {
    private final ApiV2Module module;

    private Binding<Retrofit.Builder> builder;

    public ProvideTokkApiProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.api.v2.TokkApi", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideTokkApi");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      builder = (Binding<Retrofit.Builder>) linker.requestBinding("retrofit2.Retrofit$Builder", ApiV2Module.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(builder);
    }

    @Override
    public TokkApi get() {
      return module.provideTokkApi(builder.get());
    }
  }

  /**
   * Central link of the chain: it turns the OkHttpClient and GsonConverterFactory bindings into
   * the Retrofit.Builder requested by the eleven builder-based API adapters. Since it is not a
   * singleton, every API injection receives a builder that no other caller holds.
   */
  public static final class ProvideBuilderProvidesAdapter extends ProvidesBinding<Retrofit.Builder> implements Provider<Retrofit.Builder> {
    private final ApiV2Module module;

    private Binding<OkHttpClient> httpClient;

    private Binding<GsonConverterFactory> gsonConverterFactory;

    public ProvideBuilderProvidesAdapter(ApiV2Module module) {
      super("retrofit2.Retrofit$Builder", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideBuilder");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      httpClient = (Binding<OkHttpClient>) linker.requestBinding("okhttp3.OkHttpClient", ApiV2Module.class, getClass().getClassLoader());
      gsonConverterFactory = (Binding<GsonConverterFactory>) linker.requestBinding("retrofit2.converter.gson.GsonConverterFactory", ApiV2Module.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(httpClient);
      getBindings.add(gsonConverterFactory);
    }

    @Override
    public Retrofit.Builder get() {
      // Client before converter, matching the parameters of provideBuilder.
      return module.provideBuilder(httpClient.get(), gsonConverterFactory.get());
    }
  }

  /**
   * Has no parameters because the converter is built entirely inside the module method.
   */
  public static final class ProvideGsonConverterFactoryProvidesAdapter extends ProvidesBinding<GsonConverterFactory> implements Provider<GsonConverterFactory> {
    private final ApiV2Module module;

    public ProvideGsonConverterFactoryProvidesAdapter(ApiV2Module module) {
      super("retrofit2.converter.gson.GsonConverterFactory", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideGsonConverterFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public GsonConverterFactory get() {
      return module.provideGsonConverterFactory();
    }
  }

  /**
   * Combines the Interceptor and HttpLoggingInterceptor bindings into an OkHttpClient, which the
   * builder and CatalystApi adapters then consume.
   */
  public static final class ProvideOkhHttpClientProvidesAdapter extends ProvidesBinding<OkHttpClient> implements Provider<OkHttpClient> {
    private final ApiV2Module module;

    private Binding<Interceptor> interceptor;

    private Binding<HttpLoggingInterceptor> httpLoggingInterceptor;

    public ProvideOkhHttpClientProvidesAdapter(ApiV2Module module) {
      super("okhttp3.OkHttpClient", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideOkhHttpClient");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      interceptor = (Binding<Interceptor>) linker.requestBinding("okhttp3.Interceptor", ApiV2Module.class, getClass().getClassLoader());
      httpLoggingInterceptor = (Binding<HttpLoggingInterceptor>) linker.requestBinding("okhttp3.logging.HttpLoggingInterceptor", ApiV2Module.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(interceptor);
      getBindings.add(httpLoggingInterceptor);
    }

    @Override
    public OkHttpClient get() {
      // The header interceptor goes first and the logging interceptor second, which is the order
      // the module adds them to the client. As a result, logged requests already carry the added
      // headers.
      return module.provideOkhHttpClient(interceptor.get(), httpLoggingInterceptor.get());
    }
  }

  /**
   * Parameterless binding. The logging level is decided inside the module method from the
   * preferences the module holds.
   */
  public static final class ProvideLoggingInterceptorProvidesAdapter extends ProvidesBinding<HttpLoggingInterceptor> implements Provider<HttpLoggingInterceptor> {
    private final ApiV2Module module;

    public ProvideLoggingInterceptorProvidesAdapter(ApiV2Module module) {
      super("okhttp3.logging.HttpLoggingInterceptor", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideLoggingInterceptor");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public HttpLoggingInterceptor get() {
      return module.provideLoggingInterceptor();
    }
  }

  /**
   * Parameterless binding for the header-adding interceptor. Each get yields a new anonymous
   * interceptor, but all of them read the same session and preference managers held by the module.
   */
  public static final class ProvideInterceptorProvidesAdapter extends ProvidesBinding<Interceptor> implements Provider<Interceptor> {
    private final ApiV2Module module;

    public ProvideInterceptorProvidesAdapter(ApiV2Module module) {
      super("okhttp3.Interceptor", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideInterceptor");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Interceptor get() {
      return module.provideInterceptor();
    }
  }

  /**
   * Like the MapApi, ContactApi, UserApi, MessageApi, SafeZoneApi, EventApi, AccountApi and
   * DeviceApi adapters below, this wraps a module method that builds its own Gson and RestAdapter,
   * so it takes no parameters.
   */
  public static final class ProvideOtaApiProvidesAdapter extends ProvidesBinding<OtaApi> implements Provider<OtaApi> {
    private final ApiV2Module module;

    public ProvideOtaApiProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.api.v2.OtaApi", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideOtaApi");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public OtaApi get() {
      return module.provideOtaApi();
    }
  }

  /**
   * Parameterless. The endpoint this API reaches is chosen inside provideOperatorApi from
   * preferences, not from the endpoint the module was constructed with.
   */
  public static final class ProvideOperatorApiProvidesAdapter extends ProvidesBinding<OperatorApi> implements Provider<OperatorApi> {
    private final ApiV2Module module;

    public ProvideOperatorApiProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.api.v2.OperatorApi", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideOperatorApi");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public OperatorApi get() {
      return module.provideOperatorApi();
    }
  }

  /**
   * Parameterless RestAdapter-based binding for MapApi; its module method is package-private.
   */
  public static final class ProvideMapApiProvidesAdapter extends ProvidesBinding<MapApi> implements Provider<MapApi> {
    private final ApiV2Module module;

    public ProvideMapApiProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.api.v2.MapApi", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideMapApi");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public MapApi get() {
      return module.provideMapApi();
    }
  }

  /**
   * Parameterless RestAdapter-based binding for ContactApi. The provider method it calls is
   * package-private, which compiles only because this adapter sits in the same package.
   */
  public static final class ProvideContactApiProvidesAdapter extends ProvidesBinding<ContactApi> implements Provider<ContactApi> {
    private final ApiV2Module module;

    public ProvideContactApiProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.api.v2.ContactApi", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideContactApi");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ContactApi get() {
      return module.provideContactApi();
    }
  }

  /**
   * Parameterless binding for UserApi. Like ContactApi and MessageApi, its module method is
   * package-private and reachable here only because both classes share the package.
   */
  public static final class ProvideUserApiProvidesAdapter extends ProvidesBinding<UserApi> implements Provider<UserApi> {
    private final ApiV2Module module;

    public ProvideUserApiProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.api.v2.UserApi", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideUserApi");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public UserApi get() {
      return module.provideUserApi();
    }
  }

  /**
   * Parameterless binding for MessageApi, whose package-private module method builds its own
   * RestAdapter.
   */
  public static final class ProvideMessageApiProvidesAdapter extends ProvidesBinding<MessageApi> implements Provider<MessageApi> {
    private final ApiV2Module module;

    public ProvideMessageApiProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.api.v2.MessageApi", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideMessageApi");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public MessageApi get() {
      return module.provideMessageApi();
    }
  }

  /**
   * Parameterless binding for SafeZoneApi.
   */
  public static final class ProvideSafeZoneApiProvidesAdapter extends ProvidesBinding<SafeZoneApi> implements Provider<SafeZoneApi> {
    private final ApiV2Module module;

    public ProvideSafeZoneApiProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.api.v2.SafeZoneApi", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideSafeZoneApi");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public SafeZoneApi get() {
      return module.provideSafeZoneApi();
    }
  }

  /**
   * Builder-based adapter for EventApiV2, kept apart from the legacy EventApi binding that follows
   * by its own key and type.
   */
  public static final class ProvideEventApiV2ProvidesAdapter extends ProvidesBinding<EventApiV2> implements Provider<EventApiV2> {
    private final ApiV2Module module;

    private Binding<Retrofit.Builder> builder;

    public ProvideEventApiV2ProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.api.v2.EventApiV2", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideEventApiV2");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      builder = (Binding<Retrofit.Builder>) linker.requestBinding("retrofit2.Retrofit$Builder", ApiV2Module.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(builder);
    }

    @Override
    public EventApiV2 get() {
      return module.provideEventApiV2(builder.get());
    }
  }

  /**
   * Parameterless RestAdapter-based binding for EventApi.
   */
  public static final class ProvideEventApiProvidesAdapter extends ProvidesBinding<EventApi> implements Provider<EventApi> {
    private final ApiV2Module module;

    public ProvideEventApiProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.api.v2.EventApi", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideEventApi");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public EventApi get() {
      return module.provideEventApi();
    }
  }

  /**
   * Parameterless RestAdapter-based binding for AccountApi.
   */
  public static final class ProvideAccountApiProvidesAdapter extends ProvidesBinding<AccountApi> implements Provider<AccountApi> {
    private final ApiV2Module module;

    public ProvideAccountApiProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.api.v2.AccountApi", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideAccountApi");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public AccountApi get() {
      return module.provideAccountApi();
    }
  }

  /**
   * Parameterless binding for DeviceApi. Besides direct injection, this key is requested by the
   * ImageManager binding.
   */
  public static final class ProvideDeviceApiProvidesAdapter extends ProvidesBinding<DeviceApi> implements Provider<DeviceApi> {
    private final ApiV2Module module;

    public ProvideDeviceApiProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.api.v2.DeviceApi", NOT_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideDeviceApi");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public DeviceApi get() {
      return module.provideDeviceApi();
    }
  }

  /**
   * The only binding marked IS_SINGLETON. The graph keeps the first ImageManager it gets and
   * returns it for every later request, so its Context and DeviceApi are resolved just once.
   */
  public static final class ProvideImageManagerProvidesAdapter extends ProvidesBinding<ImageManager> implements Provider<ImageManager> {
    private final ApiV2Module module;

    private Binding<Context> context;

    private Binding<DeviceApi> api;

    public ProvideImageManagerProvidesAdapter(ApiV2Module module) {
      super("com.ralsato.ImageManager", IS_SINGLETON, "com.ralsato.api.v2.ApiV2Module", "provideImageManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // android.content.Context is not contributed by getBindings here, so another module of the
      // same graph must bind it, or linking reports it missing.
      context = (Binding<Context>) linker.requestBinding("android.content.Context", ApiV2Module.class, getClass().getClassLoader());
      // DeviceApi is itself NOT_SINGLETON, but because ImageManager is cached, only one DeviceApi
      // ends up inside it.
      api = (Binding<DeviceApi>) linker.requestBinding("com.ralsato.api.v2.DeviceApi", ApiV2Module.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(api);
    }

    @Override
    public ImageManager get() {
      // Context first, then DeviceApi, as provideImageManager declares its parameters.
      return module.provideImageManager(context.get(), api.get());
    }
  }
}
