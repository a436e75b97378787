/*
 * Wraps the user-related REST calls and reports their results on the Otto bus. Most methods start
 * an asynchronous request with a callback API and post a UserEvent, or on some failures a
 * ServiceFailureEvent, instead of returning a value. getUser and updateUserProfile use the
 * RxJava-based UserApiV2 instead. When DemoManager reports demo mode, the read methods skip the
 * network and post or emit the demo data it supplies. get first checks the session token through
 * TokenManager and fetches the profile only when the token is valid or was renewed.
 */
package com.ralsato.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralsato.DemoManager;
import com.ralsato.SessionManager;
import com.ralsato.TokenManager;
import com.ralsato.api.model.GetUserResponse;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.api.v2.UserApi;
import com.ralsato.api.v2.UserApiV2;
import com.ralsato.model.User;
import com.ralsato.model.UserAccount;
import com.ralsato.model.UserConfiguration;
import com.ralsato.model.UserPreferences;
import com.ralsato.model.UserRegistration;
import com.ralsato.model.common.BaseResponse;
import com.ralsato.service.event.ServiceFailureEvent;
import com.ralsato.service.event.UserEvent;
import com.squareup.otto.Bus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit.Callback;
import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import retrofit2.Retrofit;

import timber.log.Timber;

@Singleton
public class UserService
{
    /**
     * Only stores the collaborators; no request is issued until a public method is called.
     */
    @Inject
    public UserService(Bus bus, UserApi userApi, UserApiV2 userApiV2,
            AccountApi accountApi, SessionManager sessionManager,
            TokenManager tokenManager,
            Retrofit.Builder retrofitBuilder)
    {
        this.bus = bus;
        this.userApi = userApi;
        this.userApiV2 = userApiV2;
        this.accountApi = accountApi;
        this.sessionManager = sessionManager;
        this.tokenManager = tokenManager;
        this.retrofit = retrofitBuilder;
    }

    /**
     * No subscribeOn or observeOn is applied here, so the caller chooses the threads for the
     * request and for the mapping.
     */
    public Observable<User> getUser()
    {
        // Demo mode is checked when getUser is called, not when the Observable is subscribed.
        if (!DemoManager.INSTANCE.isDemoModeRunning())
        {
            return userApiV2.getUser()
                    .map(response ->
                    {
                        // Any exception while reading the body is replaced by an Exception that
                        // carries the HTTP status message, and that Exception reaches subscribers
                        // through onError. One such case is the null body that Retrofit returns
                        // for an unsuccessful status.
                        try
                        {
                            final GetUserResponse userResponse = response.body();
                            // The two nulls and the two trailing zeros are fixed here rather than
                            // read from the response; the country id is cast to int.
                            return new User(userResponse.getId(),
                                    userResponse.getFirstName(),
                                    userResponse.getLastName(),
                                    null,
                                    userResponse.getEmail(),
                                    userResponse.getPhone(),
                                    null,
                                    (int) userResponse.getCountryId(),
                                    userResponse.getStreetAddress(),
                                    userResponse.getStreetAddressNumber(),
                                    userResponse.getCity(),
                                    userResponse.getState(),
                                    userResponse.getZipCode(),
                                    0,
                                    0);
                        }
                        catch (Exception e)
                        {
                            throw new Exception(response.message());
                        }
                    });
        }
        else
        {
            // Emits the demo user once and completes, without touching the network.
            return Observable.just(DemoManager.INSTANCE.getDefaultUser());
        }
    }

    /**
     * Gets the user, checking the session token first.
     */
    public void get( )
    {
        Timber.i("UserService.get()");

        // Set the Account API endpoint
        this.tokenManager.setAccountApi( this.accountApi, "get" );

        // The account API has already been handed to TokenManager at this point, so that step also
        // happens in demo mode.
        if (!DemoManager.INSTANCE.isDemoModeRunning())
        {
            // Authenticate given an account user token
            this.tokenManager.checkToken( this.sessionManager, new TokenManager.Callbacks()
            {
                @Override
                public void onTokenChecked( TokenManager.TokenResult result )
                {
                    // Exactly one branch runs per check, so each result triggers either one
                    // profile request or one screen change.
                    if ((result == TokenManager.TokenResult.Valid)
                            || (result == TokenManager.TokenResult.ReNewTokenSucceeded))
                    {
                        // Token is valid, complete the sign-in
                        getUserProfile();
                    }
                    else if (result == TokenManager.TokenResult.ReNewTokenFailed)
                    {
                        // Renewing the token failed, go back to login
                        tokenManager.toLoginActivity();
                    }
                    else
                    {
                        // The token has become invalid for some reason
                        // Go to the welcome activity
                        tokenManager.toWelcomeActivity();
                    }
                }
            } );
        }
        else
        {
            final User defaultUser = DemoManager.INSTANCE.getDefaultUser();
            // Otto delivers synchronously, so in demo mode subscribers run before get returns. The
            // error slot is null, the same shape a successful fetch posts.
            this.bus.post(new UserEvent.Get(defaultUser, null));
        }
    }

