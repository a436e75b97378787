/*
 * Dagger binding that builds AssignContactsActivity instances and fills their injected members.
 * attach asks the linker for the Bus binding and for the members binding of
 * SingleFragmentActivity. get constructs an activity and then runs injectMembers. injectMembers
 * sets bus and then lets the supertype binding fill inherited fields. attach must run before get
 * or injectMembers, because both binding fields are null until then.
 */
package com.ralsato.ui.settings;

import com.ralsato.ui.SingleFragmentActivity;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AssignContactsActivity$$InjectAdapter extends Binding<AssignContactsActivity> implements Provider<AssignContactsActivity>, MembersInjector<AssignContactsActivity> {
  private Binding<Bus> bus;
  private Binding<SingleFragmentActivity> supertype;

  public AssignContactsActivity$$InjectAdapter() {
    // Passes the provide key, the members key, false for "not a singleton", and the class.
    super("com.ralsato.ui.settings.AssignContactsActivity", "members/com.ralsato.ui.settings.AssignContactsActivity", false, AssignContactsActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AssignContactsActivity.class, getClass().getClassLoader());
    // Requested by its members key, so only the parent class's injected fields are filled and no
    // parent instance is created.
    supertype = (Binding<SingleFragmentActivity>) linker.requestBinding("members/com.ralsato.ui.SingleFragmentActivity", AssignContactsActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are listed as member-injection dependencies, so the graph links them before
    // this one is used.
    injectMembersBindings.add(bus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AssignContactsActivity get() {
    AssignContactsActivity result = new AssignContactsActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AssignContactsActivity object) {
    object.bus = bus.get();
    // Runs after this class's own field is set, so inherited members are filled last.
    supertype.injectMembers(object);
  }
}
