/*
 * Shows the screen that prompts the user to have the device's QR code ready, with the device's
 * first name in the title and a help link to support. The Device travels in the argument bundle
 * built by newInstance(), is read in onCreate() and is then used by onCreateView().
 */
package com.ralsato.ui.createaccount.devicedetails;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.support.SupportActivity;

public class HaveQrCodeReadyFragment extends BaseFragment {

    private static final String ARG_DEVICE = "Device";

    /**
     * Returns the platform Fragment type; the device goes into the arguments so that it survives
     * recreation.
     */
    public static Fragment newInstance(final Device device) {

        Bundle args = new Bundle();
        args.putSerializable(ARG_DEVICE, device);
        Fragment fragment = new HaveQrCodeReadyFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A fragment built without newInstance() has no arguments and fails here.
        theDevice = (Device) getArguments().get(ARG_DEVICE);
    }

    private Device theDevice;

    @BindView(R.id.ActivationQRTitle) TextView mTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.activity_have_qr_code_ready, container, false);

        ButterKnife.bind(this, view);

        // Fills the title's format placeholder with the device's first name; theDevice is already
        // set because onCreate() runs before onCreateView().
        mTitle.setText(String.format(getString(R.string.qr_code_activation_title), theDevice.getFirstName()));

        return view;
    }

    /**
     * Starts the support screen; the view argument is not used.
     */
    @OnClick(R.id.need_help)
    public void onNeedHelpClick(View view) {
        Intent intent = new Intent(getActivity(), SupportActivity.class);
        startActivity(intent);
    }
}
