/*
 * Dagger binding for ScheduleListActivity that fills its bus and device service fields and then
 * passes the instance to the SingleFragmentActivity members binding. attach must run first, since
 * it resolves all three bindings; getDependencies exposes them to the linker as members-injection
 * dependencies.
 */
package com.ralsato.ui.schedule;

import com.ralsato.service.DeviceService;
import com.ralsato.ui.SingleFragmentActivity;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ScheduleListActivity}’s injected members.
 */
public final class ScheduleListActivity$$InjectAdapter extends Binding<ScheduleListActivity>
    implements Provider<ScheduleListActivity>, MembersInjector<ScheduleListActivity> {
  private Binding<Bus> bus;
  private Binding<DeviceService> deviceService;
  private Binding<SingleFragmentActivity> supertype;

  public ScheduleListActivity$$InjectAdapter() {
    // Not a singleton: get returns a new activity on each call, injected before it is returned.
    super("com.ralsato.ui.schedule.ScheduleListActivity", "members/com.ralsato.ui.schedule.ScheduleListActivity", false, ScheduleListActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ScheduleListActivity.class, getClass().getClassLoader());
    deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", ScheduleListActivity.class, getClass().getClassLoader());
    // Requested under the members key, so only the superclass's injectable fields are resolved,
    // not a way to construct it.
    supertype = (Binding<SingleFragmentActivity>) linker.requestBinding("members/com.ralsato.ui.SingleFragmentActivity", ScheduleListActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(bus);
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ScheduleListActivity get() {
    ScheduleListActivity result = new ScheduleListActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ScheduleListActivity object) {
    object.bus = bus.get();
    object.deviceService = deviceService.get();
    supertype.injectMembers(object);
  }
}
