/*
 * Wires the injected fields of HandleUrlActivity through Dagger's runtime graph. The linker first
 * calls attach, which resolves one binding per dependency by its type-name key. getDependencies
 * then reports all nine as member-injection dependencies, since none is passed through a
 * constructor. get builds a new activity with the no-argument constructor and hands it to
 * injectMembers, which copies each binding's value into the matching field. attach must run before
 * get or injectMembers, because the binding fields stay null until then.
 */
package com.ralsato;

import com.ralsato.api.v2.AccountApi;
import com.ralsato.api.v2.UserApi;
import com.ralsato.service.DeviceService;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of com.ralsato.HandleUrlActivity members.
 */
public final class HandleUrlActivity$$InjectAdapter extends Binding<HandleUrlActivity>
        implements Provider<HandleUrlActivity>, MembersInjector<HandleUrlActivity> {
  /**
   * One resolved binding per injected field of HandleUrlActivity; each is null until attach fills
   * it, and injectMembers reads them all.
   */
  private Binding<SessionManager> sessionManager;
  private Binding<DeviceService> deviceService;
  private Binding<ImageManager> imageManager;
  private Binding<ImageService> imageService;
  private Binding<UserApi> userApi;
  private Binding<TokenManager> tokenManager;
  private Binding<AccountApi> accountApi;
  private Binding<AppPreferencesManager> preferencesManager;
  private Binding<Bus> bus;

  public HandleUrlActivity$$InjectAdapter() {
    // Passes the provide key, the members key prefixed with members/, false so the binding is not
    // a singleton and each get returns a new instance, and the injected class.
    super("com.ralsato.HandleUrlActivity", "members/com.ralsato.HandleUrlActivity", false, HandleUrlActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each request names the dependency by its fully qualified type name and records
    // HandleUrlActivity as the class that requires it; the class loader lets the linker find that
    // type's adapter.
    sessionManager = (Binding<SessionManager>) linker.requestBinding("com.ralsato.SessionManager", HandleUrlActivity.class, getClass().getClassLoader());
    deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", HandleUrlActivity.class, getClass().getClassLoader());
    imageManager = (Binding<ImageManager>) linker.requestBinding("com.ralsato.ImageManager", HandleUrlActivity.class, getClass().getClassLoader());
    imageService = (Binding<ImageService>) linker.requestBinding("com.ralsato.ImageService", HandleUrlActivity.class, getClass().getClassLoader());
    userApi = (Binding<UserApi>) linker.requestBinding("com.ralsato.api.v2.UserApi", HandleUrlActivity.class, getClass().getClassLoader());
    tokenManager = (Binding<TokenManager>) linker.requestBinding("com.ralsato.TokenManager", HandleUrlActivity.class, getClass().getClassLoader());
    accountApi = (Binding<AccountApi>) linker.requestBinding("com.ralsato.api.v2.AccountApi", HandleUrlActivity.class, getClass().getClassLoader());
    preferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", HandleUrlActivity.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", HandleUrlActivity.class, getClass().getClassLoader());
  }

  /**
   * Used internally to obtain dependency information.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
    // Every dependency goes into injectBindings and none into getBindings, because get uses the
    // no-argument constructor and the activity receives each dependency only by field assignment.
    injectBindings.add(sessionManager);
    injectBindings.add(deviceService);
    injectBindings.add(imageManager);
    injectBindings.add(imageService);
    injectBindings.add(userApi);
    injectBindings.add(tokenManager);
    injectBindings.add(accountApi);
    injectBindings.add(preferencesManager);
    injectBindings.add(bus);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<HandleUrlActivity>}.
   */
  @Override
  public HandleUrlActivity get() {
    // The binding is not a singleton, so two calls give two separate activities, each injected on
    // its own.
    HandleUrlActivity result = new HandleUrlActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for {@code MembersInjector<HandleUrlActivity>}.
   */
  @Override
  public void injectMembers(HandleUrlActivity object) {
    // Writes straight to HandleUrlActivity's package-private fields, which is why this adapter
    // sits in the same package; a binding left unattached would throw NullPointerException here.
    object.sessionManager = sessionManager.get();
    object.deviceService = deviceService.get();
    object.imageManager = imageManager.get();
    object.imageService = imageService.get();
    object.userApi = userApi.get();
    object.tokenManager = tokenManager.get();
    object.accountApi = accountApi.get();
    object.preferencesManager = preferencesManager.get();
    object.bus = bus.get();
  }
}
