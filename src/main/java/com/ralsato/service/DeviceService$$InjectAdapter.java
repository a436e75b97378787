/*
 * Builds the dependency-injected DeviceService for Dagger's runtime graph. attach looks up nine
 * bindings by their type keys through the Linker. getDependencies reports seven of them as
 * constructor dependencies and two as field-injection dependencies. get constructs the service
 * from the seven and then fills the two fields through injectMembers. attach must run before get
 * or injectMembers, because the binding fields stay null until it does.
 */
package com.ralsato.service;

import com.ralsato.AppPreferencesManager;
import com.ralsato.ImageManager;
import com.ralsato.SessionManager;
import com.ralsato.TokenManager;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.api.v2.DeviceApiV2;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DeviceService$$InjectAdapter extends Binding<DeviceService> implements Provider<DeviceService>, MembersInjector<DeviceService> {
    private Binding<ImageManager> imageManagerBinding;
    private Binding<AppPreferencesManager> preferencesManagerBinding;
    private Binding<com.squareup.otto.Bus> busBinding;
    private Binding<DeviceApi> deviceApiBinding;
    private Binding<AccountApi> accountApiBinding;
    private Binding<SessionManager> sessionManagerBinding;
    private Binding<TokenManager> tokenManagerBinding;
    private Binding<DeviceApiV2> deviceApiV2Binding;
    private Binding<Retrofit.Builder> retrofitBinding;

    public DeviceService$$InjectAdapter() {
        // The arguments are the provide key, the members-injection key, a singleton flag set to
        // true to match DeviceService's Singleton scope, and the class reported as requiring the
        // binding.
        super("com.ralsato.service.DeviceService", "members/com.ralsato.service.DeviceService", true, com.ralsato.service.DeviceService.class);
    }

    /**
     * Keys are fully qualified class names, with a nested class written using '$', as in
     * Retrofit$Builder. DeviceService is passed as the requester, so a missing binding is reported
     * against it.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        busBinding = (Binding<com.squareup.otto.Bus>) linker.requestBinding("com.squareup.otto.Bus", com.ralsato.service.DeviceService.class, getClass().getClassLoader());
        deviceApiBinding = (Binding<DeviceApi>) linker.requestBinding("com.ralsato.api.v2.DeviceApi", com.ralsato.service.DeviceService.class, getClass().getClassLoader());
        deviceApiV2Binding = (Binding<DeviceApiV2>) linker.requestBinding("com.ralsato.api.v2.DeviceApiV2", com.ralsato.service.DeviceService.class, getClass().getClassLoader());
        accountApiBinding = (Binding<AccountApi>) linker.requestBinding("com.ralsato.api.v2.AccountApi", com.ralsato.service.DeviceService.class, getClass().getClassLoader());
        sessionManagerBinding = (Binding<SessionManager>) linker.requestBinding("com.ralsato.SessionManager", com.ralsato.service.DeviceService.class, getClass().getClassLoader());
        tokenManagerBinding = (Binding<TokenManager>) linker.requestBinding("com.ralsato.TokenManager", com.ralsato.service.DeviceService.class, getClass().getClassLoader());
        retrofitBinding = (Binding<Retrofit.Builder>) linker.requestBinding("retrofit2.Retrofit$Builder", com.ralsato.service.DeviceService.class, getClass().getClassLoader());
        imageManagerBinding = (Binding<ImageManager>) linker.requestBinding("com.ralsato.ImageManager", com.ralsato.service.DeviceService.class, getClass().getClassLoader());
        preferencesManagerBinding = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", com.ralsato.service.DeviceService.class, getClass().getClassLoader());
    }

    /**
     * This split tells the graph which bindings are needed to construct the service and which only
     * to inject its fields.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(busBinding);
        getBindings.add(deviceApiBinding);
        getBindings.add(deviceApiV2Binding);
        getBindings.add(accountApiBinding);
        getBindings.add(sessionManagerBinding);
        getBindings.add(tokenManagerBinding);
        getBindings.add(retrofitBinding);
        injectMembersBindings.add(imageManagerBinding);
        injectMembersBindings.add(preferencesManagerBinding);
    }

    /**
     * The argument order must match the DeviceService constructor: bus, DeviceApi, DeviceApiV2,
     * AccountApi, SessionManager, TokenManager, Retrofit.Builder. Fields are injected only after
     * the constructor returns, so imageManager and preferencesManager are still null inside it.
     */
    @Override
    public com.ralsato.service.DeviceService get() {
        com.ralsato.service.DeviceService result = new com.ralsato.service.DeviceService(busBinding.get(), deviceApiBinding.get(),
                deviceApiV2Binding.get(), accountApiBinding.get(), sessionManagerBinding.get(), tokenManagerBinding.get(), retrofitBinding.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(com.ralsato.service.DeviceService object) {
        object.imageManager = imageManagerBinding.get();
        object.preferencesManager = preferencesManagerBinding.get();
    }
}
