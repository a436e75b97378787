package com.ralsato.api.v2;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

/**
 * Retrofit 1 contact endpoints. Other contact calls go through ContactApiV2.
 */
public interface ContactApi {

    /**
     * The raw image bytes arrive in the Response body.
     */
    @Headers("Accept-Version: v1.01")
    @GET("/contact/image")
    void getImage(@Query("contactId") int contactId, Callback<Response> callback);
}
