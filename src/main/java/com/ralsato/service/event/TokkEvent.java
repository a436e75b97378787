/*
 * Event payload classes for chat, message, avatar, audio and preset-message results, each carrying
 * a success flag or a BaseResponse together with the retrieved data. Classes built on Base write
 * the response message to Timber whenever the response is not the BaseResponse.SUCCESS instance,
 * so a failure is logged at the moment the event is constructed. CreateGroup logs the same way but
 * decides through isSuccessfull(). The remaining classes pass a plain boolean up to BaseEvent or
 * an error list up to ServiceFailureEvent, and otherwise only store what they are given.
 */
package com.ralsato.service.event;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.ralsato.api.FilipErrorList;
import com.ralsato.model.common.BaseResponse;
import com.ralsato.model.tokk.ChatsDetails;
import com.ralsato.model.tokk.MessageDetails;
import com.ralsato.model.tokk.MessagesDetails;
import com.ralsato.model.tokk.presetmessages.PresetMessage;
import com.ralsato.model.tokk.presetmessages.PresetMessages;
import com.ralsato.ui.tokk.ChatWrapper;

import java.io.File;
import java.util.List;

import timber.log.Timber;

public class TokkEvent {


    /**
     * Common parent for events that report a BaseResponse; the check against SUCCESS compares
     * references, so only that exact instance skips the error log.
     */
    public static class Base
    {
        public final BaseResponse response;

        public Base(BaseResponse response)
        {
            this.response = response;
            if (response != BaseResponse.SUCCESS)
            {
                Timber.e(response.message);
            }
        }
    }

    public static final class GroupUpdated extends Base
    {
        /**
         * Holds its own success flag alongside the inherited response; the constructor sets the
         * two independently from its arguments.
         */
        public boolean isSuccess = false;

        public GroupUpdated(BaseResponse response, boolean isSuccess) {
            super(response);
            this.isSuccess = isSuccess;
        }


    }

    /**
     * Does not extend Base, and chooses whether to log by calling isSuccessfull() instead of
     * comparing with SUCCESS.
     */
    public static class CreateGroup  {

        public BaseResponse baseResponse;

        public CreateGroup(BaseResponse baseResponse) {
            this.baseResponse = baseResponse;
            if (!baseResponse.isSuccessfull())
            {
                Timber.e(baseResponse.message);
            }
        }
    }

    public static class MessageSent extends BaseEvent {

        public MessageDetails messages;
        public MessageSent(boolean isSuccess, MessageDetails messages) {
            super(isSuccess);
            this.messages = messages;

        }
    }

    public static class GroupChatRetrieved extends BaseEvent {

        public ChatsDetails.ChatList.GroupChat chatWrapper;
        public GroupChatRetrieved(boolean isSuccess, ChatsDetails.ChatList.GroupChat chatWrapper) {
            super(isSuccess);
            this.chatWrapper = chatWrapper;

        }
    }

    public static class NewChats extends BaseEvent {

        public ChatWrapper chatWrapper;
        public NewChats (boolean isSuccess, ChatWrapper chatWrapper) {
            super(isSuccess);
            this.chatWrapper = chatWrapper;

        }
    }

    /**
     * Delivers one avatar at a time, tagged with its id, whereas AvatarRetrieved delivers many at
     * once.
     */
    public static class AvatarRetrieved2 extends BaseEvent {

        public Bitmap bitmap;
        public int id;
        public AvatarRetrieved2(boolean isSuccess, int id, Bitmap bitmap) {
            super(isSuccess);
            this.id = id;
            this.bitmap = bitmap;
        }
    }



    public static class AvatarRetrieved extends BaseEvent {

        /**
         * Keyed by int so each bitmap is found by its numeric key; SparseArray does this without
         * boxing the keys.
         */
        public SparseArray<Bitmap> bitmapSparseArray;
        public AvatarRetrieved(boolean isSuccess, SparseArray<Bitmap> bitmapSparseArray) {
            super(isSuccess);
            this.bitmapSparseArray = bitmapSparseArray;
        }
    }

    public static class MessagesRetrieved extends BaseEvent {

        public final List<MessagesDetails.Message> messageList;
        public MessagesRetrieved(boolean isSuccess, List<MessagesDetails.Message> messageList) {
            super(isSuccess);
            this.messageList = messageList;
        }
    }

    public static class AudioDownloaded extends BaseEvent {

        public final File file;
        /**
         * Takes the file first and the flag second, the reverse of the other BaseEvent subclasses
         * in this file.
         */
        public AudioDownloaded(File file, boolean isSuccess) {
            super(isSuccess);
            this.file = file;
        }
    }


    /**
     * Builds on ContactEvent.Base rather than this file's Base, so whatever logging happens on
     * construction is that class's.
     */
    public static class Delete extends ContactEvent.Base {

        public Delete(BaseResponse response) {
            super(response);

        }
    }


    public final static class GetPresetMessages extends Base {
        public final PresetMessages presetMessages;
        public GetPresetMessages(BaseResponse response, PresetMessages presetMessages) {
            super(response);
            this.presetMessages = presetMessages;
        }
    }

    public final static class AddPresetMessage extends Base {
        public final PresetMessage presetMessage;
        public AddPresetMessage(BaseResponse response, PresetMessage presetMessage) {
            super(response);
            this.presetMessage = presetMessage;
        }
    }

    public final static class EditPresetMessage extends Base {
        public final PresetMessage presetMessage;
        public EditPresetMessage(BaseResponse response, int itemPosition, PresetMessage presetMessage) {
            super(response);
            this.presetMessage = presetMessage;
        }
    }

    /**
     * Reports a failed preset-message deletion with a FilipErrorList instead of a BaseResponse.
     */
    public static final class DeletePresetMessageFailed extends ServiceFailureEvent {

        public DeletePresetMessageFailed(FilipErrorList filipErrorList) {
            super(filipErrorList);
        }
    }
}
