/*
 * Supplies RalsaToApplication to Dagger's object graph through field injection instead of a
 * constructor. attach looks up the bindings for the four @Inject fields. getDependencies reports
 * them as members-injection needs only. injectMembers copies an instance from each binding into
 * the target's fields. get creates an instance with the no-arg constructor and then injects it, so
 * attach must have run before either method is used.
 */
package com.ralsato;

import com.ralsato.api.v2.AccountApi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifold of the {@code [members]/com.ralsato.RalsaToApplication} type.
 * Injects instances of {@code com.ralsato.RalsaToApplication}.
 * <p>
 * The following types are injectable:
 * <ul>
 * <li> {@code com.ralsato.RalsaToApplication}
 * </ul>
 */
public final class RalsaToApplication$$InjectAdapter extends Binding<RalsaToApplication> implements Provider<RalsaToApplication>, MembersInjector<RalsaToApplication> {
    private Binding<SessionManager> sessionManager;
    private Binding<AppPreferencesManager> appPreferencesManager;
    private Binding<AccountApi> accountApi;
    private Binding<CountriesManager> countriesManager;

    public RalsaToApplication$$InjectAdapter() {
        // False means the binding is not a singleton, so every get call builds a new instance.
        super("com.ralsato.RalsaToApplication", "members/com.ralsato.RalsaToApplication", false, RalsaToApplication.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        sessionManager = (Binding<SessionManager>) linker.requestBinding("com.ralsato.SessionManager", RalsaToApplication.class, getClass().getClassLoader());
        appPreferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", RalsaToApplication.class, getClass().getClassLoader());
        accountApi = (Binding<AccountApi>) linker.requestBinding("com.ralsato.api.v2.AccountApi", RalsaToApplication.class, getClass().getClassLoader());
        countriesManager = (Binding<CountriesManager>) linker.requestBinding("com.ralsato.CountriesManager", RalsaToApplication.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // These go into injectMembersBindings rather than getBindings because they are needed to
        // fill fields, not to construct the object.
        injectMembersBindings.add(sessionManager);
        injectMembersBindings.add(appPreferencesManager);
        injectMembersBindings.add(accountApi);
        injectMembersBindings.add(countriesManager);
    }

    @Override
    public RalsaToApplication get() {
        // When the application injects itself, the graph performs field injection on the existing
        // instance; get is for cases where the graph must create the instance.
        RalsaToApplication result = new RalsaToApplication();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(RalsaToApplication object) {
        // Assigns the fields directly, so they must stay non-private and in package com.ralsato.
        object.sessionManager = sessionManager.get();
        object.appPreferencesManager = appPreferencesManager.get();
        object.accountApi = accountApi.get();
        object.countriesManager = countriesManager.get();
    }
}
