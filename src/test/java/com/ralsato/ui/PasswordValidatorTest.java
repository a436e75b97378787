/*
 * Checks the password rule through PasswordValidator on a bare EditText, running a plain
 * Application so that no app setup runs.
 */
package com.ralsato.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PasswordValidatorTest {

    /**
     * Wraps the text in a new EditText because the validator reads its input from a view.
     */
    private static boolean valid(String password) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText(password);
        return new PasswordValidator(RuntimeEnvironment.getApplication()).isValid(editText);
    }

    @Test
    public void aPasswordNeedsEightCharactersWithALetterAndADigit() {
        // secret12 has eight characters, with letters and digits; secre12 has seven, secretpw has
        // no digit and 12345678 has no letter.
        assertTrue(valid("secret12"));
        assertFalse(valid("secre12"));
        assertFalse(valid("secretpw"));
        assertFalse(valid("12345678"));
    }
}
