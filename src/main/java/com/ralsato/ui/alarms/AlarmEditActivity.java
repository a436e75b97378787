/*
 * Hosts AlarmFragment for one alarm passed in the intent and turns the fragment's save, delete and
 * cancel callbacks into toasts or closing. Successes and cancel finish the activity. Failures only
 * show a toast and leave the editor open for another try.
 */
package com.ralsato.ui.alarms;

import android.app.Fragment;
import android.widget.Toast;

import com.ralsato.R;
import com.ralsato.model.EditAlarm;
import com.ralsato.ui.SingleFragmentActivity;

public class AlarmEditActivity extends SingleFragmentActivity implements AlarmFragment.Callbacks {

    /**
     * Key under which AlarmActivity puts the EditAlarm to edit.
     */
    public static final String EXTRA_ALARM = "alarm";

    @Override
    protected Fragment createFragment() {
        // A missing extra gives null here, which is passed on to newInstance.
        return AlarmFragment.newInstance((EditAlarm) getIntent().getSerializableExtra(EXTRA_ALARM));
    }

    @Override
    public void onSaveComplete() {
        Toast.makeText(this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onSaveFailed() {
        // The save_failed, alarm_deleted and contact_delete_failed strings each take "alarm" as
        // their format argument.
        Toast.makeText(this, getString(R.string.save_failed, "alarm"), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDeleteComplete() {
        Toast.makeText(this, getString(R.string.alarm_deleted, "alarm"), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onDeleteFailed() {
        Toast.makeText(this, getString(R.string.contact_delete_failed, "alarm"), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {
        finish();
    }

}
