/*
 * Builds MessageCenterFragment instances for Dagger and fills their injected fields. The container
 * calls attach first. attach resolves one binding per injected field, plus a members-only binding
 * for BaseFragment. getDependencies then reports all of them to the graph. get creates a fragment
 * with its no-argument constructor and passes it to injectMembers. injectMembers copies each
 * binding's current value into the matching field and then lets the supertype binding inject
 * BaseFragment's own fields. None of this works before attach, because every binding field is null
 * until then.
 */
package com.ralsato.messagecenter;

import com.ralsato.AppPreferencesManager;
import com.ralsato.DateTimeService;
import com.ralsato.ImageManager;
import com.ralsato.api.v2.TokkApi;
import com.ralsato.service.DeviceService;
import com.ralsato.service.MessageCenterService;
import com.ralsato.service.TokkService;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<MessageCenterFragment>} that provides instances of the fragment
 * and performs member injection on them.
 */
public final class MessageCenterFragment$$InjectAdapter extends Binding<MessageCenterFragment> implements Provider<MessageCenterFragment>, MembersInjector<MessageCenterFragment> {
  /**
   * One binding per injected field of the fragment. Each is null until attach links it, so get and
   * injectMembers depend on attach having run first.
   */
  private Binding<DeviceService> deviceService;
  private Binding<MessageCenterService> messageCenterService;
  private Binding<DateTimeService> dateTimeService;
  private Binding<ImageManager> imageManager;
  private Binding<AppPreferencesManager> preferencesManager;
  private Binding<TokkApi> tokkApi;
  private Binding<TokkService> service;
  /**
   * Members-only binding for the superclass. It injects BaseFragment's fields into an existing
   * fragment and never constructs a BaseFragment.
   */
  private Binding<BaseFragment> supertype;

  public MessageCenterFragment$$InjectAdapter() {
    // The first key lets the fragment be requested as a type; the "members/" key lets an existing
    // fragment be passed in for field injection only.
    super("com.ralsato.messagecenter.MessageCenterFragment", "members/com.ralsato.messagecenter.MessageCenterFragment", false, MessageCenterFragment.class);
  }

  /**
   * Used internally by dagger to request the bindings of the injected fields.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request names the fragment class as the requester and uses this adapter's class loader
    // to resolve the binding.
    deviceService = (Binding<DeviceService>)linker.requestBinding("com.ralsato.service.DeviceService", MessageCenterFragment.class, getClass().getClassLoader());
    messageCenterService = (Binding<MessageCenterService>)linker.requestBinding("com.ralsato.service.MessageCenterService", MessageCenterFragment.class, getClass().getClassLoader());
    dateTimeService = (Binding<DateTimeService>)linker.requestBinding("com.ralsato.DateTimeService", MessageCenterFragment.class, getClass().getClassLoader());
    imageManager = (Binding<ImageManager>)linker.requestBinding("com.ralsato.ImageManager", MessageCenterFragment.class, getClass().getClassLoader());
    preferencesManager = (Binding<AppPreferencesManager>)linker.requestBinding("com.ralsato.AppPreferencesManager", MessageCenterFragment.class, getClass().getClassLoader());
    tokkApi = (Binding<TokkApi>)linker.requestBinding("com.ralsato.api.v2.TokkApi", MessageCenterFragment.class, getClass().getClassLoader());
    service = (Binding<TokkService>)linker.requestBinding("com.ralsato.service.TokkService", MessageCenterFragment.class, getClass().getClassLoader());
    // The "members/" key asks only for field injection of BaseFragment, not for a way to construct
    // one.
    supertype = (Binding<BaseFragment>)linker.requestBinding("members/com.ralsato.ui.BaseFragment", MessageCenterFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally by dagger to declare dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding is listed as a member-injection dependency and none as a constructor
    // dependency, because get builds the fragment with its no-argument constructor.
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(messageCenterService);
    injectMembersBindings.add(dateTimeService);
    injectMembersBindings.add(imageManager);
    injectMembersBindings.add(preferencesManager);
    injectMembersBindings.add(tokkApi);
    injectMembersBindings.add(service);
    injectMembersBindings.add(supertype);
  }

  /**
   * Used internally by dagger to provide an injected instance.
   */
  @Override
  public MessageCenterFragment get() {
    // Each call builds a new fragment; nothing is cached here.
    MessageCenterFragment result = new MessageCenterFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Used internally by dagger to inject fields.
   *
   * @param object the target for member injection
   */
  @Override
  public void injectMembers(MessageCenterFragment object) {
    // Subclass fields are set first, then the supertype binding fills BaseFragment's fields on the
    // same object.
    object.deviceService = deviceService.get();
    object.messageCenterService = messageCenterService.get();
    object.dateTimeService = dateTimeService.get();
    object.imageManager = imageManager.get();
    object.preferencesManager = preferencesManager.get();
    object.tokkApi = tokkApi.get();
    object.service = service.get();
    // Delegating here means fields declared in BaseFragment are injected by that class's own
    // binding rather than repeated in this adapter.
    supertype.injectMembers(object);
  }
}
