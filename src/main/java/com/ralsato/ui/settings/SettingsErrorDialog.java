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
 * Tells the user that the watch has not sent its settings yet. OK posts OkayEvent on the bus.
 */
public class SettingsErrorDialog extends DialogFragment {
    public static class OkayEvent {
        public OkayEvent() {
        }
    }

    @Inject
    Bus bus;

    public static DialogFragment uninitializedDialog() {
        return new SettingsErrorDialog();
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
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.settings_error_uninitialized_message)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        bus.post(new OkayEvent());
                    }
                });

        return builder.create();
    }
}
