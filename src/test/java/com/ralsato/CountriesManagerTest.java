/*
 * Checks CountriesManager's phone-number length rule under a plain Application, which Robolectric
 * uses instead of the app's own class, so none of the app's setup runs. For id 1 the minimum is 10
 * digits: 5551234567 passes and 555123456, one digit short, fails.
 */
package com.ralsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountriesManagerTest {

    @Test
    public void aWatchNumberMustHaveAMobileLengthOfItsCountry() {
        CountriesManager countriesManager = new CountriesManager(RuntimeEnvironment.getApplication());
        assertEquals(10, countriesManager.getMinPhoneLenght(1));
        assertTrue(countriesManager.IsGsmNumberLengthValid(1, "5551234567"));
        assertFalse(countriesManager.IsGsmNumberLengthValid(1, "555123456"));
        // An unknown id gives a minimum of 0, yet its number is still refused.
        assertEquals(0, countriesManager.getMinPhoneLenght(999));
        assertFalse(countriesManager.IsGsmNumberLengthValid(999, "5551234567"));
    }
}
