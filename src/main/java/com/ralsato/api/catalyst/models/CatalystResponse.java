/*
 * Defines the AutoValue type common to Catalyst API responses: an int error code, a required error
 * message and an optional map of data. Instances come from create or empty, and Gson handles the
 * type through the adapter that typeAdapter returns.
 */
package com.ralsato.api.catalyst.models;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;

import io.reactivex.annotations.Nullable;

import java.util.HashMap;

/**
 * Common Catalyst API response description
 */
@AutoValue
public abstract class CatalystResponse {
  public static CatalystResponse create(int errorCode, String errorMessage, HashMap<String, Object> data) {
    return new AutoValue_CatalystResponse(errorCode, errorMessage, data);
  }

  /**
   * Pass this adapter to Gson so that CatalystResponse is read and written by the AutoValue
   * adapter.
   */
  public static TypeAdapter<CatalystResponse> typeAdapter(Gson gson) {
    return new AutoValue_CatalystResponse.GsonTypeAdapter(gson);
  }

  /**
   * A placeholder value: error code -1, an empty message and an empty, non-null data map, built
   * through create.
   */
  public static CatalystResponse empty() {
    return AutoValue_CatalystResponse.create(-1, "", new HashMap<>());
  }

  @SerializedName("errorCode")
  abstract public int errorCode();

  @SerializedName("errorMessage")
  abstract public String errorMessage();

  /**
   * This may be null, either when built that way or when the key was missing or null in JSON.
   */
  @SerializedName("data")
  @Nullable
  abstract public HashMap<String, Object> data();
}
