/*
 * Activity that hosts SchoolModeFragment for the EditAlarm passed in its intent and reacts to the
 * fragment's callbacks with toasts. A completed save or delete closes the activity. A failure
 * leaves it open, and cancelling closes it without a message.
 */
package com.ralsato.ui.schoolmode;

import android.app.Fragment;
import android.widget.Toast;

import com.ralsato.R;
import com.ralsato.model.EditAlarm;
import com.ralsato.ui.SingleFragmentActivity;

public class SchoolModeEditActivity extends SingleFragmentActivity implements SchoolModeFragment.Callbacks {

    public static final String EXTRA_SCHOOL_MODE = "schoolmode";

    @Override
    protected Fragment createFragment() {
        // getSerializableExtra returns null when the intent lacks the extra, so the fragment would
        // receive null.
        return SchoolModeFragment.newInstance((EditAlarm) getIntent().getSerializableExtra(EXTRA_SCHOOL_MODE));
    }

    @Override
    public void onSaveComplete() {
        Toast.makeText(this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onSaveFailed() {
        // The failure message is formatted with "school mode" as its argument.
        Toast.makeText(this, getString(R.string.save_failed, "school mode"), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDeleteComplete() {
        Toast.makeText(this, getString(R.string.school_mode_deleted), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onDeleteFailed() {
        // The delete-failure message reuses the contact string resource.
        Toast.makeText(this, getString(R.string.contact_delete_failed), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {
        finish();
    }
}
