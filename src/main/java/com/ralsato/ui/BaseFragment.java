/*
 * Base fragment that gives subclasses shared plumbing: an injected Otto event bus, registration of
 * the host activity with TimersManager from onResume to onDestroy, and helpers for runtime
 * permissions. For permissions, hasPermissions checks the current grants. requestForPermissions
 * either asks the system directly or first shows an explanation dialog whose confirmation sends
 * the request. For this class's own request code, onRequestPermissionsResult then calls the
 * overridable onPermissionsGranted or onPermissionsDenied hooks. isAllPermissionsGranted evaluates
 * results for other flows and falls back to an app-settings dialog or an explanation. The
 * remaining helpers adjust the action bar or toolbar, hide the keyboard and read device switch
 * states.
 */
package com.ralsato.ui;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Switch;
import android.widget.TextView;

import com.ralsato.RalsaToApplication;
import com.ralsato.R;
import com.ralsato.TimersManager;
import com.ralsato.model.Device;
import com.ralsato.model.Session;
import com.ralsato.ui.map.RequestPermissionDialog;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class BaseFragment extends Fragment{
    /**
     * Filled by the application's injector in onCreate, so getBus, registerForEvents and
     * unregisterForEvents rely on onCreate having run first.
     */
    @Inject
    Bus bus;

    /**
     * Injection runs right after super.onCreate, so a subclass can use bus as soon as its own
     * super.onCreate call returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((RalsaToApplication) getActivity().getApplication()).inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the host activity with the process-wide TimersManager on every resume;
        // onDestroy removes it with the same activity.
        TimersManager.INSTANCE.registerRefreshLocationCallback(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only results for this class's own code 101 reach the hooks; results for other codes are
        // left to subclasses that override this method.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The outcome is decided by the first grant result alone, and an empty array, as when
            // the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionsGranted();
            } else {
                onPermissionsDenied();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TimersManager.INSTANCE.unregisterRefreshLocationCallback(getActivity());
    }

    /**
     * Hooks for subclasses, called from onRequestPermissionsResult; both do nothing by default.
     */
    protected void onPermissionsDenied(){
        // override me
    }

    protected void onPermissionsGranted(){
        // override me
    }

    /**
     * Returns the current Session object from the application's session manager rather than a bare
     * token string.
     */
    public Session getAccessToken() {
        return ((RalsaToApplication) getActivity().getApplication()).getSessionManager().current();
    }

    public boolean isSignedIn() {
        return ((RalsaToApplication) getActivity().getApplication()).isSignedIn();
    }

    /**
     * True when every listed permission is already granted, stopping at the first missing one;
     * with no arguments it returns true.
     */
    public boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(),permission)!= PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * If the system says any one of the permissions deserves a rationale, the explanation dialog
     * is shown first and the request follows once the user confirms; otherwise the system prompt
     * appears at once. Either way the result arrives in onRequestPermissionsResult with
     * requestCode.
     */
    public void requestForPermissions(int requestCode, int explanationId, String... permissions) {
        boolean explain = false;

        for (String p : permissions) {
            if (shouldShowRequestPermissionRationale(p)) { explain = true; }
        }

        if (explain) {
            explainPermissions(requestCode, explanationId, permissions);
        } else {
            requestPermissions(permissions,requestCode);
        }
    }


    protected void explainPermissions(final int requestCode, int explainMessage, final String... permissions) {
        // The dialog is added to the fragment manager under the tag REQ_PERM_DIALOG, and only its
        // confirmation callback sends the permission request.
        RequestPermissionDialog.explain(explainMessage, new RequestPermissionDialog.Callback() {
            @Override public void onConfirmed() {
                requestPermissions(permissions, requestCode);
            }
        }).show(getFragmentManager(), "REQ_PERM_DIALOG");
    }

    /**
     * Alert whose OK button opens this app's system details screen, addressed by a package URI
     * built from the app's package name, where permissions can be changed by hand; Cancel just
     * dismisses it.
     */
    protected void displayOptions(int requestMessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set alert dialog properties
        alertDialogBuilder
                .setTitle(R.string.app_name)
                .setMessage(requestMessage)
                .setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

        // show alert dialog
        alertDialogBuilder.create().show();
    }

    /**
     * Returns true only when every entry in grantResults is granted, and an empty array counts as
     * not granted. Otherwise it shows the settings dialog or the explanation, and returns false.
     */
    protected boolean isAllPermissionsGranted(int requestCode, int requestMessageId, int explainMsgId, String[] permissions, int[] grantResults){
        boolean permissionsGranted = grantResults.length > 0;
        for (int permission : grantResults) {
            if (permission != PackageManager.PERMISSION_GRANTED)
                permissionsGranted = false;
        };

        // requestPermissions stays true only if the system would show a rationale for every
        // permission; after a denial with don't ask again it becomes false, which routes to the
        // settings dialog instead of another prompt.
        boolean requestPermissions = true;
        for (String permission : permissions) {
            if (!shouldShowRequestPermissionRationale(permission))
                requestPermissions = false;
        };

        // A full grant returns before either dialog is considered, so no dialog appears when
        // everything was granted.
        if (permissionsGranted) {
            return true;
        } else if (!requestPermissions){
            displayOptions(requestMessageId);
        } else {
            explainPermissions(requestCode, explainMsgId, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return false;
    }




    private boolean shouldRequest(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission)!= PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    private boolean shouldShowRationale(String... permissions) {
        for (String permission : permissions) {
            if (FragmentCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }
        return false;
    }

    protected void deviceOffLineDialog() {
        DeviceOffLineDialog
                .alert()
                .show(getFragmentManager(), "DEVICE_OFF_LINE_DIALOG");
    }


    /**
     * Replaces the activity action bar's content with a custom Done/Cancel view showing the given
     * title resource; without an action bar it does nothing.
     */
    public void addDoneBar(int title, View.OnClickListener doneAction, View.OnClickListener cancelAction) {
        if (getActivity().getActionBar() == null) { return; }
        LayoutInflater inflator = (LayoutInflater) getActivity().getActionBar().getThemedContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflator != null) {
            View v = inflator.inflate(R.layout.actionbar_custom_view_done_cancel, null);
            v.findViewById(R.id.actionbar_done).setOnClickListener(doneAction);
            v.findViewById(R.id.actionbar_cancel).setOnClickListener(cancelAction);
            ((TextView) v.findViewById(R.id.title)).setText(title);
            ActionBar actionBar = getActivity().getActionBar();

            // The mask covers home, title and custom while only custom is in the options, so home
            // and title are switched off and the custom view on.
            actionBar.setDisplayOptions(
                    ActionBar.DISPLAY_SHOW_CUSTOM,
                    ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM
            );
            actionBar.setCustomView(v, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT)
            );
        }
    }

    public void centerToolbarTitle(@NonNull final Toolbar toolbar) {
        final CharSequence title = toolbar.getTitle();
        final ArrayList<View> outViews = new ArrayList<View>(1);
        // The title TextView is found by searching the toolbar for views whose text matches the
        // current title, and the first match is taken; with no match nothing changes.
        toolbar.findViewsWithText(outViews, title, View.FIND_VIEWS_WITH_TEXT);
        if (!outViews.isEmpty()) {
            final TextView titleTextView = (TextView) outViews.get(0);
            titleTextView.setGravity(Gravity.CENTER);
            final Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) titleTextView.getLayoutParams();
            // Stretching the title to full width lets CENTER gravity center it across the whole
            // toolbar rather than within the text's own width.
            layoutParams.width = Toolbar.LayoutParams.MATCH_PARENT;
            toolbar.requestLayout();
        }
    }


    /**
     * Subscribes this fragment's annotated handler methods to the injected bus; each call should
     * be paired with unregisterForEvents.
     */
    protected void registerForEvents() {
        bus.register(this);
    }

    protected void unregisterForEvents() {
        bus.unregister(this);
    }

    protected Bus getBus() {
        return bus;
    }

    /**
     * The checked state of each device switch already shown in container, found by its device-id
     * tag, so that rows built again on a reload can keep the user's choices.
     */
    protected static Map<Integer, Boolean> shownSwitchStates(ViewGroup container, Collection<Device> devices) {
        Map<Integer, Boolean> states = new HashMap<>();
        for (Device d : devices) {
            // findViewWithTag compares tags with equals, so the switch must be tagged with the
            // same boxed id value, and the view found is cast to Switch. Devices without a shown
            // switch are left out, so an empty map means no rows are shown yet.
            Switch shown = (Switch) container.findViewWithTag(d.getId());
            if (shown != null) {
                states.put(d.getId(), shown.isChecked());
            }
        }
        return states;
    }

    public void hideKeyboard() {
        // Returns early when the fragment is detached; with nothing focused there is no window
        // token to hide the keyboard from.
        if (getActivity() == null) { return; }
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) { imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); }
        }
    }

    /// PERMISSIONS
    private static final int PERMISSION_REQUEST_CODE = 101;
}
