/*
 * Hosts the preset message list for the Device passed in the ARG_DEVICE extra and implements the
 * list's Callbacks by opening PresetMessagesEditActivity. Adding and editing share one launcher:
 * adding passes no message, so the editor gets index -1 and empty text.
 */
package com.ralsato.ui.tokk.presetmessages;

import android.app.Fragment;
import android.content.Intent;

import com.ralsato.DemoManager;
import com.ralsato.model.Device;
import com.ralsato.model.tokk.presetmessages.PresetMessage;
import com.ralsato.ui.SingleFragmentActivity;

public class PresetMessagesListActivity extends SingleFragmentActivity implements
        PresetMessagesListFragment.Callbacks {

    public static String ARG_DEVICE = "device";

    @Override
    protected Fragment createFragment() {
        // The device extra is required; only its id is passed on to the fragment.
        final Device device = (Device) getIntent().getSerializableExtra(ARG_DEVICE);
        return PresetMessagesListFragment.newInstance(device.getId());
    }

    @Override
    public void addPresetMessage(int deviceId) {
        startPresetMessageActivity(deviceId, null);
    }

    @Override
    public void editPresetMessage(int deviceId, PresetMessage presetMsg) {
        startPresetMessageActivity(deviceId, presetMsg);
    }

    private void startPresetMessageActivity(int deviceId, PresetMessage presetMessage) {

        Intent intent = new Intent(this, PresetMessagesEditActivity.class);
        intent.putExtra("deviceId", deviceId);

        // These defaults describe a new message: index -1 and empty text.
        int presetIdx = -1;
        String msg = "";
        if(presetMessage != null) {
            presetIdx = presetMessage.getId();
            msg = presetMessage.getMessage();
        }

        // In demo mode, ids 1 to 14 are blocked. For example, id 5 shows the popup, while id 15,
        // id 0 or -1 opens the editor.
        if(presetIdx > 0 && presetIdx < 15 && DemoManager.INSTANCE.isDemoModeRunning())
        {
            DemoManager.INSTANCE.showPopupFeatureNotAllowed(this);
        }
        else
        {
            intent.putExtra("preset_message", msg);
            intent.putExtra("preset_index", presetIdx);
            startActivity(intent);
        }
    }
}
