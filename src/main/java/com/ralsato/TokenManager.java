/*
 * Checks the stored access token and, when needed, asks AccountApi for a new one, reporting the
 * outcome through Callbacks as a TokenResult. checkToken reports Invalid without a network call
 * when the user or token is missing, and Valid when an expiry date exists and the session is not
 * expired; otherwise it calls reNewToken. renewToken calls reNewToken unconditionally. A renewed
 * session is stored through SessionManager.start only when both its token and its expiry date are
 * non-empty, and setAccountApi must be called before either check runs.
 */
package com.ralsato;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralsato.api.FilipCallback;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.model.Session;
import com.ralsato.ui.LoginActivity;
import com.ralsato.ui.WelcomeActivity;

import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class TokenManager {

    /**
     * Valid and Invalid come from local checks only; the two ReNew values come from the server
     * round trip.
     */
    public enum TokenResult {
        Valid,
        ReNewTokenSucceeded,
        Invalid,
        ReNewTokenFailed
    }

    public interface Callbacks {
        void onTokenChecked(TokenResult aTokenResult);
    }

    private Context mContext;
    private AccountApi mAccountApi = null;

    /**
     * @param context   The context used for API callbacks and to start activities
     */
    public TokenManager(Context context) {
        mContext = context;
    }

    /**
     * @param aAccountApi   The valid AccountApi
     */
    public void setAccountApi(AccountApi aAccountApi, String aCaller) {
        Timber.i("TokenManager.setAccountApi( " + aCaller + " )");
        // The first non-null AccountApi is kept; later calls are logged but change nothing.
        if (this.mAccountApi == null) {
            if (aAccountApi != null) {
                this.mAccountApi = aAccountApi;
                Timber.i("Sets AccountApi in tokenManager.");
            } else {
                Timber.e("Unable to set AccountApi in tokenManager.");
            }
        }
    }

    /**
     * Checks current token and renew it if necessary
     * @param sessionManager    The sessionManager to store data.
     * @param callbacks Callback to inform caller when checks is finished
     */
    public void checkToken(@NonNull final SessionManager sessionManager,
                           @NonNull final Callbacks callbacks) {

        // Returns before any callback is made when no AccountApi has been set.
        if (mAccountApi == null) {
            Timber.e("Error: AccountApi not set in tokenManager!");
            return;
        }

        Timber.i("Checking Token...");

        // If user is not valid
        if ((sessionManager.getUser() == null) ||
                (sessionManager.current() == null) ||
                (TextUtils.isEmpty(sessionManager.current().getAccessToken()))) {
            // A missing user is logged in preference to a missing token when both apply.
            if (sessionManager.getUser() == null) {
                Timber.e("SessionManager error: User not valid.");
            } else {
                Timber.e("SessionManager error: AccessToken not valid.");
            }
            if (callbacks != null)
                callbacks.onTokenChecked(TokenResult.Invalid);
            return;
        }

        // Some validity checks on the Token
        if ((TextUtils.isEmpty(sessionManager.current().getExpDate())) || sessionManager.isExpired()) {
            // A token with no stored expiry date is renewed too, even if isExpired would report it
            // as valid.
            if (TextUtils.isEmpty(sessionManager.current().getExpDate())) {
                Timber.i("No expiration date found.");
            } else {
                Timber.i("Token date has expired.");
            }
            // Callbacks to get a new token ...
            mAccountApi.reNewToken(new FilipCallback<Session>(mContext) {
                @Override
                public void success(Session session, Response response) {
                    // Starts as failed, so a response with an empty token or date reports
                    // ReNewTokenFailed and leaves the stored session unchanged.
                    TokenResult result = TokenResult.ReNewTokenFailed;

                    // Store the new token ...
                    if (!TextUtils.isEmpty(session.getAccessToken()) && !TextUtils.isEmpty(session.getExpDate())) {

                        Timber.i("reNewToken succeeded!");
                        sessionManager.start(session);
                        result = TokenResult.ReNewTokenSucceeded;
                    } else {
                        Timber.e("reNewToken failed. Token or date invalid!");
                    }
                    if (callbacks != null)
                        callbacks.onTokenChecked(result);
                }

                @Override
                public void failure(RetrofitError error) {
                    // FilipCallback's own failure handling runs before the failure is reported to
                    // the caller.
                    super.failure(error);
                    Timber.e("reNewToken failed!");
                    if (callbacks != null)
                        callbacks.onTokenChecked(TokenResult.ReNewTokenFailed);
                }
            });

        } else {
            Timber.i("Token is valid.");
            if (callbacks != null)
                callbacks.onTokenChecked(TokenResult.Valid);
        }
    }

    /**
     * Renew token with AccountApi->reNewToken
     * @param sessionManager    The sessionManager to store data.
     * @param callbacks Callback to inform caller when checks is finished
     */
    public void renewToken(@NonNull final SessionManager sessionManager,
                           @NonNull final Callbacks callbacks) {

        if (mAccountApi == null) {
            Timber.e("Error: AccountApi not set in tokenManager !.");
            return;
        }

        Timber.i("Renew Token...");

        // Callbacks to get a new token ...
        mAccountApi.reNewToken(new FilipCallback<Session>(mContext) {
            @Override
            public void success(Session session, Response response) {
                TokenResult result = TokenResult.ReNewTokenFailed;

                // Store the new token ...
                if (!TextUtils.isEmpty(session.getAccessToken()) && !TextUtils.isEmpty(session.getExpDate())) {

                    Timber.i("reNewToken succeeded!");
                    sessionManager.start(session);
                    result = TokenResult.ReNewTokenSucceeded;
                } else {
                    Timber.e("reNewToken failed. Token or date invalid!");
                }
                if (callbacks != null)
                    callbacks.onTokenChecked(result);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                Timber.e("reNewToken failed!");
                if (callbacks != null)
                    callbacks.onTokenChecked(TokenResult.ReNewTokenFailed);
            }
        });
    }

    /**
     * Start login activity ...
     */
    public void toLoginActivity() {
        Timber.i("Starts Login activity");

        Intent intent = new Intent(mContext, LoginActivity.class);
        // NEW_TASK lets a non-activity context start the activity; CLEAR_TOP finishes any
        // activities above an existing instance of the target in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    /**
     * Start Welcome activity ...
     */
    public void toWelcomeActivity() {
        Timber.i("Starts Login activity");

        Intent intent = new Intent(mContext, WelcomeActivity.class);
        // Uses the same flags as toLoginActivity, with WelcomeActivity as the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }
}
