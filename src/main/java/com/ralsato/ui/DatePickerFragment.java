/*
 * Shows a date picker dialog that starts on today. When a date is set, it stores that date and
 * passes it to the target fragment's onActivityResult under EXTRA_DATE with RESULT_OK. getDate
 * reads the same stored value.
 */
package com.ralsato.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import com.ralsato.R;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    public static final String EXTRA_DATE =
            "theDate";

    private Date date;
    DatePickerDialog datePickerDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The date selected defaults to today
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Gives getDate a value, today at the current time, before any date is chosen.
        date = calendar.getTime();

        datePickerDialog = new DatePickerDialog(getActivity(), this,year, month, day);
        // The dialog itself is passed as listener, so the relabelled buttons keep its own
        // handling, which reports a confirmed pick to onDateSet.
        datePickerDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.dialog_ok), datePickerDialog);
        datePickerDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.dialog_cancel), datePickerDialog);
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year,
                          int month, int day) {
        // Translate the selected date to a Date object
        // and place it in the date instance var so it
        // can be retrieved later
        Calendar calendar = Calendar.getInstance();
        // Hours and minutes are zeroed but seconds and milliseconds keep the current values; month
        // is zero-based as the picker supplies it.
        calendar.set(year, month, day, 0, 0);
        date = calendar.getTime();
        sendResult(Activity.RESULT_OK);
    }

    public Date getDate() {
        return date;
    }

    private void sendResult(int resultCode) {
        // Without a target fragment the chosen date is only available through getDate.
        if (getTargetFragment() == null) return;
        Intent i = new Intent();
        i.putExtra(EXTRA_DATE, date);

        getTargetFragment().onActivityResult(
                getTargetRequestCode(), resultCode, i);
    }

    /**
     * Takes string resource ids, and title labels the positive button; does nothing until
     * onCreateDialog has built the dialog.
     */
    public void setButtonTexts(int title, int cancel) {
        if (datePickerDialog !=null) {
            datePickerDialog.getButton(Dialog.BUTTON_POSITIVE).setText(title);
            datePickerDialog.getButton(Dialog.BUTTON_NEGATIVE).setText(cancel);
        }
    }
}
