/*
 * Dagger binding that constructs CreateAccountStep1Activity and injects its session manager, event
 * bus and account service before running BaseRegistrationActivity's own injections. attach
 * resolves all four bindings through the linker and must run before get or injectMembers.
 * getDependencies reports them as members-injection dependencies, so the graph can link them.
 */
package com.ralsato.ui.createaccount.createaccount;

import com.ralsato.BaseRegistrationActivity;
import com.ralsato.SessionManager;
import com.ralsato.service.AccountService;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A struct for {@link CreateAccountStep1Activity}'s field injection metadata.
 */
public final class CreateAccountStep1Activity$$InjectAdapter extends Binding<CreateAccountStep1Activity> implements Provider<CreateAccountStep1Activity>, MembersInjector<CreateAccountStep1Activity> {
  private Binding<SessionManager> sessionManager;

  private Binding<Bus> bus;

  private Binding<AccountService> accountService;

  private Binding<BaseRegistrationActivity> supertype;

  public CreateAccountStep1Activity$$InjectAdapter() {
    // Not a singleton, so each get call returns a new instance.
    super("com.ralsato.ui.createaccount.createaccount.CreateAccountStep1Activity", "members/com.ralsato.ui.createaccount.createaccount.CreateAccountStep1Activity", false, CreateAccountStep1Activity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    sessionManager = (Binding<SessionManager>) linker.requestBinding("com.ralsato.SessionManager", CreateAccountStep1Activity.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", CreateAccountStep1Activity.class, getClass().getClassLoader());
    accountService = (Binding<AccountService>) linker.requestBinding("com.ralsato.service.AccountService", CreateAccountStep1Activity.class, getClass().getClassLoader());
    // Requested by members key so that only the superclass's field injections are linked, not a
    // way to construct it.
    supertype = (Binding<BaseRegistrationActivity>) linker.requestBinding("members/com.ralsato.BaseRegistrationActivity", CreateAccountStep1Activity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(sessionManager);
    injectMembersBindings.add(bus);
    injectMembersBindings.add(accountService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public CreateAccountStep1Activity get() {
    CreateAccountStep1Activity result = new CreateAccountStep1Activity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CreateAccountStep1Activity object) {
    // Fields declared in this class are set first; supertype then injects the
    // BaseRegistrationActivity fields on the same object.
    object.sessionManager = sessionManager.get();
    object.bus = bus.get();
    object.accountService = accountService.get();
    supertype.injectMembers(object);
  }
}
