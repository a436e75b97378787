/*
 * Defines the bus events for alarm operations. Each extends Base, so every event carries a
 * BaseResponse, and a non-success value is logged when the event is built. Add and GetAlarms also
 * carry the alarm or the list of alarms.
 */
package com.ralsato.service.event;

import com.ralsato.model.AlarmList;
import com.ralsato.model.EditAlarm;
import com.ralsato.model.common.BaseResponse;

import timber.log.Timber;

public class AlarmEvent {

    public static class Base {
        public Base(BaseResponse theResponse) {
            this.response = theResponse;

            // The comparison is by identity, so only the SUCCESS instance itself skips logging; an
            // equal but distinct object is logged as an error.
            if (this.response != BaseResponse.SUCCESS) {
                // The message is read here, so the response passed in must never be null.
                Timber.e(this.response.message);
            }

        }

        public final BaseResponse response;
    }



    //************************************************************************************
    // Edit Success
    //************************************************************************************
    public final static class Edit extends Base
    {
        public Edit(BaseResponse theResponse)
        {
            super(theResponse);
        }
    }

    //************************************************************************************
    // Add Success
    //************************************************************************************
    public final static class Add extends Base
    {
        /**
         * The alarm is stored as given; nothing here ties it to whether the response succeeded.
         */
        public Add( BaseResponse theResponse, EditAlarm theAlarm )
        {
            super(theResponse);
            this.alarm = theAlarm;
        }

        public final EditAlarm alarm;
    }


    //************************************************************************************
    // Delete Success
    //************************************************************************************
    public final static class Delete extends Base
    {
        public Delete(BaseResponse theResponse)
        {
            super(theResponse);
        }
    }

    //************************************************************************************
    // Get Alarms success
    //************************************************************************************
    public final static class GetAlarms extends Base
    {
        /**
         * The list is kept next to the response without checks, so subscribers should read
         * response before alarmList.
         */
        public GetAlarms( BaseResponse theResponse, AlarmList theAlarms )
        {
            super(theResponse);
            this.alarmList = theAlarms;
        }

        public final AlarmList alarmList;
    }
}
