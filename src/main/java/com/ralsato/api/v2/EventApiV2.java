/*
 * Retrofit 2 reads of the event log and of its count, each parsed into its own model type.
 */
package com.ralsato.api.v2;

import com.ralsato.model.EventCount;
import com.ralsato.model.EventLog;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface EventApiV2 {

    @GET("/v2/eventlogs")
    Observable<EventLog> getEventsLog();

    @GET("/v2/eventlogs/count")
    Observable<EventCount> getEventCount();
}
