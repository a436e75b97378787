package com.ralsato.api;

import android.content.Context;
import android.widget.Toast;

import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

/**
 * Retrofit callback for calls whose body is not read. Failures are shown as a long Toast using the
 * given context; success does nothing unless a subclass overrides it.
 */
public class FilipResponseCallback extends ResponseCallback {

    private Context context;

    public FilipResponseCallback(Context context) {
        this.context = context;
    }

    /**
     * For callers that only need the failure handling, e.g. to report an error from another call.
     */
    public static FilipResponseCallback newInstance(Context context) {
        return new FilipResponseCallback(context);
    }

    @Override
    public void success(Response response) {

    }

    @Override
    public void failure(RetrofitError error) {
        FilipErrorList errorList = FilipErrorList.newInstance(error);

        Timber.e(errorList.toString());

        // first() cannot fail here because every path of newInstance adds at least one error.
        Toast.makeText(context, errorList.first().getMessage(), Toast.LENGTH_LONG).show();
    }
}
