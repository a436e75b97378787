/*
 * Supplies SupportFragment instances to the Dagger object graph and fills their injected fields.
 * The linker calls attach first, which resolves one binding per dependency. getDependencies then
 * reports those bindings for graph checks. get and injectMembers read values from the same
 * bindings, so attach must run before either of them. Injection sets this class's four service
 * fields and then hands the object to BaseFragment's members binding.
 */
package com.ralsato.ui.support;

import com.ralsato.AppPreferencesManager;
import com.ralsato.api.v2.SettingsApiV2;
import com.ralsato.service.DeviceService;
import com.ralsato.service.UserService;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Code-generated "Dagger Injections".
 *
 * For: com.ralsato.ui.support.SupportFragment
 */
public final class SupportFragment$$InjectAdapter extends Binding<SupportFragment> implements Provider<SupportFragment>, MembersInjector<SupportFragment> {
  /**
   * Each of these is null until attach runs, so calling get or injectMembers earlier would fail on
   * a null binding.
   */
  private Binding<UserService> userService;
  private Binding<DeviceService> deviceService;
  private Binding<AppPreferencesManager> preferencesManager;
  private Binding<SettingsApiV2> settingsApiV2;
  private Binding<BaseFragment> supertype;

  /**
   * Registers under both the plain class key and the members/ key, with false marking it as not a
   * singleton, so every get call builds a new fragment.
   */
  public SupportFragment$$InjectAdapter() {
    super("com.ralsato.ui.support.SupportFragment", "members/com.ralsato.ui.support.SupportFragment", false, SupportFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    userService = (Binding<UserService>) linker.requestBinding("com.ralsato.service.UserService", SupportFragment.class, getClass().getClassLoader());
    deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", SupportFragment.class, getClass().getClassLoader());
    preferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", SupportFragment.class, getClass().getClassLoader());
    settingsApiV2 = (Binding<SettingsApiV2>) linker.requestBinding("com.ralsato.api.v2.SettingsApiV2", SupportFragment.class, getClass().getClassLoader());
    // Requested by its members/ key because only field injection of the superclass is needed; the
    // fragment object itself is constructed in get.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ralsato.ui.BaseFragment", SupportFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding here is a field dependency, so all of them go into injectMembersBindings;
    // getBindings stays empty because get uses the no-argument constructor.
    injectMembersBindings.add(userService);
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(preferencesManager);
    injectMembersBindings.add(settingsApiV2);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SupportFragment get() {
    SupportFragment result = new SupportFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SupportFragment object) {
    object.userService = userService.get();
    object.deviceService = deviceService.get();
    object.preferencesManager = preferencesManager.get();
    object.settingsApiV2 = settingsApiV2.get();
    // Superclass fields are injected after this class's own four fields.
    supertype.injectMembers(object);
  }
}
