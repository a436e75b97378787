/*
 * Looks up and inserts phone contacts through the contacts provider. isContactExist asks for all
 * contacts that the provider matches to the number, then compares each display name with the first
 * and last name joined by fullName. addContact builds one batch: a raw contact, then the name,
 * phone and optional photo rows, which all point back to it. The batch goes to the provider in a
 * single call, and any exception makes it return false.
 */
package com.ralsato.util;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Finds and adds a watch as a contact of the phone's address book. Both need the contacts
 * permissions; without them they answer false.
 */
public class ContactUtil {

    /**
     * Only static helpers, so it is never instantiated.
     */
    private ContactUtil() {
    }

    /**
     * True when a contact with this phone number is named "firstName lastName", ignoring case.
     */
    public static boolean isContactExist(Context context, String firstName, String lastName, String phoneNumber) {
        // An empty or null number returns false without querying.
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }

        // Trimmed parts joined by one space, for example " Ann " and "Lee" give "Ann Lee", and a
        // null first name with "Lee" gives "Lee".
        String fullName = fullName(firstName, lastName);
        // The number is URI-encoded so that characters such as '+' or spaces survive as one path
        // segment; the lookup matches numbers as phone numbers, not as exact strings.
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME};

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(lookupUri, projection, null, null, null);
            if (cursor != null) {
                // Every contact sharing the number is checked, and the first name that matches
                // returns true; the finally block still closes the cursor.
                while (cursor.moveToNext()) {
                    String displayName = cursor.getString(0);
                    if (fullName.equalsIgnoreCase(displayName)) {
                        return true;
                    }
                }
            }
        } catch (SecurityException e) {
            // A missing permission is logged and the method falls through to false.
            Timber.e("isContactExist: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Adds a phone-only contact with the given name, mobile number and, when not null, photo
     * (encoded image bytes). True when the contacts provider took it.
     */
    public static boolean addContact(Context context, String firstName, String lastName, String phoneNumber, byte[] photo) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Null account type and name make a contact on the phone, not tied to any sync account.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        // Every data row refers back to the raw contact inserted first.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName)
                .build());

        // The number is stored with the mobile type.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());

        // The photo row is added only when bytes are given; otherwise the contact has a name and a
        // number only.
        if (photo != null) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photo)
                    .build());
        }

        try {
            // Back reference 0 resolves to the id produced by the first operation, the raw contact
            // insert.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            return true;
        } catch (Exception e) {
            // Any failure of the batch, including a missing permission or a rejected operation, is
            // logged and reported as false.
            Timber.e("addContact: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns an empty string when both parts are empty or null.
     */
    private static String fullName(String firstName, String lastName) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            builder.append(firstName.trim());
        }
        if (!TextUtils.isEmpty(lastName)) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(lastName.trim());
        }
        return builder.toString();
    }
}
