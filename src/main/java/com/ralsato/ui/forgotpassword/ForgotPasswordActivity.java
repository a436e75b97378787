/*
 * Opens ForgotPasswordFragment under a titled toolbar whose back arrow acts like the Back button.
 */
package com.ralsato.ui.forgotpassword;

import android.app.Fragment;
import android.os.Bundle;

import com.ralsato.R;
import com.ralsato.ui.SingleFragmentActivity;

/**
 * Hosts ForgotPasswordFragment, opened from the sign-in screen.
 */
public class ForgotPasswordActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return ForgotPasswordFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.title_activity_forgot_password);
        showBackArrow(true);
    }

    /**
     * The arrow enabled by showBackArrow runs onBackPressed, returning to the previous screen
     * instead of navigating up to a parent activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
