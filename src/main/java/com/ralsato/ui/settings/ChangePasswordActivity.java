package com.ralsato.ui.settings;

import android.app.Fragment;

import com.ralsato.ui.SingleFragmentActivity;

/**
 * Hosts ChangePasswordFragment and finishes once the password has been changed, or when the
 * fragment's cancel (up) button is pressed.
 */
public class ChangePasswordActivity extends SingleFragmentActivity implements
        ChangePasswordFragment.Callbacks {

    @Override
    protected Fragment createFragment() {
        return ChangePasswordFragment.newInstance();
    }

    @Override
    public void onPasswordChanged() {
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
