/*
 * Registers nine provider bindings for AndroidModule with Dagger's runtime graph. Each binding is
 * keyed by the fully qualified name of the type it supplies. getBindings creates one adapter per
 * provider method and hands each the module instance, and each adapter's get forwards to the
 * matching module method. Only the DateTimeService adapter depends on another binding: the linker
 * must call its attach first to resolve the AppPreferencesManager binding, and its getDependencies
 * reports that binding so the graph can validate it.
 */
package com.ralsato;

import android.content.Context;
import android.location.LocationManager;

import com.ralsato.util.LanguageUtil;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

public final class AndroidModule$$ModuleAdapter extends ModuleAdapter<AndroidModule> {
  /**
   * The module declares no injectable entry points, static injections or included modules, so all
   * three arrays are empty.
   */
  private static final String[] INJECTS = new String[] { };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  private static final Class<?>[] INCLUDES = new Class<?>[] { };

  public AndroidModule$$ModuleAdapter() {
    // Following Dagger's ModuleAdapter constructor, the flags mark the module as not overriding
    // other bindings, as complete, and as a library, so bindings that nothing injects are not
    // reported as unused.
    super(AndroidModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public void getBindings(BindingsGroup map, AndroidModule module) {
    // Each key string must exactly match the key a consumer requests, such as the one attach uses
    // below; a mismatch leaves that dependency unresolved at link time.
    map.contributeProvidesBinding("android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
    map.contributeProvidesBinding("android.location.LocationManager", new ProvideLocationManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.AppPreferencesManager", new ProvideAppPreferencesManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.SessionManager", new ProvideSessionManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.squareup.otto.Bus", new ProvidesBusProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.util.LanguageUtil", new ProvidesLanguageUtilProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.CountriesManager", new ProvideCountriesManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.TokenManager", new ProvideTokenManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.ralsato.DateTimeService", new ProvideDateTimeProvidesAdapter(module));
  }

  /**
   * Supplies DateTimeService, the only binding in this module that consumes another binding.
   */
  public static final class ProvideDateTimeProvidesAdapter extends ProvidesBinding<DateTimeService>
      implements Provider<DateTimeService> {
    /**
     * Set by attach and null until the linker has run, so get must not be called before linking.
     */
    private Binding<AppPreferencesManager> appPreferencesManager;
    private final AndroidModule module;

    public ProvideDateTimeProvidesAdapter(AndroidModule module) {
      // The arguments give the provided key, mark the binding as a singleton, and name the module
      // class and provider method it comes from.
      super("com.ralsato.DateTimeService", true, "com.ralsato.AndroidModule", "provideDateTime");
      this.module = module;
      // Library bindings are exempt from Dagger's check for unused bindings.
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Looks up the binding registered under the AppPreferencesManager key, which getBindings
      // contributes from this same module, and records AndroidModule as the requester.
      appPreferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reports only a provision dependency; nothing is member-injected, so the second set is left
      // untouched.
      getBindings.add(appPreferencesManager);
    }

    @Override
    public DateTimeService get() {
      // Resolves the preferences instance through its binding at call time and passes it to the
      // module method; because the binding is flagged singleton, the graph keeps the first result.
      return module.provideDateTime(appPreferencesManager.get());
    }
  }

  /**
   * This adapter and those after it have no dependencies, so they skip attach and getDependencies
   * and only delegate get to the matching module method.
   */
  public static final class ProvideTokenManagerProvidesAdapter extends ProvidesBinding<TokenManager>
      implements Provider<TokenManager> {
    private final AndroidModule module;

    public ProvideTokenManagerProvidesAdapter(AndroidModule module) {
      super("com.ralsato.TokenManager", true, "com.ralsato.AndroidModule", "provideTokenManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public TokenManager get() {
      return module.provideTokenManager();
    }
  }

  public static final class ProvideCountriesManagerProvidesAdapter extends ProvidesBinding<CountriesManager>
      implements Provider<CountriesManager> {
    private final AndroidModule module;

    public ProvideCountriesManagerProvidesAdapter(AndroidModule module) {
      super("com.ralsato.CountriesManager", true, "com.ralsato.AndroidModule", "provideCountriesManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public CountriesManager get() {
      return module.provideCountriesManager();
    }
  }

  public static final class ProvidesLanguageUtilProvidesAdapter extends ProvidesBinding<LanguageUtil>
      implements Provider<LanguageUtil> {
    private final AndroidModule module;

    public ProvidesLanguageUtilProvidesAdapter(AndroidModule module) {
      super("com.ralsato.util.LanguageUtil", true, "com.ralsato.AndroidModule", "providesLanguageUtil");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public LanguageUtil get() {
      return module.providesLanguageUtil();
    }
  }

  public static final class ProvidesBusProvidesAdapter extends ProvidesBinding<Bus>
      implements Provider<Bus> {
    private final AndroidModule module;

    public ProvidesBusProvidesAdapter(AndroidModule module) {
      super("com.squareup.otto.Bus", true, "com.ralsato.AndroidModule", "providesBus");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Bus get() {
      // The module builds a new Bus on every call; the singleton flag passed to super is what
      // keeps a single instance per graph.
      return module.providesBus();
    }
  }

  public static final class ProvideSessionManagerProvidesAdapter extends ProvidesBinding<SessionManager>
      implements Provider<SessionManager> {
    private final AndroidModule module;

    public ProvideSessionManagerProvidesAdapter(AndroidModule module) {
      super("com.ralsato.SessionManager", true, "com.ralsato.AndroidModule", "provideSessionManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public SessionManager get() {
      return module.provideSessionManager();
    }
  }

  public static final class ProvideAppPreferencesManagerProvidesAdapter extends ProvidesBinding<AppPreferencesManager>
      implements Provider<AppPreferencesManager> {
    private final AndroidModule module;

    public ProvideAppPreferencesManagerProvidesAdapter(AndroidModule module) {
      super("com.ralsato.AppPreferencesManager", true, "com.ralsato.AndroidModule", "provideAppPreferencesManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public AppPreferencesManager get() {
      return module.provideAppPreferencesManager();
    }
  }

  public static final class ProvideLocationManagerProvidesAdapter extends ProvidesBinding<LocationManager>
      implements Provider<LocationManager> {
    private final AndroidModule module;

    public ProvideLocationManagerProvidesAdapter(AndroidModule module) {
      super("android.location.LocationManager", true, "com.ralsato.AndroidModule", "provideLocationManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public LocationManager get() {
      return module.provideLocationManager();
    }
  }

  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context>
      implements Provider<Context> {
    private final AndroidModule module;

    public ProvideApplicationContextProvidesAdapter(AndroidModule module) {
      super("android.content.Context", true, "com.ralsato.AndroidModule", "provideApplicationContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      // Returns the application object itself, so every Context consumer receives the
      // application-wide context.
      return module.provideApplicationContext();
    }
  }
}
