/*
 * Decides when to ask the user to rate the app, keeping all of its state in one private
 * SharedPreferences file. Callers hand every successful manual locate to
 * increaseSuccessfulManualLocates. That method resets the stored choices when the app version has
 * changed or the 40-day delay has passed, counts locates, and from the fifth one on asks
 * doShowAppRatingPopup. The popup path first consults a server flag, fetched at most once per 24
 * hours and cached in between, and only then builds the dialog. The dialog's buttons write the
 * user's choice, a timestamp and the current version back into the preferences, where later calls
 * read them.
 */
package com.ralsato.ui.apprating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;

import com.ralsato.R;
import com.ralsato.api.v2.SettingsApiV2;
import com.ralsato.model.User;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import timber.log.Timber;

public class AppRate {
    /**
     * Fixed store package for the market URI in rateNow; it is not taken from the running context.
     */
    private static final String APP_PACKAGE_NAME = "com.example.watchapp";
    private static final String PREFS_NAME = "app_rating";
    private static final String KEY_APP_WAS_RATED_FLAG = "KEY_APP_WAS_RATED";
    /**
     * Epoch milliseconds of the last rate, remind-later or feedback choice; 0 means none is
     * stored, which isRatingDelayElapsed treats as not elapsed.
     */
    private static final String KEY_LAST_REMINDME_OR_RATING_DATE = "LAST_REMINDME_OR_RATING_DATE";
    /**
     * Version name saved when the user last made a choice; an empty value means nothing is cached,
     * so isAppUpdated reports no update.
     */
    private static final String APP_VERSION_KEY_RATED = "APP_VERSION_RATED";
    private static final String KEY_LAST_SERVER_CHECK = "LAST_SERVER_CHECK";
    /**
     * Last server answer for "app_rating", reused by doShowAppRatingPopup until the 24-hour
     * interval has passed.
     */
    private static final String KEY_LAST_SERVER_CHECKING_RESULT = "LAST_SERVER_CHECKING_RESULT";
    private static final String KEY_MANUAL_REFRESH_SUCCESS = "KEY_MANUAL_REFRESH_SUCCESS";
    private static final String KEY_NEVER_REMIND_ME = "KEY_NEVER_REMIND_ME";
    /**
     * Controls whether the "never" button is visible; only remindMeLater sets it, so that button
     * first appears on the second prompt.
     */
    private static final String KEY_SHOW_NEVER_REMIND_ME = "KEY_SHOW_NEVER_REMIND_ME";
    private static final String KEY_SHARE_FEEDBACK = "SHARE_FEEDBACK";
    private static final String KEY_REMIND_ME_LATER = "REMIND_ME_LATER_RATE";
    @SuppressWarnings("FieldCanBeLocal")
    private static final Integer SERVER_CHECKING_INTERVAL = 24; //in hours
    /**
     * Added as calendar days to the last choice date; once that point is reached,
     * increaseSuccessfulManualLocates resets all choices.
     */
    private static final Integer APP_RATING_DELAY = 40; // in days
    /**
     * After the counter reaches this value, every further counted locate calls
     * doShowAppRatingPopup again until a choice or reset clears it.
     */
    private static final int MAX_MANUAL_LOCATE_REFRESH = 5; // number of successful refreshes before rating will be shown.

    /**
     * Single shared instance; getInstance ignores its arguments after the first call, so the first
     * caller's preferences and SettingsApiV2 stay in use.
     */
    private static AppRate mSingleton;

    /**
     * Last dialog created, checked by isShowing so a second popup is not stacked over a visible
     * one.
     */
    private Dialog mDialog;
    private final SharedPreferences mPreferences;
    private SettingsApiV2 mSettingsV2;
    /**
     * Optional; only sendEmailFeedback reads it, to add the phone number to the mail subject.
     */
    private User mUser = null;

