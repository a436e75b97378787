/*
 * Holds a contact page as a value: the server's contact limit and the contact list, with toString,
 * equals and hashCode built from both.
 */
package com.ralsato.model.contact;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The contacts list is stored as passed, not copied, and may be null.
 */
abstract class $AutoValue_Data extends Data {

  private final int maxLimit;
  private final List<Contact> contacts;

  $AutoValue_Data(
      int maxLimit,
      List<Contact> contacts) {
    this.maxLimit = maxLimit;
    this.contacts = contacts;
  }

  @SerializedName("maxLimit")
  @Override
  public int maxLimit() {
    return maxLimit;
  }

  @SerializedName("contacts")
  @Override
  public List<Contact> contacts() {
    return contacts;
  }

  @Override
  public String toString() {
    return "Data{"
        + "maxLimit=" + maxLimit + ", "
        + "contacts=" + contacts
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any Data qualifies; lists compare by List.equals, so they must hold equal contacts in the
    // same order, and a null list matches only null.
    if (o instanceof Data) {
      Data that = (Data) o;
      return (this.maxLimit == that.maxLimit())
           && ((this.contacts == null) ? (that.contacts() == null) : this.contacts.equals(that.contacts()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Example: maxLimit 5 and a null list give 1 × 1000003 = 1000003, XOR 5 = 1000006, then a
    // multiply by 1000003 that overflows and wraps, and XOR 0 for the list.
    int h = 1;
    h *= 1000003;
    h ^= this.maxLimit;
    h *= 1000003;
    h ^= (contacts == null) ? 0 : this.contacts.hashCode();
    return h;
  }

}
