/*
 * Creates DailyPlannerFragment instances and fills their injected fields for Dagger. attach must
 * run first to resolve the bindings for AppPreferencesManager, DeviceService and BaseFragment's
 * members. get then constructs a fragment, and injectMembers copies a value from each binding into
 * its fields before passing the object on for BaseFragment's own injection.
 */
package com.ralsato.ui.daily_planner;

import com.ralsato.AppPreferencesManager;
import com.ralsato.service.DeviceService;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing fields used to perform "field injection" on
 * instances of a {@link DailyPlannerFragment}.
 */
public final class DailyPlannerFragment$$InjectAdapter extends Binding<DailyPlannerFragment>
        implements Provider<DailyPlannerFragment>,
        MembersInjector<DailyPlannerFragment> {

    private Binding<AppPreferencesManager> preferencesManager;
    private Binding<DeviceService> deviceService;
    private Binding<BaseFragment> supertype;

    public DailyPlannerFragment$$InjectAdapter() {
        // The arguments are the provide key, the members key, false for not a singleton, and the
        // class that requires the binding.
        super("com.ralsato.ui.daily_planner.DailyPlannerFragment",
                "members/com.ralsato.ui.daily_planner.DailyPlannerFragment",
                false,
                DailyPlannerFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        preferencesManager = (Binding<AppPreferencesManager>)
                linker.requestBinding("com.ralsato.AppPreferencesManager",
                        DailyPlannerFragment.class,
                        getClass().getClassLoader());
        deviceService = (Binding<DeviceService>)
                linker.requestBinding("com.ralsato.service.DeviceService",
                        DailyPlannerFragment.class,
                        getClass().getClassLoader());
        // The members/ key asks for a binding that injects BaseFragment's fields into an existing
        // object, not one that provides a new instance.
        supertype = (Binding<BaseFragment>)
                linker.requestBinding("members/com.ralsato.ui.BaseFragment",
                        DailyPlannerFragment.class,
                        getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
                                Set<Binding<?>> injectMembersBindings) {
        // These are reported as members-injection dependencies only, because construction uses the
        // no-argument constructor and needs no binding.
        injectMembersBindings.add(preferencesManager);
        injectMembersBindings.add(deviceService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public DailyPlannerFragment get() {
        DailyPlannerFragment result = new DailyPlannerFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DailyPlannerFragment object) {
        // The binding fields are null until attach has run, so calling this earlier throws a
        // NullPointerException.
        object.preferencesManager = preferencesManager.get();
        object.deviceService = deviceService.get();
        supertype.injectMembers(object);
    }

}
