package com.ralsato.api.v2;

import android.util.Pair;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.ralsato.api.geocode.Address;
import com.ralsato.api.geocode.DeviceHomeSafeZone;
import com.ralsato.model.Alarm;
import com.ralsato.model.Device;
import com.ralsato.model.SafeZone;
import com.ralsato.model.Todo;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GsonTypeAdapters {
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Anonymous TypeToken subclasses keep the full generic type at runtime, which a class literal
     * loses to erasure.
     */
    public static final Type LIST_DEVICE_TYPE_TOKEN = new TypeToken<List<Device>>() {
    }.getType();
    static final Type COLLECTION_DEVICE_TYPE_TOKEN = new TypeToken<Collection<Device>>() {
    }.getType();
    static final Type COLLECTION_SAFE_ZONE_TYPE_TOKEN = new TypeToken<Collection<SafeZone>>() {
    }.getType();
    public static final Type PAIR_DEVICES_AND_SAFE_ZONE_TYPE_TOKEN = new TypeToken<Pair<Collection<Device>, Collection<SafeZone>>>() {
    }.getType();

    public static class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement element, Type arg1,
                                JsonDeserializationContext arg2) throws JsonParseException {
            String date = element.getAsString();

            // A new formatter is made per call to avoid sharing a SimpleDateFormat, which is not
            // thread-safe.
            SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT, Locale.US);

            // The trailing Z is matched as a quoted literal, not as a zone, so UTC must be set
            // explicitly or the default time zone would be assumed.
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                return formatter.parse(date);
            } catch (ParseException ignored) {

            }
            // A string that does not match the pattern yields null instead of an error.
            return null;
        }
    }

    public static class DateToTimestampSerializer implements JsonSerializer<Date> {
        @Override
        public JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
            // Converts milliseconds to whole seconds by integer division, which drops the
            // fraction: 12999 ms becomes 12.
            return new JsonPrimitive(date.getTime() / 1000);
        }
    }

    public static class AlarmSerializer implements JsonSerializer<Alarm> {
        @Override
        public JsonElement serialize(Alarm alarm, Type typeOfSrc, JsonSerializationContext context) {
            // The inner Gson renames fields to UpperCamelCase; for example, a field named enabled
            // would be written as Enabled.
            JsonObject deviceLdmObject = (JsonObject) new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .create()
                    .toJsonTree(alarm);

            return deviceLdmObject;
        }
    }

    public static class TodoSerializer implements JsonSerializer<Todo> {
        @Override
        public JsonElement serialize(Todo todo, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject todoObject = (JsonObject) new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .create()
                    .toJsonTree(todo);

            return todoObject;
        }
    }

    public static class SafeZoneSerializer implements JsonSerializer<SafeZone> {

        @Override
        public JsonElement serialize(SafeZone safeZone, Type type, JsonSerializationContext context) {

            Gson gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .create();

            JsonObject safeZoneObject = (JsonObject) gson.toJsonTree(safeZone);
            // The reflective tree holds each device as a full object, and these lines replace it
            // with a plain array of device ids, so two devices with ids 4 and 9 go out as
            // "Devices":[4,9].
            safeZoneObject.remove("Devices");

            // The array size and the loop bound both come from getDevices(), which keeps one id
            // per device in list order.
            int[] deviceIdArray = new int[safeZone.getDevices().size()];

            for (int i = 0; i < safeZone.getDevices().size(); i++) {
                Device device = safeZone.getDevices().get(i);

                deviceIdArray[i] = device.getId();
            }

            JsonElement deviceArray = gson.toJsonTree(deviceIdArray);

            safeZoneObject.add("Devices", deviceArray);

            return safeZoneObject;
        }
    }

    public static class DeviceHomeSafeZoneSerializer implements JsonSerializer<DeviceHomeSafeZone> {
        @Override
        public JsonElement serialize(DeviceHomeSafeZone dhz, Type typeOfSrc, JsonSerializationContext context) {
            Gson gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .create();

            JsonObject dhzObject = (JsonObject) gson.toJsonTree(dhz);
            // The nested Address object produced by reflection is removed, so only the top-level
            // copies added below remain.
            dhzObject.remove("Address");

            // Address fields are sent flattened into the top-level object
            Address address = dhz.getAddress();
            JsonElement countryId = new JsonPrimitive(address.getCountryId()),
                    streetAddress = new JsonPrimitive(address.getAddress1()),
                    city = new JsonPrimitive(address.getCity()),
                    state = new JsonPrimitive(address.getState()),
                    zipCode = new JsonPrimitive(address.getZipCode());

            // These key names are fixed strings, so renaming a field or getter in Address does not
            // change them.
            dhzObject.add("Address1", streetAddress);
            dhzObject.add("City", city);
            dhzObject.add("State", state);
            dhzObject.add("ZipCode", zipCode);
            dhzObject.add("CountryId", countryId);
            return dhzObject;
        }
    }

    /**
     * Expects an object that wraps the list, such as {"Devices":[...]}, and returns the parsed
     * array; any other keys in it are ignored.
     */
    public static class DevicesDeserializer implements JsonDeserializer<List<Device>> {

        @Override
        public List<Device> deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context) throws JsonParseException {
            // No List<Device> adapter is registered on this inner Gson, so parsing the array uses
            // reflection instead of re-entering this deserializer.
            Gson gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .create();
            JsonArray devicesJSONArray = json.getAsJsonObject().getAsJsonArray("Devices");
            // If the Devices key is missing, getAsJsonArray returns null and fromJson returns null
            // for a null tree, so the result is null rather than an empty list.
            return gson.fromJson(devicesJSONArray, GsonTypeAdapters.LIST_DEVICE_TYPE_TOKEN);
        }
    }

    public static class DeviceWithSafeZonesDeserializer implements JsonDeserializer<Pair<Collection<Device>, Collection<SafeZone>>> {

        @Override
        public Pair<Collection<Device>, Collection<SafeZone>> deserialize(JsonElement json, Type typeOfT,
                                                                          JsonDeserializationContext context) throws JsonParseException {

            Gson gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .create();

            // Reads the Devices and SafeZones arrays of one object into a Pair with the devices
            // first; a missing array leaves its side of the Pair null.
            JsonObject jsonObject = json.getAsJsonObject();
            JsonArray devicesJSONArray = jsonObject.getAsJsonArray("Devices");
            Collection<Device> devices = gson.fromJson(devicesJSONArray, GsonTypeAdapters.COLLECTION_DEVICE_TYPE_TOKEN);
            JsonArray safeZonesJSONArray = jsonObject.getAsJsonArray("SafeZones");
            Collection<SafeZone> safeZones = gson.fromJson(safeZonesJSONArray, GsonTypeAdapters.COLLECTION_SAFE_ZONE_TYPE_TOKEN);

            return new Pair<>(devices, safeZones);
        }
    }
}
