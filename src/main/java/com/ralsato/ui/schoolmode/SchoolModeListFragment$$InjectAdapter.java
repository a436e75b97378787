package com.ralsato.ui.schoolmode;

import com.ralsato.service.AlarmService;
import com.ralsato.service.DeviceService;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that provides {@link com.ralsato.ui.schoolmode.SchoolModeListFragment} and injects its members.
 */
public final class SchoolModeListFragment$$InjectAdapter extends Binding<SchoolModeListFragment>
        implements Provider<SchoolModeListFragment>, MembersInjector<SchoolModeListFragment> {
  private Binding<DeviceService> deviceService;
  private Binding<AlarmService> alarmService;
  private Binding<BaseFragment> supertype;

  /**
   * Not a singleton, so each get() creates a fresh fragment.
   */
  public SchoolModeListFragment$$InjectAdapter() {
    super("com.ralsato.ui.schoolmode.SchoolModeListFragment", "members/com.ralsato.ui.schoolmode.SchoolModeListFragment", false, SchoolModeListFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Both services and the BaseFragment member binding are resolved once, at link time, before
    // any injection happens.
    deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", SchoolModeListFragment.class, getClass().getClassLoader());
    alarmService = (Binding<AlarmService>) linker.requestBinding("com.ralsato.service.AlarmService", SchoolModeListFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ralsato.ui.BaseFragment", SchoolModeListFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are needed only for member injection. The constructor takes no arguments, so
    // getBindings stays empty.
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(alarmService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisioned instance satisfying this binding.
   */
  @Override
  public SchoolModeListFragment get() {
    SchoolModeListFragment result = new SchoolModeListFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the dependencies of {@code object}.
   */
  @Override
  public void injectMembers(SchoolModeListFragment object) {
    // The fragment's own fields are set first, then BaseFragment's fields through the supertype
    // binding. Each call takes whatever instance the service bindings provide.
    object.deviceService = deviceService.get();
    object.alarmService = alarmService.get();
    supertype.injectMembers(object);
  }
}
