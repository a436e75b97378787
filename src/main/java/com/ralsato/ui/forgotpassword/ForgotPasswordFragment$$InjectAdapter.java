package com.ralsato.ui.forgotpassword;

import com.ralsato.SessionManager;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.api.v2.OperatorApi;
import com.ralsato.service.AccountService;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ForgotPasswordFragment$$InjectAdapter extends Binding<ForgotPasswordFragment> implements Provider<ForgotPasswordFragment>, MembersInjector<ForgotPasswordFragment> {
  private Binding<AccountApi> accountApi;
  private Binding<OperatorApi> operatorApi;
  private Binding<AccountService> accountService;
  private Binding<SessionManager> sessionManager;
  private Binding<BaseFragment> supertype;

  public ForgotPasswordFragment$$InjectAdapter() {
    // The first key is used for provision, the members/ key for field injection alone. The false
    // means the binding is not a singleton.
    super("com.ralsato.ui.forgotpassword.ForgotPasswordFragment", "members/com.ralsato.ui.forgotpassword.ForgotPasswordFragment", false, ForgotPasswordFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    accountApi = (Binding<AccountApi>) linker.requestBinding("com.ralsato.api.v2.AccountApi", ForgotPasswordFragment.class, getClass().getClassLoader());
    operatorApi = (Binding<OperatorApi>) linker.requestBinding("com.ralsato.api.v2.OperatorApi", ForgotPasswordFragment.class, getClass().getClassLoader());
    accountService = (Binding<AccountService>) linker.requestBinding("com.ralsato.service.AccountService", ForgotPasswordFragment.class, getClass().getClassLoader());
    sessionManager = (Binding<SessionManager>) linker.requestBinding("com.ralsato.SessionManager", ForgotPasswordFragment.class, getClass().getClassLoader());
    // Binding for BaseFragment's own members. It lets injectMembers also fill the fields declared
    // in the superclass.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ralsato.ui.BaseFragment", ForgotPasswordFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Returns the binding's dependencies, including those requested in the
   * constructor. Implementations that don't provide constructor bindings
   * should use the {@code members} parameter to track those dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency is a field, none comes through the constructor, so getBindings stays empty.
    injectMembersBindings.add(accountApi);
    injectMembersBindings.add(operatorApi);
    injectMembersBindings.add(accountService);
    injectMembersBindings.add(sessionManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns an instance by satisfying its dependencies. Implementations
   * that don't provide constructor bindings may leave parameters unset.
   */
  @Override
  public ForgotPasswordFragment get() {
    // A fresh fragment on every call, injected before it is returned.
    ForgotPasswordFragment result = new ForgotPasswordFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies into the fields and methods of {@code result}.
   * Implementations that don't provide constructor bindings should set
   * all constructor-injected dependencies on {@code result}.
   */
  @Override
  public void injectMembers(ForgotPasswordFragment object) {
    // Own fields are set first, then the superclass's. A binding that is not yet attached would
    // fail here.
    object.accountApi = accountApi.get();
    object.operatorApi = operatorApi.get();
    object.accountService = accountService.get();
    object.sessionManager = sessionManager.get();
    supertype.injectMembers(object);
  }

}
