package com.ralsato.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.ralsato.RalsaToApplication;
import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * An alert that posts the subclass's answer on the bus when its positive button is pressed; the
 * caller subscribes to that answer's type. With a negative button, that button only closes it;
 * without one, the dialog is not cancelable, so it closes only through its button and the answer
 * always reaches the caller.
 */
public abstract class BusAlertDialog extends DialogFragment {

    @Inject
    Bus bus;

    private final int titleId;
    private final int messageId;
    private final int positiveId;
    private final int negativeId;

    /** A negativeId of 0 means no negative button. */
    protected BusAlertDialog(int titleId, int messageId, int positiveId, int negativeId) {
        this.titleId = titleId;
        this.messageId = messageId;
        this.positiveId = positiveId;
        this.negativeId = negativeId;
    }

    /** The event posted when the positive button is pressed. */
    protected abstract Object answer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((RalsaToApplication) getActivity().getApplication()).inject(this);

        setCancelable(negativeId != 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(positiveId, (dialog, id) -> bus.post(answer()));
        if (negativeId != 0) {
            builder.setNegativeButton(negativeId, (dialog, id) -> dialog.dismiss());
        }
        return builder.create();
    }
}
