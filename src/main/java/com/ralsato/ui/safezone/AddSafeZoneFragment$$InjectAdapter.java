/*
 * Dagger binding that builds AddSafeZoneFragment instances and fills their injected fields. The
 * linker first calls attach, which looks up one binding for each injected field plus the members
 * binding of BaseFragment. Only after that can get or injectMembers run, because both read those
 * bindings. get builds the fragment with its no-argument constructor and passes it to
 * injectMembers, which assigns each field and then lets the superclass binding inject
 * BaseFragment's own members.
 */
package com.ralsato.ui.safezone;

import com.ralsato.AppPreferencesManager;
import com.ralsato.ImageManager;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.api.v2.ImageStore;
import com.ralsato.api.v2.SafeZoneApi;
import com.ralsato.service.DeviceService;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding stub for {@link AddSafeZoneFragment}.
 */
public final class AddSafeZoneFragment$$InjectAdapter
    extends Binding<AddSafeZoneFragment> implements Provider<AddSafeZoneFragment>, MembersInjector<AddSafeZoneFragment> {
  /**
   * Each field except supertype holds the binding for the fragment field of the same name, and all
   * of them stay null until attach has run.
   */
  private Binding<DeviceService> deviceService;
  private Binding<AppPreferencesManager> preferencesManager;
  private Binding<DeviceApi> deviceApi;
  private Binding<SafeZoneApi> safeZoneApi;
  private Binding<ImageStore> imageStore;
  private Binding<AppPreferencesManager> appPreferencesManager;
  private Binding<ImageManager> imageManager;
  private Binding<BaseFragment> supertype;

  public AddSafeZoneFragment$$InjectAdapter() {
    // Registers the class name as the provide key and the members/ form as the members key, marks
    // the binding as not a singleton so that every get returns a new fragment, and names the
    // fragment class as the requirer.
    super("com.ralsato.ui.safezone.AddSafeZoneFragment", "members/com.ralsato.ui.safezone.AddSafeZoneFragment", false, AddSafeZoneFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified type names. AppPreferencesManager is requested once for each of the
    // two fragment fields of that type, and each request names the fragment class and this
    // adapter's class loader.
    deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", AddSafeZoneFragment.class, getClass().getClassLoader());
    preferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", AddSafeZoneFragment.class, getClass().getClassLoader());
    deviceApi = (Binding<DeviceApi>) linker.requestBinding("com.ralsato.api.v2.DeviceApi", AddSafeZoneFragment.class, getClass().getClassLoader());
    safeZoneApi = (Binding<SafeZoneApi>) linker.requestBinding("com.ralsato.api.v2.SafeZoneApi", AddSafeZoneFragment.class, getClass().getClassLoader());
    imageStore = (Binding<ImageStore>) linker.requestBinding("com.ralsato.api.v2.ImageStore", AddSafeZoneFragment.class, getClass().getClassLoader());
    appPreferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", AddSafeZoneFragment.class, getClass().getClassLoader());
    imageManager = (Binding<ImageManager>) linker.requestBinding("com.ralsato.ImageManager", AddSafeZoneFragment.class, getClass().getClassLoader());
    // The members key asks only for field injection into BaseFragment, not for a way to construct
    // one.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ralsato.ui.BaseFragment", AddSafeZoneFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding is reported as a members-injection dependency, so cycle detection sees all
    // eight lookups made in attach.
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(preferencesManager);
    injectMembersBindings.add(deviceApi);
    injectMembersBindings.add(safeZoneApi);
    injectMembersBindings.add(imageStore);
    injectMembersBindings.add(appPreferencesManager);
    injectMembersBindings.add(imageManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of this binding.
   */
  @Override
  public AddSafeZoneFragment get() {
    // The fragment comes back without arguments; newInstance is what attaches the safe zone that
    // onCreateView later reads.
    AddSafeZoneFragment result = new AddSafeZoneFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code javax.inject.Inject} annotated fields in the given instance,
   * satisfying their dependencies.
   */
  @Override
  public void injectMembers(AddSafeZoneFragment object) {
    // Each get resolves that dependency at this moment, and the fragment's own fields are set
    // before the BaseFragment members.
    object.deviceService = deviceService.get();
    object.preferencesManager = preferencesManager.get();
    object.deviceApi = deviceApi.get();
    object.safeZoneApi = safeZoneApi.get();
    object.imageStore = imageStore.get();
    object.appPreferencesManager = appPreferencesManager.get();
    object.imageManager = imageManager.get();
    supertype.injectMembers(object);
  }
}
