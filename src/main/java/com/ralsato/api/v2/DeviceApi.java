/*
 * Retrofit 1 device endpoints covering registration, the /map device list, settings, profiles,
 * location history, emergency and power commands, languages, home address, activation codes and
 * child images. Several endpoints are declared more than once in different call styles: a Callback
 * for async delivery, an rx Observable that runs on subscribe, or a blocking return. The
 * duplicates of one endpoint share the same path and headers. Write calls return the raw Response,
 * and the deviceId query parameter picks which device a call targets.
 */
package com.ralsato.api.v2;

import android.util.Pair;

import com.ralsato.api.geocode.DeviceHomeSafeZone;
import com.ralsato.model.ChildProfile;
import com.ralsato.model.Device;
import com.ralsato.model.DeviceSettings;
import com.ralsato.model.Identifiable;
import com.ralsato.model.Language;
import com.ralsato.model.LocationHistory;
import com.ralsato.model.OtherDeviceSettings;
import com.ralsato.model.SafeZone;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

public interface DeviceApi {

    @Headers("Accept-Version: v1.02")
    @POST("/device/register")
    void registerDevice(@Body Device device, @Query("Type") int type,
                        Callback<Identifiable> callback);

    /**
     * The Callback, blocking and Observable variants all hit /map with v1.01. The List<Device>
     * type matches GsonTypeAdapters.DevicesDeserializer, which reads the Devices array of the
     * reply.
     */
    @Headers("Accept-Version: v1.01")
    @GET("/map")
    void getDevices(Callback<List<Device>> callback);

    /**
     * Returns the parsed list directly and blocks the calling thread until the request finishes,
     * so it belongs on a background thread.
     */
    @Headers("Accept-Version: v1.01")
    @GET("/map")
    List<Device> getDevicesSync();

    @Headers("Accept-Version: v1.01")
    @GET("/map")
    Observable<List<Device>> getDevices();

    @Headers("Accept-Version: v1.01")
    @GET("/device/image")
    Observable<Response> getChildImage(@Query("deviceId") int deviceId);

    /**
     * The query string is part of the path. The Pair type is the one that
     * GsonTypeAdapters.DeviceWithSafeZonesDeserializer builds from the Devices and SafeZones
     * arrays of the reply.
     */
    @Headers("Accept-Version: v1.01")
    @GET("/map?type=1")
    void getDevicesWithSafeZones(Callback<Pair<Collection<Device>, Collection<SafeZone>>> callback);

    @GET("/device/settings")
    @Headers("Accept-Version: v1.01")
    void getDeviceSettings(@Query("deviceId") final int deviceId,
                           Callback<DeviceSettings> settings);

    /**
     * /device/setting (singular) is a separate endpoint from /device/settings, with its own
     * OtherDeviceSettings body and no Accept-Version header.
     */
    @GET("/device/setting")
    void getOtherDeviceSettings(@Query("deviceId") final int deviceId,
                                Callback<OtherDeviceSettings> settings);

    /**
     * The day is sent as a plain long number in the query string.
     */
    @GET("/device/dailyLocationHistory")
    @Headers("Accept-Version: v1.01")
    void getLocationHistory(@Query("deviceId") int deviceId,
                            @Query("date") long day,
                            Callback<List<LocationHistory>> callback);

    @Headers("Accept-Version: v1.01")
    @POST("/device/settings")
    void updateDeviceSettings(@Query("deviceId") int deviceId,
                              @Body DeviceSettings deviceSettings,
                              Callback<Response> callback);

    @POST("/device/setting")
    void updateOtherDeviceSettings(@Query("deviceId") int deviceId,
                                   @Body OtherDeviceSettings otherDeviceSettings,
                                   Callback<Response> callback);

    @Headers("Accept-Version: v1.01")
    @POST("/device/updateProfile")
    void updateChildProfile(@Query("deviceId") int deviceId,
                            @Body ChildProfile childProfile,
                            Callback<Response> callback);

    @Headers("Accept-Version: v1.01")
    @POST("/device/updateProfile")
    Observable<Response> updateChildProfile(@Query("deviceId") int deviceId,
                                            @Body ChildProfile childProfile);

    @GET("/device/startEmergency")
    @Headers("Accept-Version: v1.01")
    void startEmergency(@Query("deviceId") int deviceId, Callback<Response> callback);

    @GET("/device/stopEmergency")
    @Headers("Accept-Version: v1.01")
    void stopEmergency(@Query("deviceId") int deviceId, Callback<Response> callback);

    @GET("/device/reset")
    void resetDevice(@Query("deviceId") int deviceId, Callback<Response> callback);

    @GET("/device/shutdown")
    @Headers("Accept-Version: v1.01")
    void shutdown(@Query("deviceId") int deviceId, Callback<Response> callback);

    @GET("/device/profile")
    @Headers("Accept-Version: v1.01")
    void getChildProfile(@Query("deviceId") int deviceId, Callback<ChildProfile> callback);

    @GET("/device/profile")
    @Headers("Accept-Version: v1.01")
    Observable<ChildProfile> getChildProfile(@Query("deviceId") int deviceId);

    @GET("/device/languages")
    void getLanguages(Callback<List<Language>> callback);

    /**
     * The DeviceHomeSafeZone body matches GsonTypeAdapters.DeviceHomeSafeZoneSerializer, which
     * flattens the nested address into top-level keys.
     */
    @Headers("Accept-Version: v1.01")
    @POST("/device/updateAddress")
    void updateAddress(@Query("deviceId") int deviceId, @Body DeviceHomeSafeZone zone, Callback<Response> callback);

    /**
     * Uses the capitalised Type query name, as registerDevice does, and the map becomes the JSON
     * body.
     */
    @Headers("Accept-Version: v1.01")
    @POST("/device/sendActivationCode")
    void sendActivationCode(@Query("Type") int type, @Body Map<String, String> map, Callback<Response> callback);

    @GET("/device/image")
    @Headers("Accept-Version: v1.01")
    void getChildImage(@Query("deviceId") int deviceId, Callback<Response> callback);
}
