/*
 * Supplies CallLogFragment instances to the dependency graph and fills their injected fields.
 * attach resolves bindings for the three field types and for the members binding of BaseFragment.
 * getDependencies reports all four as members-injection dependencies so the linker can check them.
 * get builds a fragment with the no-argument constructor and then runs injectMembers. attach must
 * run before get or injectMembers, because both dereference the bindings it assigns.
 */
package com.ralsato.ui.calllog;

import com.ralsato.ImageManager;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.service.DeviceService;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CallLogFragment$$InjectAdapter extends Binding<CallLogFragment> implements Provider<CallLogFragment>, MembersInjector<CallLogFragment> {
  private Binding<DeviceApi> deviceApi;
  private Binding<DeviceService> deviceService;
  private Binding<ImageManager> imageManager;
  private Binding<BaseFragment> supertype;

  public CallLogFragment$$InjectAdapter() {
    // The first key is the provider key and the second the members key; false marks the binding as
    // not a singleton.
    super("com.ralsato.ui.calllog.CallLogFragment", "members/com.ralsato.ui.calllog.CallLogFragment", false, CallLogFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    deviceApi = (Binding<DeviceApi>) linker.requestBinding("com.ralsato.api.v2.DeviceApi", CallLogFragment.class, getClass().getClassLoader());
    deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", CallLogFragment.class, getClass().getClassLoader());
    imageManager = (Binding<ImageManager>) linker.requestBinding("com.ralsato.ImageManager", CallLogFragment.class, getClass().getClassLoader());
    // Requested under the members key of BaseFragment, so the superclass's own injected fields are
    // filled on the same object.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ralsato.ui.BaseFragment", CallLogFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(deviceApi);
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(imageManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public CallLogFragment get() {
    CallLogFragment result = new CallLogFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CallLogFragment object) {
    object.deviceApi = deviceApi.get();
    object.deviceService = deviceService.get();
    object.imageManager = imageManager.get();
    // This class's fields are set first; the superclass binding then injects the fields declared
    // in BaseFragment.
    supertype.injectMembers(object);
  }

}
