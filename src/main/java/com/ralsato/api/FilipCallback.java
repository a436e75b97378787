/*
 * Reports the outcome of Retrofit requests: failures become a long Toast in the given Context, and
 * success goes to a handler that does nothing. Messages come from FilipErrorList, which turns an
 * error into at least one entry. Calling cancel() sets a flag that both Retrofit callbacks check,
 * so results that arrive afterwards are dropped. The failure(Throwable) overload does not check
 * that flag; it reads the throwable's message as JSON.
 */
package com.ralsato.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class FilipCallback<T> implements Callback<T> {

    /**
     * Only cancel() sets this, and nothing clears it, so a cancelled callback stays silent for
     * good.
     */
    private boolean canceled;
    private Context context;

    public FilipCallback(Context context) {
        this.context = context;
    }

    @Override
    public void success(T t, Response response) {
        if (!isCanceled()) {
            handleSuccess(t, response);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (!isCanceled()) {
            handleFailure(error);
        }
    }

    /**
     * A null throwable is ignored. A null message falls back to FilipErrorList, which gives
     * "Unknown error." for non-Retrofit throwables.
     */
    public void failure(Throwable t) {
        if (t == null) {
            return;
        }

        String response_string = t.getMessage();

        Timber.e(response_string);

        if (response_string == null) {
            Toast.makeText(context, FilipErrorList.newInstance(t).first().getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response_string);
            String msg_body = jsonObject.has("message") ? jsonObject.getString("message") : "";
            String error = jsonObject.has("error") ? jsonObject.getString("error") : "";

            // Both keys must be non-empty to show just "message". For example,
            // {"message":"Bad","error":"x"} shows "Bad", while {"message":"Bad"} shows the whole
            // raw string.
            if (!TextUtils.isEmpty(msg_body) && !TextUtils.isEmpty(error)) {
                Toast.makeText(context, msg_body, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, response_string, Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            // If the message is not JSON, it is shown unchanged.
            Toast.makeText(context, response_string, Toast.LENGTH_LONG).show();
        }
    }

    private void handleSuccess(T t, Response response) {

    }

    private void handleFailure(RetrofitError error) {
        FilipErrorList errorList = FilipErrorList.newInstance(error);

        Timber.e(errorList.toString());

        // first() cannot hit an empty list here, because newInstance adds an entry on every path.
        Toast.makeText(context, errorList.first().getMessage(), Toast.LENGTH_LONG).show();
    }

    private boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
    }
}
