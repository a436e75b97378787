package com.ralsato.service;

import com.ralsato.api.v2.TodoApiV2;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * A Dagger adapter for {@link TodoService}.
 */
public final class TodoService$$InjectAdapter extends Binding<TodoService> implements Provider<TodoService> {

    private Binding<Bus> bus;
    private Binding<TodoApiV2> todoApi;
    private Binding<Retrofit.Builder> retrofit;

    public TodoService$$InjectAdapter() {
        super("com.ralsato.service.TodoService", "members/com.ralsato.service.TodoService", false, TodoService.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", TodoService.class, getClass().getClassLoader());
        todoApi = (Binding<TodoApiV2>) linker.requestBinding("com.ralsato.api.v2.TodoApiV2", TodoService.class, getClass().getClassLoader());
        retrofit = (Binding<Retrofit.Builder>) linker.requestBinding("retrofit2.Retrofit$Builder", TodoService.class, getClass().getClassLoader());
    }

    /**
     * Used internally retrieve dependencies of a type.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three are constructor dependencies, so injectMembersBindings stays empty.
        getBindings.add(bus);
        getBindings.add(todoApi);
        getBindings.add(retrofit);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@code Provider<TodoService>}.
     */
    @Override
    public TodoService get() {
        return new TodoService(bus.get(), todoApi.get(), retrofit.get());
    }
}
