/*
 * Holds the events posted on the bus for account results. Success events carry a Contact or a
 * BaseResponse, and GetFailed passes a server error list to ServiceFailureEvent.
 */
package com.ralsato.service.event;

import com.ralsato.api.FilipErrorList;
import com.ralsato.model.common.BaseResponse;
import com.ralsato.model.contact.Contact;

import timber.log.Timber;

public class AccountEvent
{

    public static class Base
    {
        /**
         * The response must be non-null, because any instance other than the shared SUCCESS has
         * its message logged as an error when the event is built.
         */
        public Base(BaseResponse theResponse)
        {
            this.response = theResponse;

            if (this.response != BaseResponse.SUCCESS)
            {
                Timber.e(this.response.message);
            }
        }

        public final BaseResponse response;
    }

    //************************************************************************************
    // Get Account success
    //************************************************************************************
    public static final class Get
    {
        public Get(Contact theContact)
        {
            this.theContact = theContact;
        }

        public Contact theContact;
    }

    public static final class GetFailed extends ServiceFailureEvent
    {
        /**
         * Constructor
         *
         * @param errorList Error from the server
         */
        public GetFailed(FilipErrorList errorList)
        {
            super(errorList);
        }
    }

    /**
     * Adds nothing to Base; subscribers learn the outcome by comparing response with
     * BaseResponse.SUCCESS.
     */
    public static final class GetAccountCreate extends Base {
        public GetAccountCreate(BaseResponse response) {
            super(response);
        }
    }

}
