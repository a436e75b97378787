package com.ralsato.ui.safezone;

import com.ralsato.service.DeviceService;
import com.ralsato.ui.SingleFragmentActivity;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} which holds the dependencies of {@code SafeZoneActivity}.
 */
public final class SafeZoneActivity$$InjectAdapter extends Binding<SafeZoneActivity>
        implements Provider<SafeZoneActivity>, MembersInjector<SafeZoneActivity> {
    /**
     * These fields are null until attach has linked them.
     */
    private Binding<Bus> bus;
    private Binding<DeviceService> deviceService;
    private Binding<SingleFragmentActivity> supertype;

    /**
     * Set up the binding with key and other information.
     */
    public SafeZoneActivity$$InjectAdapter() {
        // The first key is used to provide an instance and the second to inject members.
        // NOT_SINGLETON gives a new activity on every get.
        super("com.ralsato.ui.safezone.SafeZoneActivity",
                "members/com.ralsato.ui.safezone.SafeZoneActivity", NOT_SINGLETON,
                SafeZoneActivity.class);
    }

    /**
     * Retrieve a handle on each of the @Inject-annotated fields to be injected and on the supertype's members binding.
     */
    @Override
    public void attach(Linker linker) {
        bus = (Binding<Bus>) linker.requestBinding(
                "com.squareup.otto.Bus", SafeZoneActivity.class,
                getClass().getClassLoader());
        deviceService = (Binding<DeviceService>) linker.requestBinding(
                "com.ralsato.service.DeviceService", SafeZoneActivity.class,
                getClass().getClassLoader());
        // This is the superclass members binding, so fields of SingleFragmentActivity are injected
        // too.
        supertype = (Binding<SingleFragmentActivity>) linker.requestBinding(
                "members/com.ralsato.ui.SingleFragmentActivity", SafeZoneActivity.class, getClass().getClassLoader(), false, true);
    }

    /**
     * List all the @Inject-annotated fields to be injected, both those belonging to this class and its superclasses.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // getBindings stays empty because get needs no constructor arguments.
        injectMembersBindings.add(bus);
        injectMembersBindings.add(deviceService);
        injectMembersBindings.add(supertype);
    }

    /**
     * Creates a new instance and injects its members.
     */
    @Override
    public SafeZoneActivity get() {
        SafeZoneActivity result = new SafeZoneActivity();
        injectMembers(result);
        return result;
    }

    /**
     * Apply the relevant member injection logic for this class and thereby injecting members in {@code object} and superclasses.
     */
    @Override
    public void injectMembers(SafeZoneActivity object) {
        // onCreate reads deviceService, so injection must complete before the activity's onCreate
        // runs.
        object.bus = bus.get();
        object.deviceService = deviceService.get();
        supertype.injectMembers(object);
    }
}
