/*
 * Turns a fetched set of in-app notifications into a banner on the map screen.
 * handleAppNotificationsEvents wires the close button and filters the notifications through
 * CheckAppNotification. That filter checks OS, date window, app and OS version, and the state kept
 * by the database helper. updateViews then shows one survivor in a single view, or several in a
 * pager linked to tabs. The pager wraps MyViewPagerAdapter in EndlessPagerAdapter, whose
 * SwapPageListener records mCurrentItem. The close button reads mCurrentItem together with
 * mAppNotificationList.
 */
package com.ralsato.ui.map;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsato.AppPreferencesManager;
import com.ralsato.R;
import com.ralsato.model.AppNotification;
import com.ralsato.model.AppNotifications;
import com.ralsato.service.event.AppNotificationEvent;
import com.ralsato.ui.util.AppNotificationsDatabaseHelper;
import com.ralsato.ui.webview.WebViewActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

import timber.log.Timber;

public class AppNotificationsView {

    /**
     * Singleton helper holding the stored, read and closed state of notifications;
     * CheckAppNotification reads it and the close button writes to it.
     */
    private AppNotificationsDatabaseHelper mDatabaseHelper;
    private AppPreferencesManager mPreferencesManager;
    /**
     * Notifications that passed CheckAppNotification on the latest successful event with a
     * non-empty list; replaced as a whole each time and indexed through getNotification.
     */
    private List<AppNotification> mAppNotificationList = new ArrayList<>();
    /**
     * Pager position of the shown page. Real pages sit at 1..n because pager index 0 is a wrap
     * copy, so the notification index is mCurrentItem - 1. initSingleView sets it to 0, which
     * getNotification clamps back to index 0.
     */
    private int mCurrentItem = 1;

    public AppNotificationsView(AppPreferencesManager preferencesManager) {
        mPreferencesManager = preferencesManager;
        mDatabaseHelper = AppNotificationsDatabaseHelper.getInstance(mPreferencesManager.getContext());
    }

