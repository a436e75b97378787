package com.ralsato.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.ralsato.R;

/**
 * Tells the user that the watch is off line, so a command cannot reach it now. OK only closes it.
 */
public class DeviceOffLineDialog extends DialogFragment {

    public static DialogFragment alert() {
        return new DeviceOffLineDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.device_off_line_message)
                .setPositiveButton(R.string.dialog_ok, null)
                .create();
    }
}
