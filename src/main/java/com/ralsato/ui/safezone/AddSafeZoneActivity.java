/*
 * Hosts the fragment that creates, edits or deletes one safe zone, and reacts to its callbacks.
 * createFragment passes in the SafeZone from the intent extra, or a new empty SafeZone when
 * adding. A successful save or delete sets the preferences flag asking for the safe-zone list to
 * be refreshed, then finishes. Failures are reported and the screen stays open.
 */
package com.ralsato.ui.safezone;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.ralsato.AppPreferencesManager;
import com.ralsato.R;
import com.ralsato.api.FilipResponseCallback;
import com.ralsato.model.SafeZone;
import com.ralsato.ui.SingleFragmentActivity;

import javax.inject.Inject;

import retrofit.RetrofitError;

public class AddSafeZoneActivity extends SingleFragmentActivity implements AddSafeZoneFragment.Callback {

    public static final String ARG_SAFE_ZONE = "safeZone";

    @Inject
    AppPreferencesManager preferencesManager;

    @Override
    protected Fragment createFragment() {
        // SafeZoneActivity.editSafeZone sets this extra. addSafeZone leaves it out, which leads to
        // the new SafeZone branch.
        if (getIntent().hasExtra(ARG_SAFE_ZONE)) {
            SafeZone safeZone = (SafeZone) getIntent().getSerializableExtra(ARG_SAFE_ZONE);
            return AddSafeZoneFragment.newInstance(safeZone);
        } else {
            return AddSafeZoneFragment.newInstance(new SafeZone());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);
    }

    @Override
    public void onSaveStart(SafeZone safeZone) {

    }

    @Override
    public void onSaveComplete(SafeZone savedSafeZone) {
      // The flag is set before finish, so the refresh request is already recorded by the time this
      // screen closes.
      preferencesManager.setRefreshSafezoneList(true);
      finish();
    }

    @Override
    public void onSaveFailure(SafeZone safeZone, RetrofitError error) {
      // The Retrofit error is handed to the shared response callback. The activity does not
      // finish, so the form stays available for another attempt.
      FilipResponseCallback.newInstance(this).failure(error);
    }

    @Override
    public void onDeleteSuccess(SafeZone safeZone) {
      preferencesManager.setRefreshSafezoneList(true);
      Toast.makeText(this, getString(R.string.safe_zone_delete_message, safeZone.getName()), Toast.LENGTH_SHORT).show();
      finish();
    }

    @Override
    public void onDeleteFailure(SafeZone safeZone) {
      Toast.makeText(this, getString(R.string.safe_zone_delete_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSearchStart() {

    }

    @Override
    public void onSearchStop() {

    }
}
