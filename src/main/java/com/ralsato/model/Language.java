package com.ralsato.model;

/**
 * A language a watch can be set to, as listed by the device API.
 */
public class Language extends Identifiable {

    private String name;

    public String getName() {
        return name;
    }
}
