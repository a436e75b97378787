/*
 * Declares a value type that wraps the list of device reports, which its generated Gson adapter
 * serializes under the key "devices".
 */
package com.ralsato.model.leaderboard;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

@AutoValue
public abstract class DeviceReports {

  public static DeviceReports create(final List<DeviceReport> deviceReports) {
    return new AutoValue_DeviceReports(deviceReports);
  }

  public static TypeAdapter<DeviceReports> typeAdapter(final Gson gson) {
    return new AutoValue_DeviceReports.GsonTypeAdapter(gson);
  }

  /**
   * Returns a non-null empty list rather than null; Collections.emptyList is immutable, so callers
   * cannot add to it.
   */
  public static DeviceReports empty() {
    return create(Collections.<DeviceReport>emptyList());
  }

  @SerializedName("devices")
  public abstract List<DeviceReport> deviceReports();

}
