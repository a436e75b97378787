/*
 * Supplies LeaderboardV2Fragment instances to the dependency injector and fills in their injected
 * fields. The linker calls attach first, which resolves one binding for each of the four services
 * and one for the BaseFragment members. getDependencies then reports those bindings so the graph
 * can be checked. get and injectMembers read each binding to set the fragment's fields, then pass
 * the object to the superclass injector. attach must run before get or injectMembers, because
 * until then every binding field is null.
 */
package com.ralsato.ui.leaderboard;

import com.ralsato.AppPreferencesManager;
import com.ralsato.ImageManager;
import com.ralsato.service.DeviceService;
import com.ralsato.service.LeaderboardService;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<LeaderboardV2Fragment>} implementation which injects dependencies
 * into the annotated fields.
 */
public final class LeaderboardV2Fragment$$InjectAdapter extends Binding<LeaderboardV2Fragment> implements Provider<LeaderboardV2Fragment>,
                                                                                                      MembersInjector<LeaderboardV2Fragment> {
    /**
     * Each binding field stays null until attach runs; after that it supplies the value for the
     * fragment field of the same name.
     */
    private Binding<LeaderboardService> leaderboardService;

    private Binding<ImageManager> imageManager;

    private Binding<AppPreferencesManager> preferencesManager;

    private Binding<DeviceService> deviceService;

    /**
     * Injects BaseFragment's own fields. It is looked up by its "members/" key, so it fills an
     * existing object instead of building a new one.
     */
    private Binding<BaseFragment> supertype;

    public LeaderboardV2Fragment$$InjectAdapter() {
        // The first key names the provided type and the second its members-injection key. false
        // marks the binding as not a singleton, so each get call builds a new fragment.
        super("com.ralsato.ui.leaderboard.LeaderboardV2Fragment", "members/com.ralsato.ui.leaderboard.LeaderboardV2Fragment", false, LeaderboardV2Fragment.class);
    }

    /**
     * {@inheritDoc}
     *
     * <p>Retrieves the bindings of the class' dependencies.
     */
    @Override public void attach(Linker linker) {
        leaderboardService = (Binding<LeaderboardService>) linker.requestBinding("com.ralsato.service.LeaderboardService", LeaderboardV2Fragment.class, getClass().getClassLoader());
        imageManager = (Binding<ImageManager>) linker.requestBinding("com.ralsato.ImageManager", LeaderboardV2Fragment.class, getClass().getClassLoader());
        preferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", LeaderboardV2Fragment.class, getClass().getClassLoader());
        deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", LeaderboardV2Fragment.class, getClass().getClassLoader());
        // Unlike the four requests above, this one uses the members key and passes false for the
        // must-have-injections flag, so BaseFragment does not need injectable fields of its own.
        supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ralsato.ui.BaseFragment", LeaderboardV2Fragment.class, getClass().getClassLoader(), false, true);
    }

    /**
     * {@inheritDoc}
     *
     * <p>Adds the bindings needed for member injection.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All five bindings go into the members-injection set and none into the get set, because
        // the fragment's constructor takes no arguments.
        injectMembersBindings.add(leaderboardService);
        injectMembersBindings.add(imageManager);
        injectMembersBindings.add(preferencesManager);
        injectMembersBindings.add(deviceService);
        injectMembersBindings.add(supertype);
    }

    /**
     * {@inheritDoc}
     *
     * <p>This method is invoked by the injector to create instances of this
     * {@code Binding}.
     */
    @Override public LeaderboardV2Fragment get() {
        LeaderboardV2Fragment result = new LeaderboardV2Fragment();
        // Fields are filled straight after construction, so a fragment from get already holds its
        // services.
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     *
     * <p>This method is invoked by the injector to inject members on instances of type {@code LeaderboardV2Fragment}.
     */
    @Override public void injectMembers(LeaderboardV2Fragment object) {
        object.leaderboardService = leaderboardService.get();
        object.imageManager = imageManager.get();
        object.preferencesManager = preferencesManager.get();
        object.deviceService = deviceService.get();
        // Superclass fields are injected after this class's own four fields.
        supertype.injectMembers(object);
    }
}
