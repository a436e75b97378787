/*
 * Declares a device entry value with an id, a type and a list of step count reports. AutoValue
 * generates the concrete class, and the @SerializedName values match the keys that its Gson
 * adapter reads and writes.
 */
package com.ralsato.model.leaderboard;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@AutoValue
public abstract class DeviceReport {

  public static TypeAdapter<DeviceReport> typeAdapter(final Gson gson) {
    return new AutoValue_DeviceReport.GsonTypeAdapter(gson);
  }

  public static DeviceReport create(
      final int deviceId,
      final int type,
      final List<StepCountReport> stepCountReports) {
    return new AutoValue_DeviceReport(deviceId, type, stepCountReports);
  }

  @SerializedName("id")
  public abstract int deviceId();

  @SerializedName("type")
  public abstract int type();

  @SerializedName("InfomarkStepcounters")
  public abstract List<StepCountReport> stepCountReports();

}
