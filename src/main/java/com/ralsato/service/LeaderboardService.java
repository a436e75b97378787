/*
 * Loads leaderboard data and announces it on the bus as a GetLeaderboardData event marked SUCCESS.
 * Outside demo mode, the API call runs on the IO scheduler and its result is delivered on the main
 * thread. In demo mode, the data comes from DemoManager after a random delay posted to the main
 * looper, so subscribers receive the same event shape either way.
 */
package com.ralsato.service;

import android.content.Context;
import android.os.Handler;

import com.ralsato.DemoManager;
import com.ralsato.api.FilipCallback;
import com.ralsato.api.v2.LeaderboardApi;
import com.ralsato.model.common.BaseResponse;
import com.ralsato.model.leaderboard.LeaderboardData;
import com.ralsato.service.event.LeaderboardEvent;
import com.squareup.otto.Bus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import retrofit2.Retrofit;

public class LeaderboardService {

    private static final String TAG = LeaderboardService.class.getName();

    private Bus bus;
    private Retrofit.Builder retrofit;
    private LeaderboardApi leaderboardApi;
    private Handler handler;

    @Inject
    public LeaderboardService(Bus bus, LeaderboardApi leaderboardApi) {
        this.bus = bus;
        this.leaderboardApi = leaderboardApi;
    }

    /**
     * The callback is only used for failure; success is reported solely through the bus, so
     * callers must also be registered on it.
     */
    public void fetchLeaderboardData(Context context, final FilipCallback<Boolean> callback) {
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            leaderboardApi.fetchLeaderboardData().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result ->
                    bus.post(new LeaderboardEvent.GetLeaderboardData(BaseResponse.SUCCESS, result)), error -> callback.failure(error)
            );
        } else {
            // A new Handler is created on each demo call on the context's main looper, so the
            // delayed post runs on the UI thread, like the live path's observeOn.
            handler = new Handler(context.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LeaderboardData leaderboardData = DemoManager.INSTANCE.getLeaderboardData();
                    bus.post(new LeaderboardEvent.GetLeaderboardData(BaseResponse.SUCCESS, leaderboardData));
                }
            }, DemoManager.INSTANCE.getRandomDelay(1, 2));
        }
    }
}
