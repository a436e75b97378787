package com.ralsato.api.v2;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

/**
 * Retrofit 1 map endpoints beside the /map device list of DeviceApi.
 */
public interface MapApi {

    /**
     * Asks the watch for a new position. Blocks the calling thread, so it must run off the main
     * thread; the new location arrives later with the device list.
     */
    @Headers("Accept-Version: v1.01")
    @GET("/map/refresh")
    Response refresh(@Query("deviceId") int deviceId);
}
