/*
 * Fetches a file named by the caller, relative to the base URL, as a raw body in a Retrofit 2
 * Call.
 */
package com.ralsato.api.v2;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface AppNotificationApi {
    @GET("{file}")
    Call<ResponseBody> getAppNotifications(@Path("file") String file);
}
