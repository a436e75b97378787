package com.ralsato.ui.settings;

import android.app.DialogFragment;

import com.ralsato.R;
import com.ralsato.ui.BusAlertDialog;

/**
 * Asks the user to confirm the factory reset of the watch. Confirm posts Confirmed on the bus;
 * Cancel only closes the dialog.
 */
public class FactoryResetConfirmationDialog extends BusAlertDialog {
    public static class Confirmed {
        public Confirmed() {
        }
    }

    public static DialogFragment confirm() {
        return new FactoryResetConfirmationDialog();
    }

    public FactoryResetConfirmationDialog() {
        super(R.string.factory_reset_confirmation_title, R.string.factory_reset_confirmation_message, R.string.dialog_confirm, R.string.dialog_cancel);
    }

    @Override
    protected Object answer() {
        return new Confirmed();
    }
}
