package com.ralsato.model;

import com.google.gson.annotations.SerializedName;

public class TodoDelete {
    @SerializedName("deviceId")
    private int deviceId;

    @SerializedName("todoId")
    private int todoId;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getTodoId() {
        return todoId;
    }

    public void setTodoId(int todoId) {
        this.todoId = todoId;
    }
}
