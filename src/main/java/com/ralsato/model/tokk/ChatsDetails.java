package com.ralsato.model.tokk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Every Tokk conversation of the account, split into devices, users and groups.
 */
public class ChatsDetails {

    @SerializedName("data")
    @Expose
    public ChatList chatList;

    public static class ChatList {

        @SerializedName("devices")
        @Expose
        public List<Chat> devices = null;
        @SerializedName("users")
        @Expose
        public List<Chat> users = null;
        @SerializedName("groups")
        @Expose
        public List<GroupChat> groups = null;

        /**
         * A group conversation and its members. Also the body sent to create or update a group,
         * so a new instance starts with an empty participant list.
         */
        public static class GroupChat extends Chat {

            @SerializedName("participants")
            @Expose
            public List<Chat> participants = new ArrayList<>();
        }
    }
}
