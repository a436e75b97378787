/*
 * Retrofit 2 device endpoints that return RxJava 2 Observables, covering profile read and update,
 * avatar, activation code, find-my-watch, call logs, and register and unregister. Only the call
 * logs are parsed into a typed BaseListResponse; the rest hand back raw bodies.
 */
package com.ralsato.api.v2;

import com.ralsato.api.call.RegisterV2;
import com.ralsato.api.call.models.BaseListResponse;
import com.ralsato.api.call.models.CallLogItem;
import com.ralsato.model.ActivationCode;
import com.ralsato.model.ChildProfile;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DeviceApiV2 {

    @GET("/v2/device/profile/{deviceId}")
    Observable<ResponseBody> getDeviceProfile(@Path("deviceId") int deviceId);

    @PUT("v2/device/update-profile/{deviceId}")
    Observable<ResponseBody> setDeviceProfile(@Path("deviceId") int deviceId, @Body ChildProfile childProfile);

    /**
     * This path is relative and outside v2, and it passes the id as a query parameter, as
     * DeviceApi.getChildImage does.
     */
    @GET("device/image")
    Observable<ResponseBody> fetchChildAvatar(@Query("deviceId") int deviceId);

    @POST("v2/sendActivationCode")
    Observable<ResponseBody> sendActivationCode(@Body ActivationCode activationCode);

    @POST("v2/findMyWatch/{deviceid}")
    Observable<ResponseBody> findMyWatch(@Path("deviceid") int deviceId);

    @GET("v2/calllogging/{deviceId}")
    Observable<BaseListResponse<CallLogItem>> getCallLogs(@Path("deviceId") int deviceId);

    @POST("v2/device/register")
    Observable<ResponseBody> registerDeviceV2(@Body RegisterV2.Request registerV2Request);

    /**
     * The bare int becomes the entire request body.
     */
    @POST("v2/device/unregister")
    Observable<ResponseBody> unRegisterDeviceV2(@Body int imei);
}
