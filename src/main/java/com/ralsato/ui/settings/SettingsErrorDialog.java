package com.ralsato.ui.settings;

import android.app.DialogFragment;

import com.ralsato.R;
import com.ralsato.ui.BusAlertDialog;

/**
 * Tells the user that the watch has not sent its settings yet. OK posts OkayEvent on the bus.
 */
public class SettingsErrorDialog extends BusAlertDialog {
    public static class OkayEvent {
        public OkayEvent() {
        }
    }

    public static DialogFragment uninitializedDialog() {
        return new SettingsErrorDialog();
    }

    public SettingsErrorDialog() {
        super(R.string.app_name, R.string.settings_error_uninitialized_message, R.string.dialog_ok, 0);
    }

    @Override
    protected Object answer() {
        return new OkayEvent();
    }
}
