package com.ralsato.api.v2;

import com.ralsato.model.SafeZone;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Retrofit 1 safe zone endpoints. SafeZoneSerializer sends a zone's devices as their ids.
 */
public interface SafeZoneApi {

    @Headers("Accept-Version: v1.01")
    @GET("/safezone")
    void getSafeZones(Callback<List<SafeZone>> callback);

    @Headers("Accept-Version: v1.01")
    @POST("/safezone/create")
    void create(@Body SafeZone safeZone, Callback<Response> callback);

    @Headers("Accept-Version: v1.01")
    @POST("/safezone/update")
    void edit(@Query("id") int id, @Body SafeZone safeZone, Callback<Response> callback);

    /**
     * The reply body is read as a plain string.
     */
    @Headers("Accept-Version: v1.01")
    @GET("/safezone/delete")
    void delete(@Query("id") int id, Callback<String> callback);
}
