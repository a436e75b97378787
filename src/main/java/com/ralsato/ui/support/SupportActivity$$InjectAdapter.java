/*
 * Dagger binding that creates SupportActivity instances and fills in their injected fields. attach
 * gets three bindings from the linker: the event bus, the device service, and member injection for
 * SingleFragmentActivity. getDependencies reports all three as member-injection dependencies, so
 * they are linked before injectMembers uses them. get builds the activity and injects it;
 * injectMembers sets both fields, then passes the same object to the superclass binding.
 */
package com.ralsato.ui.support;

import com.ralsato.service.DeviceService;
import com.ralsato.ui.SingleFragmentActivity;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that injects SupportActivity and its superclass members.
 */
public final class SupportActivity$$InjectAdapter extends Binding<SupportActivity> implements Provider<SupportActivity>, MembersInjector<SupportActivity> {

    private Binding<Bus> bus;
    private Binding<DeviceService> deviceService;
    private Binding<SingleFragmentActivity> supertype;

    /**
     * Registered under both a provide key and a members key; false marks it as not a singleton, so
     * each get() builds a new activity.
     */
    public SupportActivity$$InjectAdapter() {
        super("com.ralsato.ui.support.SupportActivity", "members/com.ralsato.ui.support.SupportActivity", false, SupportActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", SupportActivity.class, getClass().getClassLoader());
        deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", SupportActivity.class, getClass().getClassLoader());
        // The members/ key asks only for the superclass's field injection, not for a way to
        // construct it.
        supertype = (Binding<SingleFragmentActivity>) linker.requestBinding("members/com.ralsato.ui.SingleFragmentActivity", SupportActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(bus);
        injectMembersBindings.add(deviceService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public SupportActivity get() {
        SupportActivity result = new SupportActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SupportActivity object) {
        object.bus = bus.get();
        object.deviceService = deviceService.get();
        supertype.injectMembers(object);
    }

}
