/*
 * Stores the three CatalystResponse values and gives them value semantics. toString lists every
 * field, equals compares against any CatalystResponse through its accessors, and hashCode mixes
 * the same fields, so equal objects hash alike.
 */
package com.ralsato.api.catalyst.models;

import com.google.gson.annotations.SerializedName;

import io.reactivex.annotations.Nullable;

import java.util.HashMap;

abstract class $AutoValue_CatalystResponse extends CatalystResponse {

  private final int errorCode;
  private final String errorMessage;
  private final HashMap<String, Object> data;

  $AutoValue_CatalystResponse(
      int errorCode,
      String errorMessage,
      @Nullable HashMap<String, Object> data) {
    this.errorCode = errorCode;
    // errorMessage is required. data may be null.
    if (errorMessage == null) {
      throw new NullPointerException("Null errorMessage");
    }
    this.errorMessage = errorMessage;
    this.data = data;
  }

  @SerializedName("errorCode")
  @Override
  public int errorCode() {
    return errorCode;
  }

  @SerializedName("errorMessage")
  @Override
  public String errorMessage() {
    return errorMessage;
  }

  @SerializedName("data")
  @Nullable
  @Override
  public HashMap<String, Object> data() {
    return data;
  }

  @Override
  public String toString() {
    return "CatalystResponse{"
        + "errorCode=" + errorCode + ", "
        + "errorMessage=" + errorMessage + ", "
        + "data=" + data
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CatalystResponse) {
      CatalystResponse that = (CatalystResponse) o;
      return (this.errorCode == that.errorCode())
           && (this.errorMessage.equals(that.errorMessage()))
           && ((this.data == null) ? (that.data() == null) : this.data.equals(that.data()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field in turn is folded in by multiplying by 1000003 and XOR-ing its hash. Null data
    // contributes 0.
    int h = 1;
    h *= 1000003;
    h ^= this.errorCode;
    h *= 1000003;
    h ^= this.errorMessage.hashCode();
    h *= 1000003;
    h ^= (data == null) ? 0 : this.data.hashCode();
    return h;
  }

}
