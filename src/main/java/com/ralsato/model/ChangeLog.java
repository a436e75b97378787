package com.ralsato.model;

import java.util.List;

/**
 * What a firmware version brings, one line per change.
 */
public class ChangeLog {

    private String version;
    private List<String> descriptions;

    public String getVersion() {
        return version;
    }

    public List<String> getDescriptions() {
        return descriptions;
    }
}
