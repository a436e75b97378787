/*
 * Ends registration: Done opens MapActivity with an account-created flag and closes this screen.
 */
package com.ralsato.ui.createaccount;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ralsato.R;
import com.ralsato.ui.BaseActivity;
import com.ralsato.ui.map.MapActivity;

/**
 * Last registration screen. Done opens the map as the end of the registration flow does, clearing
 * the registration screens below it.
 */
public class OnboardingCompleteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_complete);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_activity_onboarding_complete);

        findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OnboardingCompleteActivity.this, MapActivity.class);
                // A boolean extra set to true marks the map as opened at the end of account
                // creation.
                intent.putExtra("com.ralsato.action.account_created", true);
                // CLEAR_TOP removes activities above an existing MapActivity in its task; NEW_TASK
                // starts the map in its own task when none is running.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
