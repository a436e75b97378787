/*
 * Converts DeviceReport values to and from JSON objects with the keys "id", "type" and
 * "InfomarkStepcounters", using Gson's streaming reader and writer. The concrete class only
 * forwards its three fields to the $AutoValue_DeviceReport superclass, and the nested adapter does
 * the conversion. Delegate adapters for Integer and for List<StepCountReport> are fetched from the
 * supplied Gson on first use and cached in volatile fields that write and read share, so whichever
 * method runs first fills them.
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

final class AutoValue_DeviceReport extends $AutoValue_DeviceReport {

  AutoValue_DeviceReport(
      final int deviceId,
      final int type,
      final List<StepCountReport> stepCountReports) {
    super(deviceId, type, stepCountReports);
  }

  static final class GsonTypeAdapter extends TypeAdapter<DeviceReport> {

    private final Gson gson;
    /**
     * These caches are filled lazily; if two threads race, gson.getAdapter may be called twice,
     * and volatile makes a stored adapter visible to other threads.
     */
    private volatile TypeAdapter<Integer> int__adapter;
    private volatile TypeAdapter<List<StepCountReport>> list__stepCountReport_adapter;

    GsonTypeAdapter(final Gson gson) {
      this.gson = gson;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void write(final JsonWriter jsonWriter, final DeviceReport object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("id");
      // The field is copied into a local so the null check and the use see one value; once filled,
      // the field is reused on later calls.
      TypeAdapter<Integer> int__adapter = this.int__adapter;
      if (int__adapter == null) {
        this.int__adapter = int__adapter = gson.getAdapter(Integer.class);
      }
      int__adapter.write(jsonWriter, object.deviceId());
      jsonWriter.name("type");
      TypeAdapter<Integer> int__adapter1 = this.int__adapter;
      if (int__adapter1 == null) {
        this.int__adapter = int__adapter1 = gson.getAdapter(Integer.class);
      }
      int__adapter1.write(jsonWriter, object.type());
      // An absent list is written as JSON null rather than omitted, so the key is present in every
      // object written.
      jsonWriter.name("InfomarkStepcounters");
      if (object.stepCountReports() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<List<StepCountReport>> list__stepCountReport_adapter = this.list__stepCountReport_adapter;
        if (list__stepCountReport_adapter == null) {
          this.list__stepCountReport_adapter = list__stepCountReport_adapter = gson.getAdapter((TypeToken) TypeToken.getParameterized(List.class, StepCountReport.class));
        }
        list__stepCountReport_adapter.write(jsonWriter, object.stepCountReports());
      }
      jsonWriter.endObject();
    }

    @Override
    @SuppressWarnings("unchecked")
    public DeviceReport read(final JsonReader jsonReader) throws IOException {
      // A JSON null in place of the whole object reads back as a Java null, not as a report.
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      // Missing or null keys keep these defaults: for example {"id": 7} yields deviceId 7, type 0
      // and a null list.
      int deviceId = 0;
      int type = 0;
      List<StepCountReport> stepCountReports = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // A null value is consumed and skipped, so the default stays in place instead of a null
        // being unboxed into an int.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "id": {
            TypeAdapter<Integer> int__adapter = this.int__adapter;
            if (int__adapter == null) {
              this.int__adapter = int__adapter = gson.getAdapter(Integer.class);
            }
            deviceId = int__adapter.read(jsonReader);
            break;
          }
          case "type": {
            TypeAdapter<Integer> int__adapter1 = this.int__adapter;
            if (int__adapter1 == null) {
              this.int__adapter = int__adapter1 = gson.getAdapter(Integer.class);
            }
            type = int__adapter1.read(jsonReader);
            break;
          }
          case "InfomarkStepcounters": {
            TypeAdapter<List<StepCountReport>> list__stepCountReport_adapter = this.list__stepCountReport_adapter;
            if (list__stepCountReport_adapter == null) {
              this.list__stepCountReport_adapter = list__stepCountReport_adapter = gson.getAdapter((TypeToken) TypeToken.getParameterized(List.class, StepCountReport.class));
            }
            stepCountReports = list__stepCountReport_adapter.read(jsonReader);
            break;
          }
          // Unknown keys are skipped whole, nested arrays or objects included, so extra fields do
          // not stop parsing.
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_DeviceReport(deviceId, type, stepCountReports);
    }

    @Override
    public String toString() {
      return "TypeAdapter(" + "DeviceReport" + ")";
    }
  }

}
