/*
 * Informs the user that airplane mode is on. alert() builds a new instance each time, and the
 * caller shows it as a DialogFragment.
 */
package com.ralsato.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.ralsato.R;

/**
 * Tells the user that airplane mode is on. OK only closes it.
 */
public class AirPlaneModeDialog extends DialogFragment {

    public static DialogFragment alert() {
        return new AirPlaneModeDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The null listener keeps the default behaviour, so pressing OK only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.air_plane_mode_message)
                .setPositiveButton(R.string.dialog_ok, null)
                .create();
    }
}
