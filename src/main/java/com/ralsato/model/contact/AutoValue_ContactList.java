/*
 * Reads and writes ContactList values as JSON objects with data, message and status keys, and
 * builds instances through the constructor here. The adapter asks the shared Gson for the Data,
 * String and Integer adapters the first time each is needed and then caches them. Nested data
 * therefore goes through whatever adapter Gson holds for Data. write always emits all three keys;
 * read accepts keys in any order.
 */
package com.ralsato.model.contact;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_ContactList extends $AutoValue_ContactList {

  /**
   * Passes the three values straight to the parent type's constructor.
   */
  AutoValue_ContactList(
      Data data,
      String message,
      int status) {
    super(data, message, status);
  }

  static final class GsonTypeAdapter extends TypeAdapter<ContactList> {
    private final Gson gson;
    /**
     * Marked volatile so an adapter cached by one thread is seen by others; each use copies the
     * field into a local before checking it.
     */
    private volatile TypeAdapter<Data> data_adapter;
    private volatile TypeAdapter<String> string_adapter;
    private volatile TypeAdapter<Integer> int__adapter;

    GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter jsonWriter, ContactList object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("data");
      // A null data is written as JSON null rather than left out, so the key is always present.
      if (object.data() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<Data> data_adapter = this.data_adapter;
        if (data_adapter == null) {
          this.data_adapter = data_adapter = gson.getAdapter(Data.class);
        }
        data_adapter.write(jsonWriter, object.data());
      }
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
      jsonWriter.name("status");
      TypeAdapter<Integer> int__adapter = this.int__adapter;
      if (int__adapter == null) {
        this.int__adapter = int__adapter = gson.getAdapter(Integer.class);
      }
      // status is an int, so it is boxed here and always written as a number, never null.
      int__adapter.write(jsonWriter, object.status());
      jsonWriter.endObject();
    }

    @Override
    public ContactList read(JsonReader jsonReader) throws IOException {
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      Data data = null;
      String message = null;
      // Defaults kept when a key is missing or null: null data and message, and status 0 rather
      // than the -1 used by ContactList.empty.
      int status = 0;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // A JSON null is consumed and skipped so the field keeps its default; this also stops the
        // Integer read below from being unboxed from null.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "data":
            TypeAdapter<Data> data_adapter = this.data_adapter;
            if (data_adapter == null) {
              this.data_adapter = data_adapter = gson.getAdapter(Data.class);
            }
            data = data_adapter.read(jsonReader);
            break;
          case "message":
            TypeAdapter<String> string_adapter = this.string_adapter;
            if (string_adapter == null) {
              this.string_adapter = string_adapter = gson.getAdapter(String.class);
            }
            message = string_adapter.read(jsonReader);
            break;
          case "status":
            TypeAdapter<Integer> int__adapter = this.int__adapter;
            if (int__adapter == null) {
              this.int__adapter = int__adapter = gson.getAdapter(Integer.class);
            }
            status = int__adapter.read(jsonReader);
            break;
          default:
            // Unknown keys are skipped whole, nested objects included, so extra server fields
            // don't break parsing.
            jsonReader.skipValue();
            break;
        }
      }
      jsonReader.endObject();
      return new AutoValue_ContactList(data, message, status);
    }

    @Override
    public String toString() {
      return "TypeAdapter(" + "ContactList" + ")";
    }
  }
}
