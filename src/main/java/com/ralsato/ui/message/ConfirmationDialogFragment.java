package com.ralsato.ui.message;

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
 * Asks before every message is removed. OK posts Confirmed on the bus; Cancel only closes the
 * dialog.
 */
public class ConfirmationDialogFragment extends DialogFragment {
    public static class Confirmed {
        public Confirmed() {
        }
    }

    @Inject
    Bus bus;

    public static DialogFragment confirm() {
        return new ConfirmationDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((RalsaToApplication) getActivity().getApplication()).inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.messages_remove_all_confirmation)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        bus.post(new Confirmed());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }
}
