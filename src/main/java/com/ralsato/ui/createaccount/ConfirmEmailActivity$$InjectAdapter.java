/*
 * Connects ConfirmEmailActivity to Dagger 1's binding graph so that its four injected fields are
 * filled in. attach looks up one binding per field by key, plus the members binding of
 * BaseRegistrationActivity. getDependencies reports all of them as members-injection dependencies.
 * get and injectMembers copy each binding's current value into the activity's package-visible
 * fields. attach must run before get or injectMembers, because every binding field stays null
 * until then.
 */
package com.ralsato.ui.createaccount;

import com.ralsato.AppPreferencesManager;
import com.ralsato.BaseRegistrationActivity;
import com.ralsato.SessionManager;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.api.v2.AccountApiV2;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class file for com.ralsato.ui.createaccount.ConfirmEmailActivity
 */

public final class ConfirmEmailActivity$$InjectAdapter extends Binding<ConfirmEmailActivity>
      implements Provider<ConfirmEmailActivity>, MembersInjector<ConfirmEmailActivity> {
  private Binding<SessionManager> sessionManager;
  private Binding<AccountApi> accountApi;
  private Binding<AppPreferencesManager> preferencesManager;
  private Binding<AccountApiV2> accountApiV2;
  private Binding<BaseRegistrationActivity> supertype;

  public ConfirmEmailActivity$$InjectAdapter() {
    // The first key serves get() and the "members/" key serves injectMembers(); false marks this
    // binding as not a singleton, so each get() builds a new activity.
    super("com.ralsato.ui.createaccount.ConfirmEmailActivity", "members/com.ralsato.ui.createaccount.ConfirmEmailActivity", false, ConfirmEmailActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    sessionManager = (Binding<SessionManager>) linker.requestBinding("com.ralsato.SessionManager", ConfirmEmailActivity.class, getClass().getClassLoader());
    accountApi = (Binding<AccountApi>) linker.requestBinding("com.ralsato.api.v2.AccountApi", ConfirmEmailActivity.class, getClass().getClassLoader());
    preferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", ConfirmEmailActivity.class, getClass().getClassLoader());
    accountApiV2 = (Binding<AccountApiV2>) linker.requestBinding("com.ralsato.api.v2.AccountApiV2", ConfirmEmailActivity.class, getClass().getClassLoader());
    // The "members/" key asks only for the field injection of the superclass; false lets it
    // resolve even if that class declares no injected fields.
    supertype = (Binding<BaseRegistrationActivity>) linker.requestBinding("members/com.ralsato.BaseRegistrationActivity", ConfirmEmailActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(sessionManager);
    injectMembersBindings.add(accountApi);
    injectMembersBindings.add(preferencesManager);
    injectMembersBindings.add(accountApiV2);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ConfirmEmailActivity get() {
    // Uses the public no-arg constructor, then injects fields, because an activity cannot take
    // constructor arguments.
    ConfirmEmailActivity result = new ConfirmEmailActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConfirmEmailActivity object) {
    object.sessionManager = sessionManager.get();
    object.accountApi = accountApi.get();
    object.preferencesManager = preferencesManager.get();
    object.accountApiV2 = accountApiV2.get();
    // Superclass fields are injected after this class's own four fields.
    supertype.injectMembers(object);
  }
}
