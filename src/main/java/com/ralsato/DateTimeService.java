package com.ralsato;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date and time formats that follow the user's preferences: imperial units give the month first
 * and metric units the day first, and the time is shown in 24 or 12 hours.
 */
public class DateTimeService {

    private static final String DATE_PATTERN_IMPERIAL = "MM/dd/yyyy";
    private static final String DATE_PATTERN_METRIC = "dd/MM/yyyy";
    private static final String TIME_PATTERN_24_HOURS = "HH:mm";
    private static final String TIME_PATTERN_12_HOURS = "h:mm a";

    private final AppPreferencesManager appPreferencesManager;

    public DateTimeService(AppPreferencesManager appPreferencesManager) {
        this.appPreferencesManager = appPreferencesManager;
    }

    /**
     * A new format on each call, since the preferences may change and SimpleDateFormat is not
     * thread safe. The locale of the context's resources names the AM/PM marker. For example,
     * 2 March 2019 at 14:05 gives "03/02/2019 2:05 PM" with imperial units and the 12 hour
     * format, and "02/03/2019 14:05" with metric units and the 24 hour format.
     */
    public SimpleDateFormat simpleDateFormat(Context context) {
        String datePattern = appPreferencesManager.getUnits() == AppPreferencesManager.Units.imperial
                ? DATE_PATTERN_IMPERIAL : DATE_PATTERN_METRIC;
        String timePattern = appPreferencesManager.isTime24HoursFormat()
                ? TIME_PATTERN_24_HOURS : TIME_PATTERN_12_HOURS;
        Locale locale = context.getResources().getConfiguration().locale;
        return new SimpleDateFormat(datePattern + " " + timePattern, locale);
    }
}
