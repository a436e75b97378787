/*
 * Declares the top-level value that pairs a numeric status and a message with a DeviceReports
 * payload under "data", and provides a generated Gson adapter for the whole object.
 */
package com.ralsato.model.leaderboard;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;

@AutoValue
public abstract class LeaderboardData {

  /**
   * The arguments come payload first, then message and status, and are reordered into the
   * constructor's status, message, data order.
   */
  public static LeaderboardData create(
      final DeviceReports deviceReports,
      final String message,
      final int status) {
    return new AutoValue_LeaderboardData(status, message, deviceReports);
  }

  public static TypeAdapter<LeaderboardData> typeAdapter(final Gson gson) {
    return new AutoValue_LeaderboardData.GsonTypeAdapter(gson);
  }

  @SerializedName("status")
  public abstract int status();

  @SerializedName("message")
  public abstract String message();

  @SerializedName("data")
  public abstract DeviceReports data();

}
