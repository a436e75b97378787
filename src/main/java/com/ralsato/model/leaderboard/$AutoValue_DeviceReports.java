/*
 * Wraps the list of per-watch reports as a single value, with toString, equals and hashCode over
 * that list alone.
 */
package com.ralsato.model.leaderboard;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The list is stored as passed, not copied, and may be null.
 */
abstract class $AutoValue_DeviceReports extends DeviceReports {

  private final List<DeviceReport> deviceReports;

  $AutoValue_DeviceReports(
      List<DeviceReport> deviceReports) {
    this.deviceReports = deviceReports;
  }

  @SerializedName("devices")
  @Override
  public List<DeviceReport> deviceReports() {
    return deviceReports;
  }

  @Override
  public String toString() {
    return "DeviceReports{"
        + "deviceReports=" + deviceReports
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Two wrappers are equal when their lists hold equal reports in the same order, or both lists
    // are null.
    if (o instanceof DeviceReports) {
      DeviceReports that = (DeviceReports) o;
      return ((this.deviceReports == null) ? (that.deviceReports() == null) : this.deviceReports.equals(that.deviceReports()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // A null list hashes to 1 × 1000003 XOR 0 = 1000003; any other list has its own hash XORed in.
    int h = 1;
    h *= 1000003;
    h ^= (deviceReports == null) ? 0 : this.deviceReports.hashCode();
    return h;
  }

}
