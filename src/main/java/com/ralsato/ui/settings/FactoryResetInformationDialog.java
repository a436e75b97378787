package com.ralsato.ui.settings;

import android.app.DialogFragment;

import com.ralsato.R;
import com.ralsato.ui.BusAlertDialog;

/**
 * Tells the user that the watch is being reset. OK posts Confirmed on the bus.
 */
public class FactoryResetInformationDialog extends BusAlertDialog {
    public static class Confirmed {
        public Confirmed() {
        }
    }

    public static DialogFragment confirm() {
        return new FactoryResetInformationDialog();
    }

    public FactoryResetInformationDialog() {
        super(R.string.factory_reset_information_title, R.string.factory_reset_information_message, R.string.dialog_ok, 0);
    }

    @Override
    protected Object answer() {
        return new Confirmed();
    }
}
