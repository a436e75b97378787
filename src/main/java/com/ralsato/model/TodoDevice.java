package com.ralsato.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A device entry of the v2 todo reply, with the todos assigned to it.
 */
public class TodoDevice {

    @SerializedName("Todos")
    private List<Todo> todos;

    public List<Todo> getTodos() {
        return todos;
    }
}
