package com.ralsato.ui.tokk;

import android.graphics.Bitmap;

import com.ralsato.model.tokk.Chat;
import com.ralsato.model.tokk.ChatsDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * A Tokk conversation with its avatar, as posted in TokkEvent.NewChats. bitmap holds the avatar
 * when one came with the chat and is empty otherwise; participantsList holds the members of a
 * group and is empty for a user or device chat.
 */
public class ChatWrapper {

    public int id;
    public String name;
    /**
     * 1 for a user, 2 for a device, 3 for a group.
     */
    public int type;
    public List<Bitmap> bitmap = new ArrayList<>();
    public List<Chat> participantsList = new ArrayList<>();

    public ChatWrapper(Chat chat, Bitmap avatar) {
        this.id = chat.id;
        this.name = chat.name;
        this.type = chat.type;
        if (avatar != null) {
            this.bitmap.add(avatar);
        }
        if (chat instanceof ChatsDetails.ChatList.GroupChat) {
            this.participantsList = ((ChatsDetails.ChatList.GroupChat) chat).participants;
        }
    }
}
