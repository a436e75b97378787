/*
 * Supplies AppNotificationsService instances to the dependency graph. attach looks up four
 * bindings through the Linker, and getDependencies reports them. get builds a new service from
 * three of them, then fills its preferencesManager field through injectMembers. attach has to run
 * before get or injectMembers, because all four binding fields stay null until then.
 */
package com.ralsato.service;

import com.ralsato.AppPreferencesManager;
import com.ralsato.api.v2.AppNotificationApi;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * A binding representing a constructor that's annotated with
 * {@literal @javax.inject.Inject}.  This binding is linked if the constructor is
 * requested by another binding's dependency, or if a {@link Binding#get get} or
 * members injection method is invoked by application code.
 */
public final class AppNotificationsService$$InjectAdapter extends Binding<AppNotificationsService> implements Provider<AppNotificationsService>, MembersInjector<AppNotificationsService> {
  private Binding<Bus> parameter_bus;
  private Binding<AppNotificationApi> parameter_appNotificationApi;
  private Binding<Retrofit.Builder> parameter_retrofit;
  private Binding<AppPreferencesManager> field_preferencesManager;

  public AppNotificationsService$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so every get call builds a fresh
    // service. The members key lets injectMembers be requested apart from construction.
    super("com.ralsato.service.AppNotificationsService", "members/com.ralsato.service.AppNotificationsService", false, AppNotificationsService.class);
  }

  @Override
  public void attach(Linker linker) {
    parameter_bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AppNotificationsService.class, getClass().getClassLoader());
    parameter_appNotificationApi = (Binding<AppNotificationApi>) linker.requestBinding("com.ralsato.api.v2.AppNotificationApi", AppNotificationsService.class, getClass().getClassLoader());
    parameter_retrofit = (Binding<Retrofit.Builder>) linker.requestBinding("retrofit2.Retrofit$Builder", AppNotificationsService.class, getClass().getClassLoader());
    field_preferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", AppNotificationsService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor arguments go into getBindings and the injected field into injectMembersBindings,
    // matching how get and injectMembers use them.
    getBindings.add(parameter_bus);
    getBindings.add(parameter_appNotificationApi);
    getBindings.add(parameter_retrofit);
    injectMembersBindings.add(field_preferencesManager);
  }

  @Override
  public AppNotificationsService get() {
    AppNotificationsService result = new AppNotificationsService(parameter_bus.get(), parameter_appNotificationApi.get(), parameter_retrofit.get());
    // Members injection runs only after construction, so preferencesManager is still null while
    // the constructor executes.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AppNotificationsService object) {
    object.preferencesManager = field_preferencesManager.get();
  }

}
