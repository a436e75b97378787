/*
 * Converts LeaderboardData values to and from JSON objects with the keys "status", "message" and
 * "data". Write emits the three keys in that order and uses JSON null for an absent message or
 * data. Read accepts the keys in any order, skips unknown keys and null values, and builds the
 * value through the package-private constructor. Delegate adapters are looked up lazily and cached
 * in volatile fields that both methods share.
 */
package com.ralsato.model.leaderboard;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_LeaderboardData extends $AutoValue_LeaderboardData {

  AutoValue_LeaderboardData(
      final int status,
      final String message,
      final DeviceReports data) {
    super(status, message, data);
  }

  static final class GsonTypeAdapter extends TypeAdapter<LeaderboardData> {

    private final Gson gson;
    private volatile TypeAdapter<Integer> int__adapter;
    private volatile TypeAdapter<String> string_adapter;
    /**
     * This adapter is looked up by class, so the "data" object is handled by whichever
     * DeviceReports adapter this Gson instance resolves.
     */
    private volatile TypeAdapter<DeviceReports> deviceReports_adapter;

    GsonTypeAdapter(final Gson gson) {
      this.gson = gson;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void write(final JsonWriter jsonWriter, final LeaderboardData object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("status");
      TypeAdapter<Integer> int__adapter = this.int__adapter;
      if (int__adapter == null) {
        this.int__adapter = int__adapter = gson.getAdapter(Integer.class);
      }
      // status() returns a primitive int, which is autoboxed here for the Integer adapter, so this
      // key is never written as null.
      int__adapter.write(jsonWriter, object.status());
      jsonWriter.name("message");
      if (object.message() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> string_adapter = this.string_adapter;
        if (string_adapter == null) {
          this.string_adapter = string_adapter = gson.getAdapter(String.class);
        }
        string_adapter.write(jsonWriter, object.message());
      }
      jsonWriter.name("data");
      if (object.data() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<DeviceReports> deviceReports_adapter = this.deviceReports_adapter;
        if (deviceReports_adapter == null) {
          this.deviceReports_adapter = deviceReports_adapter = gson.getAdapter(DeviceReports.class);
        }
        deviceReports_adapter.write(jsonWriter, object.data());
      }
      jsonWriter.endObject();
    }

    @Override
    @SuppressWarnings("unchecked")
    public LeaderboardData read(final JsonReader jsonReader) throws IOException {
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      // Missing or null keys keep these defaults: {"message": "ok"} reads as status 0, message
      // "ok" and null data.
      int status = 0;
      String message = null;
      DeviceReports data = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        // Keys are matched exactly and case-sensitively, so a key such as "Status" falls to the
        // default branch and is ignored.
        switch (_name) {
          case "status": {
            TypeAdapter<Integer> int__adapter = this.int__adapter;
            if (int__adapter == null) {
              this.int__adapter = int__adapter = gson.getAdapter(Integer.class);
            }
            // The Integer result is unboxed here; a null cannot arrive because null values were
            // skipped above.
            status = int__adapter.read(jsonReader);
            break;
          }
          case "message": {
            TypeAdapter<String> string_adapter = this.string_adapter;
            if (string_adapter == null) {
              this.string_adapter = string_adapter = gson.getAdapter(String.class);
            }
            message = string_adapter.read(jsonReader);
            break;
          }
          case "data": {
            TypeAdapter<DeviceReports> deviceReports_adapter = this.deviceReports_adapter;
            if (deviceReports_adapter == null) {
              this.deviceReports_adapter = deviceReports_adapter = gson.getAdapter(DeviceReports.class);
            }
            data = deviceReports_adapter.read(jsonReader);
            break;
          }
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      // The constructor takes status, message and data in that order, which differs from the
      // argument order of LeaderboardData.create.
      return new AutoValue_LeaderboardData(status, message, data);
    }

    @Override
    public String toString() {
      return "TypeAdapter(" + "LeaderboardData" + ")";
    }
  }

}
