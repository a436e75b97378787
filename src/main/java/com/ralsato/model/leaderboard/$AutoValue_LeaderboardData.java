/*
 * Holds the leaderboard reply as a value: a numeric status, the message text and the nested device
 * reports, with toString, equals and hashCode built from the three in that order.
 */
package com.ralsato.model.leaderboard;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the values in the order status, message, data. No argument is checked for null.
 */
abstract class $AutoValue_LeaderboardData extends LeaderboardData {

  private final int status;
  private final String message;
  private final DeviceReports data;

  $AutoValue_LeaderboardData(
      int status,
      String message,
      DeviceReports data) {
    this.status = status;
    this.message = message;
    this.data = data;
  }

  @SerializedName("status")
  @Override
  public int status() {
    return status;
  }

  @SerializedName("message")
  @Override
  public String message() {
    return message;
  }

  @SerializedName("data")
  @Override
  public DeviceReports data() {
    return data;
  }

  @Override
  public String toString() {
    return "LeaderboardData{"
        + "status=" + status + ", "
        + "message=" + message + ", "
        + "data=" + data
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any LeaderboardData via its accessors; status compares with ==, message and data
    // with equals, and null matches only null.
    if (o instanceof LeaderboardData) {
      LeaderboardData that = (LeaderboardData) o;
      return (this.status == that.status())
           && ((this.message == null) ? (that.message() == null) : this.message.equals(that.message()))
           && ((this.data == null) ? (that.data() == null) : this.data.equals(that.data()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Example: status 1 gives 1 × 1000003 = 1000003, XOR 1 = 1000002, before the message and data
    // hashes are mixed in, each after a multiply that may overflow and wrap.
    int h = 1;
    h *= 1000003;
    h ^= this.status;
    h *= 1000003;
    h ^= (message == null) ? 0 : this.message.hashCode();
    h *= 1000003;
    h ^= (data == null) ? 0 : this.data.hashCode();
    return h;
  }

}
