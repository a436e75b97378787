package com.ralsato.service.event;

import com.ralsato.model.ChangeLog;
import com.ralsato.model.Ota;

public class OtaEvent
{
    /**
     * Holder for event types only, so it is never instantiated.
     */
    private OtaEvent()
    {

    }

    //************************************************************************************
    // Start update success
    //************************************************************************************
    public static final class Start
    {
        /**
         * Carries no data; the server accepted the start of the update. A failure is posted as
         * ServiceFailureEvent.
         */
        public Start()
        {

        }
    }

    //************************************************************************************
    // Check update status success
    //************************************************************************************
    public static final class Check
    {
        public Check(Ota theOta)
        {
            this.theOta = theOta;
        }

        public Ota theOta;
    }

    //************************************************************************************
    // Get change log success
    //************************************************************************************
    public static final class GetChangeLog
    {
        public GetChangeLog(ChangeLog theChangeLog)
        {
            this.theChangeLog = theChangeLog;
        }

        public ChangeLog theChangeLog;
    }
}
