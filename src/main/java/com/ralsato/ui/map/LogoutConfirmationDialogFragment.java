/*
 * Builds a two-button alert dialog and routes the chosen button to the Callbacks held from
 * onAttach until onDetach.
 */
package com.ralsato.ui.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralsato.R;

/**
 * Asks the user to confirm logging out. The answer goes to the host activity, which must
 * implement Callbacks.
 */
public class LogoutConfirmationDialogFragment extends DialogFragment {
    public interface Callbacks {
        void logoutConfirmed();

        void logoutCancelled();
    }

    /**
     * The host activity, cast in onAttach; a host that does not implement Callbacks fails there
     * with a ClassCastException.
     */
    private Callbacks callbacks;

    public static DialogFragment confirm() {
        return new LogoutConfirmationDialogFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        callbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropped so the dialog holds no reference to the activity after detaching.
        callbacks = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built from getActivity(), the same host that was cast in onAttach.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.logout_confirmation_title)
                .setMessage(R.string.logout_confirmation_message)
                .setPositiveButton(R.string.logout_confirmation_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Both buttons close the dialog by themselves after their callback runs;
                        // closing it with Back calls neither callback.
                        callbacks.logoutConfirmed();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        callbacks.logoutCancelled();
                    }
                });

        // The builder is used once, so each onCreateDialog call makes a fresh dialog.
        return builder.create();
    }
}
