package com.ralsato;

import retrofit.Endpoint;

/**
 * Server address taken from the endpoint preference on every request, so changing the
 * preference points the app at another server (a local one included) without rebuilding the
 * adapters.
 */
public class FilipApiEndpoint implements Endpoint {

    private static final String NAME = "FilipApi";

    private final AppPreferencesManager appPreferencesManager;

    /**
     * The preferences are read through the application's default SharedPreferences, so this works
     * before the application's own fields are injected.
     */
    public FilipApiEndpoint(RalsaToApplication application) {
        this.appPreferencesManager = new AppPreferencesManager(application);
    }

    @Override
    public String getUrl() {
        return appPreferencesManager.getCurrentEndPoint();
    }

    @Override
    public String getName() {
        return NAME;
    }
}
