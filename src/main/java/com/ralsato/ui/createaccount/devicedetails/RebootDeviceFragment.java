package com.ralsato.ui.createaccount.devicedetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsato.R;
import com.ralsato.ui.BaseFragment;

/**
 * Asks the user to restart the watch. Its ready button calls onDeviceReady on
 * DeviceDetailsActivity, which sends the activation code and moves on to code entry.
 */
public class RebootDeviceFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_reboot_device, container, false);
    }
}
