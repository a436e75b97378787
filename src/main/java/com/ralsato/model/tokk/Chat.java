package com.ralsato.model.tokk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A Tokk conversation partner. type is 1 for a user, 2 for a device and 3 for a group.
 */
public class Chat {

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("type")
    @Expose
    public int type;
}
