package com.ralsato.api.v2;

import com.ralsato.model.User;
import com.ralsato.model.UserConfiguration;
import com.ralsato.model.UserPreferences;
import com.ralsato.model.UserRegistration;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Retrofit 1 endpoints of the signed-in user. AlarmSerializer is registered on its Gson, so any
 * Alarm goes out in UpperCamelCase.
 */
public interface UserApi {

    @Headers("Accept-Version: v1.01")
    @GET("/user/profile")
    void getUserProfile(Callback<User> callback);

    @Headers("Accept-Version: v1.01")
    @POST("/user/update")
    void updateUserProfile(@Body UserRegistration user, Callback<Response> callback);

    /**
     * The raw image bytes arrive in the Response body.
     */
    @Headers("Accept-Version: v1.01")
    @GET("/user/image")
    void getUserImage(@Query("userId") int userId, Callback<Response> callback);

    /**
     * Same path and header as AccountApi.changePassword, delivered through a callback.
     */
    @Headers("Accept-Version: v1.02")
    @POST("/user/changePassword")
    void changePassword(@Body Map<String, String> body, Callback<Response> callback);

    @Headers("Accept-Version: v1.01")
    @GET("/user/preferences")
    void getUserPreferences(Callback<UserPreferences> callback);

    @Headers("Accept-Version: v1.01")
    @POST("/user/preferences")
    void updatePreferences(@Body UserPreferences preferences, Callback<Response> callback);

    @Headers("Accept-Version: v1.01")
    @GET("/user/configuration")
    void getUserConfiguration(Callback<UserConfiguration> callback);
}
