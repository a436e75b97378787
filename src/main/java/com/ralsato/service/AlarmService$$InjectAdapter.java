package com.ralsato.service;

import com.ralsato.api.v2.AlarmApiV2;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * A {@link Binding} that provides {@link AlarmService} instances through its constructor.
 */
public final class AlarmService$$InjectAdapter extends Binding<AlarmService> implements Provider<AlarmService> {
  private Binding<Bus> bus;
  private Binding<AlarmApiV2> alarmApiV2;
  private Binding<Retrofit.Builder> retrofit;

  public AlarmService$$InjectAdapter() {
    // false means not a singleton, so every get() builds a new AlarmService. This matches the lack
    // of @Singleton on the class.
    super("com.ralsato.service.AlarmService", "members/com.ralsato.service.AlarmService", false, AlarmService.class);
  }

  /**
   * Links this binding in a graph so it can inject dependencies of real instances.
   */
  @Override
  public void attach(Linker linker) {
    // Keys must match the names under which modules provide these types. Retrofit.Builder uses its
    // '$' binary name.
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AlarmService.class, getClass().getClassLoader());
    alarmApiV2 = (Binding<AlarmApiV2>) linker.requestBinding("com.ralsato.api.v2.AlarmApiV2", AlarmService.class, getClass().getClassLoader());
    retrofit = (Binding<Retrofit.Builder>) linker.requestBinding("retrofit2.Retrofit$Builder", AlarmService.class, getClass().getClassLoader());
  }

  /**
   * Adds the bindings this binding depends on to the specified set.
   */
  @Override
  public void getDependencies(Set<Binding<?>> injectMembersBindings, Set<Binding<?>> injectMembersBindingsNoLinking) {
    // Only constructor dependencies are listed, because AlarmService has no injected fields.
    injectMembersBindings.add(bus);
    injectMembersBindings.add(alarmApiV2);
    injectMembersBindings.add(retrofit);
  }

  /**
   * Creates a new {@link AlarmService} from the linked bindings.
   */
  @Override
  public AlarmService get() {
    // Valid only after attach. The handler is not injected and stays null until getAlarms runs in
    // demo mode.
    return new AlarmService(bus.get(), alarmApiV2.get(), retrofit.get());
  }
}
