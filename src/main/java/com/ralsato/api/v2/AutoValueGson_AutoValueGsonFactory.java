/*
 * Gson adapter factory that hands out each listed model's static typeAdapter, so those types are
 * read and written by their own adapters instead of by reflection.
 */
package com.ralsato.api.v2;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.ralsato.api.catalyst.models.CatalystResponse;
import com.ralsato.model.contact.ContactList;
import com.ralsato.model.contact.Data;
import com.ralsato.model.leaderboard.DeviceReport;
import com.ralsato.model.leaderboard.DeviceReports;
import com.ralsato.model.leaderboard.LeaderboardData;
import com.ralsato.model.tokk.presetmessages.PresetMessages;

final class AutoValueGson_AutoValueGsonFactory extends AutoValueGsonFactory {
  @Override
  @SuppressWarnings("unchecked")
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    // The tests run in order and use isAssignableFrom, so a subclass of a listed type also gets
    // that type's adapter, and the first matching entry wins.
    Class<? super T> rawType = type.getRawType();
    if (CatalystResponse.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) CatalystResponse.typeAdapter(gson);
    }
    if (ContactList.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) ContactList.typeAdapter(gson);
    }
    if (Data.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) Data.typeAdapter(gson);
    }
    if (DeviceReport.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) DeviceReport.typeAdapter(gson);
    }
    if (DeviceReports.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) DeviceReports.typeAdapter(gson);
    }
    if (LeaderboardData.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) LeaderboardData.typeAdapter(gson);
    }
    if (PresetMessages.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) PresetMessages.typeAdapter(gson);
    }
    // Returning null tells Gson that this factory does not handle the type, so lookup moves on to
    // the next factory or to the reflective default.
    return null;
  }
}
