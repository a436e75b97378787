package com.ralsato.model;

/**
 * Reply of the v2 count of unread events. data is null when the reply has none.
 */
public class EventCount {

    public Data data;

    public static class Data {
        private Integer count;

        public Integer getCount() {
            return count;
        }
    }
}
