/*
 * Informs the user that there is no internet connection. alert() returns a new instance, and the
 * caller shows it as a DialogFragment.
 */
package com.ralsato.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.ralsato.R;

/**
 * Tells the user that there is no internet connection. OK only closes it.
 */
public class NoInternetConnectionDialog extends DialogFragment {

    public static DialogFragment alert() {
        return new NoInternetConnectionDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener, so the dialog's default dismiss is its only effect and
        // nothing is reported back to the activity.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.no_internet_connection_message)
                .setPositiveButton(R.string.dialog_ok, null)
                .create();
    }
}
