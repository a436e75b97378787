package com.ralsato.ui.settings;

import android.app.DialogFragment;

import com.ralsato.R;
import com.ralsato.ui.BusAlertDialog;

/**
 * Asks the user to confirm turning the watch off. Confirm posts Confirmed on the bus; Cancel only
 * closes the dialog.
 */
public class PowerOffConfirmationDialog extends BusAlertDialog {
    public static class Confirmed {
        public Confirmed() {
        }
    }

    public static DialogFragment confirm() {
        return new PowerOffConfirmationDialog();
    }

    public PowerOffConfirmationDialog() {
        super(R.string.power_off_confirmation_title, R.string.power_off_confirmation_message, R.string.dialog_confirm, R.string.dialog_cancel);
    }

    @Override
    protected Object answer() {
        return new Confirmed();
    }
}
