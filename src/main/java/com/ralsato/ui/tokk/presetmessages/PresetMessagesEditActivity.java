package com.ralsato.ui.tokk.presetmessages;

import android.app.Fragment;
import android.widget.Toast;

import com.ralsato.R;
import com.ralsato.ui.SingleFragmentActivity;

/**
 * Hosts PresetMessagesFragment for the message chosen in PresetMessagesListActivity. The extras
 * are the device id, the message id (-1 for a new message) and its text. The fragment brings its
 * own toolbar and finishes this activity once a save or delete succeeds.
 */
public class PresetMessagesEditActivity extends SingleFragmentActivity implements
        PresetMessagesFragment.Callbacks {

    public static final String EXTRA_DEVICE_ID = "deviceId";
    public static final String EXTRA_PRESET_MESSAGE = "preset_message";
    public static final String EXTRA_PRESET_INDEX = "preset_index";

    @Override
    protected Fragment createFragment() {
        return PresetMessagesFragment.newInstance(
                getIntent().getIntExtra(EXTRA_DEVICE_ID, -1),
                getIntent().getIntExtra(EXTRA_PRESET_INDEX, -1),
                getIntent().getStringExtra(EXTRA_PRESET_MESSAGE));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void onSaveComplete() {
        finish();
    }

    @Override
    public void onSaveFailed() {
        Toast.makeText(this, R.string.preset_message_save_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDeleteComplete() {
        Toast.makeText(this, R.string.preset_message_deleted, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeleteFailed() {
        Toast.makeText(this, R.string.preset_message_delete_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {
        finish();
    }
}
