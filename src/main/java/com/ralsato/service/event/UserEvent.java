/*
 * Event payload classes for user profile, preferences, configuration, image and account results.
 * Two error styles sit side by side: Base takes a RetrofitError and logs its message only when one
 * is present, while Base2 takes a BaseResponse and logs unless it is the SUCCESS instance. The
 * other classes are plain holders whose constructors only store their arguments, so nothing is
 * logged for them.
 */
package com.ralsato.service.event;

import android.graphics.Bitmap;

import com.ralsato.model.User;
import com.ralsato.model.UserAccount;
import com.ralsato.model.UserConfiguration;
import com.ralsato.model.UserPreferences;
import com.ralsato.model.UserRegistration;
import com.ralsato.model.common.BaseResponse;

import retrofit.RetrofitError;

import timber.log.Timber;

public class UserEvent
{
    public static class Base
    {
        /**
         * Only a non-null error is logged, so null stands for the case without a failure.
         */
        public RetrofitError error;


        public Base(RetrofitError error)
        {
            this.error = error;
            if (error != null)
            {
                Timber.e(error.getMessage());
            }
        }
    }



    public final static class Get extends Base
    {
        public User user;

        /**
         * The user is stored as given even when an error is present, so readers should check error
         * before relying on user.
         */
        public Get(User theUser, RetrofitError error)
        {
            super(error);
            user = theUser;
        }
    }

    /**
     * Holds the error without extending Base, so creating it logs nothing.
     */
    public final static class UpdatFailed
    {
        public RetrofitError error;


        public UpdatFailed(RetrofitError theError)
        {
            error = theError;
        }
    }

    public final static class Update
    {
        public UserRegistration theUserRegistration;


        public Update(UserRegistration theUserRegistration)
        {
            this.theUserRegistration = theUserRegistration;
        }
    }


    public final static class GetPreferences
    {
        public UserPreferences thePreferences;


        public GetPreferences(UserPreferences thePreferences)
        {
            this.thePreferences = thePreferences;
        }
    }


    public final static class UpdatePreferences
    {
        public UserPreferences thePreferences;


        public UpdatePreferences(UserPreferences thePreferences)
        {
            this.thePreferences = thePreferences;
        }
    }


    public final static class GetConfiguration
    {
        public UserConfiguration theUserConfiguration;


        public GetConfiguration(UserConfiguration theConfiguration)
        {
            theUserConfiguration = theConfiguration;
        }
    }

    public final static class GetImage
    {
        public User theUser;
        public Bitmap theImage;


        public GetImage(User theUser, Bitmap theImage)
        {
            this.theUser = theUser;
            this.theImage = theImage;
        }
    }

    /**
     * Logs the response message whenever the response is not the SUCCESS instance, comparing by
     * reference.
     */
    public static class Base2
    {
        public final BaseResponse response;


        public Base2(BaseResponse response)
        {
            this.response = response;
            if (response != BaseResponse.SUCCESS)
            {
                Timber.e(response.message);
            }
        }
    }

    /**
     * Pairs the update's BaseResponse with a UserAccount; the account is stored regardless of the
     * response.
     */
    public final static class UpdateV2 extends  Base2
    {

        public final UserAccount userAccount;


        public UpdateV2(BaseResponse response, UserAccount userAccount)
        {
            super(response);
            this.userAccount = userAccount;
        }
    }
}
