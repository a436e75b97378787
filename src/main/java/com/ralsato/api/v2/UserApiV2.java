/*
 * Retrofit declarations for the user profile, the profile update, the user image and push token
 * registration.
 */
package com.ralsato.api.v2;

import com.ralsato.api.model.GetUserResponse;
import com.ralsato.model.UserAccount;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface UserApiV2 {

    /**
     * Wrapping the result in Response gives subscribers the HTTP status and headers, not just the
     * parsed body.
     */
    @GET("user/profile")
    Observable<Response<GetUserResponse>> getUser();

    @Headers("Accept-Version: v1.01")
    @PUT("v2/user/update")
    Observable<ResponseBody> updateUserProfile(@Body UserAccount user);

    @GET("user/image")
    public Observable<ResponseBody> fetchUserImage(@Query("userId") int userId);

    /**
     * Returns a Call, so nothing is sent until the caller executes or enqueues it.
     */
    @POST("user/setGcm")
    Call<ResponseBody> setGcm(@Body Map<String, String> token);
}
