/*
 * Dagger 1 binding that creates MainActivity objects and fills their injected fields. attach must
 * run first: it asks the Linker for one binding per dependency and stores it in the matching
 * field, and each field stays null until then. getDependencies reports those bindings to the
 * graph. get and injectMembers then take a value from each binding and assign it to the
 * MainActivity field of the same name. deviceApi and deviceService are requested under the same
 * key, so both fields are filled from one DeviceService binding.
 */
package com.ralsato.ui;

import com.ralsato.AppPreferencesManager;
import com.ralsato.ImageManager;
import com.ralsato.ImageService;
import com.ralsato.SessionManager;
import com.ralsato.TokenManager;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.service.DeviceService;
import com.ralsato.util.LanguageUtil;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<MainActivity>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the annotated fields.
 * <li>Producing instances via the default constructor.
 * </ul>
 */
public final class MainActivity$$InjectAdapter extends Binding<MainActivity> implements Provider<MainActivity>, MembersInjector<MainActivity> {
  /**
   * Each field holds the binding for the MainActivity field of the same name, and attach sets all
   * of them.
   */
  private Binding<SessionManager> sessionManager;
  private Binding<LanguageUtil> languageUtil;
  private Binding<DeviceService> deviceApi;
  private Binding<Bus> bus;
  private Binding<AccountApi> accountApi;
  private Binding<TokenManager> tokenManager;
  private Binding<ImageManager> imageManager;
  private Binding<ImageService> imageService;
  private Binding<DeviceService> deviceService;
  private Binding<AppPreferencesManager> preferencesManager;

  public MainActivity$$InjectAdapter() {
    // The provide key and the members key register this adapter for both get() and member
    // injection. false marks the binding as not a singleton, so each get() builds a new
    // MainActivity.
    super("com.ralsato.ui.MainActivity", "members/com.ralsato.ui.MainActivity", false, MainActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each request is keyed by the dependency's fully qualified class name and names MainActivity
    // as the requester. The cast is unchecked, so each key string must match its field's type.
    sessionManager = (Binding<SessionManager>)linker.requestBinding("com.ralsato.SessionManager", MainActivity.class, getClass().getClassLoader());
    languageUtil = (Binding<LanguageUtil>)linker.requestBinding("com.ralsato.util.LanguageUtil", MainActivity.class, getClass().getClassLoader());
    deviceApi = (Binding<DeviceService>)linker.requestBinding("com.ralsato.service.DeviceService", MainActivity.class, getClass().getClassLoader());
    bus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", MainActivity.class, getClass().getClassLoader());
    accountApi = (Binding<AccountApi>)linker.requestBinding("com.ralsato.api.v2.AccountApi", MainActivity.class, getClass().getClassLoader());
    tokenManager = (Binding<TokenManager>)linker.requestBinding("com.ralsato.TokenManager", MainActivity.class, getClass().getClassLoader());
    imageManager = (Binding<ImageManager>)linker.requestBinding("com.ralsato.ImageManager", MainActivity.class, getClass().getClassLoader());
    imageService = (Binding<ImageService>)linker.requestBinding("com.ralsato.ImageService", MainActivity.class, getClass().getClassLoader());
    // This uses the same key as deviceApi, so both fields are served by one binding.
    deviceService = (Binding<DeviceService>)linker.requestBinding("com.ralsato.service.DeviceService", MainActivity.class, getClass().getClassLoader());
    preferencesManager = (Binding<AppPreferencesManager>)linker.requestBinding("com.ralsato.AppPreferencesManager", MainActivity.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into injectMembersBindings and none into getBindings. Construction uses
    // the no-argument constructor, so all dependencies come from field injection.
    injectMembersBindings.add(sessionManager);
    injectMembersBindings.add(languageUtil);
    injectMembersBindings.add(deviceApi);
    injectMembersBindings.add(bus);
    injectMembersBindings.add(accountApi);
    injectMembersBindings.add(tokenManager);
    injectMembersBindings.add(imageManager);
    injectMembersBindings.add(imageService);
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(preferencesManager);
  }

  /**
   * Returns a fully-injected instance of the requested type.
   */
  @Override public MainActivity get() {
    // Construction and injection are separate steps, so code that already holds a MainActivity can
    // call injectMembers alone.
    MainActivity result = new MainActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(MainActivity object) {
    // This writes the MainActivity fields directly, so they must not be private. Calling it before
    // attach would dereference null bindings.
    object.sessionManager = sessionManager.get();
    object.languageUtil = languageUtil.get();
    object.deviceApi = deviceApi.get();
    object.bus = bus.get();
    object.accountApi = accountApi.get();
    object.tokenManager = tokenManager.get();
    object.imageManager = imageManager.get();
    object.imageService = imageService.get();
    object.deviceService = deviceService.get();
    object.preferencesManager = preferencesManager.get();
  }
}
