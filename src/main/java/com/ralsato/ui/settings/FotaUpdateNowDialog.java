package com.ralsato.ui.settings;

import android.app.DialogFragment;

import com.ralsato.R;
import com.ralsato.ui.BusAlertDialog;

/**
 * Tells the user that a firmware update is ready for the watch. Update Now posts Confirmed on the
 * bus; Later only closes the dialog.
 */
public class FotaUpdateNowDialog extends BusAlertDialog {
    public static class Confirmed {
        public Confirmed() {
        }
    }

    public static DialogFragment create() {
        return new FotaUpdateNowDialog();
    }

    public FotaUpdateNowDialog() {
        super(R.string.fota_update_now_title, R.string.fota_update_now_message, R.string.fota_update_now_button, R.string.fota_update_now_later);
    }

    @Override
    protected Object answer() {
        return new Confirmed();
    }
}
