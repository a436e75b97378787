/*
 * Supplies ChildProfileFragment objects to Dagger's object graph and fills their injected fields.
 * The linker first calls attach, which resolves one binding for each of the four dependencies plus
 * the members binding of BaseFragment. getDependencies reports those bindings to the graph. get or
 * injectMembers then reads each binding and copies its value into the fragment's package-visible
 * fields, and finally hands the object to the supertype binding.
 */
package com.ralsato.ui.profile;

import com.ralsato.AppPreferencesManager;
import com.ralsato.SessionManager;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.service.DeviceService;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ChildProfileFragment$$InjectAdapter extends Binding<ChildProfileFragment> implements Provider<ChildProfileFragment>, MembersInjector<ChildProfileFragment> {
  private Binding<DeviceService> deviceService;
  private Binding<AppPreferencesManager> preferencesManager;
  private Binding<SessionManager> sessionManager;
  private Binding<AccountApi> accountApi;
  private Binding<BaseFragment> supertype;

  public ChildProfileFragment$$InjectAdapter() {
    // Registers both a provide key and a members key for the class, without singleton scope, so
    // each get call builds a new fragment.
    super("com.ralsato.ui.profile.ChildProfileFragment", "members/com.ralsato.ui.profile.ChildProfileFragment", false, ChildProfileFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", ChildProfileFragment.class, getClass().getClassLoader());
    preferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", ChildProfileFragment.class, getClass().getClassLoader());
    sessionManager = (Binding<SessionManager>) linker.requestBinding("com.ralsato.SessionManager", ChildProfileFragment.class, getClass().getClassLoader());
    accountApi = (Binding<AccountApi>) linker.requestBinding("com.ralsato.api.v2.AccountApi", ChildProfileFragment.class, getClass().getClassLoader());
    // The members/ key asks only for BaseFragment's field injection, not for a way to construct a
    // BaseFragment.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ralsato.ui.BaseFragment", ChildProfileFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five bindings go into the members set and none into the get set, because construction
    // uses the no-argument constructor alone.
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(preferencesManager);
    injectMembersBindings.add(sessionManager);
    injectMembersBindings.add(accountApi);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ChildProfileFragment get() {
    ChildProfileFragment result = new ChildProfileFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ChildProfileFragment object) {
    object.deviceService = deviceService.get();
    object.preferencesManager = preferencesManager.get();
    object.sessionManager = sessionManager.get();
    object.accountApi = accountApi.get();
    // Superclass fields are filled after this class's four. attach must have run first, or these
    // binding fields are still null.
    supertype.injectMembers(object);
  }

}
