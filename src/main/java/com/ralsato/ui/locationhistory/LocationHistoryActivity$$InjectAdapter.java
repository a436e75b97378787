/*
 * Lets the Dagger object graph create LocationHistoryActivity and fill its four injected fields.
 * attach first looks up one binding per field plus the members binding of BaseActivity. get and
 * injectMembers then read those bindings, so attach must run before either. Injection sets this
 * class's fields and then passes the same object to the BaseActivity binding for the superclass's
 * fields.
 */
package com.ralsato.ui.locationhistory;

import com.ralsato.ImageManager;
import com.ralsato.api.v2.ImageStore;
import com.ralsato.service.SafeZoneService;
import com.ralsato.ui.BaseActivity;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing LocationHistoryActivity's constructor. Used internally to create new
 * instances.
 */
public final class LocationHistoryActivity$$InjectAdapter extends Binding<LocationHistoryActivity> implements Provider<LocationHistoryActivity>, MembersInjector<LocationHistoryActivity> {
  private Binding<Bus> bus;
  private Binding<ImageStore> imageStore;
  private Binding<ImageManager> imageManager;
  private Binding<SafeZoneService> safeZoneService;
  private Binding<BaseActivity> supertype;

  public LocationHistoryActivity$$InjectAdapter() {
    // Registers under two keys: the class name for providing new instances and the members/
    // prefixed name for injecting into existing ones. The false marks it as not a singleton, so
    // each get builds a new activity.
    super("com.ralsato.ui.locationhistory.LocationHistoryActivity", "members/com.ralsato.ui.locationhistory.LocationHistoryActivity", false, com.ralsato.ui.locationhistory.LocationHistoryActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", com.ralsato.ui.locationhistory.LocationHistoryActivity.class, getClass().getClassLoader());
    imageStore = (Binding<ImageStore>) linker.requestBinding("com.ralsato.api.v2.ImageStore", com.ralsato.ui.locationhistory.LocationHistoryActivity.class, getClass().getClassLoader());
    imageManager = (Binding<ImageManager>) linker.requestBinding("com.ralsato.ImageManager", com.ralsato.ui.locationhistory.LocationHistoryActivity.class, getClass().getClassLoader());
    safeZoneService = (Binding<SafeZoneService>) linker.requestBinding("com.ralsato.service.SafeZoneService", com.ralsato.ui.locationhistory.LocationHistoryActivity.class, getClass().getClassLoader());
    // Requests BaseActivity by its members/ key rather than a provide key, because only its field
    // injection is needed here, not a new instance.
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.ralsato.ui.BaseActivity", com.ralsato.ui.locationhistory.LocationHistoryActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go to the members set and none to getBindings, because get uses the no-argument
    // constructor and needs nothing from the graph to build the object.
    injectMembersBindings.add(bus);
    injectMembersBindings.add(imageStore);
    injectMembersBindings.add(imageManager);
    injectMembersBindings.add(safeZoneService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public com.ralsato.ui.locationhistory.LocationHistoryActivity get() {
    com.ralsato.ui.locationhistory.LocationHistoryActivity result = new com.ralsato.ui.locationhistory.LocationHistoryActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.ralsato.ui.locationhistory.LocationHistoryActivity object) {
    object.bus = bus.get();
    object.imageStore = imageStore.get();
    object.imageManager = imageManager.get();
    object.safeZoneService = safeZoneService.get();
    supertype.injectMembers(object);
  }

}
