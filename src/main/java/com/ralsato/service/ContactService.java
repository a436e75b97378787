/*
 * Performs contact, invitation and device-sharing requests and reports each outcome as a
 * ContactEvent on the Otto bus. Most calls go through ContactApiV2 as RxJava streams subscribed on
 * the io scheduler and observed on the main thread; contact images use the callback-based
 * ContactApi. Contact listing and images answer from DemoManager data when demo mode is running.
 * Pending invitations are skipped in demo mode, and the remaining calls go to the server
 * regardless of mode.
 */
package com.ralsato.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.ralsato.DemoManager;
import com.ralsato.api.v2.ContactApi;
import com.ralsato.api.v2.ContactApiV2;
import com.ralsato.model.common.BaseResponse;
import com.ralsato.model.contact.AddDevices;
import com.ralsato.model.contact.Contact;
import com.ralsato.model.contact.ContactList;
import com.ralsato.service.event.ContactEvent;
import com.squareup.otto.Bus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.ResponseBody;

import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import retrofit2.Retrofit;

@Singleton
public class ContactService {

    private Bus bus;
    private final ContactApiV2 apiV2;
    private ContactApi contactApi;
    private Retrofit.Builder retrofit;
    /**
     * Created only by getImage in demo mode, and replaced on each such call.
     */
    private Handler handler;

    @Inject
    public ContactService(Bus bus, ContactApi contactApi, ContactApiV2 apiV2, Retrofit.Builder retrofit) {
        this.bus = bus;
        this.contactApi = contactApi;
        this.apiV2 = apiV2;
        this.retrofit = retrofit;
    }

    public void contacts() {
        if(!DemoManager.INSTANCE.isDemoModeRunning()){
            apiV2.contacts()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            contactList -> bus.post(new ContactEvent.GetContacts(BaseResponse.SUCCESS, contactList)),
                            throwable -> bus.post(new ContactEvent.GetContacts(BaseResponse.create(throwable, retrofit.build()), ContactList.empty()))
                    );
        }else{
            // Demo contacts are posted synchronously, before contacts() returns, while the network
            // path posts later on the main thread.
            bus.post(new ContactEvent.GetContacts(BaseResponse.SUCCESS, DemoManager.INSTANCE.getContactList()));
        }
    }

    public void editContact(final Contact contact) {
        apiV2.update(contact.getId(), contact)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<ResponseBody>() {
                            @Override
                            public void accept(@io.reactivex.annotations.NonNull ResponseBody response) throws Exception {
                                // The server's reply text is parsed into the BaseResponse. The
                                // same contact object is passed back in both the success and error
                                // events, so the subscriber knows which contact was edited.
                                bus.post(new ContactEvent.Edit(BaseResponse.create(response.string()), contact));
                            }
                        },
                        throwable -> bus.post(new ContactEvent.Edit(BaseResponse.create(throwable, retrofit.build()), contact))
                );
    }

    public void addContact(final Contact contact) {
        apiV2.add(contact)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<ResponseBody>() {
                            @Override
                            public void accept(@io.reactivex.annotations.NonNull ResponseBody response) throws Exception {
                                // As in editContact, the reply body becomes the status and the
                                // contact that was passed in is handed back. Nothing from the
                                // reply is copied into that object.
                                bus.post(new ContactEvent.Add(BaseResponse.create(response.string()), contact));
                            }
                        },
                        throwable -> bus.post(new ContactEvent.Add(BaseResponse.create(throwable, retrofit.build()), contact))
                );
    }

    public void deleteContact(final Contact contact) {
        // Failure uses a separate DeleteFailed event that wraps the throwable in an Exception,
        // rather than a Delete event with an error BaseResponse.
        apiV2.delete(contact.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> bus.post(new ContactEvent.Delete(BaseResponse.SUCCESS)),
                        throwable -> bus.post(new ContactEvent.DeleteFailed(new Exception(throwable)))
                );
    }

    public void getImage(Context context, int contactId) {

        if(!DemoManager.INSTANCE.isDemoModeRunning()){
            contactApi.getImage(contactId, new ResponseCallback() {
                @Override public void success(Response response) {
                    try {
                        // A non-200 status posts nothing, so subscribers get neither GetImage nor
                        // GetImageFailed for that contact, while exceptions post GetImageFailed.
                        // BitmapFactory.decodeStream returns null for undecodable data, which is
                        // then posted as a GetImage with a null bitmap.
                        if (response.getStatus() == 200) {
                            bus.post(new ContactEvent.GetImage(contactId, BitmapFactory.decodeStream(response.getBody().in())));
                        }
                    }catch (Exception err){
                        bus.post(new ContactEvent.GetImageFailed(contactId));
                    }
                }

                @Override public void failure(RetrofitError error) {

                    bus.post(new ContactEvent.GetImageFailed(contactId));
                }
            });
        }else{
            // Posting through a main-looper Handler delivers the demo image on the main thread
            // after getImage returns, not from inside the call.
            handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bus.post(new ContactEvent.GetImage(contactId, DemoManager.INSTANCE.getUserOrDefaultPicture(contactId)));
                }
            });
        }
    }

    @SuppressLint("CheckResult")
    public void getPendingInvitations(){
        // In demo mode no request is made and no event is posted.
        if(!DemoManager.INSTANCE.isDemoModeRunning()) {
            apiV2.pendingInvitations()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResponseBody>() {
                        @Override
                        public void accept(ResponseBody response) throws Exception {
                            // The event carries only the BaseResponse parsed from the reply text;
                            // no separate invitation list is passed.
                            bus.post(new ContactEvent.GetPendingInvitations(BaseResponse.create(response.string())));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            bus.post(new ContactEvent.GetPendingInvitations(BaseResponse.create(throwable, retrofit.build())));
                        }
                    });
        }

    }

    public void confirmInvitation(String accessToken, int deviceId, String invitationCode, int response){
        // Inside accept, the ResponseBody parameter hides the int response argument. The body is
        // ignored, and any successful reply posts SUCCESS.
        apiV2.confirmInvitation(accessToken, deviceId, invitationCode, response)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody response) throws Exception {
                        bus.post(new ContactEvent.InvitationConfirmed(BaseResponse.SUCCESS));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        bus.post(new ContactEvent.InvitationConfirmed(BaseResponse.create(throwable, retrofit.build())));
                    }
                });
    }

    public void addDevices(AddDevices addDevices){
        apiV2.addDevices(addDevices)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody addDevices) throws Exception {
                        // The reply body is read as text and parsed into the event's BaseResponse.
                        // ResponseBody.string() consumes the stream, so the body can be read only
                        // once.
                        bus.post(new ContactEvent.AddDevices(BaseResponse.create(addDevices.string())));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        bus.post(new ContactEvent.AddDevices(BaseResponse.create(throwable, retrofit.build())));
                    }
                });
    }
}
