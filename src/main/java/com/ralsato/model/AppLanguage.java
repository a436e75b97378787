package com.ralsato.model;

/**
 * A language the app itself can be shown in. The id is the language tag stored in the preferences,
 * such as "en-us".
 */
public class AppLanguage {

    private final String id;
    private final String displayName;

    public AppLanguage(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
