package com.ralsato.ui.message;

import android.app.DialogFragment;

import com.ralsato.R;
import com.ralsato.ui.BusAlertDialog;

/**
 * Asks before every message is removed. OK posts Confirmed on the bus; Cancel only closes the
 * dialog.
 */
public class ConfirmationDialogFragment extends BusAlertDialog {
    public static class Confirmed {
        public Confirmed() {
        }
    }

    public static DialogFragment confirm() {
        return new ConfirmationDialogFragment();
    }

    public ConfirmationDialogFragment() {
        super(R.string.app_name, R.string.messages_remove_all_confirmation, R.string.dialog_ok, R.string.cancel);
    }

    @Override
    protected Object answer() {
        return new Confirmed();
    }
}
