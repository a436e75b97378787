package com.ralsato.ui.settings;

import android.app.DialogFragment;

import com.ralsato.R;
import com.ralsato.ui.BusAlertDialog;

/**
 * Tells the user that the guardian was invited. OK posts Confirmed on the bus.
 */
public class ContactGuestDialog extends BusAlertDialog {
    public static class Confirmed {
        public Confirmed() {
        }
    }

    public static DialogFragment confirm() {
        return new ContactGuestDialog();
    }

    public ContactGuestDialog() {
        super(R.string.contact_guest_dialog_title, R.string.contact_guest_dialog_message, R.string.dialog_ok, 0);
    }

    @Override
    protected Object answer() {
        return new Confirmed();
    }
}
