/*
 * Dagger binding that builds CreateAccountFragment and fills its injected field. attach must run
 * first to resolve the AccountApi binding and the BaseFragment members binding. get and
 * injectMembers then read from those bindings, setting accountApi before delegating to
 * BaseFragment's own injections.
 */
package com.ralsato.ui.createaccount.createaccount;

import com.ralsato.api.v2.AccountApi;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A struct for {@link CreateAccountFragment}'s field injection metadata.
 */
public final class CreateAccountFragment$$InjectAdapter extends Binding<CreateAccountFragment> implements Provider<CreateAccountFragment>, MembersInjector<CreateAccountFragment> {
  private Binding<AccountApi> accountApi;

  private Binding<BaseFragment> supertype;

  public CreateAccountFragment$$InjectAdapter() {
    // Arguments are the provide key, the members key, a non-singleton flag and the class being
    // bound.
    super("com.ralsato.ui.createaccount.createaccount.CreateAccountFragment", "members/com.ralsato.ui.createaccount.createaccount.CreateAccountFragment", false, CreateAccountFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    accountApi = (Binding<AccountApi>) linker.requestBinding("com.ralsato.api.v2.AccountApi", CreateAccountFragment.class, getClass().getClassLoader());
    // The supertype is requested by its members key so only BaseFragment's field injections are
    // linked; the trailing flags mark it as not required to have injections and as a library
    // binding.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ralsato.ui.BaseFragment", CreateAccountFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are members-injection dependencies; the no-argument constructor needs no construction
    // dependencies.
    injectMembersBindings.add(accountApi);
    injectMembersBindings.add(supertype);
  }

  @Override
  public CreateAccountFragment get() {
    CreateAccountFragment result = new CreateAccountFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CreateAccountFragment object) {
    object.accountApi = accountApi.get();
    supertype.injectMembers(object);
  }
}
