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
 * Tells the user that a firmware update is ready for the watch. Update Now posts Confirmed on the
 * bus; Later only closes the dialog.
 */
public class FotaUpdateNowDialog extends DialogFragment {
    public static class Confirmed {
        public Confirmed() {
        }
    }

    @Inject
    Bus bus;

    public static DialogFragment create() {
        return new FotaUpdateNowDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((RalsaToApplication) getActivity().getApplication()).inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.fota_update_now_title)
                .setMessage(R.string.fota_update_now_message)
                .setPositiveButton(R.string.fota_update_now_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        bus.post(new Confirmed());
                    }
                })
                .setNegativeButton(R.string.fota_update_now_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }
}
