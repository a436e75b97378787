/*
 * Supplies ChildProfileEditFragment instances and fills their injected fields for a Dagger 1
 * object graph. attach must run first. It asks the Linker for one binding per injected field, plus
 * a members binding for BaseFragment. getDependencies reports all of them as members-injection
 * dependencies. get and injectMembers then copy each binding's value into the fragment's
 * package-visible fields and finish by delegating to the BaseFragment binding.
 */
package com.ralsato.ui.profile;

import com.ralsato.AppPreferencesManager;
import com.ralsato.ImageManager;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.api.v2.DeviceApiV2;
import com.ralsato.service.DeviceService;
import com.ralsato.ui.BaseFragment;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Binding projection for {@link ChildProfileEditFragment}.
 *
 * @see ChildProfileEditFragment
 */
public final class ChildProfileEditFragment$$InjectAdapter extends Binding<ChildProfileEditFragment> implements Provider<ChildProfileEditFragment>, MembersInjector<ChildProfileEditFragment> {
  /**
   * One binding per injected field of the fragment. All stay null until attach runs, so calling
   * get or injectMembers before attach ends in a NullPointerException.
   */
  private Binding<AppPreferencesManager> appPreferencesManager;
  private Binding<DeviceApi> mDeviceApi;
  private Binding<DeviceApiV2> mDeviceApiV2;
  private Binding<Bus> bus;
  private Binding<Retrofit.Builder> retrofit;
  private Binding<DeviceService> deviceService;
  private Binding<ImageManager> imageManager;
  /**
   * Members-only binding for BaseFragment, used to inject the fields declared on the superclass.
   */
  private Binding<BaseFragment> supertype;

  public ChildProfileEditFragment$$InjectAdapter() {
    // The first key lets the graph provide new instances and the second lets it inject existing
    // ones. The false flag marks the binding as not a singleton, so each get builds a new
    // fragment.
    super("com.ralsato.ui.profile.ChildProfileEditFragment", "members/com.ralsato.ui.profile.ChildProfileEditFragment", false, ChildProfileEditFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    appPreferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", ChildProfileEditFragment.class, getClass().getClassLoader());
    mDeviceApi = (Binding<DeviceApi>) linker.requestBinding("com.ralsato.api.v2.DeviceApi", ChildProfileEditFragment.class, getClass().getClassLoader());
    mDeviceApiV2 = (Binding<DeviceApiV2>) linker.requestBinding("com.ralsato.api.v2.DeviceApiV2", ChildProfileEditFragment.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ChildProfileEditFragment.class, getClass().getClassLoader());
    retrofit = (Binding<Retrofit.Builder>) linker.requestBinding("retrofit2.Retrofit$Builder", ChildProfileEditFragment.class, getClass().getClassLoader());
    deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", ChildProfileEditFragment.class, getClass().getClassLoader());
    imageManager = (Binding<ImageManager>) linker.requestBinding("com.ralsato.ImageManager", ChildProfileEditFragment.class, getClass().getClassLoader());
    // The "members/" key requests only field injection of BaseFragment, not a way to construct
    // one.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ralsato.ui.BaseFragment", ChildProfileEditFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into the members set and none into getBindings, because the fragment
    // is built with its no-argument constructor.
    injectMembersBindings.add(appPreferencesManager);
    injectMembersBindings.add(mDeviceApi);
    injectMembersBindings.add(mDeviceApiV2);
    injectMembersBindings.add(bus);
    injectMembersBindings.add(retrofit);
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(imageManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ChildProfileEditFragment get() {
    ChildProfileEditFragment result = new ChildProfileEditFragment();
    // The new fragment is injected at once, so a fragment returned from get already has every
    // field set.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ChildProfileEditFragment object) {
    object.appPreferencesManager = appPreferencesManager.get();
    object.mDeviceApi = mDeviceApi.get();
    object.mDeviceApiV2 = mDeviceApiV2.get();
    object.bus = bus.get();
    object.retrofit = retrofit.get();
    object.deviceService = deviceService.get();
    object.imageManager = imageManager.get();
    // Superclass fields are injected last, after this class's own fields.
    supertype.injectMembers(object);
  }

}
