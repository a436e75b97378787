package com.ralsato.api.v2;

import com.ralsato.model.Notification;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;

/**
 * Retrofit 1 notification endpoints of the message center. Counts and the event log go through
 * EventApiV2.
 */
public interface EventApi {

    @Headers("Accept-Version: v1.01")
    @GET("/event/getAll")
    void getNotificationForAllDevices(Callback<List<Notification>> callback);

    /**
     * Deletes the notifications of every device of the account; sent without a body.
     */
    @Headers("Accept-Version: v1.01")
    @POST("/event/deleteAll")
    void deleteAll(Callback<Response> callback);
}
