package com.ralsato.ui.createaccount;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.ralsato.R;
import com.ralsato.ui.SingleFragmentActivity;

/**
 * Registration screen where the parent names the child who wears the watch. The name is handed on
 * to FirstSafeZoneActivity.
 */
public class ChildProfileActivity extends SingleFragmentActivity implements ChildProfileFragment.Callbacks {

    @Override
    protected Fragment createFragment() {
        return ChildProfileFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.title_activity_child_profile_setup);
    }

    @Override
    public void onChildProfileCompleted(String childFirstName) {
        Intent intent = new Intent(this, FirstSafeZoneActivity.class);
        intent.putExtra(FirstSafeZoneActivity.EXTRA_CHILD_FIRST_NAME, childFirstName);
        startActivity(intent);
        finish();
    }
}
