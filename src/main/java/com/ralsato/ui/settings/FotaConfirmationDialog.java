package com.ralsato.ui.settings;

import android.app.DialogFragment;

import com.ralsato.R;
import com.ralsato.ui.BusAlertDialog;

/**
 * Asks the user to confirm starting the firmware update. Confirm posts Confirmed on the bus;
 * Cancel only closes the dialog.
 */
public class FotaConfirmationDialog extends BusAlertDialog {
    public static class Confirmed {
        public Confirmed() {
        }
    }

    public static DialogFragment confirm() {
        return new FotaConfirmationDialog();
    }

    public FotaConfirmationDialog() {
        super(R.string.fota_confirmation_title, R.string.fota_confirmation_message, R.string.dialog_confirm, R.string.dialog_cancel);
    }

    @Override
    protected Object answer() {
        return new Confirmed();
    }
}
