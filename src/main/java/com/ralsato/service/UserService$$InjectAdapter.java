/*
 * Lets Dagger's linker build UserService objects. attach looks up a binding for each of the seven
 * constructor dependencies by key, getDependencies reports those bindings so the graph can link
 * them, and get calls the constructor with each binding's current value. attach must run before
 * get, because get reads the fields that attach fills.
 */
package com.ralsato.service;

import com.ralsato.SessionManager;
import com.ralsato.TokenManager;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.api.v2.UserApi;
import com.ralsato.api.v2.UserApiV2;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * A {@code javax.inject.Provider} implementation that creates instances of
 * {@code UserService} through its injected constructor.
 */
public final class UserService$$InjectAdapter extends Binding<UserService> implements Provider<UserService> {
  /**
   * Each field holds the binding for one constructor parameter and stays null until attach runs.
   */
  private Binding<Bus> bus;
  private Binding<UserApi> userApi;
  private Binding<UserApiV2> userApiV2;
  private Binding<AccountApi> accountApi;
  private Binding<SessionManager> sessionManager;
  private Binding<TokenManager> tokenManager;
  private Binding<Retrofit.Builder> retrofit;

  public UserService$$InjectAdapter() {
    // The first key names the provided type and the second the members-injection key. true marks
    // the binding as a singleton, as UserService is annotated @Singleton, and UserService.class is
    // recorded as the requiring class.
    super("com.ralsato.service.UserService", "members/com.ralsato.service.UserService", true, UserService.class);
  }
  
  @Override
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", UserService.class, getClass().getClassLoader());
    userApi = (Binding<UserApi>) linker.requestBinding("com.ralsato.api.v2.UserApi", UserService.class, getClass().getClassLoader());
    userApiV2 = (Binding<UserApiV2>) linker.requestBinding("com.ralsato.api.v2.UserApiV2", UserService.class, getClass().getClassLoader());
    accountApi = (Binding<AccountApi>) linker.requestBinding("com.ralsato.api.v2.AccountApi", UserService.class, getClass().getClassLoader());
    sessionManager = (Binding<SessionManager>) linker.requestBinding("com.ralsato.SessionManager", UserService.class, getClass().getClassLoader());
    tokenManager = (Binding<TokenManager>) linker.requestBinding("com.ralsato.TokenManager", UserService.class, getClass().getClassLoader());
    // The key uses the binary name with a dollar sign because Builder is nested inside Retrofit.
    retrofit = (Binding<Retrofit.Builder>) linker.requestBinding("retrofit2.Retrofit$Builder", UserService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
    // Only getBindings is filled because every dependency arrives through the constructor;
    // injectBindings stays empty since UserService has no @Inject fields or methods.
    getBindings.add(bus);
    getBindings.add(userApi);
    getBindings.add(userApiV2);
    getBindings.add(accountApi);
    getBindings.add(sessionManager);
    getBindings.add(tokenManager);
    getBindings.add(retrofit);
  }

  @Override
  public UserService get() {
    return new UserService(bus.get(), userApi.get(), userApiV2.get(), accountApi.get(), sessionManager.get(), tokenManager.get(), retrofit.get());
  }

}
