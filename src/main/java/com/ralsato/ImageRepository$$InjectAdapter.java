package com.ralsato;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of com.ralsato.ImageRepository members.
 */
public final class ImageRepository$$InjectAdapter extends Binding<ImageRepository> implements Provider<ImageRepository> {
  private Binding<Context> context;

  public ImageRepository$$InjectAdapter() {
    // true marks the binding as a singleton, matching @Singleton on ImageRepository, so one
    // instance is shared.
    super("com.ralsato.ImageRepository", "members/com.ralsato.ImageRepository", true, ImageRepository.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", ImageRepository.class, getClass().getClassLoader());
  }

  /**
   * Used internally to obtain dependency information.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
    // Context is a constructor argument, so it goes in getBindings rather than injectBindings.
    getBindings.add(context);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<ImageRepository>}.
   */
  @Override
  public ImageRepository get() {
    return new ImageRepository(context.get());
  }
}