    private AppRate(Context context, SettingsApiV2 settingsV2) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mSettingsV2 = settingsV2;
    }

    public static AppRate getInstance(Context context, SettingsApiV2 settingsV2) {
        if (mSingleton == null) {
            mSingleton = new AppRate(context, settingsV2);
        }

        return mSingleton;
    }

    public void setUser(User user) {
        this.mUser = user;
    }

    /**
     * Clears every user choice and the locate counter, but leaves the server check time and its
     * cached result untouched, so a reset does not force a new request.
     */
    public void resetRateApp() {
        Timber.i("-> resetRateApp()");

        mPreferences.edit().putString(APP_VERSION_KEY_RATED, "").apply();
        mPreferences.edit().putBoolean(KEY_APP_WAS_RATED_FLAG, false).apply();
        mPreferences.edit().putInt(KEY_MANUAL_REFRESH_SUCCESS, 0).apply();
        mPreferences.edit().putBoolean(KEY_SHOW_NEVER_REMIND_ME, false).apply();
        mPreferences.edit().putBoolean(KEY_NEVER_REMIND_ME, false).apply();
        mPreferences.edit().putBoolean(KEY_REMIND_ME_LATER, false).apply();
        mPreferences.edit().putBoolean(KEY_SHARE_FEEDBACK, false).apply();
        mPreferences.edit().putLong(KEY_LAST_REMINDME_OR_RATING_DATE, 0).apply();
    }

    /**
     * Example: with no flags set and the counter at 4, this call raises it to 5, which meets
     * MAX_MANUAL_LOCATE_REFRESH and leads to doShowAppRatingPopup.
     */
    public void increaseSuccessfulManualLocates(Context context) {
        Timber.i("---------------------------------------------------------");

        boolean isNewVersion = isAppUpdated(context);
        boolean isRatingDayCome = isRatingDelayElapsed();
        boolean isRated = mPreferences.getBoolean(KEY_APP_WAS_RATED_FLAG, false);
        long lastRatingDate = mPreferences.getLong(KEY_LAST_REMINDME_OR_RATING_DATE, 0);

        Timber.i("App was rated          = " + isRated);
        if (isRated && lastRatingDate > 0) {
            Calendar calend = Calendar.getInstance();
            calend.setTimeInMillis(lastRatingDate);
            Timber.i("App was rated at       = " + calend.getTime().toString());
        }

        // Skips only while a never or later choice is stored and neither reset condition holds;
        // with neither flag set, the counting branch runs even without a version change.
        if ((isNeverRemindMe() || isRemindMeLater()) && !isNewVersion && !isRatingDayCome) {
            // Do nothing if has delay for remind me later or user says to "never remind me".
            Timber.i("Nothing to do :(");
        } else {
            // A new version or an elapsed delay wipes every earlier choice, including "never
            // remind me", so the prompt can return.
            if (isNewVersion || isRatingDayCome) {
                // Reset when we have a new version, or when the rating delay has elapsed.
                resetRateApp();
                // isRated was read before the reset, so the local copy must be cleared too or the
                // counting branch would be skipped.
                isRated = false;
            }
            if (!isRated && !isFeedbackSent()) {
                // Check for manual locates, and after 5 manual locates initiated show the rating dialog.
                int successfulRefresh = mPreferences.getInt(KEY_MANUAL_REFRESH_SUCCESS, 0);
                successfulRefresh += 1;
                // The counter is written before the threshold check so the count survives even if
                // no popup follows.
                mPreferences.edit().putInt(KEY_MANUAL_REFRESH_SUCCESS, successfulRefresh).apply();
                boolean canShowAppRate = successfulRefresh >= MAX_MANUAL_LOCATE_REFRESH;
                Timber.i("Manual refresh         = " + successfulRefresh + "/" + MAX_MANUAL_LOCATE_REFRESH + ". Successful");
                if (canShowAppRate) {
                    doShowAppRatingPopup(context);
                }
            } else {
                // Don't show popup, if app was rated
                Timber.i("Already rated or Feedback sent ;)");
            }
        }
        Timber.i("---------------------------------------------------------");
    }

    /**
     * Splits milliseconds into units; e.g. 90061000 ms becomes 1 day(s), 1h 1m 1s, while zero or
     * negative values are logged raw as an error.
     */
    private void logTime(long diff, String text) {
        if (diff > 0) {
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);

            Timber.i(text + diffDays + " day(s), " + diffHours + "h " + diffMinutes + "m " + diffSeconds + "s");
        } else {
            Timber.e(text + diff);
        }
    }

    /**
     * @return Is feedback with emailing already sent?
     */
    private boolean isFeedbackSent() {
        boolean retvalue = mPreferences.getBoolean(KEY_SHARE_FEEDBACK, false);

        Timber.i("isFeedbackSent         = " + retvalue);

        return retvalue;
    }

    /**
     * @param context Context of Activity
     * @return If the version name of the current application has changed - return true otherwise false.
     */
    private boolean isAppUpdated(Context context) {
        String cachedVersion = mPreferences.getString(APP_VERSION_KEY_RATED, "");
        String version = getAppVersionName(context);
        boolean isNewVersion = false;

        // Without a cached version, for example right after a reset, this returns false, so a
        // version change is only noticed once a choice has saved a version.
        if (!TextUtils.isEmpty(cachedVersion)) {
            // Check, if we have cached app version, then check if the current app is the same with this app.
            isNewVersion = !version.equals(cachedVersion);
        }
        if (isNewVersion) {
            Timber.i("isAppUpdated()         = " + isNewVersion + ", Current version: " + version + ", Previous version: " + cachedVersion);
        } else {
            Timber.i("isAppUpdated()         = " + isNewVersion + ", Current version: " + ((!TextUtils.isEmpty(cachedVersion)) ? cachedVersion : version));
        }

        return isNewVersion;
    }

    /**
     * @return Returns boolean if used selected to never see rate popup again.
     */
    private boolean isNeverRemindMe() {
        boolean retvalue = mPreferences.getBoolean(KEY_NEVER_REMIND_ME, false);

        Timber.i("isNeverRemindMe()      = " + retvalue);

        return retvalue;
    }

    /**
     * @return Remind later value from shared pref
     */
    private boolean isRemindMeLater() {
        boolean retvalue = mPreferences.getBoolean(KEY_REMIND_ME_LATER, false);

        Timber.i("isRemindMeLater()      = " + retvalue);

        return retvalue;
    }

    /**
     * @return If the rating delay (40 days since last rating/remind me later) has elapsed - then return true, so the rating popup can be shown once again.
     */
    private boolean isRatingDelayElapsed() {
        long lastRatingDateMills = mPreferences.getLong(KEY_LAST_REMINDME_OR_RATING_DATE, 0);
        boolean isRatingDayCome = false;

        // A missing date (0) never counts as elapsed, so choices that store no date are not undone
        // by time.
        if (lastRatingDateMills > 0) {
            Calendar calendarNextRating = Calendar.getInstance();
            calendarNextRating.setTimeInMillis(lastRatingDateMills);
            calendarNextRating.add(Calendar.DAY_OF_MONTH, APP_RATING_DELAY);
            // Remaining milliseconds until the stored date plus 40 calendar days; zero or less
            // means the delay has passed.
            long diff = calendarNextRating.getTimeInMillis() - System.currentTimeMillis();

            if (diff > 0) {
                Timber.i("Next date for rating   = " + calendarNextRating.getTime().toString());
                logTime(diff, "Rate in ");
            } else {
                Timber.i(APP_RATING_DELAY + " days elapsed since last rating.");
            }

            isRatingDayCome = diff <= 0;
        }

        Timber.i("isRatingDelayElapsed() = " + isRatingDayCome);

        return isRatingDayCome;
    }

    /**
     * @return Is server checking must be done, e.g. when 24 hours delay was passed - return true.
     */
    private boolean isServerMustBeChecked() {
        long lastServerCheckMills = mPreferences.getLong(KEY_LAST_SERVER_CHECK, 0);
        boolean mustBeChecked = true;

        // No stored check time means a request is due immediately.
        if (lastServerCheckMills > 0) {
            Calendar calendBegin = Calendar.getInstance();
            calendBegin.setTimeInMillis(lastServerCheckMills);
            calendBegin.add(Calendar.HOUR_OF_DAY, SERVER_CHECKING_INTERVAL);
            Timber.i("Next date for server checking = " + calendBegin.getTime().toString());

            long diff = calendBegin.getTimeInMillis() - System.currentTimeMillis();
            if (diff > 0) {
                logTime(diff, "Checks server in ");
            }
            mustBeChecked = diff <= 0;
        }

        Timber.i("isServerMustBeChecked()= " + mustBeChecked);

        return mustBeChecked;
    }

    @SuppressLint("CheckResult")
    private void serverChecking(Context context) {
        Timber.i("serverChecking()");
        // The time is stored before the request, so even a failed request blocks further attempts
        // for 24 hours.
        mPreferences.edit().putLong(KEY_LAST_SERVER_CHECK, System.currentTimeMillis()).apply();
        mSettingsV2.getWhiteLabelSettings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    // The expected body is an object with an integer "status" and a "data" string
                    // that itself holds JSON with a boolean "app_rating".
                    String str = resp.string();
                    Timber.i("getWhiteLabelSettings()=" + str);
                    boolean displayRatePopup = false;
                    if (!TextUtils.isEmpty(str)) {
                        try {
                            JSONObject response = new JSONObject(str);
                            String jsonData = "";
                            int status = -1;

                            if (response.has("status")) {
                                status = response.getInt("status");
                            }
                            if (response.has("data")) {
                                jsonData = response.getString("data");
                            }

                            // Any status other than 200, missing data or a missing key leaves
                            // displayRatePopup false; parse errors below do the same.
                            if (status == 200 && !TextUtils.isEmpty(jsonData)) {
                                JSONObject data = new JSONObject(jsonData);
                                if (data.has("app_rating")) {
                                    displayRatePopup = data.getBoolean("app_rating");
                                }
                            }
                        } catch (Exception ex) {
                            Timber.e("Error in doShowAppRatingPopup(): " + ex.getMessage());
                        }
                    }
                    // The answer arrives later on the main thread, so the dialog is skipped when
                    // the Activity is already finishing or destroyed; the result is cached either
                    // way.
                    if (displayRatePopup && !(context instanceof Activity
                            && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()))) {
                        createDialog(context);
                    }
                    mPreferences.edit().putBoolean(KEY_LAST_SERVER_CHECKING_RESULT, displayRatePopup).apply();
                },
                throwable -> {
                    Timber.e("getWhiteLabelSettings failed: " + throwable.getMessage());
                    // A failed request caches false, so no popup is shown from the cache until the
                    // next check 24 hours later.
                    mPreferences.edit().putBoolean(KEY_LAST_SERVER_CHECKING_RESULT, false).apply();
                });
    }

    /**
     * Show app rating dialog.
     */
    private void doShowAppRatingPopup(Context context) {
        // Prevents a second dialog while the previous one is still on screen.
        if (isShowing()) {
            Timber.e("AppRatingPopup already displayed.");
            return;
        }

        Timber.i("doShowAppRatingPopup()");

        boolean isAppRatingNeedShown = false;

        // When a check is due, any dialog comes asynchronously from serverChecking; otherwise the
        // cached answer decides at once.
        if (isServerMustBeChecked()) {
            serverChecking(context);
        } else {
            isAppRatingNeedShown = mPreferences.getBoolean(KEY_LAST_SERVER_CHECKING_RESULT, false);

            Timber.i("Last saved value of \"app_rating\" key = " + isAppRatingNeedShown);

            if (isAppRatingNeedShown) {
                createDialog(context);
            }
        }
    }

    private boolean isShowing() {
        return (mDialog != null && mDialog.isShowing());
    }

    private void createDialog(Context context) {
        Timber.i("Show App Rate Popup.");

        // Cancelling with back or a tap outside is recorded as remind me later.
        mDialog = new AlertDialog.Builder(context)
                .setView(R.layout.app_rating_dialog)
                .setOnCancelListener(dialog -> remindMeLater(context)).create();
        // The views of the custom layout are looked up after show(), once the dialog content has
        // been installed.
        mDialog.show();

        if (mPreferences.getBoolean(KEY_SHOW_NEVER_REMIND_ME, false)) {
            mDialog.findViewById(R.id.never_rate).setVisibility(View.VISIBLE);
        } else {
            mDialog.findViewById(R.id.never_rate).setVisibility(View.GONE);
        }

        // Each button records its choice and then dismisses; dismiss does not fire the cancel
        // listener, so remindMeLater does not run a second time.
        mDialog.findViewById(R.id.rate_gizmo).setOnClickListener(v -> {
            rateNow(context);
            mDialog.dismiss();
        });
        mDialog.findViewById(R.id.never_rate).setOnClickListener(v -> {
            neverRemindMe(context);
            mDialog.dismiss();
        });
        mDialog.findViewById(R.id.remind_me_later).setOnClickListener(v -> {
            remindMeLater(context);
            mDialog.dismiss();
        });
        mDialog.findViewById(R.id.have_feedback).setOnClickListener(v -> {
            sendEmailFeedback(context);
            mDialog.dismiss();
        });
    }

    /**
     * The saved version lets isAppUpdated detect the next update and reset the choices.
     */
    private void saveAppVersion(Context context) {
        mPreferences.edit().putString(APP_VERSION_KEY_RATED, getAppVersionName(context)).apply();
        Timber.i("App version saved.");
    }

    /**
     * User clicked "Rate Now" button
     */
    private void rateNow(Context context) {
        Timber.i("-> rateNow()");
        // If no store app handles the market URI, the error is only logged and the app is still
        // marked as rated.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PACKAGE_NAME));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Timber.e("Error in rateNow: " + ex.getMessage());
        }

        saveAppVersion(context);

        mPreferences.edit().putBoolean(KEY_APP_WAS_RATED_FLAG, true).apply();
        // This date starts the 40-day delay, after which the choice is reset and prompting starts
        // again.
        mPreferences.edit().putLong(KEY_LAST_REMINDME_OR_RATING_DATE, System.currentTimeMillis()).apply();
    }

    /**
     * User clicked "Never Remind Me Again" button
     */
    private void neverRemindMe(Context context) {
        Timber.i("-> neverReminder()");
        // No date is stored here, so only a version change, or a date left from an earlier choice,
        // can lift this setting.
        mPreferences.edit().putBoolean(KEY_NEVER_REMIND_ME, true).apply();
        mPreferences.edit().putBoolean(KEY_SHOW_NEVER_REMIND_ME, false).apply(); // next time we will not have this button on rating page.
        saveAppVersion(context);
    }

    /**
     * User clicked "Remind Me Later" button
     */
    private void remindMeLater(Context context) {
        Timber.i("-> remindMeLater()");
        // Starts the 40-day wait and restarts the locate count from zero.
        mPreferences.edit().putLong(KEY_LAST_REMINDME_OR_RATING_DATE, System.currentTimeMillis()).apply();
        mPreferences.edit().putInt(KEY_MANUAL_REFRESH_SUCCESS, 0).apply();

        mPreferences.edit().putBoolean(KEY_REMIND_ME_LATER, true).apply();
        // Because it is set here, the "never" button appears on the next prompt; neverRemindMe
        // hides it again.
        mPreferences.edit().putBoolean(KEY_SHOW_NEVER_REMIND_ME, true).apply(); // next time the "never remind me" button is shown on the rating page.
        saveAppVersion(context);
    }

    /**
     * User clicked "Have Feedback" button
     */
    private void sendEmailFeedback(Context context) {
        // Package info is optional; when lookup fails, the subject and body fall back to omitting
        // or blanking version fields.
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // package info stays unavailable
        }

        // New e-mail intent
        Intent i = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto: URI limits the chooser to email apps.
        i.setData(Uri.parse("mailto:"));

        // Set new recipient
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.app_rate_feedback_email_address)});

        // message: US phone digits (1234567890)
        String msisdn = (mUser != null) ? mUser.getPhone() : "";

        if (!TextUtils.isEmpty(msisdn)) {
            // E.g. "15551234567" has 11 characters and starts with "1", so it becomes
            // "5551234567"; "+15551234567" skips this check and is handled by the next one.
            if (msisdn != null && msisdn.length() > 10 && msisdn.startsWith("1")) {
                msisdn = msisdn.substring(1); // remove 1 to get 10 digits
            }
            if (msisdn != null && msisdn.length() > 10 && msisdn.startsWith("+1")) {
                msisdn = msisdn.substring(2); // remove +1 to get 10 digits
            }
            // Formatted with US rules after the country prefix has been removed.
            msisdn = PhoneNumberUtils.formatNumber(msisdn, "US"); // convert to (123) 123-4567
        }

        // The subject always ends with a space and the phone text, which is empty when no user or
        // phone is set.
        if (info != null && info.versionName != null) {
            i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " - " + info.versionName + context.getString(R.string.app_rate_feedback_subject) + " " + msisdn);
        } else {
            i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " - " + context.getString(R.string.app_rate_feedback_subject) + " " + msisdn);
        }
        // The body holds device and package details for whoever handles the feedback mail.
        String messageBodyText = "Manufacturer: " + Build.MANUFACTURER;
        messageBodyText += "\nModel: " + Build.MODEL; //Device model
        messageBodyText += "\nBuild ID: " + Build.DISPLAY; //Build ID
        messageBodyText += "\nSDK Version: " + Build.VERSION.SDK_INT; //Version number, in integer
        messageBodyText += "\n ";
        messageBodyText += "\nPackage Name: " + ((info != null) ? info.packageName : "");
        messageBodyText += "\nPackage Version Code: " + ((info != null) ? info.versionCode : "");
        messageBodyText += "\nPackage Version Name: " + ((info != null) ? info.versionName : "");
        Calendar c = Calendar.getInstance();
        messageBodyText += "\nTimezone Name: " + c.getTimeZone().getDisplayName();
        // Pattern "Z" yields a numeric offset such as -0500.
        messageBodyText += "\nTimezone Offset: " + (new SimpleDateFormat("Z", Locale.US)).format(c.getTime());
        messageBodyText += "\n ";

        i.putExtra(Intent.EXTRA_TEXT, messageBodyText);// plain text message body

        try {
            // Launch failures are only logged; the feedback state below is still saved.
            context.startActivity(Intent.createChooser(i, context.getString(R.string.app_rate_feedback_send_email)));
        } catch (Exception ex) {
            Timber.e("Error in sendEmailFeedback: " + ex.getMessage());
        }

        // Sequence for saving next data & time for remind me:
        mPreferences.edit().putBoolean(KEY_SHARE_FEEDBACK, true).apply();
        saveAppVersion(context);
        mPreferences.edit().putLong(KEY_LAST_REMINDME_OR_RATING_DATE, System.currentTimeMillis()).apply();

        Timber.i("-> sendEmailFeedback()");
    }

    /**
     * @param context The context
     * @return Returns the version name of current application
     */
    private static String getAppVersionName(Context context) {
        // Returns the empty string when the package lookup throws.
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            // fall back to an empty version name
        }
        return versionName;
    }
}
