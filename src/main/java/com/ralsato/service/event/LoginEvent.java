/*
 * Defines the login result event posted on the bus. It logs non-success responses like the other
 * Base classes and parses the access token and expiry date from the response's JSON data.
 */
package com.ralsato.service.event;

import com.ralsato.model.common.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LoginEvent {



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
    // Login success
    //************************************************************************************
    public static final class   GetLoginEvent extends Base
    {

        public GetLoginEvent( BaseResponse theResponse)
        {
            super( theResponse );

            // data must hold a JSON object string; if parsing fails, the error is logged and both
            // fields keep their defaults.
            String strJson = theResponse.data;
            try
            {
                JSONObject jobj = new JSONObject(strJson);
                // Each key is read only when present, so a missing key leaves its field at the
                // default; getString returns numbers and booleans as their text.
                if (jobj.has("accessToken")) {
                    this.accessToken = jobj.getString("accessToken");
                }
                if (jobj.has("expDate")) {
                    this.expDate = jobj.getString("expDate");
                }
            }
            catch (JSONException e)
            {
                Timber.e("Error in onGetAccountCreate(): " + e.getMessage());
            }
        }

        public String getAccessToken(){ return accessToken; }
        public String getExpDate() { return expDate; }


        /**
         * Field initializers run after super returns and before this body, so the parsed values
         * overwrite them.
         */
        String accessToken = "";
        String expDate = "";


    }

}
