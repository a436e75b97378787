package com.ralsato.model;

import java.util.List;

/**
 * Reply of the v2 todo list: the todos grouped by device under data.devices.
 */
public class TodoReply {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<TodoDevice> devices;

        public List<TodoDevice> getDevices() {
            return devices;
        }
    }
}
