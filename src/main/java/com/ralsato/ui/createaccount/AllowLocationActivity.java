/*
 * Offers the location permission during registration and goes on to OnboardingCompleteActivity
 * whatever happens. Allow skips the prompt when the permission is already held; otherwise it asks
 * through BaseActivity and continues from whichever of onPermissionsGranted or onPermissionsDenied
 * is called back.
 */
package com.ralsato.ui.createaccount;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ralsato.R;
import com.ralsato.ui.BaseActivity;

/**
 * Registration screen that asks for the location permission, which the map uses to show the
 * parent beside the children. Either answer, or Not now, goes on to OnboardingCompleteActivity.
 */
public class AllowLocationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allow_location);

        // The layout's toolbar must become the action bar before the title can be set on it.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_activity_allow_location);

        findViewById(R.id.button_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only fine location is checked and requested.
                if (hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    nextStep();
                } else {
                    // The explanation string is handed over with the permission request.
                    requestPermissions(R.string.allow_location_explanation, Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
        });

        findViewById(R.id.button_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });
    }

    @Override
    protected void onPermissionsGranted(String[] permissions) {
        nextStep();
    }

    @Override
    protected void onPermissionsDenied(String[] permissions) {
        nextStep();
    }

    private void nextStep() {
        startActivity(new Intent(this, OnboardingCompleteActivity.class));
        // Finishing removes this screen, so Back on the next screen does not return to the prompt.
        finish();
    }
}
