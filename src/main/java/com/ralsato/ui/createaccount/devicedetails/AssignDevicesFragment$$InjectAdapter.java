/*
 * Builds AssignDevicesFragment instances for Dagger and fills their injected fields. The linker
 * first calls attach, which looks up one binding for each of the four services by type key and one
 * members binding for BaseFragment. getDependencies then reports those same five bindings to the
 * graph. After that, get or injectMembers may be called. Both copy each service into the
 * fragment's fields and then let the BaseFragment binding inject the inherited members. attach
 * must run before get or injectMembers, since until then the binding fields are null.
 */
package com.ralsato.ui.createaccount.devicedetails;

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

/**
 * A {@code Binding<AssignDevicesFragment>} implementation which injects
 * dependencies into {@code AssignDevicesFragment}'s members.
 */
public final class AssignDevicesFragment$$InjectAdapter extends Binding<AssignDevicesFragment> implements Provider<AssignDevicesFragment>, MembersInjector<AssignDevicesFragment> {
  private Binding<DeviceService> deviceService;
  private Binding<ContactService> contactService;
  private Binding<ImageStore> imageStore;
  private Binding<ImageManager> imageManager;
  private Binding<BaseFragment> supertype;

  public AssignDevicesFragment$$InjectAdapter() {
    // The first key is used when the fragment is requested as a provided value, and the "members/"
    // key when only its fields are injected. The false flag marks the binding as not a singleton,
    // so each get() builds a new fragment.
    super("com.ralsato.ui.createaccount.devicedetails.AssignDevicesFragment", "members/com.ralsato.ui.createaccount.devicedetails.AssignDevicesFragment", false, AssignDevicesFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", AssignDevicesFragment.class, getClass().getClassLoader());
    contactService = (Binding<ContactService>) linker.requestBinding("com.ralsato.service.ContactService", AssignDevicesFragment.class, getClass().getClassLoader());
    imageStore = (Binding<ImageStore>) linker.requestBinding("com.ralsato.api.v2.ImageStore", AssignDevicesFragment.class, getClass().getClassLoader());
    imageManager = (Binding<ImageManager>) linker.requestBinding("com.ralsato.ImageManager", AssignDevicesFragment.class, getClass().getClassLoader());
    // The "members/" key asks for BaseFragment's field injector rather than a provider of it.
    // injectMembers uses it to fill the inherited fields.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ralsato.ui.BaseFragment", AssignDevicesFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect dependencies at run time.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five bindings go into the members set and none into getBindings, because the fragment is
    // built with its no-argument constructor and needs nothing for construction.
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(contactService);
    injectMembersBindings.add(imageStore);
    injectMembersBindings.add(imageManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of {@code AssignDevicesFragment}.
   */
  @Override
  public AssignDevicesFragment get() {
    AssignDevicesFragment result = new AssignDevicesFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance of
   * {@code AssignDevicesFragment}.
   */
  @Override
  public void injectMembers(AssignDevicesFragment object) {
    object.deviceService = deviceService.get();
    object.contactService = contactService.get();
    object.imageStore = imageStore.get();
    object.imageManager = imageManager.get();
    // The superclass members are injected after this class's four fields, so the fragment's own
    // fields are already set at that point.
    supertype.injectMembers(object);
  }

}
