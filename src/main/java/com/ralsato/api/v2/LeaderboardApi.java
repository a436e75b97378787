package com.ralsato.api.v2;

import com.ralsato.model.leaderboard.LeaderboardData;

import io.reactivex.Observable;

import retrofit2.http.GET;

/**
 * Step count reports of the account's devices.
 */
public interface LeaderboardApi {

    @GET("v2/leaderboard")
    Observable<LeaderboardData> fetchLeaderboardData();
}
