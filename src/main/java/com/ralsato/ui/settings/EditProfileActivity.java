/*
 * Hosts the profile editor: it installs an EditProfileFragment on create and, as the fragment's
 * EditProfileCallback, opens ChangePasswordActivity on request and finishes when editing
 * completes.
 */
package com.ralsato.ui.settings;

import android.content.Intent;
import android.os.Bundle;

import com.ralsato.model.User;
import com.ralsato.ui.AsyncFragmentActivity;

public class EditProfileActivity extends AsyncFragmentActivity implements EditProfileCallback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragment(EditProfileFragment.newInstance());
    }

    /**
     * Left empty because onCreate already sets the fragment.
     */
    @Override
    protected void loadFragment() {
    }

    @Override
    public void changePassword(User theUser) {
        // The user is not passed on; ChangePasswordActivity starts without extras.
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivity(intent);
    }

    @Override
    public void onEditComplete() {
        finish();
    }

}
