/*
 * Wraps the account API. Password updates hand the request stream back to the caller. Account
 * creation starts at once and reports its outcome as an AccountEvent.GetAccountCreate on the Otto
 * bus. Both requests run on the io scheduler and deliver on the Android main thread.
 */
package com.ralsato.service;

import android.content.Context;

import com.ralsato.R;
import com.ralsato.SessionManager;
import com.ralsato.api.model.UpdatePasswordRequest;
import com.ralsato.api.v2.AccountApiV2;
import com.ralsato.model.UserRegistration;
import com.ralsato.model.common.BaseResponse;
import com.ralsato.service.event.AccountEvent;
import com.squareup.otto.Bus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

import timber.log.Timber;

/**
 * Dagger keeps one instance per graph, so these fields are shared by every caller.
 */
@Singleton
public class AccountService {

    private Context context;
    private AccountApiV2 accountApiV2;
    private SessionManager sessionManager;
    private Bus bus;
    /**
     * Read in this class only when account creation fails, to build the Retrofit passed to
     * BaseResponse.create with the error.
     */
    private Retrofit.Builder retrofit;

    @Inject
    public AccountService(Context context, AccountApiV2 accountApiV2, SessionManager sessionManager, Bus bus, Retrofit.Builder retrofit) {
        this.context = context;
        this.accountApiV2 = accountApiV2;
        this.sessionManager = sessionManager;
        this.bus = bus;
        this.retrofit = retrofit;
    }

    /**
     * Sends the white label id from resources along with the email. Nothing is sent until the
     * caller subscribes. Work runs on io and results arrive on the main thread. Errors are logged
     * at debug and still reach the subscriber.
     */
    public Observable<ResponseBody> updatePassword(String email) {
        UpdatePasswordRequest passwordRequest = new UpdatePasswordRequest(email, context.getResources().getInteger(R.integer.white_label_id));
        return accountApiV2.updatePassword(passwordRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Timber::d);
    }
    /**
     * Subscribes immediately and keeps no Disposable, so callers get no handle and learn the
     * result only from the bus event.
     */
    public void CreateAccount(UserRegistration request){
        accountApiV2.create(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody Response) throws Exception {
                        // The response body is ignored; any successful reply counts as success.
                        bus.post(new AccountEvent.GetAccountCreate(BaseResponse.SUCCESS));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A new Retrofit is built from the builder on each failure and passed with
                        // the throwable to BaseResponse.create to form the failure status.
                        bus.post(new AccountEvent.GetAccountCreate(BaseResponse.create(throwable, retrofit.build())));

                    }
                });
    }
}
