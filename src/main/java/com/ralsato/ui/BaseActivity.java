/*
 * Abstract base for the app's activities that injects shared services, applies the locale to the
 * base context, reacts to connectivity and handles runtime permissions. onResume registers a
 * ConnectionManager listener under the class name and onPause removes it, so only the resumed
 * activity reacts to a lost connection by showing a blocking error dialog. A static flag ensures
 * that dialog appears once across activities. Permission requests pass through an optional
 * rationale dialog and their results come back to onPermissionsGranted or onPermissionsDenied,
 * which subclasses override.
 */
package com.ralsato.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralsato.AppPreferencesManager;
import com.ralsato.ConnectionManager;
import com.ralsato.RalsaToApplication;
import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.service.MessageCenterService;
import com.ralsato.ui.map.RequestPermissionDialog;
import com.ralsato.util.AppLocaleManager;

import java.util.Collection;

import javax.inject.Inject;

import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity
{

    /**
     * Request codes handed to ActivityCompat.requestPermissions; onRequestPermissionsResult in
     * this class reacts to REQ_PERMISSIONS, REQ_PERMISSIONS_ADD_CONTACT and
     * REQ_PERMISSIONS_CHECK_CONTACT.
     */
    public static final int REQ_PERMISSIONS = 101;
    public static final int REQ_PERMISSIONS_ADD_CONTACT = 102;
    public static final int REQ_PERMISSIONS_CHECK_CONTACT = 103;
    public static final int REQ_READ_CONTACTS = 104;

    /**
     * Set by the application's inject call in onCreate, and null before it.
     */
    @Inject
    MessageCenterService messageCenterService;
    @Inject
    AppPreferencesManager preferencesManager;

    /**
     * The dialog this instance is showing, if any; onDestroy uses it to tell whether this activity
     * holds the shared lock.
     */
    private AlertDialog mDialogConnection = null;
    /**
     * Static, so it is shared by every activity instance and at most one connection dialog is
     * shown app-wide. It is cleared by Retry once the connection is ready, or when the activity
     * showing the dialog is destroyed.
     */
    private static boolean sDialogLock = false;
    private Context mContext;

    protected boolean requiresSession() {
        return false;
    }

    /**
     * A regained connection is ignored here, so the dialog is cleared only through its Retry
     * button.
     */
    protected ConnectionManager.CallBack mConnectionCallback =
        new ConnectionManager.CallBack()
        {
            @Override
            public void onConnectionAvailable()
            {
            }

            @Override
            public void onConnectionLost()
            {
                showNoConnectionDialog();
            }
        };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = this;
        ((RalsaToApplication) getApplication()).inject(this);

        final Window window = getWindow();
        // Pans the window so the focused field stays visible when the keyboard opens, instead of
        // resizing the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Keyed by the concrete subclass name, the same key onResume registers, so the matching
        // listener is removed.
        ConnectionManager.INSTANCE.removeListener(getClass().getName(), mConnectionCallback);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ConnectionManager.INSTANCE.addListener(getClass().getName(), mConnectionCallback);
    }

    @Override
    protected void onDestroy()
    {
        // Only the instance that created the dialog releases the static lock, so destroying
        // another activity cannot unblock a dialog that is still on screen.
        if (mDialogConnection != null)
        {
            mDialogConnection.dismiss();
            mDialogConnection = null;
            sDialogLock = false;
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        // Hands the framework the context returned by AppLocaleManager, so every resource lookup
        // goes through it.
        super.attachBaseContext(AppLocaleManager.updateResources(base));
    }





    private void showNoConnectionDialog() {

        showErrorDialog(this, getString(R.string.no_internet_connection_message), true);

    }

    private void showAirPlaneModeDialog() {

        showErrorDialog(this, getString(R.string.air_plane_mode_message), false);

    }

    private void showErrorDialog(Context ctx, String message, final boolean showRetry) {

        // Skipped when another activity already holds the lock or this one is going away, since a
        // dialog cannot be attached to a window that is being torn down.
        if (!sDialogLock && !isDestroyed() && !isFinishing())
        {
            sDialogLock = true;

            // The positive button gets a null listener here and is rewired in onShow, because
            // AlertDialog's built-in button handling dismisses the dialog on every click; the
            // custom listener lets Retry keep it open while still offline. Making it
            // non-cancelable stops a back press from closing it without releasing the lock.
            AlertDialog.Builder builder =
                new AlertDialog.Builder(ctx)
                    .setTitle(R.string.app_name).setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_retry, null);

            mDialogConnection = builder.create();
            mDialogConnection.setOnShowListener(new DialogInterface.OnShowListener()
            {
                @Override
                public void onShow(DialogInterface dialog)
                {
                    // getButton only returns the button once the dialog is shown, which is why the
                    // listener is set from onShow.
                    Button retry = mDialogConnection.getButton(AlertDialog.BUTTON_POSITIVE);
                    retry.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Dismisses and releases the lock only once the connection is ready;
                            // otherwise it starts a new check and the dialog stays.
                            if (ConnectionManager.INSTANCE.isConnectedAndReady() )
                            {
                                mDialogConnection.dismiss();
                                mDialogConnection = null;
                                sDialogLock = false;
                            }
                            else
                            {
                                ConnectionManager.INSTANCE.startChecking();
                                Timber.i("Retry button of connection error popup clicked. Airplane is on or no connection!");
                            }
                        }
                    });
                }
            });

            Timber.i("Show popup: " + message + " in " + getClass().getName());
            mDialogConnection.show();
        }
        else
        {
            Timber.i("Connection error popup already displayed.");
        }
    }

    //
    // Convenience method to check for connection.
    //
    protected boolean checkForConnectionAndAirPlaneMode(boolean isAirplaneModeCheckRequired)
    {
        // With the check requested, airplane mode and a missing connection each show their own
        // dialog and return false, using isConnectedOk. Without it, no dialog is shown and
        // isConnectedAndReady alone decides.
        if (isAirplaneModeCheckRequired == true)
        {
            if (!ConnectionManager.INSTANCE.isAirPlaneMode())
            {
                if (!ConnectionManager.INSTANCE.isConnectedOk())
                {
                    showNoConnectionDialog();
                    return false;
                }
                return true;
            }
            else
            {
                showAirPlaneModeDialog();
                return false;
            }
        }
        return ConnectionManager.INSTANCE.isConnectedAndReady();
    }

    protected void showBackArrow(boolean show)
    {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(show);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        // Each handled code looks only at grantResults[0], so in a multi-permission request the
        // first permission's result decides. An empty array, which the system delivers when the
        // request is interrupted, counts as denied. Other request codes reach neither callback.
        switch (requestCode)
        {
            case REQ_PERMISSIONS:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    onPermissionsGranted(permissions);
                }
                else
                {
                    onPermissionsDenied(permissions);
                }
                return;
            }

            case REQ_PERMISSIONS_ADD_CONTACT:
            case REQ_PERMISSIONS_CHECK_CONTACT:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    onPermissionsGranted(permissions);
                }
                else
                {
                    onPermissionsDenied(permissions);
                }
                return;
            }
        }
    }

    /**
     * True only when every permission is granted; an empty list gives true.
     */
    public boolean hasPermissions(String... permissions)
    {
        for (String permission : permissions)
        {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing when all are already granted. If the system wants a rationale for any of them,
     * the explanation dialog appears first and the request is sent only after the user confirms;
     * otherwise the system prompt opens directly. Results arrive under REQ_PERMISSIONS.
     */
    public void requestPermissions(int explanationResId, final String... permissions)
    {
        if (shouldRequest(permissions))
        {
            if (shouldShowRationale(permissions))
            {
                RequestPermissionDialog.explain(explanationResId, new RequestPermissionDialog.Callback()
                {
                    @Override
                    public void onConfirmed()
                    {
                        ActivityCompat.requestPermissions(BaseActivity.this, permissions, REQ_PERMISSIONS);
                    }
                }).show(getFragmentManager(), "REQ_PERM_DIALOG");
            }
            else
            {
                ActivityCompat.requestPermissions(this, permissions, REQ_PERMISSIONS);
            }
        }
    }

    /**
     * Same flow with a caller-chosen code; the result reaches the callbacks only if that code is
     * one handled in onRequestPermissionsResult.
     */
    public void requestPermissions(final int requestCode, int explanationResId, final String... permissions)
    {
        if (shouldRequest(permissions))
        {
            if (shouldShowRationale(permissions))
            {
                RequestPermissionDialog.explain(explanationResId, new RequestPermissionDialog.Callback()
                {
                    @Override
                    public void onConfirmed()
                    {
                        ActivityCompat.requestPermissions(BaseActivity.this, permissions, requestCode);
                    }
                }).show(getFragmentManager(), "REQ_PERM_DIALOG");
            }
            else
            {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
        }
    }

    protected void onPermissionsGranted(String[] permissions)
    {
    }

    protected void onPermissionsDenied(String[] permissions)
    {
    }

    /**
     * Case-insensitive subset test: true when every expected name appears somewhere in actual, in
     * any order. Example: expected {"a","B"} against actual {"b","A","c"} gives true; an empty
     * expected array gives true; the first missing name returns false at once.
     */
    protected Boolean permissionsMatch(final String[] expected, final String[] actual)
    {
       boolean result = false;

    // loop through each string in expected, and search for a match in the actual array

        for (final String expectedString: expected)
        {
            Boolean foundMatch = false;
            for (String actualString: actual)
            {
                if (expectedString.equalsIgnoreCase(actualString))
                {
                    foundMatch = true;
                    break;
                }
            }
            if (foundMatch == false)
            {
                return result;
            }
        }

       return true;
    }



    /**
     * True if at least one permission is not yet granted, the opposite of hasPermissions.
     */
    private boolean shouldRequest(String... permissions)
    {
        for (String perm : permissions)
        {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * One permission that needs an explanation is enough to show the dialog for the whole group.
     */
    private boolean shouldShowRationale(String... permissions)
    {
        for (String perm : permissions)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm))
            {
                return true;
            }
        }
        return false;
    }

    protected void setToolbarTitle(int resIdTitle)
    {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setTitle(resIdTitle);
        }
    }

    protected void logTime(long timeInMilliSeconds, String info)
    {
        // Splits the duration into whole days and the remainders of hours, minutes and seconds.
        // Example: 90061000 ms gives 90061 s, 1501 min, 25 h and 1 day, logged as 1 day(s), 1h 1m
        // 1s. Zero or negative values are logged raw as errors.
        if (timeInMilliSeconds > 0)
        {
            long seconds = timeInMilliSeconds / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            long days = hours / 24;
            Timber.i(info + String.valueOf(days) + " day(s), " + String.valueOf(hours % 24) +
                "h " + String.valueOf(minutes % 60) + "m " + String.valueOf(seconds % 60) + "s");
        }
        else
        {
            Timber.e(info + timeInMilliSeconds);
        }
    }

    public void updateNotificationsCounter(Menu menu, int unreadMessages)
    {
        if (menu != null)
        {
            final MenuItem menuItemMessageCenter = menu.findItem(R.id.action_message_center);
            if (menuItemMessageCenter != null)
            {
                // The badge lives in the menu item's custom action view; it is hidden for zero or
                // negative counts, though its text is set either way.
                final TextView countDownLabelTextView = (TextView) menuItemMessageCenter.getActionView().findViewById(R.id.counter_badge);
                if (countDownLabelTextView != null)
                {
                    countDownLabelTextView.setVisibility(unreadMessages > 0 ? View.VISIBLE : View.GONE);
                    countDownLabelTextView.setText(String.valueOf(unreadMessages));
                }
            }
        }
    }

    public void CheckNotificationsCounter(Menu menu)
    {
        boolean lookedAfterCount = false;
        // Polls the service at most once a minute, based on the stored time of the last check.
        // With no stored time (zero or less) or under a minute elapsed, the cached counter is
        // shown instead. Example: a check 30 s ago shows the cached value, while one 90 s ago
        // calls getNewEventsCount and leaves the badge untouched here.
        long lastTimeChecked = preferencesManager.getLastTimeNotificationsChecking();
        if (lastTimeChecked > 0)
        {
            long millisLapsed = System.currentTimeMillis() - lastTimeChecked;
            if (millisLapsed > (1 * 60 * 1000)) //Check every 1 minute max
            {
                lookedAfterCount = true;
                Timber.i("Check notifications count");
                messageCenterService.getNewEventsCount();
            }
            else
            {
                Timber.i("Notifications checking time laps too short. Ignored.");
            }
        }
        if (lookedAfterCount == false)
        {
            updateNotificationsCounter(menu, preferencesManager.getLastNotificationsCounter());
        }
    }

    /**
     * Uses the focused view's window token; with nothing focused the keyboard is left as it is.
     */
    protected void hideKeyboard()
    {
        View v = getCurrentFocus();
        if (v != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
            {
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * True as soon as one device is not a guest; an empty collection gives false.
     */
    protected boolean isPrimaryUser(Collection<Device> devices) {
        for(Device device: devices) {
            if (!device.isGuest()) {
                return true;
            }
        }

        return false;
    }



}
