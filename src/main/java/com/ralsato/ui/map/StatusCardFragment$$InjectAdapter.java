/*
 * Lets the dependency graph create a StatusCardFragment and fill its five injected service fields.
 * attach() must run first: until the Linker has resolved each dependency, the binding fields are
 * null and get() or injectMembers() cannot work. getDependencies() reports all six bindings so the
 * graph can find circular dependencies. injectMembers() assigns this class's own fields and then
 * hands the object to the BaseFragment members binding, so the superclass's injected fields are
 * filled too.
 */
package com.ralsato.ui.map;

import com.ralsato.AppPreferencesManager;
import com.ralsato.ImageManager;
import com.ralsato.api.v2.SettingsApiV2;
import com.ralsato.service.CallService;
import com.ralsato.service.DeviceService;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding that provides {@link StatusCardFragment} instances and injects
 * its {@code @Inject} fields.
 */
public final class StatusCardFragment$$InjectAdapter extends Binding<StatusCardFragment> implements Provider<StatusCardFragment>, MembersInjector<StatusCardFragment> {
  /**
   * Each binding here stays null until attach() looks it up by the dependency's fully qualified
   * class name.
   */
  private Binding<DeviceService> deviceService;
  private Binding<CallService> callService;
  private Binding<AppPreferencesManager> preferencesManager;
  private Binding<ImageManager> imageManager;
  private Binding<SettingsApiV2> settingsApiV2;
  /**
   * Members injector for the superclass; it fills BaseFragment's own fields and is not used to
   * create objects.
   */
  private Binding<BaseFragment> supertype;

  public StatusCardFragment$$InjectAdapter() {
    // The first key is used to provide instances and the "members/" key to inject fields into
    // them; false marks the binding as not a singleton, so every get() builds a new fragment.
    super("com.ralsato.ui.map.StatusCardFragment", "members/com.ralsato.ui.map.StatusCardFragment", false, StatusCardFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", StatusCardFragment.class, getClass().getClassLoader());
    callService = (Binding<CallService>) linker.requestBinding("com.ralsato.service.CallService", StatusCardFragment.class, getClass().getClassLoader());
    preferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", StatusCardFragment.class, getClass().getClassLoader());
    imageManager = (Binding<ImageManager>) linker.requestBinding("com.ralsato.ImageManager", StatusCardFragment.class, getClass().getClassLoader());
    settingsApiV2 = (Binding<SettingsApiV2>) linker.requestBinding("com.ralsato.api.v2.SettingsApiV2", StatusCardFragment.class, getClass().getClassLoader());
    // Requested under the "members/" key, so the linker returns BaseFragment's field injector
    // rather than a provider of BaseFragment objects.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ralsato.ui.BaseFragment", StatusCardFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally retrieve dependency information for resolution of
   * circularities.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into injectMembersBindings and none into getBindings, because the
    // fragment is built with its no-argument constructor and only its fields need these services.
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(callService);
    injectMembersBindings.add(preferencesManager);
    injectMembersBindings.add(imageManager);
    injectMembersBindings.add(settingsApiV2);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of {@link StatusCardFragment}.
   */
  @Override
  public StatusCardFragment get() {
    // Created with the no-argument constructor first; fields are filled afterwards, so none of
    // them may be used in the constructor.
    StatusCardFragment result = new StatusCardFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies into the fields of {@code object}.
   */
  @Override
  public void injectMembers(StatusCardFragment object) {
    // Each binding's get() is called once per injection, and the subclass fields are set before
    // the superclass injection runs.
    object.deviceService = deviceService.get();
    object.callService = callService.get();
    object.preferencesManager = preferencesManager.get();
    object.imageManager = imageManager.get();
    object.settingsApiV2 = settingsApiV2.get();
    // Runs last, so BaseFragment's fields are filled only after this fragment's own fields.
    supertype.injectMembers(object);
  }

}
