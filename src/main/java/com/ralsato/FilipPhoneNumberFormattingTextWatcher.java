package com.ralsato;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Formats a phone number as it is typed, with libphonenumber's AsYouTypeFormatter for one region,
 * e.g. "5551234567" becomes "(555) 123-4567" for "US". When the user types or deletes a separator
 * himself, formatting stops until the field is emptied.
 */
public class FilipPhoneNumberFormattingTextWatcher implements TextWatcher {

    private final AsYouTypeFormatter formatter;

    /**
     * Set while this watcher rewrites the text, so its own change is not formatted again.
     */
    private boolean selfChange = false;

    /**
     * Set once the user has edited a separator.
     */
    private boolean stopFormatting = false;

    /**
     * @param regionCode ISO 3166 region code such as "US"
     */
    public FilipPhoneNumberFormattingTextWatcher(String regionCode) {
        formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(regionCode);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (selfChange || stopFormatting) {
            return;
        }
        // Deleting or replacing a separator means the user wants the text as he writes it.
        if (count > 0 && hasSeparator(s, start, count)) {
            stopFormatting = true;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (selfChange || stopFormatting) {
            return;
        }
        if (count > 0 && hasSeparator(s, start, count)) {
            stopFormatting = true;
        }
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        if (stopFormatting) {
            // An emptied field starts formatting again.
            stopFormatting = s.length() != 0;
            return;
        }
        if (selfChange) {
            return;
        }

        String formatted = reformat(s, Selection.getSelectionEnd(s));
        if (formatted != null) {
            int rememberedPos = formatter.getRememberedPosition();
            selfChange = true;
            s.replace(0, s.length(), formatted, 0, formatted.length());
            // The cursor goes back after the digit it followed, unless an input filter changed
            // the text.
            if (formatted.equals(s.toString())) {
                Selection.setSelection(s, rememberedPos);
            }
            selfChange = false;
        }
    }

    /**
     * Feeds every dialable character to the formatter and returns the last result, or null when
     * the text holds none. The position of the character just before the cursor is remembered.
     */
    private String reformat(CharSequence s, int cursor) {
        int curIndex = cursor - 1;
        String formatted = null;
        formatter.clear();
        char lastNonSeparator = 0;
        boolean hasCursor = false;
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (PhoneNumberUtils.isNonSeparator(c)) {
                if (lastNonSeparator != 0) {
                    formatted = inputDigit(lastNonSeparator, hasCursor);
                    hasCursor = false;
                }
                lastNonSeparator = c;
            }
            if (i == curIndex) {
                hasCursor = true;
            }
        }
        if (lastNonSeparator != 0) {
            formatted = inputDigit(lastNonSeparator, hasCursor);
        }
        return formatted;
    }

    private String inputDigit(char c, boolean hasCursor) {
        return hasCursor ? formatter.inputDigitAndRememberPosition(c) : formatter.inputDigit(c);
    }

    private boolean hasSeparator(CharSequence s, int start, int count) {
        for (int i = start; i < start + count; i++) {
            if (!PhoneNumberUtils.isNonSeparator(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
