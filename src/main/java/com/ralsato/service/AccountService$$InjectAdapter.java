package com.ralsato.service;

import android.content.Context;

import com.ralsato.SessionManager;
import com.ralsato.api.v2.AccountApiV2;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * A {@link Binding} that provides {@link AccountService} instances through its constructor.
 */
public final class AccountService$$InjectAdapter extends Binding<AccountService> implements Provider<AccountService> {
  private Binding<Context> context;
  private Binding<AccountApiV2> accountApi;
  private Binding<SessionManager> sessionManager;
  private Binding<Bus> bus;
  private Binding<Retrofit.Builder> retrofit;

  public AccountService$$InjectAdapter() {
    super("com.ralsato.service.AccountService", "members/com.ralsato.service.AccountService", true, AccountService.class);
  }

  /**
   * Links this binding in a graph so it can inject dependencies of real instances.
   */
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified names. A nested class uses its binary name with '$', as in
    // "retrofit2.Retrofit$Builder". Each key must match what a module provides, or linking fails.
    context = (Binding<Context>) linker.requestBinding("android.content.Context", AccountService.class, getClass().getClassLoader());
    accountApi = (Binding<AccountApiV2>) linker.requestBinding("com.ralsato.api.v2.AccountApiV2", AccountService.class, getClass().getClassLoader());
    sessionManager = (Binding<SessionManager>) linker.requestBinding("com.ralsato.SessionManager", AccountService.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AccountService.class, getClass().getClassLoader());
    retrofit = (Binding<Retrofit.Builder>) linker.requestBinding("retrofit2.Retrofit$Builder", AccountService.class, getClass().getClassLoader());
  }

  /**
   * Adds the bindings this binding depends on to the specified set.
   */
  @Override
  public void getDependencies(Set<Binding<?>> injectMembersBindings, Set<Binding<?>> injectMembersBindingsNoLinking) {
    // Only constructor dependencies are listed. There is no member injection, so the second set is
    // left untouched.
    injectMembersBindings.add(context);
    injectMembersBindings.add(accountApi);
    injectMembersBindings.add(sessionManager);
    injectMembersBindings.add(bus);
    injectMembersBindings.add(retrofit);
  }

  /**
   * Creates a new {@link AccountService} from the linked bindings.
   */
  @Override
  public AccountService get() {
    // Valid only after attach; before that the bindings are null. Argument order follows the
    // AccountService constructor. All five types differ, so a wrong order fails to compile.
    return new AccountService(context.get(), accountApi.get(), sessionManager.get(), bus.get(), retrofit.get());
  }
}
