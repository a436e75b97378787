/*
 * Builds and fills MapService instances for the Dagger 1 object graph. attach must run first: it
 * resolves the five bindings by key, and get and injectMembers then read them, so calling either
 * earlier would dereference null fields. get uses the no-argument constructor and then sets every
 * dependency as a field, which is why getDependencies reports all five as members bindings and
 * none as constructor bindings.
 */
package com.ralsato.service;

import com.ralsato.AppPreferencesManager;
import com.ralsato.ImageManager;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.api.v2.MapApi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger adapter for {@link MapService}.
 */
public final class MapService$$InjectAdapter extends Binding<MapService> implements Provider<MapService>, MembersInjector<MapService> {

    private Binding<MapApi> mapApi;
    private Binding<DeviceApi> deviceApi;
    private Binding<DeviceService> deviceService;
    private Binding<AppPreferencesManager> preferencesManager;
    private Binding<ImageManager> imageManager;

    public MapService$$InjectAdapter() {
        // The false flag marks the binding as not singleton, so each get call creates a new
        // MapService; the members key is the provide key with the "members/" prefix.
        super("com.ralsato.service.MapService", "members/com.ralsato.service.MapService", false, MapService.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Keys are the fully qualified type names of the injected fields, and MapService is passed
        // as the class that requires them.
        mapApi = (Binding<MapApi>) linker.requestBinding("com.ralsato.api.v2.MapApi", MapService.class, getClass().getClassLoader());
        deviceApi = (Binding<DeviceApi>) linker.requestBinding("com.ralsato.api.v2.DeviceApi", MapService.class, getClass().getClassLoader());
        deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", MapService.class, getClass().getClassLoader());
        preferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", MapService.class, getClass().getClassLoader());
        imageManager = (Binding<ImageManager>) linker.requestBinding("com.ralsato.ImageManager", MapService.class, getClass().getClassLoader());
    }

    /**
     * Used internally retrieve dependencies of a type.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mapApi);
        injectMembersBindings.add(deviceApi);
        injectMembersBindings.add(deviceService);
        injectMembersBindings.add(preferencesManager);
        injectMembersBindings.add(imageManager);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@code Provider<MapService>}.
     */
    @Override
    public MapService get() {
        MapService result = new MapService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(MapService object) {
        // Fields are assigned directly from this adapter, so MapService's injected fields must
        // stay accessible from this package, not private.
        object.mapApi = mapApi.get();
        object.deviceApi = deviceApi.get();
        object.deviceService = deviceService.get();
        object.preferencesManager = preferencesManager.get();
        object.imageManager = imageManager.get();
    }
}
