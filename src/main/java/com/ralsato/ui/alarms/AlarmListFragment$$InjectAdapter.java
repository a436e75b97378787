/*
 * Provides and injects AlarmListFragment for the Dagger object graph. attach asks the Linker for
 * the DeviceService and AlarmService bindings and for BaseFragment's members binding.
 * injectMembers and get then use those bindings, so attach must run first, or the binding fields
 * are still null. get builds the fragment with its no-argument constructor and injects it.
 * injectMembers fills the two service fields and then lets the supertype binding inject the
 * inherited fields.
 */
package com.ralsato.ui.alarms;

import com.ralsato.service.AlarmService;
import com.ralsato.service.DeviceService;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a member injection for class
 * com.ralsato.ui.alarms.AlarmListFragment
 * injecting: The base class, and the fields, so that superclass dependencies work comprehensively.
 */
public final class AlarmListFragment$$InjectAdapter extends Binding<AlarmListFragment> implements Provider<AlarmListFragment>, MembersInjector<AlarmListFragment> {
  private Binding<DeviceService> deviceService;

  private Binding<AlarmService> alarmService;

  private Binding<BaseFragment> supertype;

  public AlarmListFragment$$InjectAdapter() {
    // The arguments pass the provide key, the members key, a non-singleton flag and the class that
    // requires the binding.
    super("com.ralsato.ui.alarms.AlarmListFragment", "members/com.ralsato.ui.alarms.AlarmListFragment", false, AlarmListFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", AlarmListFragment.class, getClass().getClassLoader());
    alarmService = (Binding<AlarmService>) linker.requestBinding("com.ralsato.service.AlarmService", AlarmListFragment.class, getClass().getClassLoader());
    // The BaseFragment binding is requested by its members key with two extra flags, so that the
    // superclass's own injected fields are filled on this instance.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ralsato.ui.BaseFragment", AlarmListFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three bindings count only as member-injection dependencies. Constructing the fragment
    // itself takes no injected arguments.
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(alarmService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AlarmListFragment get() {
    AlarmListFragment result = new AlarmListFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AlarmListFragment object) {
    object.deviceService = deviceService.get();
    object.alarmService = alarmService.get();
    // Superclass fields are injected after this class's own two fields.
    supertype.injectMembers(object);
  }

}
