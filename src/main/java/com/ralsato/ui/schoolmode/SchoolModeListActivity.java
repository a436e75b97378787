/*
 * Hosts the school mode list fragment. When that fragment asks to add or edit a school mode, it
 * opens SchoolModeEditActivity with the EditAlarm under the "schoolmode" extra, but only if
 * checkForConnectionAndAirPlaneMode(false) returns true; otherwise nothing opens. The injected bus
 * is registered only between onResume and onPause.
 */
package com.ralsato.ui.schoolmode;

import android.app.Fragment;
import android.content.Intent;

import com.ralsato.model.EditAlarm;
import com.ralsato.ui.SingleFragmentActivity;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class SchoolModeListActivity extends SingleFragmentActivity implements SchoolModeListFragment.Callbacks {

	@Inject
    Bus bus;

	@Override
	protected Fragment createFragment() {
		return SchoolModeListFragment.newInstance();
	}

	@Override
	public void onResume() {
		super.onResume();
		bus.register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		bus.unregister(this);
	}

	@Override
	public void addSchoolMode(EditAlarm editAlarm) {
		if (checkForConnectionAndAirPlaneMode(false)) {
			startSchoolModeActivity(editAlarm);
		}
	}

	@Override
	public void editSchoolMode(EditAlarm editAlarm) {
		if (checkForConnectionAndAirPlaneMode(false)) {
			startSchoolModeActivity(editAlarm);
		}
	}

	private void startSchoolModeActivity(EditAlarm theEditAlarm) {
		Intent intent = new Intent(SchoolModeListActivity.this, SchoolModeEditActivity.class);
		intent.putExtra("schoolmode", theEditAlarm);
		startActivity(intent);
	}


}
