/*
 * Supplies ContactListFragment instances to the Dagger object graph. attach looks up the bindings
 * for the four injected services and for BaseFragment's members. injectMembers copies each service
 * into the fragment's fields and then hands the same object to the supertype binding. get builds a
 * fragment with its no-argument constructor and injects it the same way, so both paths fill the
 * same fields. attach must run before get or injectMembers, because until then every binding field
 * is null.
 */
package com.ralsato.ui.settings;

import com.ralsato.AppPreferencesManager;
import com.ralsato.service.ContactService;
import com.ralsato.service.DeviceService;
import com.ralsato.service.UserService;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a constructor or field injection for a class.
 */
public final class ContactListFragment$$InjectAdapter extends Binding<ContactListFragment> implements MembersInjector<ContactListFragment>,
        Provider<ContactListFragment> {
  private Binding<ContactService> contactService;
  private Binding<UserService> userService;
  private Binding<AppPreferencesManager> preferencesManager;
  private Binding<DeviceService> deviceService;
  private Binding<BaseFragment> supertype;

  /**
   * The first key lets a fragment be provided and the members/ key lets an existing instance be
   * injected. false marks the binding as not a singleton, so each get returns a new fragment.
   */
  public ContactListFragment$$InjectAdapter() {
    super("com.ralsato.ui.settings.ContactListFragment", "members/com.ralsato.ui.settings.ContactListFragment", false, ContactListFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    contactService = (Binding<ContactService>) linker.requestBinding("com.ralsato.service.ContactService", ContactListFragment.class, getClass().getClassLoader());
    userService = (Binding<UserService>) linker.requestBinding("com.ralsato.service.UserService", ContactListFragment.class, getClass().getClassLoader());
    preferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", ContactListFragment.class, getClass().getClassLoader());
    deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", ContactListFragment.class, getClass().getClassLoader());
    // The two trailing flags request BaseFragment's members binding without requiring it to have
    // injections of its own, and as a library binding, so a superclass with nothing to inject
    // still links.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ralsato.ui.BaseFragment", ContactListFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect dependencies recursively.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes in the members set and none in the get set, since the fragment is built
    // with a plain constructor and only its fields need these values.
    injectMembersBindings.add(contactService);
    injectMembersBindings.add(userService);
    injectMembersBindings.add(preferencesManager);
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ContactListFragment get() {
    ContactListFragment result = new ContactListFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ContactListFragment object) {
    object.contactService = contactService.get();
    object.userService = userService.get();
    object.preferencesManager = preferencesManager.get();
    object.deviceService = deviceService.get();
    // This subclass's fields are filled first and BaseFragment's afterwards. The fragment uses
    // these services from onResume on, so injection must finish before the fragment runs.
    supertype.injectMembers(object);
  }

}
