/*
 * Runs the alarm list, create, delete and edit requests against the alarm API and reports each
 * result as an AlarmEvent posted on the Otto bus rather than returning it. Every request
 * subscribes on the io scheduler and posts from the Android main thread. Only getAlarms checks
 * DemoManager: in demo mode it skips the network and posts the demo alarm list after a delay.
 * Failures are turned into a BaseResponse using a Retrofit built from the injected builder.
 */
package com.ralsato.service;

import android.content.Context;
import android.os.Handler;

import com.ralsato.DemoManager;
import com.ralsato.api.v2.AlarmApiV2;
import com.ralsato.model.AlarmList;
import com.ralsato.model.EditAlarm;
import com.ralsato.model.common.BaseResponse;
import com.ralsato.service.event.AlarmEvent;
import com.squareup.otto.Bus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

public class AlarmService {

    private Bus bus;
    private AlarmApiV2 alarmApiV2;
    /**
     * Set only in demo mode; each getAlarms call replaces it with a new Handler on the given
     * context's main looper.
     */
    private Handler handler;
    private Retrofit.Builder retrofit;

    @Inject
    public AlarmService(Bus bus, AlarmApiV2 alarmApiV2, Retrofit.Builder retrofit) {
        this.bus = bus;
        this.alarmApiV2 = alarmApiV2;
        this.retrofit = retrofit;
    }

    /**
     * The context is used only in demo mode, to reach the main looper.
     */
    public void getAlarms(Context context) {
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            alarmApiV2.getAlarms()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<AlarmList>() {
                        @Override
                        public void accept(AlarmList alarms) throws Exception {
                            bus.post(new AlarmEvent.GetAlarms(BaseResponse.SUCCESS, alarms));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure the event carries a freshly constructed AlarmList, so
                            // subscribers get a list object in both outcomes.
                            bus.post(new AlarmEvent.GetAlarms(BaseResponse.create(throwable, retrofit.build()), new AlarmList()));
                        }
                    });
        } else {
            handler = new Handler(context.getMainLooper());
            // postDelayed reads the getRandomDelay(1, 2) result as milliseconds and runs the
            // Runnable on the main thread, so the bus post happens there as on the network path.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlarmList alarmsList = DemoManager.INSTANCE.getAlarmsList();
                    bus.post(new AlarmEvent.GetAlarms(BaseResponse.SUCCESS, alarmsList));
                }
            }, DemoManager.INSTANCE.getRandomDelay(1, 2));
        }
    }

    /**
     * Both the success and failure events carry the alarm that was sent, so listeners can tell
     * which alarm the result is for.
     */
    public void addAlarm(EditAlarm alarm) {
        alarmApiV2.createAlarm(alarm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        bus.post(new AlarmEvent.Add(BaseResponse.SUCCESS, alarm));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        bus.post(new AlarmEvent.Add(BaseResponse.create(throwable, retrofit.build()), alarm));
                    }
                });
    }

    public void deleteAlarm(EditAlarm alarm) {
        // Only the alarm's id is sent, and the Delete event carries just the status.
        alarmApiV2.delete(alarm.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> bus.post(new AlarmEvent.Delete(BaseResponse.SUCCESS)), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        bus.post(new AlarmEvent.Delete(BaseResponse.create(throwable, retrofit.build())));
                    }
                });
    }

    public void editAlarm(EditAlarm alarm) {
        // Sends the alarm's id together with the whole alarm; the Edit event carries only the
        // status.
        alarmApiV2.editAlarm(alarm.getId(), alarm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        bus.post(new AlarmEvent.Edit(BaseResponse.SUCCESS));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        bus.post(new AlarmEvent.Edit(BaseResponse.create(throwable, retrofit.build())));
                    }
                });
    }
}
