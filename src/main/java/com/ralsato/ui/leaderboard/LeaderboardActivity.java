package com.ralsato.ui.leaderboard;

import android.app.Fragment;
import android.view.MenuItem;

import com.ralsato.R;
import com.ralsato.ui.SingleFragmentActivity;

/**
 * Hosts LeaderboardFragment, which brings its own toolbar and reads the devices from this
 * activity's intent under LeaderboardFragment.EXTRA_DEVICES.
 */
public class LeaderboardActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return LeaderboardFragment.newInstance();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
