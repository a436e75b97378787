package com.ralsato.ui.settings;

import android.widget.Toast;

import com.ralsato.R;
import com.ralsato.service.UserService;
import com.ralsato.service.event.ServiceFailureEvent;
import com.ralsato.service.event.UserEvent;
import com.ralsato.ui.AsyncFragmentActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

/**
 * Loads the user's preferences through UserService, then hosts AppSettingsFragment with them. It
 * finishes when the fragment's update completes or is cancelled.
 */
public class AppSettingsActivity extends AsyncFragmentActivity implements
        AppSettingsFragment.Callbacks {

    @Inject UserService userService;
    @Inject Bus bus;

    /**
     * Set by loadFragment, which runs inside onCreate before the bus is registered. The request is
     * sent from onResume instead, so a reply posted at once (demo mode) is not lost. It is cleared
     * only when the preferences arrive, so a reply missed while paused is asked for again.
     */
    private boolean mLoadPending = false;

    @Override
    protected void loadFragment() {
        mLoadPending = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed.
        bus.register(this);

        if (mLoadPending) {
            userService.getPreferences();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Subscribe
    public void onGetPreferences(UserEvent.GetPreferences event) {
        mLoadPending = false;
        setFragment(AppSettingsFragment.newInstance(event.thePreferences));
    }

    /**
     * Only a failure while the preferences are still loading ends the screen, since without them
     * there is nothing to edit. Later failures belong to other requests and are left to them.
     */
    @Subscribe
    public void onFailure(ServiceFailureEvent event) {
        if (getFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            Toast.makeText(this, event.theErrors.toString(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onUpdateComplete() {
        finish();
    }

    @Override
    public void onUpdateCanceled() {
        finish();
    }
}
