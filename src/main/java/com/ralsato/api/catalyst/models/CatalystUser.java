/*
 * Plain mutable holder for a user's external id, name, email, phone, ICCID and address lines. It
 * also holds new-prefixed fields for replacement values. It has no methods or validation, so
 * strings may be null and externalId defaults to 0.
 */
package com.ralsato.api.catalyst.models;

public class CatalystUser {
    public int externalId;
    public String firstName;
    public String lastName;
    public String newFirstname;
    public String newLastname;
    public String email;
    public String phoneNumber;
    public String newPhoneNumber;
    public String iccid;
    public String addressLine1;
    public String addressLine2;
    public String addressPostcode;
    public String addressCity;
    public String addressState;
    public String addressCountry;
    public String newAddressLine1;
    public String newAddressPostCode;
    public String newAddressCity;
    public String newAddressState;
    public String newAddressCountry;
}
