package com.ralsato.ui.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralsato.R;

/**
 * Explains why a permission is needed before the system asks for it. OK calls
 * Callback.onConfirmed, so the caller can then request the permission; Cancel only closes it.
 */
public class RequestPermissionDialog extends DialogFragment {

    public interface Callback {
        void onConfirmed();
    }

    private static final String ARG_EXPLANATION = "explanation";

    private Callback callback;

    public static RequestPermissionDialog explain(int explanationResId, Callback callback) {
        final Bundle args = new Bundle();
        args.putInt(ARG_EXPLANATION, explanationResId);

        final RequestPermissionDialog dialog = new RequestPermissionDialog();
        dialog.setArguments(args);
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(getArguments().getInt(ARG_EXPLANATION))
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback is not kept across recreation, so a restored dialog only
                        // closes.
                        if (callback != null) {
                            callback.onConfirmed();
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }
}
