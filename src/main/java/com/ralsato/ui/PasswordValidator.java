package com.ralsato.ui;

import android.content.Context;
import android.widget.EditText;

import com.andreabaccega.formedittextvalidator.Validator;
import com.ralsato.R;

/**
 * Accepts a password of at least MIN_LENGTH characters holding at least one letter and one digit,
 * e.g. "secret12"; "secret" and "12345678" fail. The error shown is the password_requirements
 * string.
 */
public class PasswordValidator extends Validator {

    private static final int MIN_LENGTH = 8;

    public PasswordValidator(Context context) {
        super(context.getString(R.string.password_requirements));
    }

    @Override
    public boolean isValid(EditText et) {
        String password = et.getText().toString();
        if (password.length() < MIN_LENGTH) {
            return false;
        }

        boolean hasLetter = false;
        boolean hasDigit = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isLetter(c)) {
                hasLetter = true;
            } else if (Character.isDigit(c)) {
                hasDigit = true;
            }
        }
        return hasLetter && hasDigit;
    }
}
