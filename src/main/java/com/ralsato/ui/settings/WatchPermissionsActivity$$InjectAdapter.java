/*
 * Dagger binding that can construct WatchPermissionsActivity and fill its injected bus field.
 * attach resolves the Bus binding by key and also resolves the members binding of
 * SingleFragmentActivity. getDependencies reports both so the object graph can check them.
 * injectMembers sets bus and then has the supertype binding fill the superclass's fields. attach
 * must run before get or injectMembers, because the binding fields stay null until then.
 */
package com.ralsato.ui.settings;

import com.ralsato.ui.SingleFragmentActivity;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class WatchPermissionsActivity$$InjectAdapter extends Binding<WatchPermissionsActivity> implements Provider<WatchPermissionsActivity>, MembersInjector<WatchPermissionsActivity> {
  private Binding<Bus> bus;
  private Binding<SingleFragmentActivity> supertype;

  public WatchPermissionsActivity$$InjectAdapter() {
    // The provides key is the class name and the members key carries the "members/" prefix; false
    // marks the binding as not a singleton.
    super("com.ralsato.ui.settings.WatchPermissionsActivity", "members/com.ralsato.ui.settings.WatchPermissionsActivity", false, WatchPermissionsActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", WatchPermissionsActivity.class, getClass().getClassLoader());
    supertype = (Binding<SingleFragmentActivity>) linker.requestBinding("members/com.ralsato.ui.SingleFragmentActivity", WatchPermissionsActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are members-injection dependencies, because the class is filled through fields rather
    // than constructor parameters.
    injectMembersBindings.add(bus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public WatchPermissionsActivity get() {
    WatchPermissionsActivity result = new WatchPermissionsActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(WatchPermissionsActivity object) {
    // The subclass field is set before the superclass members are injected.
    object.bus = bus.get();
    supertype.injectMembers(object);
  }

}
