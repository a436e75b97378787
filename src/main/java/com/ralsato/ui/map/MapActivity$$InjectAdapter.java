/*
 * Builds and fills MapActivity instances for a Dagger 1 object graph by holding one Binding per
 * injected dependency. A Linker must first call attach, which looks up each dependency by its
 * string key. getDependencies then reports those bindings to the graph, and get or injectMembers
 * read from them. injectMembers copies one value from each binding into the matching field of the
 * activity. It then hands the same object to the BaseActivity members binding, so the superclass
 * fields are filled too.
 */
package com.ralsato.ui.map;

import com.ralsato.AppPreferencesManager;
import com.ralsato.ImageManager;
import com.ralsato.ImageService;
import com.ralsato.SessionManager;
import com.ralsato.TokenManager;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.api.v2.UserApi;
import com.ralsato.api.v2.UserApiV2;
import com.ralsato.service.AppNotificationsService;
import com.ralsato.service.ContactService;
import com.ralsato.service.DeviceService;
import com.ralsato.service.LeaderboardService;
import com.ralsato.service.MessageCenterService;
import com.ralsato.service.UserService;
import com.ralsato.ui.BaseActivity;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Serves two roles: as a Provider it creates a new activity on each get call, and as a
 * MembersInjector it fills in an activity that already exists.
 */
public final class MapActivity$$InjectAdapter extends Binding<MapActivity> implements Provider<MapActivity>, MembersInjector<MapActivity> {
  /**
   * Each Binding field below stays null until attach runs, so calling get or injectMembers before
   * attach throws a NullPointerException on the first dereference.
   */
  private Binding<AppPreferencesManager> preferencesManager;
  private Binding<DeviceService> deviceService;
  private Binding<SessionManager> sessionManager;
  private Binding<AccountApi> accountApi;
  private Binding<Bus> bus;
  private Binding<ImageManager> imageManager;
  private Binding<DeviceApi> deviceApi;
  private Binding<UserService> userService;
  private Binding<LeaderboardService> leaderboardService;
  private Binding<UserApiV2> userApiV2;
  private Binding<MessageCenterService> messageCenterService;
  private Binding<ContactService> contactService;
  private Binding<TokenManager> tokenManager;
  private Binding<UserApi> userApi;
  private Binding<AppNotificationsService> appNotificationsService;
  private Binding<ImageService> imageService;
  /**
   * Binding for the members of BaseActivity, keyed with the members/ prefix, so it injects fields
   * into an existing object rather than constructing one.
   */
  private Binding<BaseActivity> supertype;

  /**
   * Registers the provide key (the class name) and the members key (the same name with the
   * members/ prefix). The false flag marks the binding as not a singleton, so every get returns a
   * fresh activity.
   */
  public MapActivity$$InjectAdapter() {
    super("com.ralsato.ui.map.MapActivity", "members/com.ralsato.ui.map.MapActivity", false, MapActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request passes MapActivity.class as the requiring type, which the linker can report if
    // a key has no binding, and this adapter's class loader for loading the bound type.
    preferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", MapActivity.class, getClass().getClassLoader());
    deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", MapActivity.class, getClass().getClassLoader());
    sessionManager = (Binding<SessionManager>) linker.requestBinding("com.ralsato.SessionManager", MapActivity.class, getClass().getClassLoader());
    accountApi = (Binding<AccountApi>) linker.requestBinding("com.ralsato.api.v2.AccountApi", MapActivity.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", MapActivity.class, getClass().getClassLoader());
    imageManager = (Binding<ImageManager>) linker.requestBinding("com.ralsato.ImageManager", MapActivity.class, getClass().getClassLoader());
    deviceApi = (Binding<DeviceApi>) linker.requestBinding("com.ralsato.api.v2.DeviceApi", MapActivity.class, getClass().getClassLoader());
    userService = (Binding<UserService>) linker.requestBinding("com.ralsato.service.UserService", MapActivity.class, getClass().getClassLoader());
    leaderboardService = (Binding<LeaderboardService>) linker.requestBinding("com.ralsato.service.LeaderboardService", MapActivity.class, getClass().getClassLoader());
    userApiV2 = (Binding<UserApiV2>) linker.requestBinding("com.ralsato.api.v2.UserApiV2", MapActivity.class, getClass().getClassLoader());
    messageCenterService = (Binding<MessageCenterService>) linker.requestBinding("com.ralsato.service.MessageCenterService", MapActivity.class, getClass().getClassLoader());
    contactService = (Binding<ContactService>) linker.requestBinding("com.ralsato.service.ContactService", MapActivity.class, getClass().getClassLoader());
    tokenManager = (Binding<TokenManager>) linker.requestBinding("com.ralsato.TokenManager", MapActivity.class, getClass().getClassLoader());
    userApi = (Binding<UserApi>) linker.requestBinding("com.ralsato.api.v2.UserApi", MapActivity.class, getClass().getClassLoader());
    appNotificationsService = (Binding<AppNotificationsService>) linker.requestBinding("com.ralsato.service.AppNotificationsService", MapActivity.class, getClass().getClassLoader());
    imageService = (Binding<ImageService>) linker.requestBinding("com.ralsato.ImageService", MapActivity.class, getClass().getClassLoader());
    // The supertype request uses the overload with two extra flags; the false flag lets
    // BaseActivity have no injected members of its own without failing the link.
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.ralsato.ui.BaseActivity", MapActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seventeen bindings go into injectMembersBindings and none into getBindings, because
    // MapActivity is built with its no-argument constructor and needs them only for field
    // injection.
    injectMembersBindings.add(preferencesManager);
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(sessionManager);
    injectMembersBindings.add(accountApi);
    injectMembersBindings.add(bus);
    injectMembersBindings.add(imageManager);
    injectMembersBindings.add(deviceApi);
    injectMembersBindings.add(userService);
    injectMembersBindings.add(leaderboardService);
    injectMembersBindings.add(userApiV2);
    injectMembersBindings.add(messageCenterService);
    injectMembersBindings.add(contactService);
    injectMembersBindings.add(tokenManager);
    injectMembersBindings.add(userApi);
    injectMembersBindings.add(appNotificationsService);
    injectMembersBindings.add(imageService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MapActivity get() {
    // The no-argument constructor runs before any field is set, so nothing it does can use the
    // injected values.
    MapActivity result = new MapActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MapActivity object) {
    // Each value comes from the dependency's own binding, so whether a value is shared or fresh is
    // decided by that binding, not here.
    object.preferencesManager = preferencesManager.get();
    object.deviceService = deviceService.get();
    object.sessionManager = sessionManager.get();
    object.accountApi = accountApi.get();
    object.bus = bus.get();
    object.imageManager = imageManager.get();
    object.deviceApi = deviceApi.get();
    object.userService = userService.get();
    object.leaderboardService = leaderboardService.get();
    object.userApiV2 = userApiV2.get();
    object.messageCenterService = messageCenterService.get();
    object.contactService = contactService.get();
    object.tokenManager = tokenManager.get();
    object.userApi = userApi.get();
    object.appNotificationsService = appNotificationsService.get();
    object.imageService = imageService.get();
    // Runs last, after this class's fields are set, so BaseActivity's fields are filled on the
    // same object; without it those fields would stay null.
    supertype.injectMembers(object);
  }

}
