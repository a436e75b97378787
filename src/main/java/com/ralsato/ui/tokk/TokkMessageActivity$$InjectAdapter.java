/*
 * Supplies Dagger's object graph with a binding that creates and fills TokkMessageActivity. attach
 * looks up one binding per injected dependency through the Linker. getDependencies reports all of
 * them as members-injection dependencies. injectMembers copies each binding's value into the
 * matching activity field, then hands the object to the base activity's members binding. attach
 * must run before getDependencies, get or injectMembers, because those methods read the binding
 * fields that attach fills in, which are null until then.
 */
package com.ralsato.ui.tokk;

import com.ralsato.AppPreferencesManager;
import com.ralsato.DateTimeService;
import com.ralsato.ImageManager;
import com.ralsato.SessionManager;
import com.ralsato.api.v2.SettingsApiV2;
import com.ralsato.service.DeviceService;
import com.ralsato.service.TokkService;
import com.ralsato.service.UserService;
import com.ralsato.ui.BaseActivity;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing constructor injections for com.ralsato.ui.tokk.TokkMessageActivity and (possibly) the fields and methods this class injects.
 */
public final class TokkMessageActivity$$InjectAdapter extends Binding<TokkMessageActivity>
        implements Provider<TokkMessageActivity>, MembersInjector<TokkMessageActivity> {
    /**
     * One binding per injected field of the activity; every one of these stays null until attach
     * runs.
     */
    private Binding<AppPreferencesManager> appPreferencesManager;
    private Binding<DateTimeService> dateTimeService;
    private Binding<Bus> bus;
    private Binding<SessionManager> sessionManager;
    private Binding<TokkService> service;
    private Binding<ImageManager> imageManager;
    private Binding<DeviceService> deviceService;
    private Binding<UserService> userService;
    private Binding<SettingsApiV2> settingsApiV2;
    /**
     * Members binding for BaseActivity, used to inject the fields declared in the superclass after
     * this class's own fields are set.
     */
    private Binding<BaseActivity> supertype;

    public TokkMessageActivity$$InjectAdapter() {
        // Registers the class name as the provide key and the "members/" name as the members key;
        // the false flag makes the binding non-singleton, so each get builds a new activity.
        super("com.ralsato.ui.tokk.TokkMessageActivity", "members/com.ralsato.ui.tokk.TokkMessageActivity", false, TokkMessageActivity.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each key is a fully qualified type name; the activity class is passed as the requiring
        // type, and the adapter's own class loader is used to resolve the key.
        appPreferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", TokkMessageActivity.class, getClass().getClassLoader());
        dateTimeService = (Binding<DateTimeService>) linker.requestBinding("com.ralsato.DateTimeService", TokkMessageActivity.class, getClass().getClassLoader());
        bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", TokkMessageActivity.class, getClass().getClassLoader());
        sessionManager = (Binding<SessionManager>) linker.requestBinding("com.ralsato.SessionManager", TokkMessageActivity.class, getClass().getClassLoader());
        service = (Binding<TokkService>) linker.requestBinding("com.ralsato.service.TokkService", TokkMessageActivity.class, getClass().getClassLoader());
        imageManager = (Binding<ImageManager>) linker.requestBinding("com.ralsato.ImageManager", TokkMessageActivity.class, getClass().getClassLoader());
        deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", TokkMessageActivity.class, getClass().getClassLoader());
        userService = (Binding<UserService>) linker.requestBinding("com.ralsato.service.UserService", TokkMessageActivity.class, getClass().getClassLoader());
        settingsApiV2 = (Binding<SettingsApiV2>) linker.requestBinding("com.ralsato.api.v2.SettingsApiV2", TokkMessageActivity.class, getClass().getClassLoader());
        // The base type is requested by its members key because only field injection is needed
        // from it, not construction; the two extra flags are Linker's mustHaveInjections (false)
        // and library (true) arguments.
        supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.ralsato.ui.BaseActivity", TokkMessageActivity.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Used internally to get dependencies of a given class.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All ten bindings go into the members-injection set and none into getBindings, because
        // the activity receives its dependencies through fields rather than constructor arguments.
        injectMembersBindings.add(appPreferencesManager);
        injectMembersBindings.add(dateTimeService);
        injectMembersBindings.add(bus);
        injectMembersBindings.add(sessionManager);
        injectMembersBindings.add(service);
        injectMembersBindings.add(imageManager);
        injectMembersBindings.add(deviceService);
        injectMembersBindings.add(userService);
        injectMembersBindings.add(settingsApiV2);
        injectMembersBindings.add(supertype);
    }

    @Override
    public TokkMessageActivity get() {
        // Built with the no-argument constructor; every dependency then arrives through
        // injectMembers before the instance is returned.
        TokkMessageActivity result = new TokkMessageActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(TokkMessageActivity object) {
        // Each get() asks the dependency's binding for a value at injection time; whether that
        // value is shared or new depends on how that binding was declared.
        object.appPreferencesManager = appPreferencesManager.get();
        object.dateTimeService = dateTimeService.get();
        object.bus = bus.get();
        object.sessionManager = sessionManager.get();
        object.service = service.get();
        object.imageManager = imageManager.get();
        object.deviceService = deviceService.get();
        object.userService = userService.get();
        object.settingsApiV2 = settingsApiV2.get();
        // Superclass members are injected last, after all of this class's fields.
        supertype.injectMembers(object);
    }

}
