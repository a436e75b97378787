package com.ralsato.service.event;

import com.ralsato.model.SafeZone;

import java.util.List;

public class SafeZoneEvent
{
    /**
     * Holder for event types only, so it is never instantiated.
     */
    private SafeZoneEvent()
    {

    }

    //************************************************************************************
    // Get Safe Zones success
    //************************************************************************************
    public static final class Get
    {
        /**
         * Carries no BaseResponse. A failure is posted as ServiceFailureEvent.
         */
        public Get(List<SafeZone> theSafeZones)
        {
            this.theSafeZones = theSafeZones;
        }

        public List<SafeZone> theSafeZones;
    }
}
