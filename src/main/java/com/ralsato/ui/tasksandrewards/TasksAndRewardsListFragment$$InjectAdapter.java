/*
 * Dagger adapter that builds TasksAndRewardsListFragment and injects its fields. The linker first
 * calls attach, which looks up bindings for the three injected services and for the members
 * binding of BaseFragment. getDependencies then reports all four as members-injection dependencies
 * so the graph can check them. get creates a new fragment and hands it to injectMembers, which
 * fills the three fields and lets the BaseFragment binding inject the inherited ones. attach must
 * run before get or injectMembers, because the binding fields stay null until then.
 */
package com.ralsato.ui.tasksandrewards;

import com.ralsato.api.v2.SettingsApiV2;
import com.ralsato.service.DeviceService;
import com.ralsato.service.TodoService;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TasksAndRewardsListFragment$$InjectAdapter extends Binding<TasksAndRewardsListFragment> implements Provider<TasksAndRewardsListFragment>, MembersInjector<TasksAndRewardsListFragment> {
  private Binding<DeviceService> deviceService;
  private Binding<TodoService> taskRewardService;
  private Binding<SettingsApiV2> settingsApiV2;
  private Binding<BaseFragment> supertype;

  public TasksAndRewardsListFragment$$InjectAdapter() {
    // Registers both the plain key and the members/ key for the fragment, and the false flag marks
    // it as not a singleton, so each get returns a new instance.
    super("com.ralsato.ui.tasksandrewards.TasksAndRewardsListFragment", "members/com.ralsato.ui.tasksandrewards.TasksAndRewardsListFragment", false, TasksAndRewardsListFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", TasksAndRewardsListFragment.class, getClass().getClassLoader());
    taskRewardService = (Binding<TodoService>) linker.requestBinding("com.ralsato.service.TodoService", TasksAndRewardsListFragment.class, getClass().getClassLoader());
    settingsApiV2 = (Binding<SettingsApiV2>) linker.requestBinding("com.ralsato.api.v2.SettingsApiV2", TasksAndRewardsListFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ralsato.ui.BaseFragment", TasksAndRewardsListFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(taskRewardService);
    injectMembersBindings.add(settingsApiV2);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TasksAndRewardsListFragment get() {
    TasksAndRewardsListFragment result = new TasksAndRewardsListFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TasksAndRewardsListFragment object) {
    object.deviceService = deviceService.get();
    object.taskRewardService = taskRewardService.get();
    object.settingsApiV2 = settingsApiV2.get();
    // The superclass fields are filled after this class's own three.
    supertype.injectMembers(object);
  }
}
