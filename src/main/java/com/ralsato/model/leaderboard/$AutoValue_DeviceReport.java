/*
 * Holds one watch's step report as a value: its id, a type and the list of step counter records,
 * with toString, equals and hashCode built from all three in that order.
 */
package com.ralsato.model.leaderboard;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The step count list is stored as passed, not copied, and may be null.
 */
abstract class $AutoValue_DeviceReport extends DeviceReport {

  private final int deviceId;
  private final int type;
  private final List<StepCountReport> stepCountReports;

  $AutoValue_DeviceReport(
      int deviceId,
      int type,
      List<StepCountReport> stepCountReports) {
    this.deviceId = deviceId;
    this.type = type;
    this.stepCountReports = stepCountReports;
  }

  /**
   * Tied to the JSON key "id", while the property itself is named deviceId.
   */
  @SerializedName("id")
  @Override
  public int deviceId() {
    return deviceId;
  }

  @SerializedName("type")
  @Override
  public int type() {
    return type;
  }

  /**
   * Tied to the key "InfomarkStepcounters", which differs from the property name stepCountReports.
   */
  @SerializedName("InfomarkStepcounters")
  @Override
  public List<StepCountReport> stepCountReports() {
    return stepCountReports;
  }

  @Override
  public String toString() {
    return "DeviceReport{"
        + "deviceId=" + deviceId + ", "
        + "type=" + type + ", "
        + "stepCountReports=" + stepCountReports
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any DeviceReport, so equality depends only on the three values read through its
    // accessors; the lists must hold equal records in the same order, or both be null.
    if (o instanceof DeviceReport) {
      DeviceReport that = (DeviceReport) o;
      return (this.deviceId == that.deviceId())
           && (this.type == that.type())
           && ((this.stepCountReports == null) ? (that.stepCountReports() == null) : this.stepCountReports.equals(that.stepCountReports()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Example with deviceId 0 and type 0: 1 × 1000003 = 1000003 and XOR 0 keeps it; the next
    // multiply overflows and wraps, XOR 0 again, and a null list adds a final XOR 0.
    int h = 1;
    h *= 1000003;
    h ^= this.deviceId;
    h *= 1000003;
    h ^= this.type;
    h *= 1000003;
    h ^= (stepCountReports == null) ? 0 : this.stepCountReports.hashCode();
    return h;
  }

}
