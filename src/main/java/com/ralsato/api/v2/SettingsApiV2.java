/*
 * Retrofit endpoint that fetches white-label settings as a raw, unparsed response body.
 */
package com.ralsato.api.v2;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;

public interface SettingsApiV2 {

    @GET("v2/whitelabel-settings")
    public Observable<ResponseBody> getWhiteLabelSettings();
}
