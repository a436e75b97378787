/*
 * Decides whether in-app notifications come from the server, from demo data or from the local
 * database, and reports the result as a GetAppNotificationEvents on the Otto bus. start compares
 * the last-check time stored in AppPreferencesManager with a refresh interval. Inside the interval
 * it reads cached notifications; otherwise it calls the API asynchronously or parses demo JSON.
 * Errors are posted with a null payload, and the server and demo success paths update the
 * last-check time that gates the next call.
 */
package com.ralsato.service;

import android.content.Context;

import com.google.gson.Gson;
import com.ralsato.AppPreferencesManager;
import com.ralsato.DemoManager;
import com.ralsato.api.v2.AppNotificationApi;
import com.ralsato.model.AppNotification;
import com.ralsato.model.AppNotifications;
import com.ralsato.model.common.BaseResponse;
import com.ralsato.service.event.AppNotificationEvent;
import com.ralsato.ui.util.AppNotificationsDatabaseHelper;
import com.squareup.otto.Bus;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

public class AppNotificationsService {

    /**
     * Six hours (21,600,000 ms) between server checks outside demo mode; demo mode uses 120 s
     * (120,000 ms).
     */
    private static final Long REFRESH_APP_NOTIFICATIONS_INTERVAL_RELEASE = TimeUnit.HOURS.toMillis(6);
    private static final Long REFRESH_APP_NOTIFICATIONS_INTERVAL_DEMO = TimeUnit.SECONDS.toMillis(120);

    private Bus bus;
    private AppNotificationApi appNotificationApi;

    @Inject
    AppPreferencesManager preferencesManager;

    private Retrofit.Builder retrofit;

    @Inject
    public AppNotificationsService(Bus bus,
                                   AppNotificationApi appNotificationApi,
                                   Retrofit.Builder retrofit) {
        this.bus = bus;
        this.appNotificationApi = appNotificationApi;
        this.retrofit = retrofit;
    }

    /**
     * Splits a duration into days, hours, minutes and seconds. For example, 93,784,000 ms gives
     * 93784 s, 1563 min, 26 h and 1 day, and prints "1 day(s), 2h 3m 4s". Zero or negative input
     * is logged raw at error level.
     */
    protected void logTime(long remainingMillis, String logMsg) {

        // logging remaining milliseconds
        if(remainingMillis > 0){

            long seconds = remainingMillis/1000;
            long minutes = seconds/60;
            long hours = minutes/60;
            long days = hours/24;

            Timber.i(logMsg + days + " day(s), " + hours%24 + "h " + minutes%60 + "m " + seconds%60 + "s");

        }else{

            //if value is 0 or below, than time has passed
            Timber.e(logMsg + remainingMillis);
        }
    }

    /**
    *   Check AppNotifications to build In-app notifications
     */
    public void start(Context context, String userAccessToken) {

        AppNotificationsDatabaseHelper database = AppNotificationsDatabaseHelper.getInstance(context);

        boolean loadFromServer = true;
        // A stored value of 0 or less skips the interval test, so loadFromServer stays true and
        // the server or demo data is used.
        long lastTimeCheckedAppNotifications = preferencesManager.getLastTimeAppNotificationsChecking();
        if (lastTimeCheckedAppNotifications > 0) {
            long currentTime = System.currentTimeMillis();
            long delta = (currentTime - lastTimeCheckedAppNotifications);
            long refreshInterval;

            if(!DemoManager.INSTANCE.isDemoModeRunning()){
                refreshInterval = REFRESH_APP_NOTIFICATIONS_INTERVAL_RELEASE;
            }else{
                refreshInterval = REFRESH_APP_NOTIFICATIONS_INTERVAL_DEMO;
            }

            // Example: a last check 2 hours ago gives a delta of 7,200,000, which is within
            // 21,600,000, so the cache is used and logTime receives about 14,400,000 ms, logged as
            // 0 day(s), 4h 0m 0s.
            if (delta <= refreshInterval) {
                loadFromServer = false;
                logTime((lastTimeCheckedAppNotifications + refreshInterval) - System.currentTimeMillis(), "Check AppNotifications in ");
            }
        }

        if (loadFromServer) {

            // checking DEMO Mode
            if(!DemoManager.INSTANCE.isDemoModeRunning()){
                appNotificationApi.getAppNotifications(userAccessToken).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // Only a 200 with a body counts as success. The timestamp is written
                            // after parsing, so a parse exception leaves it unchanged and the next
                            // start queries the server again.
                            if (response.body() != null && response.code() == 200) {
                                String json = response.body().string();
                                Timber.i(json);
                                AppNotifications notifications = new Gson().fromJson(json, AppNotifications.class);

                                preferencesManager.setLastTimeAppNotificationsChecking(System.currentTimeMillis());

                                bus.post(new AppNotificationEvent.GetAppNotificationEvents(BaseResponse.SUCCESS, notifications));

                            } else {
                                // A non-200 reply does not update the timestamp, so the next start
                                // calls the server again. The error body text, if it can be read,
                                // replaces the default message.
                                String errMsg = "getAppNotifications has failed.";
                                try {
                                    if(response.errorBody() != null)
                                        errMsg = response.errorBody().string();
                                }catch (Exception err){
                                    errMsg = err.getMessage();
                                }
                                Timber.e("getAppNotifications() failed: " + errMsg );
                                bus.post(new AppNotificationEvent.GetAppNotificationEvents(new BaseResponse(response.code(), errMsg, ""), null));
                            }
                        } catch (Exception e) {
                            // An error event is posted on this path, so subscribers are notified
                            // of this call.
                            Timber.e("Error in getAppNotifications(): " + e.getMessage());
                            // Exceptions from reading or parsing the body become an error
                            // BaseResponse, built with a Retrofit from the shared builder.
                            bus.post(new AppNotificationEvent.GetAppNotificationEvents(BaseResponse.create(e, retrofit.build()), null));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Unlike a non-200 reply, a transport failure records the check time, so
                        // the server is not asked again until the interval has passed.
                        preferencesManager.setLastTimeAppNotificationsChecking(System.currentTimeMillis());
                        bus.post(new AppNotificationEvent.GetAppNotificationEvents(BaseResponse.create(t, retrofit.build()), null));
                    }
                });
            } else { // DEMO Mode running

                // Demo JSON is parsed synchronously, so this event is posted before start returns.
                String json = DemoManager.INSTANCE.getAppNotifications();
                Timber.i(json);
                AppNotifications notifications = new Gson().fromJson(json, AppNotifications.class);

                preferencesManager.setLastTimeAppNotificationsChecking(System.currentTimeMillis());

                bus.post(new AppNotificationEvent.GetAppNotificationEvents(BaseResponse.SUCCESS, notifications));
            }

        } else {

            Timber.i("Checking Persistent AppNotifications from cache...");
            // Cached entries are wrapped as a SUCCESS result, so subscribers handle them through
            // the same event type as server data.
            List<AppNotification> appNotificationList = database.getNotifications(context, true);
            AppNotifications appNotifications = new AppNotifications();
            appNotifications.setFileVersion("-1");
            appNotifications.setNotifications(appNotificationList);

            bus.post(new AppNotificationEvent.GetAppNotificationEvents(BaseResponse.SUCCESS, appNotifications));
        }


    }
}
