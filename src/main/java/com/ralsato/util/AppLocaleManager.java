package com.ralsato.util;

import android.content.Context;
import android.content.res.Configuration;

import com.ralsato.AppPreferencesManager;

import java.util.Locale;

/**
 * Applies the language the user selected to the app's resources and to the default locale.
 */
public class AppLocaleManager {

    private AppLocaleManager() {
    }

    /**
     * Returns a context whose resources use the selected language, read from the preferences each
     * time, so an activity created after a change of language is shown in the new one.
     */
    public static Context updateResources(Context context) {
        String language = new AppPreferencesManager(context).getSelectedLanguage();

        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // The region of the phone is kept, e.g. "es" on a phone set to en-US gives es-US.
        configuration.setLocale(new Locale(language, configuration.locale.getCountry()));
        return context.createConfigurationContext(configuration);
    }

    /**
     * Makes the language the default locale of the process, which formats dates and numbers and
     * names the language sent to the server. The region of the current default is kept.
     */
    public static void setLanguage(String language) {
        Locale.setDefault(new Locale(language, Locale.getDefault().getCountry()));
    }
}
