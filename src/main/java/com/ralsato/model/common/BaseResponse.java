/*
 * Turns server replies into a status, message and data triple, either from a raw JSON string or
 * from the error body of a failed Retrofit call. When the body isn't JSON, it falls back to
 * matching known phrases or to the exception message. Both create paths catch parse failures and
 * return a response, so callers test isSuccessfull rather than catching.
 */
package com.ralsato.model.common;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Retrofit;

import timber.log.Timber;

public class BaseResponse {

    /**
     * Shared instance with status 200, so isSuccessfull is true for it.
     */
    public static BaseResponse SUCCESS = new BaseResponse(200, "success", "");


    public final int status;
    public final String message;
    /**
     * Holds the reply's data field as a string, empty when the reply had none.
     */
    public final String data;

    public BaseResponse(int status, String message, String data) {
        this.status = status;
        this.message = message;
        this.data = data;
    }

    /**
     * Returned by create(String) when the body can't be parsed; its status 0 makes isSuccessfull
     * false.
     */
    private static BaseResponse EMPTY  = new BaseResponse(0, "", "");

    @Nullable
    public static BaseResponse create(Throwable throwable, Retrofit retrofit) {
        BaseResponse response = EMPTY;
        String body = "";
        try {
            // A throwable that isn't an HttpException fails this cast while body is still empty,
            // so the catch builds the response from the throwable's message.
            HttpException ex = (HttpException) throwable;
            ResponseBody responseBody = ex.response().errorBody();
            if (responseBody != null) {
                // string() consumes the body; the text is kept in body so the catch can still
                // inspect it if JSON parsing fails.
                body = responseBody.string();
                JSONObject jsonObject = new JSONObject(body);

                String message = jsonObject.has("message") ? jsonObject.getString("message") : "";
                // Status comes from status, else from code, else stays 0; for example
                // {"code":401,"message":"x"} gives status 401 and message x.
                int status = 0;
                if (jsonObject.has("status")) {
                    status = jsonObject.getInt("status");
                } else if (jsonObject.has("code")) {
                    status = jsonObject.getInt("code");
                }
                String data = jsonObject.has("data") ? jsonObject.getString("data") : "";

                response = new BaseResponse(status, message, data);
            } else {
                Timber.e("BaseResponse, errorBody is null : " + throwable.getMessage());
                response = new BaseResponse(0, throwable.getMessage(), "");
            }
        } catch (Exception e) {

            // Reached for a non-JSON body such as an HTML error page. Payload Too Large is tested
            // first, so a body with both phrases gives status 0. A body with 502 Bad Gateway gives
            // status 502, and any other text becomes the message as it is.
            if (!TextUtils.isEmpty(body)) {
                Timber.e("Error in BaseResponse: " + body);
                if (body.contains("Payload Too Large")) {
                    response = new BaseResponse(0, "Image too big, please retry.", "");
                } else if (body.contains("502 Bad Gateway")) {
                    response = new BaseResponse(502, "Bad Gateway.", "");
                } else {
                    response = new BaseResponse(0, body, "");
                }
            } else {
                response = new BaseResponse(0, throwable.getMessage(), "");
            }
            Timber.e(e);
        }

        return response;
    }

    @Nullable
    public static BaseResponse create(String body) {
        BaseResponse response = EMPTY;

        try {
            JSONObject jsonObject = new JSONObject(body);

            String message = jsonObject.has("message") ? jsonObject.getString("message") : "";
            // Unlike the error path, only status is read here, not code; a missing key gives 0.
            int status = jsonObject.has("status") ? jsonObject.getInt("status") : 0;
            String data = jsonObject.has("data") ? jsonObject.getString("data") : "";


            response = new BaseResponse(status, message, data);

        } catch (Exception e) {
            Timber.e("Error when creating BaseResponse : " + e.getMessage());
        }
        return response;
    }


    /**
     * True only for 200 through 299: 204 passes, while 302 and the 0 used by the fallbacks fail.
     */
    public boolean isSuccessfull() {
        return (status >= 200 && status < 300);
    }
}
