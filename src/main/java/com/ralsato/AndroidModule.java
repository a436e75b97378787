/*
 * Supplies the app's shared services to a Dagger object graph as singletons. The application and
 * four managers are built elsewhere, passed in through the constructor and handed out unchanged.
 * The Bus, LanguageUtil and DateTimeService are created here, and the LocationManager comes from
 * the application's system services.
 */
package com.ralsato;

import android.content.Context;
import android.location.LocationManager;

import com.ralsato.util.LanguageUtil;
import com.squareup.otto.Bus;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(library = true)
public class AndroidModule {

    private final RalsaToApplication application;
    private final SessionManager sessionManager;
    private final AppPreferencesManager appPreferencesManager;
    private final CountriesManager countriesManager;
    private final TokenManager tokenManager;

    /**
     * All five arguments are stored as given, with no null check, so a null argument is later
     * provided as null.
     */
    public AndroidModule(RalsaToApplication application, SessionManager sessionManager, AppPreferencesManager appPreferencesManager, CountriesManager countriesManager, TokenManager tokenManager) {
        this.application = application;
        this.sessionManager = sessionManager;
        this.appPreferencesManager = appPreferencesManager;
        this.countriesManager = countriesManager;
        this.tokenManager = tokenManager;
    }

    @Provides
    @Singleton
    public Context provideApplicationContext() {
        return application;
    }

    @Provides
    @Singleton
    public LocationManager provideLocationManager() {
        // The cast relies on the location service lookup returning a LocationManager.
        return (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
    }

    @Provides
    @Singleton
    public AppPreferencesManager provideAppPreferencesManager() {
        return appPreferencesManager;
    }

    @Provides
    @Singleton
    public SessionManager provideSessionManager() {
        return sessionManager;
    }

    @Provides
    @Singleton
    public Bus providesBus() {
        // Builds a new Bus; @Singleton makes the graph call this once, so every subscriber shares
        // one bus.
        return new Bus();
    }

    @Provides
    @Singleton
    public LanguageUtil providesLanguageUtil() {
        return new LanguageUtil();
    }

    @Provides
    @Singleton
    public CountriesManager provideCountriesManager() {
        return countriesManager;
    }

    @Provides
    @Singleton
    public TokenManager provideTokenManager() {
        return tokenManager;
    }

    @Provides
    @Singleton
    public DateTimeService provideDateTime(AppPreferencesManager appPreferencesManager) {
        // The graph resolves this argument through provideAppPreferencesManager, so it is the same
        // instance held in the field.
        return new DateTimeService(appPreferencesManager);
    }

}
