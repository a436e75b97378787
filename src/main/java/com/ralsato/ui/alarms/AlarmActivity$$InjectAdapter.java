/*
 * Lets the Dagger graph build and fill AlarmActivity. attach resolves an Otto Bus binding and
 * SingleFragmentActivity's members binding. getDependencies lists both as member-injection
 * dependencies. injectMembers assigns bus before the superclass binding injects its fields, and
 * get constructs then injects. attach must precede get and injectMembers, since both read the
 * bindings it stores.
 */
package com.ralsato.ui.alarms;

import com.ralsato.ui.SingleFragmentActivity;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AlarmActivity$$InjectAdapter extends Binding<AlarmActivity> implements Provider<AlarmActivity>, MembersInjector<AlarmActivity> {
  private Binding<Bus> bus;
  private Binding<SingleFragmentActivity> supertype;

  public AlarmActivity$$InjectAdapter() {
    super("com.ralsato.ui.alarms.AlarmActivity", "members/com.ralsato.ui.alarms.AlarmActivity", false, AlarmActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AlarmActivity.class, getClass().getClassLoader());
    supertype = (Binding<SingleFragmentActivity>) linker.requestBinding("members/com.ralsato.ui.SingleFragmentActivity", AlarmActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(bus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AlarmActivity get() {
    AlarmActivity result = new AlarmActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AlarmActivity object) {
    // AlarmActivity registers this bus in onResume and unregisters it in onPause, so injection
    // must finish before the activity resumes.
    object.bus = bus.get();
    supertype.injectMembers(object);
  }

}
