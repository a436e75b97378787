package com.ralsato.ui.forgotpassword;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;

import com.ralsato.R;
import com.ralsato.ui.SingleFragmentActivity;

/**
 * Hosts PasswordUpdateFragment, which reads the reset token from the "token" extra. When the
 * screen is opened by a reset link, the link's token query parameter is put in that extra.
 */
public class PasswordUpdateActivity extends SingleFragmentActivity {

    private static final String EXTRA_TOKEN = "token";

    @Override
    protected Fragment createFragment() {
        return PasswordUpdateFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Uri data = getIntent().getData();
        if (data != null && !getIntent().hasExtra(EXTRA_TOKEN)) {
            getIntent().putExtra(EXTRA_TOKEN, data.getQueryParameter(EXTRA_TOKEN));
        }

        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.title_activity_password_update);
    }
}
