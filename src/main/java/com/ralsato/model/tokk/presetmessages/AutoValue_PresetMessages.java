/*
 * Implements PresetMessages as a value object and pairs it with a Gson TypeAdapter that maps the
 * JSON keys "data", "message" and "status" to messages(), message() and status(). Writing emits
 * all three keys in that order, nulls included. Reading accepts the keys in any order, skips
 * unknown ones and builds a new instance once the object closes. The list, String and Integer
 * delegate adapters are looked up from the Gson instance on first use and cached in fields that
 * both directions share.
 */
package com.ralsato.model.tokk.presetmessages;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

final class AutoValue_PresetMessages extends $AutoValue_PresetMessages {

    AutoValue_PresetMessages(
            List<PresetMessage> messages,
            String message,
            int status) {
        super(messages, message, status);
    }

    static final class GsonTypeAdapter extends TypeAdapter<PresetMessages> {
        /**
         * Volatile so a delegate cached by one thread is seen by others; if two threads race, each
         * asks Gson and one cached value remains.
         */
        private volatile TypeAdapter<List<PresetMessage>> listPresetMessageAdapter;
        private volatile TypeAdapter<String> stringAdapter;
        private volatile TypeAdapter<Integer> intAdapter;
        /**
         * The delegate adapters come from here lazily, not in the constructor.
         */
        private final Gson gson;

        GsonTypeAdapter(Gson gson) {
            this.gson = gson;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void write(JsonWriter jsonWriter, PresetMessages object) throws IOException {
            // A null object becomes a JSON null rather than an empty object.
            if (object == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.beginObject();
            jsonWriter.name("data");
            if (object.messages() == null) {
                jsonWriter.nullValue();
            } else {
                // Reads the field once into a local so the null check and the write use the same
                // adapter.
                TypeAdapter<List<PresetMessage>> listPresetMessageAdapter = this.listPresetMessageAdapter;
                if (listPresetMessageAdapter == null) {
                    // The parameterized token asks Gson for a List<PresetMessage> adapter, so each
                    // element goes through the PresetMessage adapter; the cast is needed because
                    // getAdapter returns a wildcard type.
                    listPresetMessageAdapter = (TypeAdapter<List<PresetMessage>>) gson.getAdapter(TypeToken.getParameterized(List.class, PresetMessage.class));
                    this.listPresetMessageAdapter = listPresetMessageAdapter;
                }
                listPresetMessageAdapter.write(jsonWriter, object.messages());
            }
            jsonWriter.name("message");
            if (object.message() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    stringAdapter = gson.getAdapter(String.class);
                    this.stringAdapter = stringAdapter;
                }
                stringAdapter.write(jsonWriter, object.message());
            }
            // status is a primitive int, so it is always written, boxed through the Integer
            // adapter.
            jsonWriter.name("status");
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
                intAdapter = gson.getAdapter(Integer.class);
                this.intAdapter = intAdapter;
            }
            intAdapter.write(jsonWriter, object.status());
            jsonWriter.endObject();
        }

        @SuppressWarnings("unchecked")
        @Override
        public PresetMessages read(JsonReader jsonReader) throws IOException {
            // A top-level JSON null reads back as null, mirroring write.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            List<PresetMessage> messages = null;
            String message = null;
            // Defaults that survive when a key is absent or null: messages null, message null and
            // status 0, not the -1 that empty() uses.
            int status = 0;
            while (jsonReader.hasNext()) {
                String _name = jsonReader.nextName();
                // An explicit null is consumed and ignored, so the default stays and the Integer
                // read below never unboxes null.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }
                switch (_name) {
                    case "data":
                        {
                            TypeAdapter<List<PresetMessage>> listPresetMessageAdapter = this.listPresetMessageAdapter;
                            if (listPresetMessageAdapter == null) {
                                listPresetMessageAdapter = (TypeAdapter<List<PresetMessage>>) gson.getAdapter(TypeToken.getParameterized(List.class, PresetMessage.class));
                                this.listPresetMessageAdapter = listPresetMessageAdapter;
                            }
                            messages = listPresetMessageAdapter.read(jsonReader);
                            break;
                        }
                    case "message":
                        {
                            TypeAdapter<String> stringAdapter = this.stringAdapter;
                            if (stringAdapter == null) {
                                stringAdapter = gson.getAdapter(String.class);
                                this.stringAdapter = stringAdapter;
                            }
                            message = stringAdapter.read(jsonReader);
                            break;
                        }
                    case "status":
                        {
                            TypeAdapter<Integer> intAdapter = this.intAdapter;
                            if (intAdapter == null) {
                                intAdapter = gson.getAdapter(Integer.class);
                                this.intAdapter = intAdapter;
                            }
                            status = intAdapter.read(jsonReader);
                            break;
                        }
                    default:
                        {
                            // Skips the whole value, nested objects or arrays included, so extra
                            // JSON fields do not break parsing.
                            jsonReader.skipValue();
                            break;
                        }
                }
            }
            // Consumes the closing brace so the reader sits after this object for any enclosing
            // parse.
            jsonReader.endObject();
            return new AutoValue_PresetMessages(
                    messages,
                    message,
                    status);
        }

        @Override
        public String toString() {
            return "TypeAdapter(" + "PresetMessages" + ")";
        }
    }
}
