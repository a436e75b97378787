package com.ralsato.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralsato.RalsaToApplication;
import com.ralsato.R;
import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * Tells the user that the guardian was invited. OK posts Confirmed on the bus.
 */
public class ContactGuestDialog extends DialogFragment {
    public static class Confirmed {
        public Confirmed() {
        }
    }

    @Inject
    Bus bus;

    public static DialogFragment confirm() {
        return new ContactGuestDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((RalsaToApplication) getActivity().getApplication()).inject(this);

        // Not cancelable, so the dialog closes only through its button and the answer always
        // reaches the caller.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.contact_guest_dialog_title)
                .setMessage(R.string.contact_guest_dialog_message)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        bus.post(new Confirmed());
                    }
                });

        return builder.create();
    }
}
