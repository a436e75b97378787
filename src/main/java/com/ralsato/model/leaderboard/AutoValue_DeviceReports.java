/*
 * Converts DeviceReports values to and from a JSON object whose single key "devices" holds an
 * array of device reports. The concrete class forwards the list to its superclass. The nested
 * adapter fetches the List<DeviceReport> adapter from Gson on first use and caches it for both
 * write and read.
 */
package com.ralsato.model.leaderboard;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

final class AutoValue_DeviceReports extends $AutoValue_DeviceReports {

  AutoValue_DeviceReports(final List<DeviceReport> deviceReports) {
    super(deviceReports);
  }

  static final class GsonTypeAdapter extends TypeAdapter<DeviceReports> {

    private final Gson gson;
    /**
     * getParameterized returns TypeToken<?>, so the raw TypeToken cast in the lookups lets its
     * adapter be stored in this field typed for List<DeviceReport>; that is why both methods
     * suppress unchecked warnings.
     */
    private volatile TypeAdapter<List<DeviceReport>> list__deviceReport_adapter;

    GsonTypeAdapter(final Gson gson) {
      this.gson = gson;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void write(final JsonWriter jsonWriter, final DeviceReports object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("devices");
      // A null list is written as "devices": null, which keeps the key in the output.
      if (object.deviceReports() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<List<DeviceReport>> list__deviceReport_adapter = this.list__deviceReport_adapter;
        if (list__deviceReport_adapter == null) {
          this.list__deviceReport_adapter = list__deviceReport_adapter = gson.getAdapter((TypeToken) TypeToken.getParameterized(List.class, DeviceReport.class));
        }
        list__deviceReport_adapter.write(jsonWriter, object.deviceReports());
      }
      jsonWriter.endObject();
    }

    @Override
    @SuppressWarnings("unchecked")
    public DeviceReports read(final JsonReader jsonReader) throws IOException {
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      // This stays null when "devices" is missing or null, so a read result can hold a null list,
      // unlike DeviceReports.empty().
      List<DeviceReport> deviceReports = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "devices": {
            TypeAdapter<List<DeviceReport>> list__deviceReport_adapter = this.list__deviceReport_adapter;
            if (list__deviceReport_adapter == null) {
              this.list__deviceReport_adapter = list__deviceReport_adapter = gson.getAdapter((TypeToken) TypeToken.getParameterized(List.class, DeviceReport.class));
            }
            deviceReports = list__deviceReport_adapter.read(jsonReader);
            break;
          }
          // The value of any other key is skipped entirely, however deeply it is nested.
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_DeviceReports(deviceReports);
    }

    @Override
    public String toString() {
      return "TypeAdapter(" + "DeviceReports" + ")";
    }
  }

}
