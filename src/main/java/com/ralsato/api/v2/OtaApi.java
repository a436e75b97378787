package com.ralsato.api.v2;

import com.ralsato.model.ChangeLog;
import com.ralsato.model.Ota;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

/**
 * Retrofit 1 firmware update (OTA) endpoints of one watch.
 */
public interface OtaApi {

    @Headers("Accept-Version: v1.01")
    @GET("/ota/start")
    void start(@Query("deviceId") int deviceId, Callback<Response> callback);

    @Headers("Accept-Version: v1.01")
    @GET("/ota/status")
    void getStatus(@Query("deviceId") int deviceId, Callback<Ota> callback);

    /**
     * What the firmware offered to the watch brings.
     */
    @Headers("Accept-Version: v1.01")
    @GET("/ota/changelog")
    void getChangeLog(@Query("deviceId") int deviceId, Callback<ChangeLog> callback);
}
