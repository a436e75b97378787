/*
 * Dagger binding that creates ScheduleDeviceListFragment and injects its image cache and image
 * store, then hands the same instance to the BaseFragment members binding. attach resolves the
 * three bindings and must precede get or injectMembers; getDependencies lists all three as
 * members-injection dependencies so the linker can check them.
 */
package com.ralsato.ui.schedule;

import com.ralsato.ImageManager;
import com.ralsato.api.v2.ImageStore;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ScheduleDeviceListFragment}’s injected members.
 */
public final class ScheduleDeviceListFragment$$InjectAdapter extends Binding<ScheduleDeviceListFragment>
    implements Provider<ScheduleDeviceListFragment>, MembersInjector<ScheduleDeviceListFragment> {
  private Binding<ImageManager> imageManager;
  private Binding<ImageStore> imageStore;
  private Binding<BaseFragment> supertype;

  public ScheduleDeviceListFragment$$InjectAdapter() {
    // The false flag makes the binding non-singleton; each get builds a fresh fragment through the
    // public no-argument constructor.
    super("com.ralsato.ui.schedule.ScheduleDeviceListFragment", "members/com.ralsato.ui.schedule.ScheduleDeviceListFragment", false, ScheduleDeviceListFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    imageManager = (Binding<ImageManager>) linker.requestBinding("com.ralsato.ImageManager", ScheduleDeviceListFragment.class, getClass().getClassLoader());
    imageStore = (Binding<ImageStore>) linker.requestBinding("com.ralsato.api.v2.ImageStore", ScheduleDeviceListFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ralsato.ui.BaseFragment", ScheduleDeviceListFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(imageManager);
    injectMembersBindings.add(imageStore);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ScheduleDeviceListFragment get() {
    ScheduleDeviceListFragment result = new ScheduleDeviceListFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ScheduleDeviceListFragment object) {
    object.imageManager = imageManager.get();
    object.imageStore = imageStore.get();
    // Superclass fields are injected after this class's own, so both levels are filled by one
    // call.
    supertype.injectMembers(object);
  }
}
