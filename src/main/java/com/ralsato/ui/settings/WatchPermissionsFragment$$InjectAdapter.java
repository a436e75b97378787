/*
 * Dagger binding that constructs WatchPermissionsFragment and fills its two injected fields,
 * deviceService and preferencesManager. attach looks up both dependency bindings by their
 * class-name keys, plus the members binding of BaseFragment. getDependencies reports all three as
 * members-injection dependencies. injectMembers sets this class's fields first and then delegates
 * to the BaseFragment binding for the superclass fields. attach has to run before get or
 * injectMembers, since the binding fields are null until then.
 */
package com.ralsato.ui.settings;

import com.ralsato.AppPreferencesManager;
import com.ralsato.service.DeviceService;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class WatchPermissionsFragment$$InjectAdapter extends Binding<WatchPermissionsFragment> implements Provider<WatchPermissionsFragment>, MembersInjector<WatchPermissionsFragment> {
  private Binding<DeviceService> deviceService;
  private Binding<AppPreferencesManager> preferencesManager;
  private Binding<BaseFragment> supertype;

  public WatchPermissionsFragment$$InjectAdapter() {
    // The first key serves requests for the object itself; the "members/"-prefixed key serves
    // field injection only.
    super("com.ralsato.ui.settings.WatchPermissionsFragment", "members/com.ralsato.ui.settings.WatchPermissionsFragment", false, WatchPermissionsFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", WatchPermissionsFragment.class, getClass().getClassLoader());
    preferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", WatchPermissionsFragment.class, getClass().getClassLoader());
    // The base class is linked as a members binding, so its own injected fields are filled on the
    // same object.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ralsato.ui.BaseFragment", WatchPermissionsFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(preferencesManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public WatchPermissionsFragment get() {
    // A new instance comes back on every call; nothing is cached here.
    WatchPermissionsFragment result = new WatchPermissionsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(WatchPermissionsFragment object) {
    // Each get() asks the dependency's binding, which decides whether the instance is shared.
    object.deviceService = deviceService.get();
    object.preferencesManager = preferencesManager.get();
    supertype.injectMembers(object);
  }

}
