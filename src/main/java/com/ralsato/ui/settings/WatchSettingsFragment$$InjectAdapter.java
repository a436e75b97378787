package com.ralsato.ui.settings;

import com.ralsato.AppPreferencesManager;
import com.ralsato.service.DeviceService;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding is a mapping from a key to the components necessary to perform dependency injection on
 * that key.
 *
 * <p>This class manages the binding of {@code @Inject} annotations in {@code com.ralsato.ui.settings.WatchSettingsFragment}.
 */
public final class WatchSettingsFragment$$InjectAdapter extends Binding<WatchSettingsFragment>
    implements Provider<WatchSettingsFragment>, MembersInjector<WatchSettingsFragment> {
  /**
   * Filled in by attach(); injectMembers needs these linked first.
   */
  private Binding<DeviceService> deviceService;
  private Binding<AppPreferencesManager> preferencesManager;
  private Binding<BaseFragment> supertype;

  /**
   * Keys are derived from the fragment's class name. false means each get() builds a new fragment
   * rather than sharing one.
   */
  public WatchSettingsFragment$$InjectAdapter() {
    super("com.ralsato.ui.settings.WatchSettingsFragment", "members/com.ralsato.ui.settings.WatchSettingsFragment",
        false, WatchSettingsFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    deviceService = (Binding<DeviceService>) linker.requestBinding(
        "com.ralsato.service.DeviceService", WatchSettingsFragment.class,
        getClass().getClassLoader());
    preferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding(
        "com.ralsato.AppPreferencesManager", WatchSettingsFragment.class,
        getClass().getClassLoader());
    // The "members/" key injects BaseFragment's fields into the same object instead of providing a
    // new one.
    supertype = (Binding<BaseFragment>) linker.requestBinding(
        "members/com.ralsato.ui.BaseFragment", WatchSettingsFragment.class,
        getClass().getClassLoader(), false, true);
  }

  /**
   * Returns the binding's provided instance.
   */
  @Override public WatchSettingsFragment get() {
    WatchSettingsFragment result = new WatchSettingsFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * recursively injecting all of its superclasses and interfaces.
   */
  @Override public void injectMembers(WatchSettingsFragment object) {
    // Own fields first, then BaseFragment's through supertype.
    object.deviceService = deviceService.get();
    object.preferencesManager = preferencesManager.get();
    supertype.injectMembers(object);
  }

  /**
   * All three are needed only for field injection; the fragment takes no constructor dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(preferencesManager);
    injectMembersBindings.add(supertype);
  }

}
