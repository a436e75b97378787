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
 * Asks the user to confirm the factory reset of the watch. Confirm posts Confirmed on the bus;
 * Cancel only closes the dialog.
 */
public class FactoryResetConfirmationDialog extends DialogFragment {
    public static class Confirmed {
        public Confirmed() {
        }
    }

    @Inject
    Bus bus;

    public static DialogFragment confirm() {
        return new FactoryResetConfirmationDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((RalsaToApplication) getActivity().getApplication()).inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.factory_reset_confirmation_title)
                .setMessage(R.string.factory_reset_confirmation_message)
                .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        bus.post(new Confirmed());
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }
}
