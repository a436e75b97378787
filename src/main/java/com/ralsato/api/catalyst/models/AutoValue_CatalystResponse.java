/*
 * Concrete CatalystResponse with a Gson TypeAdapter that writes and reads the fields errorCode,
 * errorMessage and data. The adapter asks Gson for the Integer, String and HashMap adapters only
 * when it first needs them, then caches them in volatile fields for later calls. Reading fills
 * local defaults from whichever known keys are present, skips unknown or null-valued keys, and
 * builds the instance at the end. That build goes through the superclass constructor, which
 * rejects a null errorMessage.
 */
package com.ralsato.api.catalyst.models;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import io.reactivex.annotations.Nullable;

import java.io.IOException;
import java.util.HashMap;

final class AutoValue_CatalystResponse extends $AutoValue_CatalystResponse {

  AutoValue_CatalystResponse(
      int errorCode,
      String errorMessage,
      @Nullable HashMap<String, Object> data) {
    super(errorCode, errorMessage, data);
  }

  /**
   * Create instances through CatalystResponse.typeAdapter(gson) and register them with Gson so
   * that this type is (de)serialized by this code.
   */
  static final class GsonTypeAdapter extends TypeAdapter<CatalystResponse> {

    private final Gson gson;
    /**
     * The cached adapters are volatile, so a thread that sees one sees it fully built. Two threads
     * racing may each fetch an adapter from Gson, and both store an equivalent one.
     */
    private volatile TypeAdapter<HashMap<String, Object>> hashMapStringObjectAdapter;
    private volatile TypeAdapter<Integer> intAdapter;
    private volatile TypeAdapter<String> stringAdapter;

    GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter jsonWriter, CatalystResponse object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("errorCode");
      // Copying to a local reads the volatile field once and lets the fetched adapter be reused
      // right away.
      TypeAdapter<Integer> intAdapter = this.intAdapter;
      if (intAdapter == null) {
        intAdapter = this.gson.getAdapter(Integer.class);
        this.intAdapter = intAdapter;
      }
      // The int is boxed so it can be passed to the Integer adapter.
      intAdapter.write(jsonWriter, object.errorCode());
      jsonWriter.name("errorMessage");
      if (object.errorMessage() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          stringAdapter = this.gson.getAdapter(String.class);
          this.stringAdapter = stringAdapter;
        }
        stringAdapter.write(jsonWriter, object.errorMessage());
      }
      jsonWriter.name("data");
      // Null data is written as an explicit JSON null rather than left out.
      if (object.data() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<HashMap<String, Object>> hashMapStringObjectAdapter = this.hashMapStringObjectAdapter;
        if (hashMapStringObjectAdapter == null) {
          // getParameterized returns a wildcard TypeToken, so its adapter is cast raw to the
          // HashMap type.
          hashMapStringObjectAdapter = (TypeAdapter) this.gson.getAdapter(TypeToken.getParameterized(HashMap.class, String.class, Object.class));
          this.hashMapStringObjectAdapter = hashMapStringObjectAdapter;
        }
        hashMapStringObjectAdapter.write(jsonWriter, object.data());
      }
      jsonWriter.endObject();
    }

    @Override
    public CatalystResponse read(JsonReader jsonReader) throws IOException {
      // A top-level JSON null reads back as a null CatalystResponse.
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      // Missing keys keep these defaults, so an absent errorCode reads as 0.
      int errorCode = 0;
      String errorMessage = null;
      HashMap<String, Object> data = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // Null-valued keys are consumed and skipped, keeping the defaults. If errorMessage is
        // missing or null, it stays null and the constructor at the end throws
        // NullPointerException.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "errorCode": {
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
              intAdapter = this.gson.getAdapter(Integer.class);
              this.intAdapter = intAdapter;
            }
            errorCode = intAdapter.read(jsonReader);
            break;
          }
          case "errorMessage": {
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              stringAdapter = this.gson.getAdapter(String.class);
              this.stringAdapter = stringAdapter;
            }
            errorMessage = stringAdapter.read(jsonReader);
            break;
          }
          case "data": {
            TypeAdapter<HashMap<String, Object>> hashMapStringObjectAdapter = this.hashMapStringObjectAdapter;
            if (hashMapStringObjectAdapter == null) {
              hashMapStringObjectAdapter = (TypeAdapter) this.gson.getAdapter(TypeToken.getParameterized(HashMap.class, String.class, Object.class));
              this.hashMapStringObjectAdapter = hashMapStringObjectAdapter;
            }
            data = hashMapStringObjectAdapter.read(jsonReader);
            break;
          }
          // Unknown keys are skipped so that extra server fields do not break parsing.
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_CatalystResponse(errorCode, errorMessage, data);
    }

    @Override
    public String toString() {
      return "TypeAdapter(" + "CatalystResponse" + ")";
    }
  }

}
