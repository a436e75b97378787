package com.ralsato.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralsato.R;
import com.ralsato.api.FilipErrorList;

/**
 * Shows the messages of a failed call. OK or cancelling tells the activity, when it implements
 * ErrorDialogListener, that the dialog is gone.
 */
public class ErrorDialogFragment extends DialogFragment {

    public interface ErrorDialogListener {
        void onDialogDismiss();
    }

    private static final String ARG_MESSAGE = "message";

    /**
     * The messages are kept as text in the arguments, one per line, so they survive recreation.
     */
    public static ErrorDialogFragment newInstance(FilipErrorList errors) {
        final Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, errors.toString().trim());

        final ErrorDialogFragment fragment = new ErrorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyDismissed();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyDismissed();
    }

    private void notifyDismissed() {
        if (getActivity() instanceof ErrorDialogListener) {
            ((ErrorDialogListener) getActivity()).onDialogDismiss();
        }
    }
}