    /**
     * Handles a notifications fetch result. The close listener is set again on every call,
     * replacing the earlier one. The banner is hidden when the request failed or returned no
     * notifications; otherwise the filtered list replaces mAppNotificationList and the views are
     * rebuilt.
     */
    public void handleAppNotificationsEvents(
            final MapActivity activity,
            AppNotificationEvent.GetAppNotificationEvents event) {
        if (activity != null) {
            RelativeLayout layoutInAppNotifications = (RelativeLayout) activity.findViewById(R.id.Layout_InAppNotifications);
            ImageButton buttonCloseInAppNotifications = (ImageButton) activity.findViewById(R.id.ButtonCloseInAppNotifications);

            if (buttonCloseInAppNotifications != null) {
                buttonCloseInAppNotifications.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // mCurrentItem - 1 maps the pager index to the list index. In single view
                        // this is -1, which getNotification clamps to 0, so the sole notification
                        // is the one closed.
                        AppNotification notification = getNotification(mCurrentItem - 1);
                        if (notification != null) {
                            Timber.i("--> App Notification #" + notification.getNotificationNumber() + " ('" + notification.getTitle() + "') View closed by user.");
                            // Marks the notification in the database with the true flag. The
                            // preference, the reset and the broadcast happen only when that update
                            // reports success. Resetting mCurrentItem to 1 makes the next pager
                            // build open on the first real page.
                            if (mDatabaseHelper.update(notification, true)) {
                                mPreferencesManager.setAppNotificationsCloseByUser(true);
                                mCurrentItem = 1;
                                Intent appNotificationsUpdatedIntent = new Intent("com.ralsato.action.app_notifications_updated");
                                // This listener does not redraw the views itself; the local
                                // broadcast is its only notice that the list changed.
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(appNotificationsUpdatedIntent);
                            }
                        }
                    }
                });
            }

            if (event.response.isSuccessfull()) {
                // A successful response with a null or empty list is treated like a failure and
                // hides the banner.
                if ((event.appNotifications != null) && (event.appNotifications.getNotifications() != null) && (event.appNotifications.getNotifications().size() > 0)) {
                    mAppNotificationList = CheckAppNotification(activity, event.appNotifications);
                    updateViews(activity, mAppNotificationList);
                } else {
                    Timber.i("App notifications has failed");
                    if (layoutInAppNotifications != null) {
                        layoutInAppNotifications.setVisibility(View.GONE);
                    }
                }
            } else {
                Timber.e(event.response.message != null && !TextUtils.isEmpty(event.response.message) ? event.response.message : "");
                if (layoutInAppNotifications != null) {
                    layoutInAppNotifications.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Clamps a negative index to 0 and returns null for a null or empty list or an index past the
     * end, so a stale mCurrentItem yields null rather than an exception.
     */
    private AppNotification getNotification(int pos) {
        if (pos < 0) {
            pos = 0;
        }
        return ((mAppNotificationList != null) && (mAppNotificationList.size() > 0) && (pos < mAppNotificationList.size())) ? mAppNotificationList.get(pos) : null;
    }

    /**
     * Rebuilds the tab strip and pager for the list, one tab per notification, and opens the pager
     * at position.
     */
    private void initPagerView(MapActivity activity, List<AppNotification> appNotificationList, int position) {
        final TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tab_layout);
        final ViewPager viewPagerInAppNotifications = (ViewPager) activity.findViewById(R.id.ViewPageInAppNotifications);

        // This runs on every event against the same views, so listeners from earlier builds are
        // cleared to keep them from stacking. The page-listener clear must come before the
        // EndlessPagerAdapter is built, because its constructor adds a fresh SwapPageListener.
        tabLayout.clearOnTabSelectedListeners();
        viewPagerInAppNotifications.clearOnPageChangeListeners();

        tabLayout.removeAllTabs();

        for (int i = 0; i < appNotificationList.size(); i++) {
            tabLayout.addTab(tabLayout.newTab());
        }

        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(activity, appNotificationList);
        // The endless wrapper adds one copy page at each end, so with 3 notifications the pager
        // holds 5 pages.
        viewPagerInAppNotifications.setAdapter(new EndlessPagerAdapter(myViewPagerAdapter, viewPagerInAppNotifications, tabLayout));
        viewPagerInAppNotifications.setCurrentItem(position);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabIndex = tab.getPosition();
                Timber.i("Tab Selected = " + tabIndex);
                // Tab i shows pager page i + 1 because page 0 is the leading wrap copy.
                viewPagerInAppNotifications.setCurrentItem(tabIndex + 1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int tabIndex = tab.getPosition();
                Timber.i("Tab ReSelected = " + tabIndex);
                // Reselecting a tab also scrolls the pager back to that tab's page.
                viewPagerInAppNotifications.setCurrentItem(tabIndex + 1);
            }
        });

    }

    /**
     * Fills the page root inside the single-view layout with the first notification; updateViews
     * calls this only when the list holds exactly one entry.
     */
    private void initSingleView(MapActivity activity, List<AppNotification> appNotificationList) {
        if ((activity != null) && (appNotificationList != null)) {
            AppNotification appNotification = appNotificationList.get(0);
            ViewGroup layoutSingle = (ViewGroup) activity.findViewById(R.id.Layout_ViewSingle);
            if (layoutSingle != null) {
                updateView(activity, (ViewGroup) layoutSingle.findViewById(R.id.fragment_page_rootview), appNotification);
                mCurrentItem = 0;
            }
        }
    }

    /**
     * Chooses the single or pager layout from the list size and sets the banner height to the
     * matching dimension. For an empty or null list only the final visibility step takes effect,
     * hiding the banner.
     */
    private void updateViews(MapActivity activity, List<AppNotification> appNotificationList) {
        if (activity != null) {
            RelativeLayout layoutInAppNotifications = (RelativeLayout) activity.findViewById(R.id.Layout_InAppNotifications);
            ViewGroup layoutViewPager = (ViewGroup) activity.findViewById(R.id.Layout_ViewPager);
            ViewGroup layoutViewSingle = (ViewGroup) activity.findViewById(R.id.Layout_ViewSingle);
            boolean isAppNotificationsEnabled = (appNotificationList != null) && (appNotificationList.size() > 0);

            if (isAppNotificationsEnabled) {
                ViewGroup.LayoutParams layoutParams = layoutInAppNotifications.getLayoutParams();
                layoutParams.height = (int) activity.getResources().getDimension(R.dimen.app_notifications_singleview_height);

                // Nombre >1 = PagerView sinon SingleView
                if (appNotificationList.size() > 1) {
                    layoutParams.height = (int) activity.getResources().getDimension(R.dimen.app_notifications_pagerview_height);
                }

                layoutInAppNotifications.setLayoutParams(layoutParams);

                if (appNotificationList.size() > 1) {
                    Timber.i("Display App notifications in Pager View");
                    layoutViewPager.setVisibility(View.VISIBLE);
                    layoutViewSingle.setVisibility(View.GONE);
                    // A 0 left by the single view would select the leading copy page, so it is
                    // raised to the first real page.
                    if (mCurrentItem < 1) {
                        mCurrentItem = 1;
                    }
                    initPagerView(activity, appNotificationList, mCurrentItem);
                } else {
                    Timber.i("Display App notifications in Single View");
                    layoutViewPager.setVisibility(View.GONE);
                    layoutViewSingle.setVisibility(View.VISIBLE);
                    initSingleView(activity, appNotificationList);
                }
            }
            if (layoutInAppNotifications != null) {
                layoutInAppNotifications.setVisibility(isAppNotificationsEnabled ? View.VISIBLE : View.GONE);
            }
        } else {
            Timber.e("updateViews error. Activity is null.");
        }
    }

    /**
     * Returns the same day with the time of day replaced in the default time zone and milliseconds
     * cleared. The start of a window uses 00:00:00 and the end uses 23:59:00.
     */
    private Date setTimeToDate(Date date, int hour, int min, int sec) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * Filters the fetched notifications in their given order and records new ones in the database
     * as a side effect. A notification is kept only if its OS field matches, its date window holds
     * now, the app and OS versions are in range, and its stored state allows showing it. Each
     * check whose bounds are missing passes.
     */
    private List<AppNotification> CheckAppNotification(Context context, AppNotifications appNotifications) {
        List<AppNotification> notificationList = new ArrayList<>();

        // Contrôles de la notification
        // - Date(s) début et/ou fin
        // - Version de version de l'application min et/ou max
        // - Version de l'OS (Operating System) min et/ou max
        if (appNotifications != null) {
            Timber.i("-------------------------------------------------------------");
            Timber.i("App notifications file version       : " + appNotifications.getFileVersion());
            Timber.i("App notifications count              : " + appNotifications.getNotifications().size());
            for (int i = 0; i < appNotifications.getNotifications().size(); i++) {
                AppNotification appNotification = appNotifications.getNotifications().get(i);
                Timber.i("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                // The OS match is case-insensitive and by substring, so an empty value or any
                // value containing android passes.
                if (TextUtils.isEmpty(appNotification.getOS()) ? true : appNotification.getOS().toLowerCase().contains("android")) { // check if OS is android
                    String startDate = appNotification.getStartDate();
                    String endDate = appNotification.getEndDate();
                    String minAppVersion = appNotification.getAppVersionMin();
                    String maxAppVersion = appNotification.getAppVersionMax();
                    String minOsVersion = appNotification.getOSVersionMin();
                    String maxOsVersion = appNotification.getOSVersionMax();
                    boolean isPersistent = appNotification.isPersistent();

                    Timber.i(appNotification.toString());

                    boolean isStartEndDateValid = true, isAppCurrentVersionValid = true, isOsCurrentVersionValid = true, isAppNotificationExists;

                    if (TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) { // Pas de date de début : aujourd'hui
                        startDate = DateTime.now().toString("yyyyMMdd");
                    }

                    if (!TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) { // Pas de date de fin : même jour que le début
                        endDate = startDate;
                    }

                    // With both dates empty this block is skipped and the date check stays true;
                    // after the two fills above, a single given date becomes a window.
                    if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
                        try {
                            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.US);
                            String startDateStr = setTimeToDate(fmt.parse(startDate), 0, 0, 0).toString();
                            String endDateStr = setTimeToDate(fmt.parse(endDate), 23, 59, 0).toString();
                            Date startDateDate = setTimeToDate(fmt.parse(startDate), 0, 0, 0);
                            Date endDateDate = setTimeToDate(fmt.parse(endDate), 23, 59, 0);
                            // compareTo is negative when the date lies before now. Both ends are
                            // exclusive: a start and end on the same day pass from just after
                            // midnight until 23:59:00 and fail during that day's last minute.
                            int startDiff = startDateDate.compareTo(DateTime.now().toDate());
                            int endDiff = endDateDate.compareTo(DateTime.now().toDate());

                            if ((startDiff < 0) && (endDiff > 0)) {
                                isStartEndDateValid = true;
                            } else {
                                isStartEndDateValid = false;
                            }
                            String msg = "Notification #" + appNotification.getNotificationNumber() + ", Start date: " + startDateStr + ", End date: " + endDateStr;
                            if (isStartEndDateValid) {
                                Timber.i(msg);
                            } else {
                                Timber.e(msg);
                            }
                        } catch (Exception e) {
                            Timber.e("Error in CheckAppNotification() dates: " + e.getMessage());
                        }
                    }

                    // Version de l'app
                    if (!TextUtils.isEmpty(minAppVersion) && !TextUtils.isEmpty(maxAppVersion)) {
                        String appCurrentVersion = getVersionInfo(context);

                        // Versions are compared part by part with compareVersions, inclusive at
                        // both ends. An empty current version from getVersionInfo sorts below any
                        // non-empty minimum and fails.
                        if ((compareVersions(appCurrentVersion, minAppVersion) >= 0) &&
                                (compareVersions(appCurrentVersion, maxAppVersion) <= 0)) {
                            isAppCurrentVersionValid = true;
                        } else {
                            isAppCurrentVersionValid = false;
                        }
                        Timber.i("Notification #" + appNotification.getNotificationNumber() + ", Min App Version: " + minAppVersion + ", Max App Version: " + maxAppVersion + ", App Current Version: " + appCurrentVersion + ", Result=" + isAppCurrentVersionValid);
                    }

                    // Version de l'OS
                    if (!TextUtils.isEmpty(minOsVersion) && !TextUtils.isEmpty(maxOsVersion)) {
                        // The release string is compared part by part with compareVersions, so
                        // "8.1.0" is accepted. The range check is inclusive at both ends.
                        String osCurrentVersion = Build.VERSION.RELEASE;
                        if (compareVersions(osCurrentVersion, minOsVersion) < 0) { // Version de l'OS incompatible ?
                            isOsCurrentVersionValid = false;
                        } else if (compareVersions(osCurrentVersion, maxOsVersion) > 0) { // Version de l'OS incompatible ?
                            isOsCurrentVersionValid = false;
                        } else {
                            isOsCurrentVersionValid = true;
                        }
                        Timber.i("Notification #" + appNotification.getNotificationNumber() + ", Min OS Version: " + minOsVersion + ", Max OS Version: " + maxOsVersion + ", OS Current Version: " + osCurrentVersion + ", Result=" + isOsCurrentVersionValid);
                    }

                    // Looked up before the outcome is known so the rejection message below can
                    // also report it.
                    isAppNotificationExists = mDatabaseHelper.isExists(appNotification);
                    Timber.i("Notification #" + appNotification.getNotificationNumber() + ", Persistent flag: " + isPersistent + ", Exists: " + isAppNotificationExists);

                    // Stored state decides among passing notifications. One not yet in the
                    // database is added to it and shown, and one stored but unread is shown. One
                    // read and not persistent is skipped. One read and persistent is reset to
                    // unread and shown, unless the user-closed preference is set.
                    if (isStartEndDateValid && isAppCurrentVersionValid && isOsCurrentVersionValid) {
                        if (!TextUtils.isEmpty(appNotification.getBody())) {
                            Timber.i("Body : " + appNotification.getBody());
                        }
                        if (!TextUtils.isEmpty(appNotification.getURL())) {
                            Timber.i("URL: " + appNotification.getURL());
                        }
                        if (!TextUtils.isEmpty(appNotification.getBody())) {
                            // The two-character sequence /n in the body becomes a real line break,
                            // before display and before a new notification is stored.
                            appNotification.setBody(appNotification.getBody().replace("/n", "\n"));
                        }
                        if (!isAppNotificationExists) {
                            boolean isAdded = mDatabaseHelper.add(appNotification);
                            Timber.i("Notification #" + appNotification.getNotificationNumber() + " added to the list, added in db=" + isAdded);
                            notificationList.add(appNotification);
                        } else {
                            if (!mDatabaseHelper.isRead(appNotification)) {
                                notificationList.add(appNotification);
                                Timber.i("Notification #" + appNotification.getNotificationNumber() + " added to the list, already exists in db but not read");
                            } else {
                                if (!appNotification.isPersistent()) {
                                    Timber.i("Notification #" + appNotification.getNotificationNumber() + " ignored, already exists and read");
                                } else {
                                    if (!mPreferencesManager.isAppNotificationsCloseByUser()) {
                                        // Here the flag is false where the close button passes
                                        // true, and the notification is listed only if this update
                                        // succeeds.
                                        boolean isUpdate = mDatabaseHelper.update(appNotification, false);
                                        if (isUpdate) {
                                            notificationList.add(appNotification);
                                            Timber.i("Notification #" + appNotification.getNotificationNumber() + " added to the list, already exists in db but persistent");
                                        } else {
                                            Timber.e("Error when updating Notification #" + appNotification.getNotificationNumber() + " with unread flag");
                                        }
                                    } else {
                                        Timber.i("Notification #" + appNotification.getNotificationNumber() + " closed by user.");
                                    }
                                }
                            }
                        }
                    } else {
                        String msg = "Notification #" + appNotification.getNotificationNumber();
                        if (!isStartEndDateValid) {
                            msg += ", Dates not supported";
                        }

                        if (!isAppCurrentVersionValid) {
                            msg += ", App Version not supported";
                        }

                        if (!isOsCurrentVersionValid) {
                            msg += ", OS Version not supported";
                        }

                        if (isAppNotificationExists) {
                            msg += ", Notification already displayed";
                        }

                        Timber.e(msg);
                    }
                } else {
                    Timber.e("Notification #" + appNotification.getNotificationNumber() + ", OS not supported(" + appNotification.getOS() + ")");
                }
            }
            Timber.i("-------------------------------------------------------------");
        }
        Timber.i("CheckAppNotification()=" + notificationList.size());
        return notificationList;
    }

    /**
     * Fills a page's title and body from the notification, hiding the body view when the body is
     * empty. A click handler that opens the URL is attached only when a URL is present.
     */
    private void updateView(Context context, ViewGroup view, AppNotification appNotification) {
        if ((view != null) && (appNotification != null)) {
            TextView textView_title = (TextView) view.findViewById(R.id.TextView_AppNotif_Title);
            TextView textView_body = (TextView) view.findViewById(R.id.TextView_AppNotif_Body);
            boolean isBodyVisible;

            if (textView_title != null) {
                textView_title.setText(appNotification.getTitle());
            }

            if (textView_body != null) {
                isBodyVisible = !TextUtils.isEmpty(appNotification.getBody());
                textView_body.setVisibility(isBodyVisible ? View.VISIBLE : View.GONE);
                if (isBodyVisible) {
                    textView_body.setText(appNotification.getBody());
                }
            }

            if (!TextUtils.isEmpty(appNotification.getURL())) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenUrl(context, appNotification.getURL());
                    }
                });
            }
        }
    }

    /**
     * Opens the URL in the app's WebViewActivity, passed in the app.webview.url extra. If no
     * activity resolves, the exception message is shown in a toast.
     */
    private void OpenUrl(Context context, String url) {
        try {
            Intent webViewIntent = new Intent(context, WebViewActivity.class);
            webViewIntent.putExtra("app.webview.url", url);
            context.startActivity(webViewIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Formats the version name and code through the support_version_info string and keeps the text
     * before the first space as the version CheckAppNotification compares. Any failure is logged
     * and yields an empty string.
     */
    private String getVersionInfo(Context context) {
        String result = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = pInfo.versionName;
            int versionCode = pInfo.versionCode;

            result = context.getString(R.string.support_version_info, versionName, versionCode);
            result = result.split(" ")[0];
        } catch (Exception e) {
            Timber.e("Error in getVersionInfo(): " + e.getMessage());
        }
        return result;
    }

    /**
     * Compares dot-separated versions part by part. Digit-only parts compare by numeric value,
     * other parts as strings, and a missing part counts as "0".
     */
    private int compareVersions(String a, String b) {
        // Surrounding spaces are trimmed before the split on dots.
        String[] partsA = a.trim().split("\\.");
        String[] partsB = b.trim().split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            // Missing parts are padded with 0, so 8.1 and 8.1.0 compare equal.
            String partA = i < partsA.length ? partsA[i] : "0";
            String partB = i < partsB.length ? partsB[i] : "0";
            int cmp;
            if (partA.matches("\\d+") && partB.matches("\\d+")) {
                // Leading zeros are stripped but one digit is kept, so 007 becomes 7 and 000
                // becomes 0. A longer digit string is then larger: 10 against 9 gives 2 - 1 = 1.
                // Equal lengths compare by characters, which matches numeric order without
                // parsing, so long parts cannot overflow.
                partA = partA.replaceFirst("^0+(?=.)", "");
                partB = partB.replaceFirst("^0+(?=.)", "");
                cmp = partA.length() != partB.length() ? partA.length() - partB.length() : partA.compareTo(partB);
            } else {
                // Parts that are not all digits compare as strings, so 1a against 1b is negative.
                cmp = partA.compareTo(partB);
            }
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    /**
     * Page listener that keeps mCurrentItem and the tab indicator in step with the pager. Once
     * scrolling stops on a wrap copy, it jumps to the real page that copy mirrors.
     */
    private class SwapPageListener implements ViewPager.OnPageChangeListener {

        private ViewPager viewPager;
        private TabLayout tabLayout;

        // constructor
        SwapPageListener(ViewPager viewPager, TabLayout tabLayout) {
            this.viewPager = viewPager;
            this.tabLayout = tabLayout;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Pages 0 through tabCount pass this test. The trailing copy at tabCount + 1 is left
            // to the idle jump below, which replaces it with page 1.
            if (position <= tabLayout.getTabCount()) {
                String msg = "Current Page is = " + position + ". ";
                mCurrentItem = position;
                AppNotification notification = getNotification(mCurrentItem - 1);
                if (notification != null) {
                    msg += " Notification #" + notification.getNotificationNumber() + ", " + notification.getTitle();
                } else {
                    msg += "Error invalid index " + (mCurrentItem - 1);
                }
                Timber.i(msg);
                // The tab indicator moves to position - 1, the notification index of a real page.
                tabLayout.setScrollPosition(position - 1, 0f, true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            // Jumps happen only once scrolling has stopped and are not animated. With 3
            // notifications the pager has 5 pages. Stopping on page 0, a copy of the last
            // notification, jumps to page 3. Stopping on page 4, a copy of the first, jumps to
            // page 1.
            if (state == ViewPager.SCROLL_STATE_IDLE) {

                PagerAdapter adapter = viewPager.getAdapter();
                if (adapter != null) {

                    int pageCount = adapter.getCount();
                    if (pageCount < 2) {
                        return;
                    }

                    int position = viewPager.getCurrentItem();
                    if (position == 0) {
                        viewPager.setCurrentItem(pageCount - 2, false);
                    } else if (position == pageCount - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
        }
    }

    /**
     * Wraps another adapter and reports two extra pages: a copy of the last page at index 0 and a
     * copy of the first at the end. The remaining calls forward to the wrapped adapter unchanged.
     */
    public class EndlessPagerAdapter extends PagerAdapter {

        private PagerAdapter adapter;

        public EndlessPagerAdapter(PagerAdapter adapter, ViewPager viewPager, TabLayout tabLayout) {
            this.adapter = adapter;
            SwapPageListener swapPageListener = new SwapPageListener(viewPager, tabLayout);
            // Each new instance adds its own SwapPageListener to the pager it is given.
            viewPager.addOnPageChangeListener(swapPageListener);
        }

        @Override
        public int getCount() {
            return this.adapter.getCount() + 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            if (this.adapter.getCount() < 2) {
                this.adapter.instantiateItem(container, position);
            }

            // Maps the outer position to an inner one: 0 shows the last inner page, the final
            // outer page shows inner page 0, and any other n shows n - 1. With 3 inner pages,
            // outer 0..4 map to 2, 0, 1, 2, 0.
            if (position == 0) {
                position = adapter.getCount() - 1;
            } else if (position >= this.getCount() - 1) {
                position = 0;
            } else {
                position--;
            }

            return this.adapter.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The position passed on is unmapped. MyViewPagerAdapter removes the view by object
            // alone, so the position does not affect it.
            this.adapter.destroyItem(container, position, object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            this.adapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return this.adapter.isViewFromObject(view, object);
        }

        @Override
        public void restoreState(Parcelable bundle, ClassLoader classLoader) {
            this.adapter.restoreState(bundle, classLoader);
        }

        @Override
        public Parcelable saveState() {
            return this.adapter.saveState();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            this.adapter.startUpdate(container);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.adapter.getPageTitle(position);
        }

        @Override
        public float getPageWidth(int position) {
            return this.adapter.getPageWidth(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            this.adapter.setPrimaryItem(container, position, object);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            this.adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            this.adapter.registerDataSetObserver(observer);
        }

        @Override
        public void notifyDataSetChanged() {
            this.adapter.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            return this.adapter.getItemPosition(object);
        }

    }

    /**
     * Inner adapter that inflates one page per notification and binds it with the outer class's
     * updateView.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        private Context mContext;
        private List<AppNotification> mAppNotificationList;

        public MyViewPagerAdapter(Context context, List<AppNotification> appNotificationList) {
            mContext = context;
            mAppNotificationList = appNotificationList;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            ViewGroup pageView = null;
            int nPosition = position;

            // Out-of-range positions are clamped to the first or last notification instead of
            // failing.
            if (nPosition < 0) {
                nPosition = 0;
            } else if (nPosition >= mAppNotificationList.size()) {
                nPosition = mAppNotificationList.size() - 1;
            }

            AppNotification appNotification = mAppNotificationList.get(nPosition);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            if (null != inflater) {
                pageView = (ViewGroup) inflater.inflate(R.layout.appnotification_default_page, container, false);
                if (null != pageView) {
                    updateView(mContext, pageView, appNotification);
                    container.addView(pageView);
                }
            }
            // The inflated view itself is the page key, which matches the identity test in
            // isViewFromObject and the cast in destroyItem.
            return pageView;
        }

        @Override
        public int getCount() {
            return mAppNotificationList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
