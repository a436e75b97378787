/*
 * Supplies AlarmFragment instances to the Dagger object graph and fills their injected fields.
 * attach must run before get or injectMembers, because it resolves, through the Linker, the four
 * service bindings and the members binding of BaseFragment. getDependencies reports all five as
 * members-injection dependencies. get builds a fresh fragment and hands it to injectMembers, which
 * sets the four fields and then lets the supertype binding fill in what BaseFragment declares.
 */
package com.ralsato.ui.alarms;

import com.ralsato.ImageManager;
import com.ralsato.api.v2.ImageStore;
import com.ralsato.service.AlarmService;
import com.ralsato.service.DeviceService;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AlarmFragment$$InjectAdapter extends Binding<AlarmFragment> implements Provider<AlarmFragment>, MembersInjector<AlarmFragment> {
  private Binding<DeviceService> deviceService;
  private Binding<ImageStore> imageStore;
  private Binding<ImageManager> imageManager;
  private Binding<AlarmService> alarmService;
  private Binding<BaseFragment> supertype;

  public AlarmFragment$$InjectAdapter() {
    // The fragment is registered under its plain class key and under the members/ key. The false
    // flag means it is not a singleton, so each get call builds a new fragment.
    super("com.ralsato.ui.alarms.AlarmFragment", "members/com.ralsato.ui.alarms.AlarmFragment", false, AlarmFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", AlarmFragment.class, getClass().getClassLoader());
    imageStore = (Binding<ImageStore>) linker.requestBinding("com.ralsato.api.v2.ImageStore", AlarmFragment.class, getClass().getClassLoader());
    imageManager = (Binding<ImageManager>) linker.requestBinding("com.ralsato.ImageManager", AlarmFragment.class, getClass().getClassLoader());
    alarmService = (Binding<AlarmService>) linker.requestBinding("com.ralsato.service.AlarmService", AlarmFragment.class, getClass().getClassLoader());
    // This asks for the members/ key of BaseFragment, not a provider, so that binding only injects
    // fields into an object that already exists.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ralsato.ui.BaseFragment", AlarmFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(imageStore);
    injectMembersBindings.add(imageManager);
    injectMembersBindings.add(alarmService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AlarmFragment get() {
    AlarmFragment result = new AlarmFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AlarmFragment object) {
    object.deviceService = deviceService.get();
    object.imageStore = imageStore.get();
    object.imageManager = imageManager.get();
    object.alarmService = alarmService.get();
    // The superclass fields are injected after this class's own four fields, into the same object.
    supertype.injectMembers(object);
  }

}
