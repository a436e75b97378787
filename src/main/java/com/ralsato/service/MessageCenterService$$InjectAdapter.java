/*
 * Supplies MessageCenterService to the Dagger 1 graph using a mix of constructor and field
 * injection. attach resolves five bindings, which get and injectMembers then read, so it has to
 * run before them. get passes the bus, both event APIs and the Retrofit builder to the constructor
 * and then sets the preferences manager as a field, mirroring how getDependencies splits them
 * between its two sets.
 */
package com.ralsato.service;

import com.ralsato.AppPreferencesManager;
import com.ralsato.api.v2.EventApi;
import com.ralsato.api.v2.EventApiV2;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * A Dagger adapter for {@link com.ralsato.service.MessageCenterService}.
 */
public final class MessageCenterService$$InjectAdapter extends Binding<MessageCenterService> implements Provider<MessageCenterService>, MembersInjector<MessageCenterService> {

    private Binding<Bus> bus;
    private Binding<EventApi> eventApi;
    private Binding<EventApiV2> eventApiV2;
    private Binding<Retrofit.Builder> retrofit;
    private Binding<AppPreferencesManager> preferencesManager;

    public MessageCenterService$$InjectAdapter() {
        // The true flag marks the binding as a singleton, matching the @Singleton annotation on
        // the class, so the graph hands out one shared instance.
        super("com.ralsato.service.MessageCenterService", "members/com.ralsato.service.MessageCenterService", true, MessageCenterService.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", MessageCenterService.class, getClass().getClassLoader());
        eventApi = (Binding<EventApi>) linker.requestBinding("com.ralsato.api.v2.EventApi", MessageCenterService.class, getClass().getClassLoader());
        eventApiV2 = (Binding<EventApiV2>) linker.requestBinding("com.ralsato.api.v2.EventApiV2", MessageCenterService.class, getClass().getClassLoader());
        // Retrofit.Builder is a nested class, so its key uses the binary name with '$' rather than
        // the dotted source name.
        retrofit = (Binding<Retrofit.Builder>) linker.requestBinding("retrofit2.Retrofit$Builder", MessageCenterService.class, getClass().getClassLoader());
        preferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", MessageCenterService.class, getClass().getClassLoader());
    }

    /**
     * Used internally retrieve dependencies of a type.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(bus);
        getBindings.add(eventApi);
        getBindings.add(eventApiV2);
        getBindings.add(retrofit);
        // Only the preferences manager goes into the members set, since it is the one dependency
        // not passed through the constructor.
        injectMembersBindings.add(preferencesManager);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@code Provider<MessageCenterService>}.
     */
    @Override
    public MessageCenterService get() {

        MessageCenterService messageService = new MessageCenterService(bus.get(), eventApi.get(), eventApiV2.get(), retrofit.get());
        // Field injection runs after construction, so preferencesManager is still null while the
        // constructor executes.
        injectMembers(messageService);

        return messageService;
    }

    @Override
    public void injectMembers(MessageCenterService object) {
        object.preferencesManager = preferencesManager.get();
    }
}
