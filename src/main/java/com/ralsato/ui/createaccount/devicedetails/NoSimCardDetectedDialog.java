/*
 * Builds an alert with a title, a message and one OK button saying the watch has no SIM card.
 * alert() creates the fragment, and onCreateDialog builds a fresh AlertDialog each time the
 * fragment shows it.
 */
package com.ralsato.ui.createaccount.devicedetails;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.ralsato.RalsaToApplication;
import com.ralsato.R;

/**
 * Tells the user that the watch reports no SIM card. OK only closes the dialog.
 */
public class NoSimCardDetectedDialog extends DialogFragment {

    /**
     * Returns a DialogFragment, which the caller shows through a FragmentManager.
     */
    public static DialogFragment alert() {
        return new NoSimCardDetectedDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((RalsaToApplication) getActivity().getApplication()).inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity() supplies the context, so this runs only while the fragment is attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.no_sim_card_detected_title)
                .setMessage(R.string.no_sim_card_detected_message)
                .setPositiveButton(R.string.dialog_ok, null);

        return builder.create();
    }
}
