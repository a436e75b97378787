/*
 * Dagger binding that builds and fills ScheduleDeviceListActivity: attach resolves bindings for
 * the bus, the device service and the SingleFragmentActivity members, and getDependencies reports
 * all three to the linker. injectMembers copies the first two into the activity's fields and then
 * delegates to the superclass injector. attach must run before get or injectMembers, since the
 * binding fields stay null until then.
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
 * A binding for {@link ScheduleDeviceListActivity}’s injected members.
 */
public final class ScheduleDeviceListActivity$$InjectAdapter extends Binding<ScheduleDeviceListActivity>
    implements Provider<ScheduleDeviceListActivity>, MembersInjector<ScheduleDeviceListActivity> {
  private Binding<Bus> bus;
  private Binding<DeviceService> deviceService;
  private Binding<SingleFragmentActivity> supertype;

  public ScheduleDeviceListActivity$$InjectAdapter() {
    // Registers both the provider key and the members key for the activity; the false flag marks
    // the binding as not a singleton, so each get creates a new instance.
    super("com.ralsato.ui.schedule.ScheduleDeviceListActivity", "members/com.ralsato.ui.schedule.ScheduleDeviceListActivity", false, ScheduleDeviceListActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ScheduleDeviceListActivity.class, getClass().getClassLoader());
    deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", ScheduleDeviceListActivity.class, getClass().getClassLoader());
    // The supertype is requested by members key only, so the superclass's own injected fields are
    // filled in the same pass rather than constructing a SingleFragmentActivity.
    supertype = (Binding<SingleFragmentActivity>) linker.requestBinding("members/com.ralsato.ui.SingleFragmentActivity", ScheduleDeviceListActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(bus);
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ScheduleDeviceListActivity get() {
    ScheduleDeviceListActivity result = new ScheduleDeviceListActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ScheduleDeviceListActivity object) {
    object.bus = bus.get();
    object.deviceService = deviceService.get();
    supertype.injectMembers(object);
  }
}
