/*
 * Retrofit 2 contact endpoints for list, pending invitations, add, add devices, update, delete,
 * invitation confirmation and avatar fetch. Only the contact list is typed, as ContactList, which
 * the AutoValue Gson factory handles; the rest return raw bodies.
 */
package com.ralsato.api.v2;

import com.ralsato.model.contact.AddDevices;
import com.ralsato.model.contact.Contact;
import com.ralsato.model.contact.ContactList;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ContactApiV2 {
    @GET("v2/contact")
    Observable<ContactList> contacts();

    @GET("v2/contact/pending-invitation")
    Observable<ResponseBody> pendingInvitations();

    @POST("v2/contact")
    Observable<ResponseBody> add(@Body Contact contact);

    @POST("v2/contact/add-devices")
    Observable<ResponseBody> addDevices(@Body AddDevices addDevices);

    @PUT("v2/contact/{id}")
    Observable<ResponseBody> update(@Path("id") int id, @Body Contact body);

    @DELETE("v2/contact/{id}")
    Observable<ResponseBody> delete(@Path("id") int id);

    /**
     * The leading slash roots this path at the host, unlike the relative v2/contact paths, and all
     * four values go in the query string.
     */
    @GET("/v2/guest")
    Observable<ResponseBody> confirmInvitation(
            @Query("token") String token,
            @Query("type") int type,
            @Query("language") String language,
            @Query("whitelabelid") int whiteLabelId);

    /**
     * This path is outside v2 and sends the contact id as a query parameter rather than as a path
     * segment.
     */
    @GET("contact/image")
    Observable<ResponseBody> getAvatarForContact(@Query("contactId") int contactId);
}
