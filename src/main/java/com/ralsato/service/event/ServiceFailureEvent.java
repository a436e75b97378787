package com.ralsato.service.event;

import com.ralsato.api.FilipErrorList;

import retrofit.RetrofitError;

/**
 * Generic failure of a service call, carrying the errors taken from it. Subscribers of this type
 * also receive every subclass, such as DeviceEvent.GetFailed.
 */
public class ServiceFailureEvent
{
    public ServiceFailureEvent(FilipErrorList theErrors)
    {
        this.theErrors = theErrors;
    }

    /**
     * The errors are read from the failed call's response, or from its message when there is none.
     */
    public ServiceFailureEvent(RetrofitError error)
    {
        this(FilipErrorList.newInstance(error));
    }

    public final FilipErrorList theErrors;
}
