/*
 * Result event of the leaderboard call. GetLeaderboardData pairs the call's status, which is
 * stored and checked in Base, with the leaderboard data the call returned.
 */
package com.ralsato.service.event;

import com.ralsato.model.common.BaseResponse;
import com.ralsato.model.leaderboard.LeaderboardData;

import timber.log.Timber;

public class LeaderboardEvent {

    /**
     * Unlike CatalystEvent.Base, it holds only the status. Subclasses store their own payload
     * after super() has logged any status that is not SUCCESS.
     */
    public static class Base {
        public Base(BaseResponse theResponse) {
            this.response = theResponse;

            // Identity comparison with SUCCESS. Anything else is logged, and a null response
            // throws.
            if (this.response != BaseResponse.SUCCESS) {
                Timber.e(this.response.message);
            }
        }

        public final BaseResponse response;
    }

    //************************************************************************************
    // Get Leaderboard data success
    //************************************************************************************
    public final static class GetLeaderboardData extends Base
    {
        public GetLeaderboardData(BaseResponse theResponse, LeaderboardData theLeaderboardData)
        {
            super(theResponse);
            this.leaderboardData = theLeaderboardData;
        }

        public final LeaderboardData leaderboardData;
    }
}
