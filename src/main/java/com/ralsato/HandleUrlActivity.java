/*
 * Receives deep-link URIs and forwards each one to the matching screen. onCreate injects
 * dependencies, gives the image manager its device and image services, then sends the launching
 * intent through onNewIntent, the same method that handles intents delivered later. A query of
 * startapplication runs handleStartApp, which refreshes device images, sets up demo mode and
 * checks the session token through a callback that leads to the profile request, login or welcome.
 * Password-reset and email-confirm links go straight to their screens with the URI attached, and
 * each navigation helper finishes this activity after starting its target.
 */
package com.ralsato;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ralsato.api.v2.AccountApi;
import com.ralsato.api.v2.UserApi;
import com.ralsato.model.User;
import com.ralsato.service.DeviceService;
import com.ralsato.ui.LoginActivity;
import com.ralsato.ui.createaccount.ConfirmEmailActivity;
import com.ralsato.ui.forgotpassword.PasswordUpdateActivity;
import com.ralsato.ui.map.MapActivity;
import com.squareup.otto.Bus;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

/**
 * Entry point for deep-link URIs. It routes to login, password update, confirm-email or, after a
 * token check, the map, and finishes itself on each of those routes.
 */
public class HandleUrlActivity extends Activity
{
    private static final String FILIP_SCHEME = "filip";
    private static final String TOKEN_PARAM = "token";
    private static final String LINK_PASSWORD_RESET = "passwordReset";
    /**
     * Matched as a substring of the raw query, unlike the other constants, which must equal the
     * whole query or the host.
     */
    private static final String LINK_CONFIRM_EMAIL = "accountvalidate&token=";
    private static final String LINK_ACCOUNT_VALIDATED = "accountValidated";

    private static final String PARAM_START_APP = "startapplication";

    @Inject
    DeviceService deviceService;
    @Inject
    SessionManager sessionManager;
    @Inject
    ImageManager   imageManager;
    @Inject
    ImageService   imageService;
    @Inject
    UserApi        userApi;
    @Inject
    TokenManager   tokenManager;
    @Inject
    AccountApi     accountApi;
    @Inject
    Bus            bus;
    @Inject
    AppPreferencesManager preferencesManager;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate runs first; injection follows and must precede the two setters below,
        // which read imageManager, deviceService and imageService.
        super.onCreate(savedInstanceState);
        ((RalsaToApplication) getApplication()).inject(this);

        // A cold start from a link opens the map without MainActivity, which hands these over too.
        imageManager.setDeviceService(deviceService);
        imageManager.setImageService(imageService);

        // Routes the launch intent through the same method Android calls for intents reaching an
        // existing instance, so both paths behave alike.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // With no data URI, or one that matches no branch, nothing is started and this activity
        // stays open.
        Uri data = intent.getData();

        if (data != null)
        {
            String query = data.getQuery();
            Timber.d(data.toString());

            //check for deep links!
            if (PARAM_START_APP.equalsIgnoreCase(query))
            {
                // Checked before any host test, so a URI whose host is passwordReset but whose
                // whole query is startapplication (case ignored) still starts the app, while a
                // query such as startapplication&x=1 matches no branch here.
                handleStartApp();
            }
            else if (LINK_PASSWORD_RESET.equalsIgnoreCase(data.getHost()))
            {
                // a reset link with its token sets the new password, else just goto login
                if (data.getQueryParameter(TOKEN_PARAM) != null)
                {
                    // getQueryParameter returns null only when the token parameter is absent; a
                    // URI with token= and an empty value still goes to the password update screen.
                    toPasswordUpdateActivity(data);
                }
                else
                {
                    toLoginActivity();
                }
            }
            else if (LINK_ACCOUNT_VALIDATED.equalsIgnoreCase(data.getHost())
                    || (query != null && query.contains(LINK_CONFIRM_EMAIL)))
            {
                //forward the url to the confirm email activity so it can deal with the token validation state
                toConfirmEmailActivity(data);
            }
        }
    }

    private void handleStartApp()
    {

        // Drops the device service's stored images; updateAll(true) then keeps ImageManager's
        // cached bitmaps while forcing every device image to be fetched again.
        deviceService.clearImages();
        imageManager.updateAll(true);

        Timber.i("HandleUrlActivity.handleStartApp()");

        // The account API and demo state are set up before checkToken, so the token check runs
        // with the account API in place and getUserProfile's demo test sees the initialised state.
        tokenManager.setAccountApi(accountApi, "handleStartApp");
        DemoManager.INSTANCE.Init(RalsaToApplication.getApplication(), bus, sessionManager, preferencesManager);

        tokenManager.checkToken(sessionManager, new TokenManager.Callbacks()
        {
            @Override
            public void onTokenChecked(TokenManager.TokenResult result)
            {
                // A valid or successfully renewed token loads the profile; a failed renewal goes
                // to login and any other result to welcome, both through the token manager's own
                // navigation rather than this class's helpers, so this class calls no finish on
                // those paths.
                if (result == TokenManager.TokenResult.Valid || result == TokenManager.TokenResult.ReNewTokenSucceeded)
                {
                    getUserProfile();
                }
                else if (result == TokenManager.TokenResult.ReNewTokenFailed)
                {
                    tokenManager.toLoginActivity();
                }
                else
                {
                    tokenManager.toWelcomeActivity();
                }
            }
        });
    }

    private void toLoginActivity()
    {
        Timber.i("toLoginActivity()");

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // finish removes this routing activity so Back from the started screen does not return to
        // it; the other helpers do the same.
        finish();
    }

    private void toMapActivity()
    {
        Timber.i("toMapActivity()");

        Intent intent = new Intent(this, MapActivity.class);
        startActivity(intent);
        finish();
    }

    private void toPasswordUpdateActivity(Uri data)
    {
        Timber.i("toPasswordUpdateActivity()");

        Intent intent = new Intent(this, PasswordUpdateActivity.class);
        // The whole deep-link URI goes along as the intent data, leaving the token for the target
        // screen to read.
        intent.setData(data);
        startActivity(intent);
        finish();
    }

    private void toConfirmEmailActivity(Uri data)
    {
        Timber.i("toConfirmEmailActivity()");

        Intent intent = new Intent(this, ConfirmEmailActivity.class);
        intent.setData(data);
        startActivity(intent);
        finish();
    }

    private void getUserProfile()
    {
        Timber.i("HandleUrlActivity.getUserProfile()");

        // In demo mode no profile is requested and no screen is started from here.
        if (!DemoManager.INSTANCE.isDemoModeRunning())
        {
            userApi.getUserProfile(new Callback<User>()
            {
                @Override
                public void success(User user, Response response)
                {
                    SharedPreferences preferences =
                            PreferenceManager.getDefaultSharedPreferences(HandleUrlActivity.this);
                    if (preferences != null)
                    {
                        // Saves the user id under userId in the default shared preferences before
                        // the map opens; apply writes to disk asynchronously.
                        preferences.edit().putInt("userId", user.getId()).apply();
                    }

                    toMapActivity();
                }

                @Override
                public void failure(final RetrofitError error)
                {
                    // Any failure of the profile request, whatever its cause, sends the user to
                    // login.
                    toLoginActivity();
                }
            });
        }
    }
}
