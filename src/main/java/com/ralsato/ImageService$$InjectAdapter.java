/*
 * Builds ImageService for Dagger's object graph by calling its injectable constructor. attach
 * looks up four dependency bindings by key from the Linker. getDependencies reports them as
 * construction-time needs. get takes an instance from each binding and passes them to the
 * constructor. attach must run before get or getDependencies, because the binding fields stay null
 * until it does.
 */
package com.ralsato;

import com.ralsato.api.v2.ContactApiV2;
import com.ralsato.api.v2.DeviceApiV2;
import com.ralsato.api.v2.UserApiV2;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifold of the {@code com.ralsato.ImageService} type.  Injects instances of
 * {@code com.ralsato.ImageService}.
 * <p>
 * Injectable constructor, injects dependency types required to create instances of:
 * <ul>
 * <li>{@code ImageService}</li>
 * </ul>
 */
public final class ImageService$$InjectAdapter extends Binding<ImageService> implements Provider<ImageService> {
  private Binding<ContactApiV2> contactApi;
  private Binding<DeviceApiV2> deviceApi;
  private Binding<ImageRepository> imageRepository;
  private Binding<UserApiV2> userApi;

  public ImageService$$InjectAdapter() {
    // Registers both the provide key and the members key. True marks the binding as a singleton,
    // which matches the @Singleton annotation on ImageService.
    super("com.ralsato.ImageService", "members/com.ralsato.ImageService", true, ImageService.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    deviceApi = (Binding<DeviceApiV2>) linker.requestBinding("com.ralsato.api.v2.DeviceApiV2", ImageService.class, getClass().getClassLoader());
    contactApi = (Binding<ContactApiV2>) linker.requestBinding("com.ralsato.api.v2.ContactApiV2", ImageService.class, getClass().getClassLoader());
    userApi = (Binding<UserApiV2>) linker.requestBinding("com.ralsato.api.v2.UserApiV2", ImageService.class, getClass().getClassLoader());
    imageRepository = (Binding<ImageRepository>) linker.requestBinding("com.ralsato.ImageRepository", ImageService.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(deviceApi);
    getBindings.add(contactApi);
    getBindings.add(userApi);
    getBindings.add(imageRepository);
  }

  @Override public ImageService get() {
    // Argument order must match the ImageService constructor: device, contact, user, then
    // repository.
    return new ImageService(deviceApi.get(), contactApi.get(), userApi.get(), imageRepository.get());
  }

}
