/*
 * Dagger binding that builds ScheduleListFragment instances and fills their injected fields.
 * attach must run first: it resolves the bindings for DeviceService, ImageStore, ImageManager and
 * the BaseFragment members, which get and injectMembers then read. get creates a new fragment on
 * every call and passes it to injectMembers.
 */
package com.ralsato.ui.schedule;

import com.ralsato.ImageManager;
import com.ralsato.api.v2.ImageStore;
import com.ralsato.service.DeviceService;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/** Dagger binding that provides and injects the members of ScheduleListFragment. */
public final class ScheduleListFragment$$InjectAdapter
    extends Binding<ScheduleListFragment>
    implements Provider<ScheduleListFragment>, MembersInjector<ScheduleListFragment> {
  /**
   * Resolved in attach. Null until then, so injectMembers before attach would fail.
   */
  private Binding<DeviceService> deviceService;
  private Binding<ImageStore> imageStore;
  private Binding<ImageManager> imageManager;
  private Binding<BaseFragment> supertype;

  public ScheduleListFragment$$InjectAdapter() {
    // The first key provides the fragment, the second injects its members, and the class is the
    // one that needs the binding.
    super("com.ralsato.ui.schedule.ScheduleListFragment", "members/com.ralsato.ui.schedule.ScheduleListFragment", false, ScheduleListFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each dependency is looked up by its fully qualified key, with ScheduleListFragment recorded
    // as the class that requires it.
    this.deviceService = (Binding<DeviceService>)linker.requestBinding("com.ralsato.service.DeviceService", ScheduleListFragment.class, getClass().getClassLoader());
    this.imageStore = (Binding<ImageStore>)linker.requestBinding("com.ralsato.api.v2.ImageStore", ScheduleListFragment.class, getClass().getClassLoader());
    this.imageManager = (Binding<ImageManager>)linker.requestBinding("com.ralsato.ImageManager", ScheduleListFragment.class, getClass().getClassLoader());
    // The "members/" key asks for BaseFragment's member injector rather than a provider, so fields
    // declared on the superclass are injected too.
    this.supertype = (Binding<BaseFragment>)linker.requestBinding("members/com.ralsato.ui.BaseFragment", ScheduleListFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are member-injection dependencies. None is added to getBindings, because
    // construction uses the no-argument constructor.
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(imageStore);
    injectMembersBindings.add(imageManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ScheduleListFragment get() {
    ScheduleListFragment result = new ScheduleListFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ScheduleListFragment object) {
    // Fields declared on ScheduleListFragment are set first. The superclass's injected fields are
    // filled afterwards by supertype.
    object.deviceService = deviceService.get();
    object.imageStore = imageStore.get();
    object.imageManager = imageManager.get();
    supertype.injectMembers(object);
  }

}
