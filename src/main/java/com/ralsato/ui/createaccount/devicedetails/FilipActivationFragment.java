package com.ralsato.ui.createaccount.devicedetails;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsato.R;
import com.ralsato.model.Device;

/**
 * Shown once the device is registered. It names the activated device, and its continue button
 * calls handleOnContinue on DeviceDetailsActivity to move on to setup complete.
 */
public class FilipActivationFragment extends Fragment {

    private static final String ARG_RETURN_TO_SENDER = "ReturnToSender";
    private static final String ARG_DEVICE = "Device";

    private boolean returnToSender;

    private Device theDevice;

    @BindView(R.id.activation_title)
    TextView textTitle;
    @BindView(R.id.continueToProfile)
    TextView activationDesc;

    /**
     * Both arguments are read back in onCreate, so the fragment must be created through this
     * method.
     */
    public static FilipActivationFragment newInstance(boolean returnToSender, Device device) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_RETURN_TO_SENDER, returnToSender);
        args.putSerializable(ARG_DEVICE, device);
        FilipActivationFragment fragment = new FilipActivationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        returnToSender = getArguments().getBoolean(ARG_RETURN_TO_SENDER);
        theDevice = (Device) getArguments().get(ARG_DEVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_filip_activation, container, false);
        ButterKnife.bind(this, rootView);

        // Both texts carry the device's first name through their format placeholder.
        textTitle.setText(String.format(getString(R.string.activation_title), theDevice.getFirstName()));
        activationDesc.setText(String.format(getString(R.string.activation_continue_to_profile), theDevice.getFirstName()));

        return rootView;
    }
}
