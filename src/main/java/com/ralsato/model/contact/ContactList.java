/*
 * Immutable reply holding a Data payload, a message and a status, mapped to JSON keys of the same
 * names; create and typeAdapter hand off to AutoValue_ContactList and its Gson adapter.
 */
package com.ralsato.model.contact;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;

@AutoValue
public abstract class ContactList {


  @SerializedName("data")
  public abstract Data data();

  @SerializedName("message")
  public abstract String message();

  @SerializedName("status")
  public abstract int status();

  public static ContactList create(Data data, String message, int status) {
    return new AutoValue_ContactList(
            data, message, status);
  }

  public static TypeAdapter<ContactList> typeAdapter(Gson gson) {
    return new AutoValue_ContactList.GsonTypeAdapter(gson);
  }

  /**
   * Placeholder with status -1 and an empty Data, which keeps it apart from a parsed reply whose
   * status defaults to 0.
   */
  public static ContactList empty() {
    return create(Data.empty(), "", -1);
  }
}
