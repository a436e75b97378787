/*
 * Wires TasksAndRewardsListActivity into Dagger's object graph by hand. attach looks up bindings
 * for the activity's four injected fields and for the members of SingleFragmentActivity.
 * getDependencies reports all five as member-injection dependencies. get and injectMembers then
 * build or fill an activity from them. attach must run before get or injectMembers, because the
 * binding fields stay null until it does.
 */
package com.ralsato.ui.tasksandrewards;

import com.ralsato.AppPreferencesManager;
import com.ralsato.service.DeviceService;
import com.ralsato.service.MessageCenterService;
import com.ralsato.ui.SingleFragmentActivity;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<TasksAndRewardsListActivity>} implementation which satisfies Dagger's required API surface.
 */
public final class TasksAndRewardsListActivity$$InjectAdapter extends Binding<TasksAndRewardsListActivity> implements Provider<TasksAndRewardsListActivity>, MembersInjector<TasksAndRewardsListActivity> {
  private Binding<Bus> bus;
  private Binding<DeviceService> deviceService;
  private Binding<MessageCenterService> messageCenterService;
  private Binding<AppPreferencesManager> preferencesManager;
  private Binding<SingleFragmentActivity> supertype;

  public TasksAndRewardsListActivity$$InjectAdapter() {
    // The first key is the one used to provide an instance, and the "members/" key is used for
    // field injection only. The boolean false marks the binding as not a singleton, so each get()
    // builds a new activity.
    super("com.ralsato.ui.tasksandrewards.TasksAndRewardsListActivity", "members/com.ralsato.ui.tasksandrewards.TasksAndRewardsListActivity", false, TasksAndRewardsListActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", TasksAndRewardsListActivity.class, getClass().getClassLoader());
    deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", TasksAndRewardsListActivity.class, getClass().getClassLoader());
    messageCenterService = (Binding<MessageCenterService>) linker.requestBinding("com.ralsato.service.MessageCenterService", TasksAndRewardsListActivity.class, getClass().getClassLoader());
    preferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", TasksAndRewardsListActivity.class, getClass().getClassLoader());
    // The "members/" key asks only for the superclass's field injection, not for a way to
    // construct a SingleFragmentActivity.
    supertype = (Binding<SingleFragmentActivity>) linker.requestBinding("members/com.ralsato.ui.SingleFragmentActivity", TasksAndRewardsListActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five bindings go to injectMembersBindings and getBindings stays untouched, because the
    // activity is built with a no-argument constructor and only its fields need values.
    injectMembersBindings.add(bus);
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(messageCenterService);
    injectMembersBindings.add(preferencesManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TasksAndRewardsListActivity get() {
    TasksAndRewardsListActivity result = new TasksAndRewardsListActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TasksAndRewardsListActivity object) {
    // The fields are assigned directly, so the activity must keep them non-private.
    object.bus = bus.get();
    object.deviceService = deviceService.get();
    object.messageCenterService = messageCenterService.get();
    object.preferencesManager = preferencesManager.get();
    // The superclass's injected fields are filled after this class's own four fields.
    supertype.injectMembers(object);
  }

}
