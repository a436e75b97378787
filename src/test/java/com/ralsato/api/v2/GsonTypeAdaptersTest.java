/*
 * Checks the Gson adapters in GsonTypeAdapters by registering them on a fresh GsonBuilder and
 * parsing literal JSON. One test covers dates; the other covers the device list and the pair of
 * devices and safe zones, which the JSON wraps in named arrays.
 */
package com.ralsato.api.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralsato.model.Device;
import com.ralsato.model.SafeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collection;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GsonTypeAdaptersTest {

    @Test
    public void serverDatesAreReadAsUtcAndAnUnreadableOneAsNull() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonTypeAdapters.DateDeserializer()).create();
        // The Z-suffixed text must give the millisecond count of that instant in UTC, whatever the
        // JVM's zone. A text in another pattern gives null instead of throwing.
        assertEquals(1551535500000L, gson.fromJson("\"2019-03-02T14:05:00.000Z\"", Date.class).getTime());
        assertNull(gson.fromJson("\"02/03/2019\"", Date.class));
    }

    @Test
    public void devicesAndSafeZonesAreReadFromTheirWrappers() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(GsonTypeAdapters.LIST_DEVICE_TYPE_TOKEN, new GsonTypeAdapters.DevicesDeserializer())
                .registerTypeAdapter(GsonTypeAdapters.PAIR_DEVICES_AND_SAFE_ZONE_TYPE_TOKEN, new GsonTypeAdapters.DeviceWithSafeZonesDeserializer())
                .create();
        List<Device> devices = gson.fromJson("{\"Devices\":[{\"Id\":7,\"FirstName\":\"Leo\"}]}", GsonTypeAdapters.LIST_DEVICE_TYPE_TOKEN);
        assertEquals(Integer.valueOf(7), devices.get(0).getId());
        assertEquals("Leo", devices.get(0).getFirstName());

        // Both wrapper arrays are read from one object: pair.first holds the devices and
        // pair.second the safe zones.
        Pair<Collection<Device>, Collection<SafeZone>> pair = gson.fromJson(
                "{\"Devices\":[{\"Id\":7}],\"SafeZones\":[{\"Id\":3,\"Name\":\"School\"}]}",
                GsonTypeAdapters.PAIR_DEVICES_AND_SAFE_ZONE_TYPE_TOKEN);
        assertEquals(1, pair.first.size());
        assertEquals("School", pair.second.iterator().next().getName());
    }
}
