/*
 * Loads and sends chat data for the messaging screens and reports every result by posting events
 * on the shared Otto bus instead of returning values. Each remote call runs on an RxJava IO thread
 * and posts its event on the Android main thread. Several methods check the demo mode in
 * DemoManager first; if it is running they post canned data, sometimes after a random delay on a
 * main-looper Handler. The conversation stored through setChatWrapper selects which endpoint
 * fetchMessagesFromThread and sendMessage use. fetchIndividualChats saves the details stream that
 * loadGroupChat later reads.
 */
package com.ralsato.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.SparseArray;
import android.widget.Toast;

import com.ralsato.DemoManager;
import com.ralsato.api.v2.DeviceApiV2;
import com.ralsato.api.v2.TokkApi;
import com.ralsato.model.Device;
import com.ralsato.model.common.BaseResponse;
import com.ralsato.model.tokk.Chat;
import com.ralsato.model.tokk.ChatsDetails;
import com.ralsato.model.tokk.MessageDetails;
import com.ralsato.model.tokk.MessagesDetails;
import com.ralsato.model.tokk.presetmessages.PresetMessage;
import com.ralsato.model.tokk.presetmessages.PresetMessages;
import com.ralsato.service.event.TokkEvent;
import com.ralsato.ui.tokk.ChatWrapper;
import com.squareup.otto.Bus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Retrofit;

import timber.log.Timber;

@Singleton
public class TokkService {
    private TokkApi tokkApi;
    private DeviceApiV2 deviceApi;
    private Bus bus;
    /**
     * Replaced by a new main-looper Handler on each demo-mode call that schedules a delayed post.
     */
    private Handler handler;
    /**
     * Assigned only by fetchIndividualChats outside demo mode and read by loadGroupChat, so
     * loadGroupChat depends on that method having run first.
     */
    private Observable<ChatsDetails> chatsDetailsObservable;
    /**
     * The conversation currently open; its id and its type (compared with Participant values)
     * route message fetches and sends. Methods that read it skip their request while it is null.
     */
    private ChatWrapper chatWrapper;
    /**
     * Kept as a builder so that each error handler can build a Retrofit instance and pass it to
     * BaseResponse.create to read the failed response.
     */
    private Retrofit.Builder retrofit;

    @Inject
    public TokkService(Bus bus, DeviceApiV2 deviceApi, TokkApi _tokkApi, Retrofit.Builder retrofit) {
        this.bus = bus;
        this.deviceApi = deviceApi;
        tokkApi = _tokkApi;
        this.retrofit = retrofit;
    }

    public void setChatWrapper(ChatWrapper chatWrapper) {
        this.chatWrapper = chatWrapper;
    }

    public ChatWrapper getChatWrapper() {
        return chatWrapper;
    }

