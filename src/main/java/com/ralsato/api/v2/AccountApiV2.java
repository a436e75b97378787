/*
 * Retrofit 2 account endpoints that return the raw ResponseBody through RxJava 2 Observables,
 * leaving parsing to the caller.
 */
package com.ralsato.api.v2;

import com.ralsato.api.model.UpdatePasswordRequest;
import com.ralsato.model.BodyEmailVerification;
import com.ralsato.model.LoginV2;
import com.ralsato.model.UserRegistration;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AccountApiV2 {
    @POST("/v2/token")
    Observable<ResponseBody> login(@Body LoginV2 body);

    @POST("/v2/user/register")
    Observable<ResponseBody> create(@Body UserRegistration params);

    @POST("/v2/user/emailVerification")
    Observable<ResponseBody> emailVerification(@Body BodyEmailVerification body);

    /**
     * With no leading slash, this path resolves against the base URL's path, whereas the other
     * three start at the host root.
     */
    @POST("v2/password/change")
    Observable<ResponseBody> updatePassword(@Body UpdatePasswordRequest body);
}
