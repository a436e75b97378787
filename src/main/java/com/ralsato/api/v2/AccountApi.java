/*
 * Declares Retrofit 1 endpoints for account work: countries, login, token and password changes,
 * account validation, logout, registration, email verification and token renewal. Methods that
 * take a Callback run asynchronously and report through it, while methods that return an rx
 * Observable run when subscribed. Each call carries the Accept-Version header its endpoint
 * expects. The Authorization value for logout and for the verification resend is passed in by the
 * caller and is not added here.
 */
package com.ralsato.api.v2;

import com.ralsato.model.Country;
import com.ralsato.model.Session;
import com.ralsato.model.User;
import com.ralsato.model.UserRegistration;
import com.ralsato.ui.createaccount.ConfirmEmailActivity;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

public interface AccountApi {

    @Headers("Accept-Version: v1.01")
    @GET("/countries/getAll")
    void getCountries(Callback<List<Country>> callback);

    /**
     * Both login overloads post the same form-encoded fields to /token; this one yields an
     * Observable, and the next one reports through a Callback.
     */
    @FormUrlEncoded
    @Headers("Accept-Version: v1.01")
    @POST("/token")
    public Observable<Session> login(@Field("WhiteLabelId") String whiteLabelId, @Field("username") String username,
                                     @Field("password") String password, @Field("build") String build, @Field("offset") int offset);

    @FormUrlEncoded
    @Headers("Accept-Version: v1.01")
    @POST("/token")
    void login(@Field("WhiteLabelId") String whiteLabelId, @Field("username") String username,
               @Field("password") String password, @Field("build") String build,
               @Field("offset") int offset, Callback<Session> callback);

    @Headers("Accept-Version: v1.01")
    @POST("/token/changePassword")
    void changeTokenPassword(@Body Map<String, String> body, Callback<Response> callback);

    @Headers("Accept-Version: v1.0")
    @GET("/token/validateAccount")
    void validateAccount(@Query("token") String token, Callback<Response> callback);

    @Headers("Accept-Version: v1.0")
    @GET("/user/logout")
    void logout(@Header("Authorization") String authorization, Callback<Response> callback);

    /**
     * Unlike changeTokenPassword, this goes to /user/changePassword at v1.02 and returns the raw
     * Response through an Observable.
     */
    @Headers("Accept-Version: v1.02")
    @POST("/user/changePassword")
    Observable<Response> changePassword(@Body Map<String, String> body);

    @Headers("Accept-Version: v1.02")
    @POST("/user/register")
    void create(@Body UserRegistration params, Callback<User> createUserCallback);

    /**
     * Used to check if user really verified email.
     */
    @Headers("Accept-Version: v1.02")
    @POST("/user/isVerified")
    void isEmailVerified(@Body Map<String, String> body, Callback<Boolean> callback);

    @Headers("Accept-Version: v1.02")
    @POST("/user/emailVerification")
    void resendEmailVerification(@Header("Authorization") String authorization,
                                 @Body ConfirmEmailActivity.WhiteLabel whiteLabel,
                                 Callback<Boolean> callback);

    /**
     * This is the only endpoint here that is sent without an Accept-Version header.
     */
    @POST("/extendToken")
    void reNewToken(Callback<Session> callback);
}
