/*
 * Validates an EditText as a date in the device locale's short date format and accepts empty
 * input; one shared strict formatter does the parsing.
 */
package com.ralsato.ui;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.widget.EditText;

import com.andreabaccega.formedittextvalidator.Validator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LocalDateValidator extends Validator {

    private static final SimpleDateFormat FORMAT = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

    static {
        // Non-lenient parsing rejects out-of-range fields, such as month 13, instead of rolling
        // them into the next year.
        FORMAT.setLenient(false);
    }

    public LocalDateValidator(String errMessage) {
        super(errMessage);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public boolean isValid(EditText et) {
        if (TextUtils.isEmpty(et.getText())) {
            // Empty input is accepted here.
            return true;
        }
        try {
            String editValue = et.getText().toString();
            // A failed parse throws ParseException rather than returning null, so the catch is the
            // path that rejects the input.
            return FORMAT.parse(editValue) != null;
        } catch (ParseException dex) {
            return false;
        }
    }
}
