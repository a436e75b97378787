/*
 * Checks when a Session counts as expired, building its date text relative to the current time so
 * that the results hold on any day.
 */
package com.ralsato.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionTest {
    private static final long HOUR = 60 * 60 * 1000L;

    private static String serverDate(long fromNow) {
        // Matches the Z-suffixed UTC text that the date adapter reads, so only the offset from now
        // varies.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + fromNow));
    }

    @Test
    public void expiresOneDayBeforeTheServerDate() {
        // The test expects a 24 hour margin: 48 hours ahead is still valid, while 12 hours ahead
        // and one hour past are both expired.
        assertFalse(new Session("token", serverDate(48 * HOUR)).isExpired());
        assertTrue(new Session("token", serverDate(12 * HOUR)).isExpired());
        assertTrue(new Session("token", serverDate(-HOUR)).isExpired());
    }

    @Test
    public void aMissingDateIsExpiredAndAnUnreadableOneIsNot() {
        assertTrue(new Session("token", "").isExpired());
        assertTrue(new Session("token", null).isExpired());
        assertFalse(new Session("token", "tomorrow").isExpired());
    }
}
