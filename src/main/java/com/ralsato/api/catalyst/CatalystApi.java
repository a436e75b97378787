package com.ralsato.api.catalyst;

import com.ralsato.api.catalyst.models.CatalystResponse;
import com.ralsato.api.catalyst.models.CatalystUser;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Catalyst partner API. The base URL already ends in its version path, so every path here is
 * relative to it.
 */
public interface CatalystApi {

    @POST("users/passkey")
    Observable<CatalystResponse> generatePassKey(@Query("email") String email);

    @POST("users")
    Observable<CatalystResponse> createUserAndDevice(@Body CatalystUser user);

    @GET("devices/{iccid}")
    Observable<CatalystResponse> fetchDeviceDetails(@Path("iccid") String iccid);

    /**
     * The user is addressed by its current email; the body may carry new values.
     */
    @PUT("users/{email}")
    Observable<CatalystResponse> updateUser(@Path("email") String email, @Body CatalystUser user);
}
