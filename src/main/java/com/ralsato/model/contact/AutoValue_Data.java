/*
 * Reads and writes Data values as JSON objects with maxLimit and contacts keys, and builds
 * instances through the constructor here. The list adapter is requested from Gson for List of
 * Contact, so each element goes through whatever adapter Gson holds for Contact. Both adapters are
 * cached lazily in volatile fields. Unknown keys are skipped.
 */
package com.ralsato.model.contact;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

final class AutoValue_Data extends $AutoValue_Data {

  AutoValue_Data(
      int maxLimit,
      List<Contact> contacts) {
    super(maxLimit, contacts);
  }

  static final class GsonTypeAdapter extends TypeAdapter<Data> {
    private final Gson gson;
    private volatile TypeAdapter<Integer> int__adapter;
    private volatile TypeAdapter<List<Contact>> list__contact_adapter;

    GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter jsonWriter, Data object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("maxLimit");
      TypeAdapter<Integer> int__adapter = this.int__adapter;
      if (int__adapter == null) {
        this.int__adapter = int__adapter = gson.getAdapter(Integer.class);
      }
      // maxLimit is primitive, so it is always written, even when 0.
      int__adapter.write(jsonWriter, object.maxLimit());
      jsonWriter.name("contacts");
      if (object.contacts() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<List<Contact>> list__contact_adapter = this.list__contact_adapter;
        if (list__contact_adapter == null) {
          // getParameterized keeps Contact as the element type, which List.class alone would lose
          // to erasure; the raw cast lets the result go into the typed field.
          this.list__contact_adapter = list__contact_adapter = gson.getAdapter((TypeToken) TypeToken.getParameterized(List.class, Contact.class));
        }
        list__contact_adapter.write(jsonWriter, object.contacts());
      }
      jsonWriter.endObject();
    }

    @Override
    public Data read(JsonReader jsonReader) throws IOException {
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      // Defaults when a key is absent or null: maxLimit 0 and contacts null, unlike the 9 and
      // empty list of Data.empty.
      int maxLimit = 0;
      List<Contact> contacts = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // Null values are consumed and skipped, so the int read below never unboxes null.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "maxLimit":
            TypeAdapter<Integer> int__adapter = this.int__adapter;
            if (int__adapter == null) {
              this.int__adapter = int__adapter = gson.getAdapter(Integer.class);
            }
            maxLimit = int__adapter.read(jsonReader);
            break;
          case "contacts":
            TypeAdapter<List<Contact>> list__contact_adapter = this.list__contact_adapter;
            if (list__contact_adapter == null) {
              this.list__contact_adapter = list__contact_adapter = gson.getAdapter((TypeToken) TypeToken.getParameterized(List.class, Contact.class));
            }
            contacts = list__contact_adapter.read(jsonReader);
            break;
          default:
            jsonReader.skipValue();
            break;
        }
      }
      jsonReader.endObject();
      return new AutoValue_Data(maxLimit, contacts);
    }

    @Override
    public String toString() {
      return "TypeAdapter(" + "Data" + ")";
    }
  }
}