    private void getUserProfile()
    {
        // Demo mode is checked again because the token callback arrives later; if demo mode is
        // running by then, nothing is posted at all.
        if (!DemoManager.INSTANCE.isDemoModeRunning())
        {
            Timber.i("UserService.getUserProfile()");

            this.userApi
                    .getUserProfile(new Callback<User>()
                    {
                        @Override
                        public void success(User theUser, Response response)
                        {
                            // A success carries the user with a null error and a failure the
                            // reverse, so subscribers to UserEvent.Get tell the two apart by which
                            // field is null.
                            bus.post(new UserEvent.Get(theUser, null));
                        }

                        @Override
                        public void failure(RetrofitError theError)
                        {
                            bus.post(new UserEvent.Get(null, theError));
                        }
                    });
        }
    }

    /**
     * Has no demo-mode branch, so the request is issued in every mode.
     */
    public void update(UserRegistration theUser)
    {
        this.userApi.updateUserProfile(theUser,
                new ResponseCallback()
                {
                    @Override
                    public void success(Response response)
                    {
                        // The event carries the registration that was sent, not data read back
                        // from the server; the response body is ignored.
                        bus.post(new UserEvent.Update(theUser));
                    }

                    @Override
                    public void failure(RetrofitError retrofitError)
                    {
                        // Failures here use the UpdatFailed variant, while the preference and
                        // configuration calls post a plain ServiceFailureEvent.
                        bus.post(new UserEvent.UpdatFailed(retrofitError));
                    }
                });
    }

    /**
     * theUser must be non-null because its id is read before the request. A null bitmap in
     * GetImage means either a failed request, an unreadable body, or data that BitmapFactory could
     * not decode.
     */
    public void getImage(final User theUser)
    {
        // The same User object is echoed in every resulting GetImage event, which lets subscribers
        // match the image to the user.
        this.userApi.getUserImage(theUser.getId(), new ResponseCallback()
        {
            @Override
            public void success(Response response)
            {
                try
                {
                    // decodeStream returns null rather than throwing when the bytes are not an
                    // image, so that case posts a null bitmap through this success branch.
                    Bitmap theImage = BitmapFactory.decodeStream(response.getBody().in());
                    bus.post(new UserEvent.GetImage(theUser, theImage));
                }
                catch (IOException e)
                {
                    Timber.w("Error loading user image." + e.getMessage());
                    bus.post(new UserEvent.GetImage(theUser, null));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError)
            {
                Timber.w(retrofitError.toString());
                bus.post(new UserEvent.GetImage(theUser, null));
            }
        });
    }

    public void getPreferences()
    {
        // Failures post a plain ServiceFailureEvent, not a UserEvent, so preference listeners must
        // also subscribe to that type to see errors.
        if (!DemoManager.INSTANCE.isDemoModeRunning())
        {
            this.userApi.getUserPreferences(new Callback<UserPreferences>()
            {
                @Override
                public void success(UserPreferences preferences, Response response)
                {
                    bus.post(new UserEvent.GetPreferences(preferences));
                }

                @Override
                public void failure(RetrofitError retrofitError)
                {
                    bus.post(new ServiceFailureEvent(retrofitError));
                }
            });
        }
        else
        {
            final UserPreferences userPreferences = DemoManager.INSTANCE.getUserPreferences();
            this.bus.post(new UserEvent.GetPreferences(userPreferences));
        }
    }

    public void updatePreferences(final UserPreferences userPreferences)
    {
        // Like update, this has no demo-mode branch; success echoes the preferences that were
        // sent.
        this.userApi.updatePreferences(userPreferences,
                new ResponseCallback()
                {
                    @Override
                    public void success(Response response)
                    {
                        bus.post(new UserEvent.UpdatePreferences(userPreferences));
                    }

                    @Override
                    public void failure(RetrofitError error)
                    {
                        bus.post(new ServiceFailureEvent(error));
                    }
                });
    }

    public void getUserConfiguration()
    {
        if (!DemoManager.INSTANCE.isDemoModeRunning())
        {
            this.userApi.getUserConfiguration(new Callback<UserConfiguration>()
            {
                @Override
                public void success(UserConfiguration userConfiguration, Response response)
                {
                    bus.post(new UserEvent.GetConfiguration(userConfiguration));
                }

                @Override
                public void failure(RetrofitError error)
                {
                    UserService.this.bus.post(new ServiceFailureEvent(error));
                }
            });
        }
        else
        {
            this.bus.post(new UserEvent.GetConfiguration(DemoManager.INSTANCE.getUserConfiguration()));
        }
    }

    public void updateUserProfile(final UserAccount userAccount)
    {
        // The request runs on the RxJava I/O scheduler and both outcomes are delivered on the
        // Android main thread, so the bus posts happen there.
        this.userApiV2.updateUserProfile(userAccount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> bus.post(new UserEvent.UpdateV2(BaseResponse.SUCCESS, userAccount)),
                        throwable -> this.bus.post(new UserEvent.UpdateV2(BaseResponse.create(throwable, retrofit.build()), userAccount)));
    }

    private static final String TAG = UserService.class.getName();
    private Bus bus;
    private UserApi userApi;
    private final UserApiV2 userApiV2;
    private AccountApi accountApi;

    private SessionManager sessionManager;
    private TokenManager tokenManager;
    /**
     * Holds the builder, not a built Retrofit; build is called only on the failure path of
     * updateUserProfile.
     */
    private Retrofit.Builder retrofit;
}
