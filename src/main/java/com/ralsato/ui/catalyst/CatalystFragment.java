/*
 * Looks up a device's Catalyst account, registers it there and asks for a pass key;
 * CatalystService makes the calls and the answers come back to the @Subscribe methods. The device
 * arrives in the arguments from newInstance and is read in onCreate. Each onResume registers for
 * events and starts a fresh lookup, and onPause unregisters again. Each request shows the spinner
 * and each handler hides it, except a successful registration, which keeps it up and starts a new
 * lookup.
 */
package com.ralsato.ui.catalyst;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsato.R;
import com.ralsato.SessionManager;
import com.ralsato.api.catalyst.models.CatalystResponse;
import com.ralsato.model.Device;
import com.ralsato.model.User;
import com.ralsato.service.CatalystService;
import com.ralsato.service.event.CatalystEvent;
import com.ralsato.ui.BaseFragment;
import com.squareup.otto.Subscribe;

import java.util.Map;

import javax.inject.Inject;

/**
 * Shows the Catalyst account of one device, looked up by its ICCID. A device that is not known
 * there can be registered with the signed-in user's details, and a pass key can be sent to the
 * user's email. Every result comes back as a CatalystEvent.
 */
public class CatalystFragment extends BaseFragment {

    private static final String ARG_DEVICE = "device";

    @Inject
    CatalystService catalystService;
    @Inject
    SessionManager sessionManager;

    /**
     * Its ICCID keys the lookup, and its first name goes into the status texts.
     */
    private Device device;
    private TextView statusTv;
    private TextView detailsTv;
    /**
     * Kept as a field because onFetchDeviceDetails shows or hides it after each lookup.
     */
    private Button registerButton;
    private ProgressBar activitySpinner;

    /**
     * Android re-creates fragments through this empty public constructor, so data travels only in
     * the arguments.
     */
    public CatalystFragment() {
    }

    /**
     * The device goes into the arguments, which survive re-creation, rather than into a field.
     */
    public static Fragment newInstance(Device device) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEVICE, device);
        Fragment fragment = new CatalystFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the fragment was built through newInstance.
        device = (Device) getArguments().getSerializable(ARG_DEVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catalyst, container, false);

        statusTv = view.findViewById(R.id.catalyst_status);
        detailsTv = view.findViewById(R.id.catalyst_details);
        activitySpinner = view.findViewById(R.id.activity_spinner);

        registerButton = view.findViewById(R.id.catalyst_register);
        registerButton.setOnClickListener(v -> {
            showActivitySpinner(true);
            // The Catalyst user is built from the signed-in user and this device; the answer
            // arrives in onCreateUserAndDevice.
            catalystService.createUserAndDevice(catalystService.parseCatalystUser(sessionManager.getUser(), device));
        });

        Button passKeyButton = view.findViewById(R.id.catalyst_pass_key);
        passKeyButton.setOnClickListener(v -> {
            showActivitySpinner(true);
            // The key goes to the signed-in user's email; the answer arrives in
            // onPassKeyGeneration.
            catalystService.generatePassKey(sessionManager.getUser().getEmail());
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerForEvents();
        // Looking up on every resume refreshes the status when the user comes back to the screen.
        fetchDeviceDetails();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterForEvents();
    }

    private void fetchDeviceDetails() {
        showActivitySpinner(true);
        catalystService.fetchDeviceDetails(device.getIccid());
    }

    /**
     * A device Catalyst does not know is offered for registration. When the lookup itself fails,
     * the error shows and nothing is offered.
     */
    @Subscribe
    public void onFetchDeviceDetails(CatalystEvent.FetchDeviceDetails event) {
        showActivitySpinner(false);
        // Three cases: call succeeded with error code 0 means registered; call failed means an
        // error; call succeeded with any other code means not registered. For example, a
        // successful call with code 3 offers the register button.
        if (isSuccess(event)) {
            statusTv.setText(getString(R.string.catalyst_device_registered, device.getFirstName()));
            detailsTv.setText(formatData(event.catalystResponse));
            registerButton.setVisibility(View.GONE);
        } else if (!event.response.isSuccessfull()) {
            statusTv.setText(getString(R.string.catalyst_error, errorMessage(event)));
            detailsTv.setText("");
            registerButton.setVisibility(View.GONE);
        } else {
            statusTv.setText(getString(R.string.catalyst_device_not_registered, device.getFirstName()));
            detailsTv.setText("");
            registerButton.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onCreateUserAndDevice(CatalystEvent.CreateUserAndDevice event) {
        // The spinner stays up here: fetchDeviceDetails shows it again and the lookup handler
        // hides it, after which the status reads as registered.
        if (isSuccess(event)) {
            Toast.makeText(getActivity(), R.string.catalyst_register_success, Toast.LENGTH_SHORT).show();
            fetchDeviceDetails();
        } else {
            showActivitySpinner(false);
            Toast.makeText(getActivity(), getString(R.string.catalyst_error, errorMessage(event)), Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe
    public void onPassKeyGeneration(CatalystEvent.PassKeyGeneration event) {
        showActivitySpinner(false);
        if (isSuccess(event)) {
            User user = sessionManager.getUser();
            Toast.makeText(getActivity(), getString(R.string.catalyst_pass_key_sent, user.getEmail()), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.catalyst_error, errorMessage(event)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The call went through and Catalyst reported error code 0.
     */
    private boolean isSuccess(CatalystEvent.Base event) {
        // The && stops early, so catalystResponse is read only when the call itself succeeded.
        return event.response.isSuccessfull() && event.catalystResponse.errorCode() == 0;
    }

    private String errorMessage(CatalystEvent.Base event) {
        // A failed call takes its message from the response; otherwise Catalyst's own error
        // message is used.
        if (!event.response.isSuccessfull()) {
            return event.response.message;
        }
        return event.catalystResponse.errorMessage();
    }

    /**
     * One "key: value" line per data entry.
     */
    private String formatData(CatalystResponse response) {
        StringBuilder sb = new StringBuilder();
        // Null data gives an empty string, leaving the details text blank.
        if (response.data() != null) {
            for (Map.Entry<String, Object> entry : response.data().entrySet()) {
                sb.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
            }
        }
        return sb.toString();
    }

    private void showActivitySpinner(boolean show) {
        // GONE rather than INVISIBLE, so the hidden spinner takes no space in the layout.
        activitySpinner.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
