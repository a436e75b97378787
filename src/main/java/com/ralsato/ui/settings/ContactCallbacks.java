/*
 * Outcomes a contact editor reports to its host: save, delete, their failures, cancel, and a
 * detailed save.
 */
package com.ralsato.ui.settings;

import com.ralsato.model.contact.Contact;

public interface ContactCallbacks {
    void onSaveComplete();
    void onSaveFailed();
    void onDeleteComplete();
    void onDeleteFailed();
    void onCancel();
    void onSaveComplete(boolean hasAccountInfo, Contact contact, boolean accountPresent, boolean roleChanged);

}
