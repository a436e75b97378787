package com.ralsato.ui.createaccount.devicedetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsato.R;
import com.ralsato.ui.BaseFragment;

/**
 * Asks the user to switch the watch on. Its button calls onDevicePowerUp on DeviceDetailsActivity,
 * which moves on to child details. The continue-as-guest button, which calls onContinueAsGuest,
 * shows only when the arguments hold showContinueAsGuest set to true.
 */
public class TurnOnDeviceFragment extends BaseFragment {

    private static final String ARG_SHOW_CONTINUE_AS_GUEST = "showContinueAsGuest";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_turn_on_device, container, false);

        // The key is only present when true, so missing arguments or a missing key hide the button.
        boolean showContinueAsGuest = getArguments() != null
                && getArguments().getBoolean(ARG_SHOW_CONTINUE_AS_GUEST, false);
        view.findViewById(R.id.continue_as_guest).setVisibility(showContinueAsGuest ? View.VISIBLE : View.GONE);

        return view;
    }
}
