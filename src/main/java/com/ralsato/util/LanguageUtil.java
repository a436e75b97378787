package com.ralsato.util;

import com.ralsato.model.AppLanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The languages the app can be shown in. Ids are ISO 639 language codes, as stored in the
 * selected language preference.
 */
public class LanguageUtil {

    private static final String[] LANGUAGE_IDS = {"en", "es"};

    private final List<AppLanguage> languages = new ArrayList<>();

    /**
     * Each language is named in itself, e.g. "English" and "Español", so a user can find his own
     * whatever language the app is in.
     */
    public LanguageUtil() {
        for (String id : LANGUAGE_IDS) {
            Locale locale = new Locale(id);
            String name = locale.getDisplayLanguage(locale);
            name = name.substring(0, 1).toUpperCase(locale) + name.substring(1);
            languages.add(new AppLanguage(id, name));
        }
    }

    /**
     * The language of the default locale, e.g. "en" on a phone set to English (United States).
     */
    public static String getDefaultLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public List<AppLanguage> getLanguages() {
        return languages;
    }

    /**
     * The id is compared ignoring case.
     */
    public boolean isLanguageAvailable(String languageId) {
        for (AppLanguage language : languages) {
            if (language.getId().equalsIgnoreCase(languageId)) {
                return true;
            }
        }
        return false;
    }
}
