/*
 * Supplies FcmListener instances for the dependency graph and fills their injectable fields.
 * attach must run first: it asks the Linker for one binding per injected field, plus a members
 * binding for the FirebaseMessagingService superclass, and keeps them in the fields below.
 * getDependencies reports those bindings to the graph. get builds a new listener with the
 * no-argument constructor, and injectMembers copies one value from each binding into the
 * listener's package-visible fields before handing the object to the superclass binding.
 */
package com.ralsato.Fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.ralsato.AppPreferencesManager;
import com.ralsato.api.v2.EventApiV2;
import com.ralsato.api.v2.UserApiV2;
import com.ralsato.service.DeviceService;
import com.ralsato.service.MessageCenterService;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * A binding for {@code FcmListener}'s fields and methods.
 */
public final class FcmListener$$InjectAdapter extends Binding<FcmListener>
    implements Provider<FcmListener>, MembersInjector<FcmListener> {
  /**
   * Each of these fields stays null until attach runs; get and injectMembers dereference them, so
   * calling either before linking throws a NullPointerException.
   */
  private Binding<UserApiV2> userApiV2;
  private Binding<DeviceService> deviceService;
  private Binding<MessageCenterService> messageCenterService;
  private Binding<EventApiV2> eventApiV2;
  private Binding<Bus> bus;
  private Binding<Retrofit.Builder> retrofit;
  private Binding<AppPreferencesManager> preferencesManager;
  private Binding<FirebaseMessagingService> supertype;

  public FcmListener$$InjectAdapter() {
    // NOT_SINGLETON means every get call builds a separate FcmListener; the members key lets the
    // graph inject an instance that Android created itself.
    super("com.ralsato.Fcm.FcmListener", "members/com.ralsato.Fcm.FcmListener", NOT_SINGLETON, FcmListener.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    userApiV2 = (Binding<UserApiV2>) linker.requestBinding("com.ralsato.api.v2.UserApiV2", FcmListener.class, getClass().getClassLoader());
    deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", FcmListener.class, getClass().getClassLoader());
    messageCenterService = (Binding<MessageCenterService>) linker.requestBinding("com.ralsato.service.MessageCenterService", FcmListener.class, getClass().getClassLoader());
    eventApiV2 = (Binding<EventApiV2>) linker.requestBinding("com.ralsato.api.v2.EventApiV2", FcmListener.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", FcmListener.class, getClass().getClassLoader());
    retrofit = (Binding<Retrofit.Builder>) linker.requestBinding("retrofit2.Retrofit$Builder", FcmListener.class, getClass().getClassLoader());
    preferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", FcmListener.class, getClass().getClassLoader());
    // Uses a members key rather than a provider key, because only the superclass's field injection
    // is needed, never a new instance of it.
    supertype = (Binding<FirebaseMessagingService>) linker.requestBinding("members/com.google.firebase.messaging.FirebaseMessagingService", FcmListener.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to gather complete dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members set and none into getBindings, since the constructor
    // takes no arguments and all values arrive through field injection.
    injectMembersBindings.add(userApiV2);
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(messageCenterService);
    injectMembersBindings.add(eventApiV2);
    injectMembersBindings.add(bus);
    injectMembersBindings.add(retrofit);
    injectMembersBindings.add(preferencesManager);
    injectMembersBindings.add(supertype);
  }

  @Override public FcmListener get() {
    FcmListener result = new FcmListener();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(FcmListener object) {
    object.userApiV2 = userApiV2.get();
    object.deviceService = deviceService.get();
    object.messageCenterService = messageCenterService.get();
    object.eventApiV2 = eventApiV2.get();
    object.bus = bus.get();
    object.retrofit = retrofit.get();
    object.preferencesManager = preferencesManager.get();
    // The superclass members are injected last, after the seven fields of this class have been
    // set.
    supertype.injectMembers(object);
  }
}
