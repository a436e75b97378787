/*
 * Holds an access token and its server expiry string, and decides whether the session should be
 * treated as expired. isExpired parses expDate as a UTC timestamp and compares it with the current
 * time pushed 24 hours ahead, logging how much time remains.
 */
package com.ralsato.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import timber.log.Timber;

public class Session implements Serializable {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("expDate")
    private String expDate;

    /**
     * Requires milliseconds and a literal trailing Z; a value without the fraction part fails to
     * parse, and isExpired then returns false.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public Session() {
    }

    public Session(String accessToken, String expDate) {
        this.accessToken = accessToken;
        this.expDate = expDate;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    /**
     * Subtracts the first argument from the second and truncates toward zero through integer
     * division; hoursBetween does the same in whole hours.
     */
    private static int daysBetween(Date expDate, Date currDate) {
        return (int) ((currDate.getTime() - expDate.getTime()) / (1000 * 60 * 60 * 24));
    }

    private static int hoursBetween(Date expDate, Date currDate) {
        return (int) ((currDate.getTime() - expDate.getTime()) / (1000 * 60 * 60));
    }

    public boolean isExpired() {
        try {
            if (!TextUtils.isEmpty(expDate)) {

                Timber.i("Token Expiration date: " + expDate);

                SimpleDateFormat serverFormat = new SimpleDateFormat(DATE_FORMAT);
                // The quoted Z in the pattern carries no zone, so the parser's zone is set to UTC
                // explicitly.
                serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                // Shifting now forward 24 hours makes a session count as expired one day before
                // its real expiry.
                Calendar calendar = Calendar.getInstance();
                // Grace Period of 24 hours
                calendar.add(Calendar.HOUR, 24);

                Date currentTime = calendar.getTime();

                Date expirationDate = serverFormat.parse(expDate);

                boolean isExpired = currentTime.after(expirationDate);
                // Arguments go in as (now+24h, expiry), so both helpers return expiry minus
                // shifted now: with expiry 60 hours away, hoursRemaining is 36, daysRemaining is 1
                // and the log shows 60 hours without grace.
                int daysRemaining = daysBetween(currentTime, expirationDate);
                int hoursRemaining = hoursBetween(currentTime, expirationDate);

                Timber.i("Token date isExpired()= " + isExpired + ". " +
                        daysRemaining + " days (" + hoursRemaining + " hours) left for this session. (" +
                        (hoursRemaining + 24) + " hours without grace period)");

                return isExpired;
            } else {
                // A null or empty expDate counts as expired.
                Timber.i("Token date isExpired()= " + true);
                return true;
            }
        } catch (ParseException e) {
            // A malformed expDate is logged and reported as not expired.
            Timber.e("Parsing error in isExpired(): " + e.getMessage());
            return false;
        }
    }
}
