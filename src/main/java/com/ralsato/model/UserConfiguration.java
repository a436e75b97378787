/*
 * Has setters only, so values are filled in here and no method of this class reads them; unset
 * limits stay 0 and the language null.
 */
package com.ralsato.model;

/**
 * Limits and defaults the server applies to the account.
 */
public class UserConfiguration {

    private int alarmLimit;
    private int contactLimit;
    private String defaultLanguage;

    public void setAlarmLimit(int alarmLimit) {
        this.alarmLimit = alarmLimit;
    }

    public void setContactLimit(int contactLimit) {
        this.contactLimit = contactLimit;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }
}
