/*
 * Supplies SafeZoneFragment instances to Dagger's object graph and fills their injected fields.
 * The linker calls attach first, which resolves bindings for the three services and for
 * BaseFragment's member injection; getDependencies then reports them to the graph. get builds a
 * fragment with the no-arg constructor and runs injectMembers. injectMembers copies one instance
 * from each service binding into the fragment's package-visible fields, then passes the same
 * object to the BaseFragment binding.
 */
package com.ralsato.ui.safezone;

import com.ralsato.AppPreferencesManager;
import com.ralsato.service.DeviceService;
import com.ralsato.service.SafeZoneService;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a Injectable
 */
public final class SafeZoneFragment$$InjectAdapter extends Binding<SafeZoneFragment>
  implements Provider<SafeZoneFragment>, MembersInjector<SafeZoneFragment> {
  /**
   * Null until attach runs, so get and injectMembers only work after the linker has attached this
   * binding.
   */
  private Binding<SafeZoneService> safeZoneService;
  private Binding<DeviceService> deviceService;
  private Binding<AppPreferencesManager> preferencesManager;
  private Binding<BaseFragment> supertype;

  public SafeZoneFragment$$InjectAdapter() {
    // Registers both the provider key and the "members/" key for the class; false means every get
    // call builds a new fragment rather than sharing one instance.
    super("com.ralsato.ui.safezone.SafeZoneFragment", "members/com.ralsato.ui.safezone.SafeZoneFragment", false, SafeZoneFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    safeZoneService = (Binding<SafeZoneService>) linker.requestBinding("com.ralsato.service.SafeZoneService", SafeZoneFragment.class, getClass().getClassLoader());
    deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", SafeZoneFragment.class, getClass().getClassLoader());
    preferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", SafeZoneFragment.class, getClass().getClassLoader());
    // The "members/" key asks only for field injection of BaseFragment, not for constructing one,
    // because the fragment itself is the object being filled.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ralsato.ui.BaseFragment", SafeZoneFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to get dependencies at run time.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(safeZoneService);
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(preferencesManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns an injected instance of the SafeZoneFragment .
   */
  @Override
  public SafeZoneFragment get() {
    SafeZoneFragment result = new SafeZoneFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@link Inject} annotated fields in the given instance of the SafeZoneFragment.
   */
  @Override
  public void injectMembers(SafeZoneFragment object) {
    object.safeZoneService = safeZoneService.get();
    object.deviceService = deviceService.get();
    object.preferencesManager = preferencesManager.get();
    // Runs after the subclass fields are set, so BaseFragment's injected fields are filled on the
    // same object.
    supertype.injectMembers(object);
  }
}
