package com.ralsato.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.ralsato.R;

/**
 * Shows the loading mask until the fragment is ready: loadFragment() starts whatever the
 * fragment needs, and the subclass hands the fragment to setFragment() once it has it.
 */
public abstract class AsyncFragmentActivity extends BaseActivity {

    protected abstract void loadFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_async_fragment);

        if (getFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            findViewById(R.id.loading_mask).setVisibility(View.VISIBLE);
            loadFragment();
        }
    }

    protected void setFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
        findViewById(R.id.loading_mask).setVisibility(View.GONE);
    }
}
