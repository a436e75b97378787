/*
 * Wraps the message center's event endpoints and reports results as MessageCenterEvents on the bus
 * instead of returning them. Two API styles are in use: the callback-based eventApi for the
 * notification list and delete-all, and the reactive eventApiV2 for the event count and log.
 * Reactive errors are turned into a BaseResponse by parsing them with a Retrofit instance built
 * from the injected builder. In demo mode, delete-all is acknowledged locally and the count
 * request is handed to DemoManager.
 */
package com.ralsato.service;

import android.annotation.SuppressLint;

import com.ralsato.AppPreferencesManager;
import com.ralsato.DemoManager;
import com.ralsato.api.FilipErrorList;
import com.ralsato.api.v2.EventApi;
import com.ralsato.api.v2.EventApiV2;
import com.ralsato.model.Notification;
import com.ralsato.model.common.BaseResponse;
import com.ralsato.service.event.MessageCenterEvent;
import com.squareup.otto.Bus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit.Callback;
import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import retrofit2.Retrofit;

import timber.log.Timber;

@Singleton
public class MessageCenterService {

    private static final String TAG = MessageCenterService.class.getCanonicalName();

    @Inject AppPreferencesManager preferencesManager;

    private Bus bus;
    private EventApi eventApi;
    private EventApiV2 eventApiV2;
    private Retrofit.Builder retrofit;

    @Inject
    public MessageCenterService(Bus bus, EventApi eventApi, EventApiV2 eventApiV2, Retrofit.Builder retrofit) {
        this.bus = bus;
        this.eventApi = eventApi;
        this.eventApiV2 = eventApiV2;
        this.retrofit = retrofit;
    }

    /**
     * Both outcomes are posted from the callback; failures are converted to a FilipErrorList so
     * subscribers receive structured errors rather than the raw RetrofitError.
     */
    public void getNotificationForAllDevices() {
        eventApi.getNotificationForAllDevices(new Callback<List<Notification>>() {
            @Override
            public void success(List<Notification> notifications, Response response) {
                bus.post(new MessageCenterEvent.Get(notifications));
            }

            @Override
            public void failure(RetrofitError error) {

                FilipErrorList errors = FilipErrorList.newInstance(error);
                bus.post(new MessageCenterEvent.GetFailed(errors));
            }
        });
    }

    public void deleteAll() {
        // In demo mode nothing is sent to the server, but the same DeleteAll event is posted
        // immediately, so subscribers react as they would after a real deletion.
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            eventApi.deleteAll(new ResponseCallback() {

                @Override
                public void success(Response response) {

                    bus.post(new MessageCenterEvent.DeleteAll());

                }

                @Override
                public void failure(RetrofitError error) {
                    FilipErrorList errors = FilipErrorList.newInstance(error);
                    bus.post(new MessageCenterEvent.DeleteAllFailed(errors));
                }
            });
        } else {
            bus.post(new MessageCenterEvent.DeleteAll());
        }
    }

    @SuppressLint("CheckResult")
    public void getNewEventsCount() {

        Timber.i("-> Check new events count");

        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            // On success the counter is saved only when result and its data are non-null, while
            // the check time is stored for any successful reply, and the event is posted with the
            // raw result either way. On error the event carries a null result and a BaseResponse
            // derived from the error.
            eventApiV2.getEventCount().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    result -> {

                        // We store last notifications counter
                        if (result != null && result.data != null) {
                            preferencesManager.setLastNotificationsCounter(result.data.getCount());
                        }
                        // We also save the time we perform that action, so every period we know it's time to check.
                        preferencesManager.setLastTimeNotificationsChecking(System.currentTimeMillis());

                        bus.post(new MessageCenterEvent.GetEvents(BaseResponse.SUCCESS, result));

                },
                    error -> bus.post(new MessageCenterEvent.GetEvents(BaseResponse.create(error, retrofit.build()), null))
            );
        } else {
            DemoManager.INSTANCE.getNewEventsCount();
        }
    }

    public void getEventsLog() {
        // Same pattern as the count request, but with no stored state and no demo branch.
        eventApiV2.getEventsLog()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> bus.post(new MessageCenterEvent.GetEventsLog(BaseResponse.SUCCESS, result)),
                error -> bus.post(new MessageCenterEvent.GetEventsLog(BaseResponse.create(error, retrofit.build()), null))
        );
    }


}
