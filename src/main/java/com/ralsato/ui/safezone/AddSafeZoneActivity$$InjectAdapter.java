package com.ralsato.ui.safezone;

import com.ralsato.AppPreferencesManager;
import com.ralsato.ui.SingleFragmentActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} which holds the dependencies of {@code AddSafeZoneActivity}.
 */
public final class AddSafeZoneActivity$$InjectAdapter extends Binding<AddSafeZoneActivity>
        implements Provider<AddSafeZoneActivity>, MembersInjector<AddSafeZoneActivity> {
    /**
     * Both fields are null until attach has run. get and injectMembers must therefore only be
     * called after the Linker has linked this binding.
     */
    private Binding<AppPreferencesManager> preferencesManager;
    private Binding<SingleFragmentActivity> supertype;

    /**
     * Set up the binding with key and other information.
     */
    public AddSafeZoneActivity$$InjectAdapter() {
        // The first key is used to provide an instance and the second to inject members.
        // NOT_SINGLETON means every get builds a new activity.
        super("com.ralsato.ui.safezone.AddSafeZoneActivity",
                "members/com.ralsato.ui.safezone.AddSafeZoneActivity", NOT_SINGLETON,
                AddSafeZoneActivity.class);
    }

    /**
     * Retrieve a handle on each of the @Inject-annotated fields to be injected and on the supertype's members binding.
     */
    @Override
    public void attach(Linker linker) {
        preferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding(
                "com.ralsato.AppPreferencesManager", AddSafeZoneActivity.class,
                getClass().getClassLoader());
        // This is the members binding of the superclass, so fields declared in
        // SingleFragmentActivity are filled too.
        supertype = (Binding<SingleFragmentActivity>) linker.requestBinding(
                "members/com.ralsato.ui.SingleFragmentActivity", AddSafeZoneActivity.class, getClass().getClassLoader(), false, true);
    }

    /**
     * List all the @Inject-annotated fields to be injected, both those belonging to this class and its superclasses.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // getBindings stays empty because get uses the no-argument constructor. Every dependency
        // is a member injection.
        injectMembersBindings.add(preferencesManager);
        injectMembersBindings.add(supertype);
    }

    /**
     * Creates a new instance and injects its members.
     */
    @Override
    public AddSafeZoneActivity get() {
        AddSafeZoneActivity result = new AddSafeZoneActivity();
        injectMembers(result);
        return result;
    }

    /**
     * Apply the relevant member injection logic for this class and thereby injecting members in {@code object} and superclasses.
     */
    @Override
    public void injectMembers(AddSafeZoneActivity object) {
        // This class's field is assigned before the superclass members are injected.
        object.preferencesManager = preferencesManager.get();
        supertype.injectMembers(object);
    }
}
