package com.ralsato.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the v2 alarm list, with the alarms under "data".
 */
public class AlarmList {

    @SerializedName("data")
    private List<Alarm> alarms;

    public List<Alarm> getAlarms() {
        return alarms;
    }
}
