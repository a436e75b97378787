package com.ralsato.api.v2;

import com.ralsato.model.Message;

import java.util.List;
import java.util.Map;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

/**
 * Retrofit 1 text messages exchanged with a watch, as RxJava 1 Observables.
 */
public interface MessageApi {

    @Headers("Accept-Version: v1.01")
    @GET("/message")
    Observable<List<Message>> getSmsMessages(@Query("deviceId") int deviceId);

    /**
     * The body holds the text under the "Message" key.
     */
    @Headers("Accept-Version: v1.01")
    @POST("/message/send")
    Observable<Response> sendSms(@Query("deviceId") int deviceId, @Body Map<String, String> body);
}
