/*
 * Defines the bus event for app notification results; its Base logs the response message whenever
 * the response is not the SUCCESS instance.
 */
package com.ralsato.service.event;

import com.ralsato.model.AppNotifications;
import com.ralsato.model.common.BaseResponse;

import timber.log.Timber;

public class AppNotificationEvent {

    public static class Base {
        public Base(BaseResponse theResponse) {
            this.response = theResponse;

            if (this.response != BaseResponse.SUCCESS) {
                Timber.e(this.response.message);
            }

        }

        public final BaseResponse response;
    }




    //************************************************************************************
    // Get App Notification Events Success
    //************************************************************************************
    public final static class GetAppNotificationEvents extends Base
    {
        /**
         * The notifications are stored as passed, with no check against the response, so
         * subscribers should check response before reading them.
         */
        public GetAppNotificationEvents( BaseResponse theResponse, AppNotifications theAppNotifications )
        {
            super(theResponse);
            this.appNotifications = theAppNotifications;
        }

        public final AppNotifications appNotifications;
    }

}
