/*
 * Defines the bus events for notification and event-log results. Plain holders carry a
 * notification list, and the failure events forward a server error list to ServiceFailureEvent.
 * The Base subclasses carry a BaseResponse whose message is logged at error level whenever it is
 * not the SUCCESS instance.
 */
package com.ralsato.service.event;

import com.ralsato.api.FilipErrorList;
import com.ralsato.model.EventCount;
import com.ralsato.model.EventLog;
import com.ralsato.model.Notification;
import com.ralsato.model.common.BaseResponse;

import java.util.List;

import timber.log.Timber;

public class MessageCenterEvent {

    public static class Base {
        public Base(BaseResponse theResponse) {
            this.response = theResponse;

            // The check is by identity, so only the shared SUCCESS object passes silently, and a
            // null response throws when its message is read.
            if (this.response != BaseResponse.SUCCESS) {
                Timber.e(this.response.message);
            }

        }

        public final BaseResponse response;
    }

    //************************************************************************************
    // Get Notifications failure
    //************************************************************************************
    public static final class GetFailed extends ServiceFailureEvent
    {
        /**
         * Constructor
         *
         * @param errorList Error from the server
         */
        public GetFailed(FilipErrorList errorList)
        {
            // Forwarded unchanged; the subclass type is what separates a fetch failure from
            // DeleteAllFailed.
            super(errorList);
        }
    }

    //************************************************************************************
    // Get Notifications success
    //************************************************************************************
    public static final class Get
    {
        /**
         * The list is stored by reference, with no null or empty check.
         */
        public Get(List<Notification> theNotifications)
        {
            this.theNotifications = theNotifications;
        }
        public List<Notification> theNotifications;
    }

    //************************************************************************************
    // Delete All Notifications success
    //************************************************************************************
    public static final class DeleteAll
    {
        /**
         * Carries no data; posting it is the whole signal that the delete-all succeeded.
         */
        public DeleteAll()
        {

        }
    }

    //************************************************************************************
    // Delete All Notifications failure
    //************************************************************************************
    public static final class DeleteAllFailed extends ServiceFailureEvent
    {
        /**
         * Constructor
         *
         * @param errorList Error from the server
         */
        public DeleteAllFailed(FilipErrorList errorList)
        {
            super(errorList);
        }
    }

    //************************************************************************************
    // Get Events success
    //************************************************************************************
    public final static class GetEvents extends Base
    {
        /**
         * The count is stored as given even when the response is a failure, so subscribers should
         * check response first.
         */
        public GetEvents( BaseResponse theResponse, EventCount theCount )
        {
            super(theResponse);
            this.eventCount = theCount;
        }

        public final EventCount eventCount;
    }

    //************************************************************************************
    // Get Events Log success
    //************************************************************************************
    public final static class GetEventsLog extends Base
    {
        /**
         * super runs first, so a failure response is logged by Base before eventLog is assigned.
         */
        public GetEventsLog( BaseResponse theResponse, EventLog theEvents )
        {
            super(theResponse);
            this.eventLog = theEvents;
        }

        public final EventLog eventLog;
    }
}
