/*
 * Lets Dagger build and fill an AppSettingsFragment. The linker first calls attach, which looks up
 * one binding for each injected field and one for the BaseFragment members. getDependencies
 * reports those bindings so the object graph can be checked. get or injectMembers then copies each
 * binding's instance into the fragment's package-visible fields and hands the rest to the
 * supertype binding. attach must run before get or injectMembers, because every binding field
 * stays null until then.
 */
package com.ralsato.ui.settings;

import com.ralsato.AppPreferencesManager;
import com.ralsato.service.DeviceService;
import com.ralsato.service.UserService;
import com.ralsato.ui.BaseFragment;
import com.ralsato.util.LanguageUtil;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding that provides and injects {@link AppSettingsFragment}.
 */
public final class AppSettingsFragment$$InjectAdapter extends Binding<AppSettingsFragment> implements Provider<AppSettingsFragment>, MembersInjector<AppSettingsFragment> {
  private Binding<UserService> userService;
  private Binding<AppPreferencesManager> appPreferencesManager;
  private Binding<LanguageUtil> languageUtil;
  private Binding<DeviceService> deviceService;
  private Binding<AppPreferencesManager> preferencesManager;
  private Binding<BaseFragment> supertype;

  public AppSettingsFragment$$InjectAdapter() {
    // The first key is the provided type and the second the members-injection key. false marks the
    // binding as not a singleton, and the class is recorded as the one requiring it.
    super("com.ralsato.ui.settings.AppSettingsFragment", "members/com.ralsato.ui.settings.AppSettingsFragment", false, AppSettingsFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    userService = (Binding<UserService>) linker.requestBinding("com.ralsato.service.UserService", AppSettingsFragment.class, getClass().getClassLoader());
    appPreferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", AppSettingsFragment.class, getClass().getClassLoader());
    languageUtil = (Binding<LanguageUtil>) linker.requestBinding("com.ralsato.util.LanguageUtil", AppSettingsFragment.class, getClass().getClassLoader());
    deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", AppSettingsFragment.class, getClass().getClassLoader());
    preferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", AppSettingsFragment.class, getClass().getClassLoader());
    // Uses the members/ key so that only the superclass's injected fields are handled. The
    // trailing flags let the lookup succeed even when BaseFragment has nothing to inject.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ralsato.ui.BaseFragment", AppSettingsFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect dependencies of the bindings/providers
   * that are used to implement this binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members set and none into the get set, because the fragment is
    // built with a no-argument constructor and all six are used only for field injection.
    injectMembersBindings.add(userService);
    injectMembersBindings.add(appPreferencesManager);
    injectMembersBindings.add(languageUtil);
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(preferencesManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<AppSettingsFragment>}.
   */
  @Override
  public AppSettingsFragment get() {
    // Construction needs no dependencies; everything arrives through injectMembers.
    AppSettingsFragment result = new AppSettingsFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for {@code MembersInjector<AppSettingsFragment>}.
   */
  @Override
  public void injectMembers(AppSettingsFragment object) {
    object.userService = userService.get();
    object.appPreferencesManager = appPreferencesManager.get();
    object.languageUtil = languageUtil.get();
    object.deviceService = deviceService.get();
    object.preferencesManager = preferencesManager.get();
    // Subclass fields are filled first, then the superclass fields through the members binding.
    supertype.injectMembers(object);
  }

}
