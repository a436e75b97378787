/*
 * Creates and fills LeaderboardActivityV2 instances for Dagger. attach asks the Linker for the
 * Bus, the DeviceService and the members binding of SingleFragmentActivity. getDependencies
 * reports all three as members-injection dependencies. get builds an activity and passes it to
 * injectMembers, which sets both fields and then hands the object to the superclass binding.
 * attach must run before get or injectMembers, because those read the three binding fields it
 * fills.
 */
package com.ralsato.ui.leaderboard;

import com.ralsato.service.DeviceService;
import com.ralsato.ui.SingleFragmentActivity;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding with zero Injectable constructor dependencies and 2 annotation processor injections.
 */
public final class LeaderboardActivityV2$$InjectAdapter extends Binding<LeaderboardActivityV2> implements Provider<LeaderboardActivityV2>, MembersInjector<LeaderboardActivityV2> {
    // Injector fields
    private Binding<Bus> bus;
    private Binding<DeviceService> deviceService;

    // Other binding dependencies
    private Binding<SingleFragmentActivity> supertype;

    /**
     * The first key is the one the activity is provided under, and the second, prefixed with
     * "members/", is the one its field injection is requested under.
     */
    public LeaderboardActivityV2$$InjectAdapter() {
        super("com.ralsato.ui.leaderboard.LeaderboardActivityV2", "members/com.ralsato.ui.leaderboard.LeaderboardActivityV2", false, LeaderboardActivityV2.class);
    }

    @Override
    public void attach(Linker linker) {
        bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", LeaderboardActivityV2.class, getClass().getClassLoader());
        deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", LeaderboardActivityV2.class, getClass().getClassLoader());
        // Asks for the superclass's members binding rather than a provider, so
        // SingleFragmentActivity's own injected fields are filled on the same object.
        supertype = (Binding<SingleFragmentActivity>) linker.requestBinding("members/com.ralsato.ui.SingleFragmentActivity", LeaderboardActivityV2.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three go only into the members set, because the activity is built with its
        // no-argument constructor and needs no constructor arguments.
        injectMembersBindings.add(bus);
        injectMembersBindings.add(deviceService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public LeaderboardActivityV2 get() {
        LeaderboardActivityV2 result = new LeaderboardActivityV2();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(LeaderboardActivityV2 object) {
        object.bus = bus.get();
        object.deviceService = deviceService.get();
        // Runs after this class's own fields are set, so the superclass's fields are filled last.
        supertype.injectMembers(object);
    }
}
