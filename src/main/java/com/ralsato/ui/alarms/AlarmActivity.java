package com.ralsato.ui.alarms;

import android.app.Fragment;
import android.content.Intent;

import com.ralsato.model.EditAlarm;
import com.ralsato.ui.SingleFragmentActivity;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class AlarmActivity extends SingleFragmentActivity implements AlarmListFragment.Callbacks {

    @Inject
    Bus bus;

    @Override
    protected Fragment createFragment() {
        return AlarmListFragment.newInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so registrations stay balanced. Otto throws on unregistering an
        // object that is not registered.
        bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Override
    public void addAlarm(EditAlarm editAlarm) {
        // Check whether the user has the Internet and the Airplane mode is enabled...
        if ( checkForConnectionAndAirPlaneMode( false ) ) {
            startAlarmActivity( editAlarm );
        }
    }

    @Override
    public void editAlarm(EditAlarm editAlarm) {
        // Check whether the user has the Internet and the Airplane mode is enabled...
        if ( checkForConnectionAndAirPlaneMode( false ) ) {
            startAlarmActivity( editAlarm );
        }
    }

    /**
     * Add and edit open the same editor. The EditAlarm travels as the EXTRA_ALARM extra read by
     * AlarmEditActivity.
     */
    private void startAlarmActivity(EditAlarm editAlarm) {
        Intent i = new Intent(this, AlarmEditActivity.class);
        i.putExtra(AlarmEditActivity.EXTRA_ALARM, editAlarm);
        startActivity(i);
    }
}
