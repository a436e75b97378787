package com.ralsato.model;

import java.io.Serializable;

/**
 * Base of the models that carry a server id. The id stays null until the server has assigned one,
 * which is what isNew() reports. Serializable so that subclasses can travel in Intents and
 * Bundles.
 */
public class Identifiable implements Serializable {

    public Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * True while no id has been assigned, that is for an object not yet stored on the server.
     */
    public boolean isNew() {
        return id == null;
    }
}
