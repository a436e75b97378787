/*
 * Shows an alert naming the devices whose immediate location request timed out. report() stores
 * the devices in the fragment's arguments, and onCreate injects the bus and reads them back.
 * Pressing OK posts Confirmed on the bus. The fragment is registered on the bus only between
 * onResume and onPause.
 */
package com.ralsato.ui.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralsato.RalsaToApplication;
import com.ralsato.R;
import com.ralsato.model.Device;
import com.squareup.otto.Bus;

import java.util.Collection;

import javax.inject.Inject;

public class ImmediateLocationTimeoutDialog extends DialogFragment {
    /**
     * An event with no data: subscribers learn only that the user pressed OK.
     */
    public static class Confirmed {
        public Confirmed() {
        }
    }

    @Inject
    Bus bus;

    private static final String ARG_THE_DEVICES = "theDevices";

    private Device[] theDevices;

    public static DialogFragment report(Collection<Device> devices) {
        final Bundle args = new Bundle();
        // The devices go into the arguments bundle as an array, so the list comes back when the
        // system re-creates the fragment.
        args.putSerializable(ARG_THE_DEVICES, devices.toArray(new Device[devices.size()]));

        final DialogFragment dialogFragment = new ImmediateLocationTimeoutDialog();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((RalsaToApplication) getActivity().getApplication()).inject(this);

        Bundle args = getArguments();
        theDevices = (Device[]) args.get(ARG_THE_DEVICES);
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
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name)
                .setMessage(generateMessage())
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        bus.post(new Confirmed());
                    }
                });

        return builder.create();
    }

    private String generateMessage() {
        final int count = theDevices.length;
        final String names;
        // One device gives one formatted name, and two are joined by the connector. Three or more
        // go to getMultipleNames, as does zero, which gives an empty list of names.
        switch (count) {
            case 1:
                names = getSingleName(theDevices[0]);
                break;

            case 2:
                names = getTwoNames(theDevices[0], theDevices[1]);
                break;

            default:
                names = getMultipleNames(theDevices);
                break;
        }

        return getString(R.string.immediate_location_timeout_message, names);
    }

    private String getSingleName(Device device) {
        return getString(R.string.immediate_location_timeout_name, device.getFirstName());
    }

    private String getTwoNames(Device device1, Device device2) {
        final String name1 = getString(R.string.immediate_location_timeout_name, device1.getFirstName());
        final String name2 = getString(R.string.immediate_location_timeout_name, device2.getFirstName());
        final String and = getString(R.string.immediate_location_timeout_connector);
        final String names = name1 + ' ' + and + ' ' + name2;
        return names;
    }

    private String getMultipleNames(Device[] devices) {
        final StringBuilder sb = new StringBuilder();
        // The loop stops one short of the end, giving "A, B, " for three devices. The last name
        // then follows the connector: "A, B, and C".
        for (int n = 0; n < devices.length - 1; ++n) {
            sb.append(getString(R.string.immediate_location_timeout_name, devices[n].getFirstName()));
            sb.append(", ");
        }

        // With no devices the loop does not run and this is skipped, so the result is an empty
        // string.
        if (devices.length > 0) {
            final String and = getString(R.string.immediate_location_timeout_connector);
            sb.append(and).append(' ');
            sb.append(getString(R.string.immediate_location_timeout_name, devices[devices.length - 1].getFirstName()));
        }

        final String names = sb.toString();
        return names;
    }
}
