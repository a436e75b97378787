/*
 * Retrofit 2 alarm endpoints for list, create, edit and delete, with edits and deletes addressed
 * by the numeric id in the path.
 */
package com.ralsato.api.v2;

import com.ralsato.model.AlarmList;
import com.ralsato.model.EditAlarm;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface AlarmApiV2 {

    @GET("v2/alarms")
    Observable<AlarmList> getAlarms();

    /**
     * Create and edit share the EditAlarm body; only the HTTP method and the path differ.
     */
    @POST("v2/alarms")
    Observable<ResponseBody> createAlarm(@Body EditAlarm body);

    @PUT("v2/alarms/{id}")
    Observable<ResponseBody> editAlarm(@Path("id") int id, @Body EditAlarm body);

    @DELETE("v2/alarms/{id}")
    Observable<ResponseBody> delete(@Path("id") int id);
}
