/*
 * Explains safe zones during registration, naming the child when ChildProfileActivity passes a
 * first name, then goes on to AllowLocationActivity.
 */
package com.ralsato.ui.createaccount;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralsato.R;
import com.ralsato.ui.BaseActivity;

/**
 * Registration screen that explains safe zones, the places (home first) where the parent is told
 * when the child arrives or leaves. Next goes on to AllowLocationActivity.
 */
public class FirstSafeZoneActivity extends BaseActivity {

    /**
     * ChildProfileActivity fills this key with the name it collected.
     */
    public static final String EXTRA_CHILD_FIRST_NAME = "childFirstName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_safe_zone);

        // The toolbar must become the action bar before setToolbarTitle can act on it.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_activity_first_safe_zone);

        String childFirstName = getIntent().getStringExtra(EXTRA_CHILD_FIRST_NAME);
        // A missing or empty name leaves the layout's default message in place.
        if (!TextUtils.isEmpty(childFirstName)) {
            ((TextView) findViewById(R.id.first_safe_zone_message))
                    .setText(getString(R.string.first_safe_zone_message_child, childFirstName));
        }

        findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FirstSafeZoneActivity.this, AllowLocationActivity.class));
                // Finishing keeps this screen out of the back stack, so Back from the permission
                // screen does not return to it.
                finish();
            }
        });
    }
}
