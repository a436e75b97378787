package com.ralsato.ui.profile;

import com.ralsato.AppPreferencesManager;
import com.ralsato.service.MessageCenterService;
import com.ralsato.ui.SingleFragmentActivity;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} to inject fields and methods of type {@link ChildProfileActivity}.
 * <p>
 * Upon calling {@link #injectMembers(ChildProfileActivity)} for a {@code childProfileActivity} instance,
 * the {@link Bus} <i>bus</i>, {@link MessageCenterService} <i>messageCenterService</i> and
 * {@link AppPreferencesManager} <i>preferencesManager</i> fields
 * will have been injected into the {@code childProfileActivity} instance.
 */
public final class ChildProfileActivity$$InjectAdapter extends Binding<ChildProfileActivity> implements Provider<ChildProfileActivity>, MembersInjector<ChildProfileActivity> {
  private Binding<Bus> bus;
  private Binding<MessageCenterService> messageCenterService;
  private Binding<AppPreferencesManager> preferencesManager;
  private Binding<SingleFragmentActivity> supertype;

  public ChildProfileActivity$$InjectAdapter() {
    // The provide key and the members key both name this class. With false, it is not a singleton,
    // and get() builds a new instance on every call.
    super("com.ralsato.ui.profile.ChildProfileActivity", "members/com.ralsato.ui.profile.ChildProfileActivity", false, ChildProfileActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
	// These keys must match the fully qualified names of the bound types. They are plain strings,
	// so a rename is not tracked here.
	bus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", ChildProfileActivity.class, getClass().getClassLoader());
    messageCenterService = (Binding<MessageCenterService>)linker.requestBinding("com.ralsato.service.MessageCenterService", ChildProfileActivity.class, getClass().getClassLoader());
    preferencesManager = (Binding<AppPreferencesManager>)linker.requestBinding("com.ralsato.AppPreferencesManager", ChildProfileActivity.class, getClass().getClassLoader());
    // Requesting the members key for the superclass lets the fields SingleFragmentActivity
    // declares be injected too.
    supertype = (Binding<SingleFragmentActivity>) linker.requestBinding("members/com.ralsato.ui.SingleFragmentActivity", ChildProfileActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency here is a members injection. get() uses the no-argument constructor, so
    // nothing goes into getBindings.
    injectMembersBindings.add(bus);
    injectMembersBindings.add(messageCenterService);
    injectMembersBindings.add(preferencesManager);
    injectMembersBindings.add(supertype);
  }

  @Override public ChildProfileActivity get() {
    ChildProfileActivity result = new ChildProfileActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ChildProfileActivity object) {
	// attach must have run first, or these bindings are null. This class's fields are set first,
	// then the superclass's.
	object.bus = bus.get();
    object.messageCenterService = messageCenterService.get();
    object.preferencesManager = preferencesManager.get();
    supertype.injectMembers(object);
  }
}
