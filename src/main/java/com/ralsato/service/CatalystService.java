/*
 * Wraps the Catalyst API calls and turns each outcome into a CatalystEvent on the Otto bus. Each
 * request method subscribes on the RxJava io scheduler and observes on the Android main thread, so
 * bus posts happen on the main thread. Errors post a BaseResponse built from the throwable and a
 * Retrofit from the shared builder, paired with CatalystResponse.empty() in place of a response.
 * parseCatalystUser prepares the body that createUserAndDevice and updateUser send.
 */
package com.ralsato.service;

import com.ralsato.api.catalyst.CatalystApi;
import com.ralsato.api.catalyst.models.CatalystResponse;
import com.ralsato.api.catalyst.models.CatalystUser;
import com.ralsato.model.Device;
import com.ralsato.model.User;
import com.ralsato.model.common.BaseResponse;
import com.ralsato.service.event.CatalystEvent;
import com.squareup.otto.Bus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit2.Retrofit;

/**
 * One instance is shared through the injector, so every caller posts through the same bus and API
 * references.
 */
@Singleton
public class CatalystService {

    private Bus bus;
    private CatalystApi catalystApi;
    private Retrofit.Builder retrofit;

    @Inject
    public CatalystService(Bus bus, CatalystApi catalystApi, Retrofit.Builder retrofit) {
        this.bus = bus;
        this.catalystApi = catalystApi;
        this.retrofit = retrofit;
    }

    public void generatePassKey(String email) {
        catalystApi.generatePassKey(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        r -> bus.post(new CatalystEvent.PassKeyGeneration(BaseResponse.SUCCESS, r)),
                        e -> bus.post(new CatalystEvent.PassKeyGeneration(BaseResponse.create(e, retrofit.build()), CatalystResponse.empty()))
                );
    }

    public void createUserAndDevice(CatalystUser parsedUser) {
        catalystApi.createUserAndDevice(parsedUser)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        r -> bus.post(new CatalystEvent.CreateUserAndDevice(BaseResponse.SUCCESS, r)),
                        e -> bus.post(new CatalystEvent.CreateUserAndDevice(BaseResponse.create(e, retrofit.build()), CatalystResponse.empty()))
                );
    }

    public void fetchDeviceDetails(String iccid) {
        // Success and failure both post FetchDeviceDetails, so subscribers tell them apart by the
        // BaseResponse, not by event type.
        catalystApi.fetchDeviceDetails(iccid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        r -> bus.post(new CatalystEvent.FetchDeviceDetails(BaseResponse.SUCCESS, r)),
                        e -> bus.post(new CatalystEvent.FetchDeviceDetails(BaseResponse.create(e, retrofit.build()), CatalystResponse.empty()))
                );
    }

    public void updateUser(CatalystUser parsedUser) {
        // The user's email is passed as a separate first argument alongside the full body, so
        // parsedUser.email must already be set, for example by parseCatalystUser.
        catalystApi.updateUser(parsedUser.email,  parsedUser)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        r -> bus.post(new CatalystEvent.UpdateUser(BaseResponse.SUCCESS, r)),
                        e -> bus.post(new CatalystEvent.UpdateUser(BaseResponse.create(e, retrofit.build()), CatalystResponse.empty()))
                );
    }

    /**
     * Copies identity, contact and address fields from the User, plus the device's ICCID, into a
     * new CatalystUser without any network call. No country field is set here. A null user or
     * device throws NullPointerException.
     */
    public CatalystUser parseCatalystUser(User user, Device device){

        CatalystUser parsedUser = new CatalystUser();

        parsedUser.externalId = user.getId();
        parsedUser.iccid = device.getIccid();
        parsedUser.email = user.getEmail();
        parsedUser.firstName = user.getFirstName();
        parsedUser.lastName = user.getLastName();
        parsedUser.phoneNumber = user.getPhone();
        parsedUser.addressLine1 = user.getStreetAddress();
        parsedUser.addressCity = user.getCity();
        parsedUser.addressState = user.getState();
        parsedUser.addressPostcode = user.getZipCode();

        return parsedUser;

    }

    private String countryCodeIso3FromCountryId(int countryId) {
        switch (countryId) {
            case 23: return "MEX";
            case 1: return "CAN";
            case 2: return "USA";
            default: return "Unspecified";
        }
    }

}
