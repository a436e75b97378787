/*
 * Dagger adapter that creates SchoolModeFragment instances and fills their four injected fields.
 * attach must run first: it asks the Linker for one binding per field type and for BaseFragment's
 * members binding. getDependencies reports all five bindings as members-injection dependencies.
 * get and injectMembers then read from those bindings, so neither works before attach.
 */
package com.ralsato.ui.schoolmode;

import com.ralsato.ImageManager;
import com.ralsato.api.v2.ImageStore;
import com.ralsato.service.AlarmService;
import com.ralsato.service.DeviceService;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class used by Dagger for field injection.
 */
public final class SchoolModeFragment$$InjectAdapter extends Binding<SchoolModeFragment> implements Provider<SchoolModeFragment>, MembersInjector<SchoolModeFragment> {

    private Binding<DeviceService> deviceService;
    private Binding<ImageStore> imageStore;
    private Binding<ImageManager> imageManager;
    private Binding<AlarmService> alarmService;
    private Binding<BaseFragment> supertype;

    /**
     * Creates a new binding to {@code SchoolModeFragment}'s members.
     */
    public SchoolModeFragment$$InjectAdapter() {
        // The first key serves requests for the fragment itself and the second serves members-only
        // injection; false marks the binding as not a singleton.
        super("com.ralsato.ui.schoolmode.SchoolModeFragment", "members/com.ralsato.ui.schoolmode.SchoolModeFragment", false, SchoolModeFragment.class);
    }

    /**
     * Used internally for dependency resolution.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", SchoolModeFragment.class, getClass().getClassLoader());
        imageStore = (Binding<ImageStore>) linker.requestBinding("com.ralsato.api.v2.ImageStore", SchoolModeFragment.class, getClass().getClassLoader());
        imageManager = (Binding<ImageManager>) linker.requestBinding("com.ralsato.ImageManager", SchoolModeFragment.class, getClass().getClassLoader());
        alarmService = (Binding<AlarmService>) linker.requestBinding("com.ralsato.service.AlarmService", SchoolModeFragment.class, getClass().getClassLoader());
        // The members/ key asks only for BaseFragment's field injection, not for a provider of it,
        // so the inherited injected fields are also filled.
        supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ralsato.ui.BaseFragment", SchoolModeFragment.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Used internally for dependency resolution.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(deviceService);
        injectMembersBindings.add(imageStore);
        injectMembersBindings.add(imageManager);
        injectMembersBindings.add(alarmService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public SchoolModeFragment get() {
        // Uses the no-argument constructor and then fills the fields; since the binding is not a
        // singleton, each call yields a new fragment.
        SchoolModeFragment result = new SchoolModeFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SchoolModeFragment object) {
        object.deviceService = deviceService.get();
        object.imageStore = imageStore.get();
        object.imageManager = imageManager.get();
        object.alarmService = alarmService.get();
        // The subclass's own fields are set first, then BaseFragment's fields are filled through
        // its members binding.
        supertype.injectMembers(object);
    }

}
