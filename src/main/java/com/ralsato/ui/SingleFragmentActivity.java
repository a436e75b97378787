package com.ralsato.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.ralsato.R;

/**
 * Hosts the one fragment that createFragment() makes in R.id.fragment_container; the fragment
 * brings its own Toolbar. The fragment is made only on a first creation; after a re-creation the
 * FragmentManager restores the one it had.
 */
public abstract class SingleFragmentActivity extends BaseActivity {

    protected abstract Fragment createFragment();

    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, createFragment())
                    .commit();
        }
    }
}
