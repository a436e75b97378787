/*
 * Injects the MessageCenterService and AppPreferencesManager fields of a BaseActivity for Dagger.
 * attach looks up both bindings by their class-name keys through the Linker, getDependencies
 * reports them as member-injection dependencies, and injectMembers copies their current instances
 * into the activity's package-private fields. attach must therefore run before injectMembers, or
 * the bindings are still null.
 */
package com.ralsato.ui;

import com.ralsato.AppPreferencesManager;
import com.ralsato.service.MessageCenterService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class BaseActivity$$InjectAdapter extends Binding<BaseActivity> implements MembersInjector<BaseActivity> {
    private Binding<MessageCenterService> messageCenterService;
    private Binding<AppPreferencesManager> preferencesManager;

    public BaseActivity$$InjectAdapter() {
        // A null provide key with a members/ key makes this binding inject members of an existing
        // BaseActivity rather than provide new instances.
        super(null, "members/com.ralsato.ui.BaseActivity", false, BaseActivity.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        messageCenterService = (Binding<MessageCenterService>) linker.requestBinding("com.ralsato.service.MessageCenterService", BaseActivity.class, getClass().getClassLoader());
        preferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", BaseActivity.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(messageCenterService);
        injectMembersBindings.add(preferencesManager);
    }

    @Override
    public void injectMembers(BaseActivity object) {
        object.messageCenterService = messageCenterService.get();
        object.preferencesManager = preferencesManager.get();
    }
}
