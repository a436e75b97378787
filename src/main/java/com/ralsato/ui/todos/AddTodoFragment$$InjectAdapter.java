package com.ralsato.ui.todos;

import com.ralsato.api.v2.DeviceApi;
import com.ralsato.api.v2.ImageStore;
import com.ralsato.api.v2.TodoApiV2;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AddTodoFragment$$InjectAdapter extends Binding<AddTodoFragment>
        implements Provider<AddTodoFragment>, MembersInjector<AddTodoFragment> {
    private Binding<DeviceApi> deviceApi;
    private Binding<TodoApiV2> todoApi;
    private Binding<ImageStore> imageStore;
    private Binding<BaseFragment> supertype;

    public AddTodoFragment$$InjectAdapter() {
        // The first key is for providing instances and the second for member injection; false
        // marks the binding as not singleton, so each get returns a new fragment.
        super("com.ralsato.ui.todos.AddTodoFragment",
                "members/com.ralsato.ui.todos.AddTodoFragment",
                false, AddTodoFragment.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each request uses this class's loader and names AddTodoFragment as the class that needs
        // the binding, which identifies it in linking errors.
        deviceApi = (Binding<DeviceApi>) linker.requestBinding("com.ralsato.api.v2.DeviceApi",
                AddTodoFragment.class, getClass()
                        .getClassLoader());

        todoApi = (Binding<TodoApiV2>) linker.requestBinding("com.ralsato.api.v2.TodoApiV2",
                AddTodoFragment.class, getClass()
                        .getClassLoader());

        imageStore = (Binding<ImageStore>) linker.requestBinding("com.ralsato.api.v2.ImageStore",
                AddTodoFragment.class, getClass()
                        .getClassLoader());

        // The members/ key asks for injection into an existing BaseFragment rather than for a new
        // instance, which is what injectMembers needs for the superclass fields.
        supertype = (Binding<BaseFragment>) linker.requestBinding(
                "members/com.ralsato.ui.BaseFragment", AddTodoFragment.class,
                getClass()
                        .getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(deviceApi);
        injectMembersBindings.add(todoApi);
        injectMembersBindings.add(imageStore);
        injectMembersBindings.add(supertype);
    }

    @Override
    public AddTodoFragment get() {
        AddTodoFragment result = new AddTodoFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AddTodoFragment object) {
        object.deviceApi = deviceApi.get();
        object.todoApi = todoApi.get();
        object.imageStore = imageStore.get();
        // The superclass members are injected after this class's three fields, on the same object.
        supertype.injectMembers(object);
    }
}
