/*
 * Gives ContactList value semantics: three final fields set once in the constructor, accessors
 * that return them, and toString, equals and hashCode built from all three in the order data,
 * message, status. A null field is equal only to null and hashes as 0.
 */
package com.ralsato.model.contact;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the three values. No argument is checked for null, so a reply missing "data" or
 * "message" is kept with null there.
 */
abstract class $AutoValue_ContactList extends ContactList {

  private final Data data;
  private final String message;
  private final int status;

  $AutoValue_ContactList(
      Data data,
      String message,
      int status) {
    this.data = data;
    this.message = message;
    this.status = status;
  }

  @SerializedName("data")
  @Override
  public Data data() {
    return data;
  }

  @SerializedName("message")
  @Override
  public String message() {
    return message;
  }

  @SerializedName("status")
  @Override
  public int status() {
    return status;
  }

  @Override
  public String toString() {
    return "ContactList{"
        + "data=" + data + ", "
        + "message=" + message + ", "
        + "status=" + status
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any ContactList and reads it through its accessors, so two instances of different
    // subclasses holding the same values are equal.
    if (o instanceof ContactList) {
      ContactList that = (ContactList) o;
      return ((this.data == null) ? (that.data() == null) : this.data.equals(that.data()))
           && ((this.message == null) ? (that.message() == null) : this.message.equals(that.message()))
           && (this.status == that.status());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in turn, multiplies by 1000003 and then XORs in that field's
    // hash, so field order matters; with data and message null, the first two steps leave h at
    // 1000003, and the next multiply overflows int and wraps, which Java allows.
    int h = 1;
    h *= 1000003;
    h ^= (data == null) ? 0 : this.data.hashCode();
    h *= 1000003;
    h ^= (message == null) ? 0 : this.message.hashCode();
    h *= 1000003;
    h ^= this.status;
    return h;
  }

}
