/*
 * Dagger binding that creates AssignContactsFragment and fills its injected fields. attach
 * resolves bindings for ImageManager, ImageStore, DeviceService and ContactService, plus the
 * members binding of BaseFragment. get builds a fragment with the no-argument constructor and
 * calls injectMembers. injectMembers copies one instance from each binding into the matching field
 * and then injects the inherited members. attach has to run first, since every binding field
 * starts as null.
 */
package com.ralsato.ui.settings;

import com.ralsato.ImageManager;
import com.ralsato.api.v2.ImageStore;
import com.ralsato.service.ContactService;
import com.ralsato.service.DeviceService;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AssignContactsFragment$$InjectAdapter extends Binding<AssignContactsFragment> implements Provider<AssignContactsFragment>, MembersInjector<AssignContactsFragment> {
  private Binding<ImageManager> imageManager;
  private Binding<ImageStore> imageStore;
  private Binding<DeviceService> deviceService;
  private Binding<ContactService> contactService;
  private Binding<BaseFragment> supertype;

  public AssignContactsFragment$$InjectAdapter() {
    // Not a singleton, so each get call yields a new fragment.
    super("com.ralsato.ui.settings.AssignContactsFragment", "members/com.ralsato.ui.settings.AssignContactsFragment", false, AssignContactsFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    imageManager = (Binding<ImageManager>) linker.requestBinding("com.ralsato.ImageManager", AssignContactsFragment.class, getClass().getClassLoader());
    imageStore = (Binding<ImageStore>) linker.requestBinding("com.ralsato.api.v2.ImageStore", AssignContactsFragment.class, getClass().getClassLoader());
    deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", AssignContactsFragment.class, getClass().getClassLoader());
    contactService = (Binding<ContactService>) linker.requestBinding("com.ralsato.service.ContactService", AssignContactsFragment.class, getClass().getClassLoader());
    // Members-only request for BaseFragment, so its injected fields are filled on this same
    // object.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ralsato.ui.BaseFragment", AssignContactsFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five bindings are member-injection dependencies; none is needed for construction itself.
    injectMembersBindings.add(imageManager);
    injectMembersBindings.add(imageStore);
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(contactService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AssignContactsFragment get() {
    // Created without arguments, so theDevice stays unset unless arguments are given as
    // newInstance does.
    AssignContactsFragment result = new AssignContactsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AssignContactsFragment object) {
    // Each field receives whatever its binding's get returns at injection time.
    object.imageManager = imageManager.get();
    object.imageStore = imageStore.get();
    object.deviceService = deviceService.get();
    object.contactService = contactService.get();
    // The superclass members are injected after this class's four fields.
    supertype.injectMembers(object);
  }
}
