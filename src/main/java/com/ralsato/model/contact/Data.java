/*
 * Immutable payload pairing a maxLimit with a list of Contact, mapped to JSON keys of the same
 * names; instances and the Gson adapter come from AutoValue_Data.
 */
package com.ralsato.model.contact;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

@AutoValue
public abstract class Data {


  @SerializedName("maxLimit")
  public abstract int maxLimit();

  @SerializedName("contacts")
  public abstract List<Contact> contacts();

  public static Data create(int maxLimit, List<Contact> contacts) {
    return new AutoValue_Data(
            maxLimit, contacts);
  }

  public static TypeAdapter<Data> typeAdapter(Gson gson) {
    return new AutoValue_Data.GsonTypeAdapter(gson);
  }

  /**
   * Resolves to create, the static method reached through AutoValue_Data. It gives maxLimit 9 and
   * an immutable empty list, so adding a contact to that list throws.
   */
  public static Data empty() {
    return AutoValue_Data.create(9, Collections.<Contact>emptyList());
  }
}