    // Fetch the avatars of the current group chat's participants
    private void fetchImagesForChat() {
        final int groupId = chatWrapper.id;
        Observable<List<Chat>> chatObservable = tokkApi.fetchDetails()
                .subscribeOn(Schedulers.io())
                .map(chatsDetails -> chatsDetails.chatList.groups)
                .flatMapIterable(chat -> chat)
                .filter(chat -> chat.id == groupId)
                .map(chat -> chat.participants);

        // zip subscribes to chatObservable twice, once as the list source and once inside the
        // image branch. toList collects every decoded bitmap into a single list, so zip fires once
        // with the list and the images together.
        Observable<SparseArray<Bitmap>> avatar = Observable.zip(chatObservable,
                chatObservable.subscribeOn(Schedulers.io())
                        .flatMapIterable(chat -> chat)
                        .concatMapEager(chat -> (chat.type == Participant.USER.getValue() ? tokkApi.fetchImageForUser(chat.id) : deviceApi.fetchChildAvatar(chat.id))
                                .map(s -> {
                                    try (InputStream stream = s.byteStream()) {
                                        return BitmapFactory.decodeStream(stream);
                                    }
                                }))
                        .toList()
                        .toObservable(),
                (chatList, imageList) -> {
                    // Index i of both lists refers to the same participant. For example,
                    // participants [user 7, device 12] give the map {7: image of 7, 12: image of
                    // 12}.
                    SparseArray<Bitmap> map = new SparseArray<>();
                    for (int i = 0; i < chatList.size(); i++) {
                        Chat chat = chatList.get(i);
                        Bitmap image = imageList.get(i);
                        map.put(chat.id, image);
                    }
                    return map;
                });

        avatar
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        avatarMap -> bus.post(new TokkEvent.AvatarRetrieved(true, avatarMap)),
                        (Throwable e) -> {
                            // Any failure, including a download error, reaches here, and the event
                            // then has a false flag and a null map.
                            bus.post(new TokkEvent.AvatarRetrieved(false, null));
                            Timber.e("Error retrieving images for chat" + e.getMessage());
                        }
                );
    }

    // Fetch users & devices chats
    public void fetchIndividualChats(Context context, int chatId) {
        Timber.i("fetchIndividualChats(" + chatId + ")");
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            // Stored in the field so that loadGroupChat can reuse the same details stream after
            // the chat list completes.
            chatsDetailsObservable = tokkApi.fetchDetails()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.newThread());

            Observable<Chat> chatObservable = chatsDetailsObservable
                    .map(chatsDetails -> {
                        List<Chat> chatList = new ArrayList<>();
                        chatList.addAll(chatsDetails.chatList.devices);
                        chatList.addAll(chatsDetails.chatList.users);
                        return chatList;
                    })
                    .flatMapIterable(chat -> chat);

            // zip pairs the n-th chat with the n-th decoded image. The order stays aligned because
            // concatMapEager keeps source order, and ChatWrapper's constructor merges each pair.
            Observable<ChatWrapper> avatar = Observable.zip(chatObservable,
                    chatObservable.concatMapEager(chat -> (chat.type == Participant.USER.getValue() ? tokkApi.fetchImageForUser(chat.id) : deviceApi.fetchChildAvatar(chat.id))
                            .map(s -> {
                                try (InputStream stream = s.byteStream()) {
                                    return BitmapFactory.decodeStream(stream);
                                }
                            })),
                    ChatWrapper::new);

            Observable<Chat> group = chatObservable
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread());

            group.subscribe(
                    chat -> bus.post(new TokkEvent.NewChats(true, new ChatWrapper(chat, null))),
                    e -> Timber.e("Error retrieving chats" + e.getMessage()),
                    () -> {
                        // Runs only after every individual chat has been emitted successfully, and
                        // only at that point is the group lookup started.
                        loadGroupChat(chatId);
                    });

            // Then emit each chat again as soon as the corresponding image is decoded
            avatar
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            chatWrapper -> bus.post(new TokkEvent.NewChats(true, chatWrapper)),
                            e -> Timber.e("Error retrieving image reason :" + e.getMessage()));
        } else {
            handler = new Handler(context.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Demo mode shows only the first demo device, posted as a device chat (type 2
                    // equals Participant.DEVICE) with no image.
                    Device device = DemoManager.INSTANCE.getFirstDevice();
                    Chat chat = new Chat();
                    chat.id = device.getId();
                    chat.name = device.getFirstName();
                    chat.type = 2;
                    bus.post(new TokkEvent.NewChats(true, new ChatWrapper(chat, null)));
                }
            }, DemoManager.INSTANCE.getRandomDelay(2, 5));

        }
    }

    @SuppressLint("CheckResult")
    public void fetchDetails() {
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            tokkApi.fetchDetails()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            chat -> {
                                for (Chat c : chat.chatList.users) {
                                    tokkApi.fetchImageForUser(c.id)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(
                                                    responseBody -> {
                                                        InputStream inputStream = responseBody.byteStream();
                                                        if (inputStream != null) {
                                                            Bitmap image = BitmapFactory.decodeStream(inputStream);
                                                            inputStream.close();

                                                            // decodeStream returns null for data it cannot
                                                            // decode. Such a user gets a log entry and no event.
                                                            if (image != null) {
                                                                Timber.i("Image retrieved for user " + c.name);
                                                                bus.post(new TokkEvent.AvatarRetrieved2(true, c.id, image));
                                                            } else
                                                                Timber.e("Error when retrieving image for user " + c.name);
                                                        }
                                                    },
                                                    throwable -> Timber.e(throwable.getMessage() + " " + c.name)
                                            );
                                }
                            },
                            throwable -> Timber.e(throwable.getMessage())
                    );
        } else {
            // Demo mode posts the first demo device's image at once, with no delay.
            Device device = DemoManager.INSTANCE.getFirstDevice();
            Bitmap image = DemoManager.INSTANCE.getDeviceImage(device.getId());
            bus.post(new TokkEvent.AvatarRetrieved2(true, device.getId(), image));
        }
    }

    /**
     * Posts one NewChats event per group chat. In demo mode nothing is fetched and nothing is
     * posted.
     */
    public void fetchGroupChats() {
        Timber.i("fetchGroupChats()");
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            // With several subscribeOn calls the one nearest the source takes effect, so the
            // request runs on the IO scheduler.
            tokkApi.fetchDetails()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(Schedulers.newThread())
                    .map(chatsDetails -> chatsDetails.chatList.groups)
                    .flatMapIterable(chat -> chat)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            chat -> bus.post(new TokkEvent.NewChats(true, new ChatWrapper(chat, null))),
                            e -> Timber.e("Error while fetching group chats " + e.getMessage()));
        }
    }

    /**
     * An id of 0 creates a new group; any other id updates that existing group with the same
     * payload. Only the id, name and type of each participant are copied into the request body.
     */
    public void createGroup(int id, String name, ArrayList<ChatWrapper> participants) {
        ChatsDetails.ChatList.GroupChat chat = new ChatsDetails.ChatList.GroupChat();
        chat.name = name;
        for (ChatWrapper p : participants) {
            Chat _p = new Chat();
            _p.id = p.id;
            _p.name = p.name;
            _p.type = p.type;
            chat.participants.add(_p);
        }
        if (id != 0) {
            tokkApi.updateGroup(id, chat)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            serverResposne -> bus.post(new TokkEvent.GroupUpdated(BaseResponse.SUCCESS, true)),
                            e -> {
                                // The failure event carries a BaseResponse built from the error,
                                // and its second flag is false, mirroring the true in the success
                                // event.
                                bus.post(new TokkEvent.GroupUpdated(BaseResponse.create(e, retrofit.build()), false));
                                Timber.e("Error while updating the group" + e.getMessage());
                            }
                    );
        } else {
            tokkApi.createTokkGroup(chat)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            s -> bus.post(new TokkEvent.CreateGroup(BaseResponse.SUCCESS)),
                            e -> bus.post(new TokkEvent.CreateGroup(Objects.requireNonNull(BaseResponse.create(e, retrofit.build())))));
        }

    }

    /**
     * Picks the message endpoint from the stored conversation's type. A group also starts the
     * participant avatar fetch, so AvatarRetrieved and MessagesRetrieved events can both follow.
     * With no conversation or an unmatched type, nothing is requested or posted.
     */
    public void fetchMessagesFromThread() {
        Observable<MessagesDetails> messagesDetailsObservable = null;
        if (chatWrapper != null && chatWrapper.type == Participant.USER.getValue()) {
            messagesDetailsObservable = tokkApi.fetchMessageFromUser(chatWrapper.id);
        } else if (chatWrapper != null && chatWrapper.type == Participant.DEVICE.getValue()) {
            messagesDetailsObservable = tokkApi.fetchMessageFromDevice(chatWrapper.id);
        } else if (chatWrapper != null && chatWrapper.type == Participant.GROUP.getValue()) {
            fetchImagesForChat();
            messagesDetailsObservable = tokkApi.fetchMessageFromGroup(chatWrapper.id);
        }

        if (messagesDetailsObservable != null) {
            messagesDetailsObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            details -> bus.post(new TokkEvent.MessagesRetrieved(true, details.data)),
                            e -> {
                                // On failure the event carries a null list with the flag set
                                // to false.
                                bus.post(new TokkEvent.MessagesRetrieved(false, null));
                                Timber.d("Error retrieving messages reason :" + e);
                            });
        }
    }

    /**
     * Sends to the stored conversation using the same type dispatch as fetchMessagesFromThread. If
     * there is no conversation or the type matches nothing, the message is dropped silently.
     */
    public void sendMessage(Context context, int messageType, String message) {
        final MessagesDetails.Message msg = new MessagesDetails.Message(messageType, message);
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            Observable<MessageDetails> messageDetails = null;
            if (chatWrapper != null) {
                if (chatWrapper.type == Participant.USER.getValue()) {
                    messageDetails = tokkApi.sendMessageToUser(chatWrapper.id, msg);
                } else if (chatWrapper.type == Participant.DEVICE.getValue()) {
                    messageDetails = tokkApi.sendMessageToDevice(chatWrapper.id, msg);
                } else if (chatWrapper.type == Participant.GROUP.getValue()) {
                    messageDetails = tokkApi.sendMessageToGroup(chatWrapper.id, msg);
                }
            }
            if (messageDetails != null) {
                messageDetails
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                messageDetails1 -> bus.post(new TokkEvent.MessageSent(true, messageDetails1))
                                , e -> {
                                    bus.post(new TokkEvent.MessageSent(false, null));
                                    Timber.e("Error sending a message " + e.getMessage());
                                });
            }
        } else {
            // In demo mode the message is added to the demo store and confirmed at once, with no
            // request.
            MessageDetails messageDetails = DemoManager.INSTANCE.addDevicesTokkMessages(true, msg.data);
            bus.post(new TokkEvent.MessageSent(true, messageDetails));

            // add a random reply to the sent message
            handler = new Handler(context.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DemoManager.INSTANCE.addRandomReply();
                    List<MessagesDetails.Message> messagesList = DemoManager.INSTANCE.getDevicesTokkMessages();
                    bus.post(new TokkEvent.MessagesRetrieved(true, messagesList));
                }
            }, DemoManager.INSTANCE.getRandomDelay(2, 5));
        }
    }

    /**
     * Filters the details saved by fetchIndividualChats down to the group with the given id and
     * posts each match. If the id matches no group, the stream completes without posting anything.
     */
    private void loadGroupChat(int groupChatId) {
        Timber.i("loadGroupChat(" + groupChatId + ")");
        chatsDetailsObservable
                .subscribeOn(Schedulers.io())
                .flatMapIterable(chatDetails -> chatDetails.chatList.groups)
                .filter(chat -> chat.id == groupChatId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        chat -> bus.post(new TokkEvent.GroupChatRetrieved(true, chat)),
                        e -> {
                            bus.post(new TokkEvent.GroupChatRetrieved(false, null));
                            Timber.e("Error loading group " + e.getMessage());
                        });
    }

    public void deleteGroup(int id) {
        tokkApi.deleteGroup(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        s -> bus.post(new TokkEvent.Delete(BaseResponse.SUCCESS)),
                        e -> bus.post(new TokkEvent.Delete(BaseResponse.create(e, retrofit.build()))));
    }

    /**
     * Uploads the file as AAC audio in a multipart field named "file" with the file name
     * audio.aac. The "data" entry of the response body is then sent to the open conversation as a
     * message of type 3.
     */
    public void upload(String filePath, Context context) {
        File file = new File(filePath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("audio/aac"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", "audio.aac", requestBody);
        tokkApi.upload(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> Objects.requireNonNull(response.body()).get("data"))
                .doOnError(e -> Timber.e("Error uploading file %s", e.getMessage()))
                .subscribe(
                        url -> sendMessage(context, 3, url),
                        error -> Toast.makeText(context, "Error sending message...", Toast.LENGTH_SHORT).show()
                );
    }

    @SuppressLint("CheckResult")
    public void fetchPresetMessages(Context context, int ownerId) {
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            tokkApi.getPresetMessages(ownerId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> bus.post(new TokkEvent.GetPresetMessages(BaseResponse.SUCCESS, s)),
                            e -> bus.post(new TokkEvent.GetPresetMessages(BaseResponse.create(e, retrofit.build()), PresetMessages.empty())));
        } else {
            handler = new Handler(context.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PresetMessages presetMessages = DemoManager.INSTANCE.getPresetMessages(context);
                    bus.post(new TokkEvent.GetPresetMessages(BaseResponse.SUCCESS, presetMessages));
                }
            }, DemoManager.INSTANCE.getRandomDelay(1, 2));
        }
    }

    /**
     * The event carries the message that was sent, whether the call succeeded or failed, so a
     * subscriber can match the outcome to its entry.
     */
    public void addPresetMessage(int id, PresetMessage message) {
        tokkApi.addPresetMessage(id, message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        s -> bus.post(new TokkEvent.AddPresetMessage(BaseResponse.SUCCESS, message)),
                        e -> bus.post(new TokkEvent.AddPresetMessage(BaseResponse.create(e, retrofit.build()), message)));
    }

    /**
     * Posts the same Delete event type as deleteGroup, so a subscriber cannot tell the two apart
     * by event type alone.
     */
    public void deletePresetMessage(int ownerId, int presetMessageId) {
        tokkApi.deletePresetMessage(ownerId, presetMessageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        s -> bus.post(new TokkEvent.Delete(BaseResponse.SUCCESS)),
                        e -> bus.post(new TokkEvent.Delete(BaseResponse.create(e, retrofit.build()))));
    }

    /**
     * Both outcomes echo presetMessageId and the message, so a subscriber can update or revert
     * that entry.
     */
    public void editPresetMessage(int ownerId, int presetMessageId, PresetMessage message) {
        tokkApi.editPresetMessage(ownerId, presetMessageId, message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        s -> bus.post(new TokkEvent.EditPresetMessage(BaseResponse.SUCCESS, presetMessageId, message)),
                        e -> bus.post(new TokkEvent.EditPresetMessage(BaseResponse.create(e, retrofit.build()), presetMessageId, message)));
    }

    /**
     * Posts a NewChats event for the participant before its messages arrive. Devices and groups
     * use their own endpoints, and any other participant uses the user endpoint.
     */
    public void fetchMessagesFromParticipant(Participant participant, int participantId, String participantName) {

        Chat chat = new Chat();
        chat.id = participantId;
        chat.name = participantName;
        chat.type = participant.getValue();
        bus.post(new TokkEvent.NewChats(true, new ChatWrapper(chat, null)));

        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            Observable<MessagesDetails> messages;
            switch (participant) {
                case DEVICE:
                    messages = tokkApi.fetchMessageFromDevice(participantId);
                    break;
                case GROUP:
                    messages = tokkApi.fetchMessageFromGroup(participantId);
                    break;
                default:
                    messages = tokkApi.fetchMessageFromUser(participantId);
                    break;
            }
            messages
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            details -> bus.post(new TokkEvent.MessagesRetrieved(true, details.data)),
                            throwable -> bus.post(new TokkEvent.MessagesRetrieved(false, null)));
        } else {
            // Demo mode has stored messages only for devices, so users and groups get an empty but
            // successful message list.
            List<MessagesDetails.Message> messagesList = new ArrayList<>();
            switch (participant) {
                case DEVICE:
                    messagesList = DemoManager.INSTANCE.getDevicesTokkMessages();
            }
            bus.post(new TokkEvent.MessagesRetrieved(true, messagesList));
        }
    }

    /**
     * The numeric values are the chat type codes compared with Chat.type and ChatWrapper.type: 1
     * for user, 2 for device, 3 for group.
     */
    public enum Participant {
        USER(1),
        DEVICE(2),
        GROUP(3);

        private final int value;

        Participant(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
