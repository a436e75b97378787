/*
 * Lets the Dagger graph build and fill WelcomeActivity. attach must run first: it asks the linker
 * for the AppPreferencesManager binding and for BaseRegistrationActivity's members binding.
 * getDependencies reports both as member-injection dependencies. injectMembers sets
 * preferencesManager and then lets the superclass binding fill its own fields, while get
 * constructs a new activity and injects it the same way.
 */
package com.ralsato.ui;

import com.ralsato.AppPreferencesManager;
import com.ralsato.BaseRegistrationActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class WelcomeActivity$$InjectAdapter extends Binding<WelcomeActivity> implements Provider<WelcomeActivity>, MembersInjector<WelcomeActivity> {
  private Binding<AppPreferencesManager> preferencesManager;
  private Binding<BaseRegistrationActivity> supertype;

  public WelcomeActivity$$InjectAdapter() {
    // The first key provides instances and the second, prefixed with members/, injects fields;
    // false means no singleton is kept.
    super("com.ralsato.ui.WelcomeActivity", "members/com.ralsato.ui.WelcomeActivity", false, WelcomeActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    preferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", WelcomeActivity.class, getClass().getClassLoader());
    // The superclass is requested by its members key, so only its fields are injected and nothing
    // is constructed for it.
    supertype = (Binding<BaseRegistrationActivity>) linker.requestBinding("members/com.ralsato.BaseRegistrationActivity", WelcomeActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(preferencesManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public WelcomeActivity get() {
    WelcomeActivity result = new WelcomeActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(WelcomeActivity object) {
    // Both lines read bindings stored by attach, so injecting before attach leaves them null.
    object.preferencesManager = preferencesManager.get();
    supertype.injectMembers(object);
  }

}
