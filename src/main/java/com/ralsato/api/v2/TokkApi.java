package com.ralsato.api.v2;

import com.ralsato.model.tokk.ChatsDetails;
import com.ralsato.model.tokk.MessageDetails;
import com.ralsato.model.tokk.MessagesDetails;
import com.ralsato.model.tokk.presetmessages.PresetMessage;
import com.ralsato.model.tokk.presetmessages.PresetMessages;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Tokk chat endpoints. A conversation is with a user, a device or a group, each addressed by its
 * id under its own path.
 */
public interface TokkApi {

    /**
     * Every conversation of the account, split into devices, users and groups.
     */
    @GET("v2/tokk")
    Observable<ChatsDetails> fetchDetails();

    /**
     * Same endpoint as UserApiV2.fetchUserImage: the raw image bytes.
     */
    @GET("user/image")
    Observable<ResponseBody> fetchImageForUser(@Query("userId") int userId);

    @POST("v2/tokk/group")
    Observable<ResponseBody> createTokkGroup(@Body ChatsDetails.ChatList.GroupChat group);

    @PUT("v2/tokk/group/{id}")
    Observable<ResponseBody> updateGroup(@Path("id") int id, @Body ChatsDetails.ChatList.GroupChat group);

    @DELETE("v2/tokk/group/{id}")
    Observable<ResponseBody> deleteGroup(@Path("id") int id);

    @GET("v2/tokk/messages/user/{id}")
    Observable<MessagesDetails> fetchMessageFromUser(@Path("id") int userId);

    @GET("v2/tokk/messages/device/{id}")
    Observable<MessagesDetails> fetchMessageFromDevice(@Path("id") int deviceId);

    @GET("v2/tokk/messages/group/{id}")
    Observable<MessagesDetails> fetchMessageFromGroup(@Path("id") int groupId);

    @POST("v2/tokk/messages/user/{id}")
    Observable<MessageDetails> sendMessageToUser(@Path("id") int userId, @Body MessagesDetails.Message message);

    @POST("v2/tokk/messages/device/{id}")
    Observable<MessageDetails> sendMessageToDevice(@Path("id") int deviceId, @Body MessagesDetails.Message message);

    @POST("v2/tokk/messages/group/{id}")
    Observable<MessageDetails> sendMessageToGroup(@Path("id") int groupId, @Body MessagesDetails.Message message);

    /**
     * Uploads a voice message. The reply's "data" member is the URL of the stored file, which is
     * then sent as a message.
     */
    @Multipart
    @POST("v2/tokk/upload")
    Observable<Response<Map<String, String>>> upload(@Part MultipartBody.Part file);

    @GET("v2/tokk/preset-messages/{ownerId}")
    Observable<PresetMessages> getPresetMessages(@Path("ownerId") int ownerId);

    @POST("v2/tokk/preset-messages/{ownerId}")
    Observable<ResponseBody> addPresetMessage(@Path("ownerId") int ownerId, @Body PresetMessage message);

    @PUT("v2/tokk/preset-messages/{ownerId}/{id}")
    Observable<ResponseBody> editPresetMessage(@Path("ownerId") int ownerId, @Path("id") int presetMessageId,
                                               @Body PresetMessage message);

    @DELETE("v2/tokk/preset-messages/{ownerId}/{id}")
    Observable<ResponseBody> deletePresetMessage(@Path("ownerId") int ownerId, @Path("id") int presetMessageId);
}
