/*
 * Groups the result events of the Catalyst calls. The four final event types share one Base that
 * holds the call's status and its Catalyst payload, so a subscriber picks the call by event type
 * and then reads the same two fields. Building any of them logs a status that is not SUCCESS once,
 * in the Base constructor.
 */
package com.ralsato.service.event;

import com.ralsato.api.catalyst.models.CatalystResponse;
import com.ralsato.model.common.BaseResponse;

import timber.log.Timber;

/**
 * Results of the Catalyst calls. On failure the response is an error status and catalystResponse
 * is CatalystResponse.empty().
 */
public class CatalystEvent {

    /**
     * Left non-final so each call result can extend it. The status check runs in this constructor,
     * so every subclass gets it through super().
     */
    public static class Base {
        public Base(BaseResponse theResponse, CatalystResponse theCatalystResponse) {
            this.response = theResponse;
            this.catalystResponse = theCatalystResponse;

            // Identity comparison with SUCCESS. Anything else is logged, and a null response
            // throws.
            if (this.response != BaseResponse.SUCCESS) {
                Timber.e(this.response.message);
            }
        }

        /**
         * Both fields are final and public, so a subscriber reads them directly and cannot change
         * them.
         */
        public final BaseResponse response;
        public final CatalystResponse catalystResponse;
    }

    /**
     * Each subclass only gives the result its own type. A subscriber of PassKeyGeneration
     * therefore receives none of the other three results.
     */
    public final static class PassKeyGeneration extends Base {
        public PassKeyGeneration(BaseResponse theResponse, CatalystResponse theCatalystResponse) {
            super(theResponse, theCatalystResponse);
        }
    }

    public final static class CreateUserAndDevice extends Base {
        public CreateUserAndDevice(BaseResponse theResponse, CatalystResponse theCatalystResponse) {
            super(theResponse, theCatalystResponse);
        }
    }

    public final static class FetchDeviceDetails extends Base {
        public FetchDeviceDetails(BaseResponse theResponse, CatalystResponse theCatalystResponse) {
            super(theResponse, theCatalystResponse);
        }
    }

    public final static class UpdateUser extends Base {
        public UpdateUser(BaseResponse theResponse, CatalystResponse theCatalystResponse) {
            super(theResponse, theCatalystResponse);
        }
    }
}
