/*
 * Shows the last setup screen for a Device passed through newInstance: the subtitle with its first
 * name, its GSM number in national format with dashes and in bold, and a button to add it as a
 * phone contact. A tap checks the contacts permissions, requesting them with CONTACT_PERMISSIONS
 * when missing. The direct path and a fully granted result both call addChildAsContact. That
 * method marks work as running, shows progress, takes the host's photo bitmap and starts
 * MyAsyncTask. The task checks for an existing contact in the background, adds one on the UI
 * thread if needed, then resets the progress state.
 */
package com.ralsato.ui.createaccount.devicedetails;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.view.phonetext.PhoneText;
import com.ralsato.util.BitmapUtil;
import com.ralsato.util.ContactUtil;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class SetupCompleteFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate; both sides must use the same
     * constant.
     */
    private static final String ARG_RETURN_TO_SENDER = "ReturnToSender";
    private static final String ARG_DEVICE = "Device";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int CONTACT_PERMISSIONS = 105;

    private boolean returnToSender;

    private Device theDevice;

    @BindView(R.id.button_StartUsing)
    Button mButtonStartUsing;
    @BindView(R.id.activity_spinner)
    ProgressBar mProgessBar;

    private String phoneNumber;

    /**
     * True from the start of addChildAsContact until MyAsyncTask's onPostExecute resets it, so
     * repeated taps do not start a second task.
     */
    private boolean mbAddingContact = false;

    /**
     * Stores both values in the argument bundle rather than fields, so onCreate can read them back
     * from getArguments.
     */
    public static SetupCompleteFragment newInstance(boolean returnToSender, Device device) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_RETURN_TO_SENDER, returnToSender);
        args.putSerializable(ARG_DEVICE, device);
        SetupCompleteFragment fragment = new SetupCompleteFragment();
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
        View rootView = inflater.inflate(R.layout.activity_setup_complete, container, false);
        ButterKnife.bind(this, rootView);
        TextView textViewSubTitle = (TextView) rootView.findViewById(R.id.Textview_SubTitle);
        if (textViewSubTitle != null) {
            // The subtitle resource is formatted with the device's first name as its argument.
            String string = String.format(getString(R.string.add_watch_complete_subtitle), theDevice.getFirstName());
            textViewSubTitle.setText(string);
        }

        // update spans
        phoneNumber = PhoneNumberUtil.getInstance().format(PhoneText.getPhoneNumber(theDevice.getGsmNumber()), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);

        // National formatting separates groups with spaces; these become dashes, so a number
        // formatted as "020 7946 0000" is shown as "020-7946-0000".
        final String phoneNumberDash = phoneNumber.replace(" ", "-");
        String fullText = getString(R.string.add_watch_phone_to_contacts, phoneNumberDash);
        SpannableString spannablePhoneNumber = new SpannableString(fullText);
        StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
        // Bolds the last phoneNumberDash.length() characters, which relies on the string resource
        // ending with the number; for a 40-character text and a 13-character number the span
        // covers 27 to 40.
        spannablePhoneNumber.setSpan(boldStyle, spannablePhoneNumber.length()-phoneNumberDash.length(), spannablePhoneNumber.length(), 0);

        TextView textViewPhoneNumber = rootView.findViewById(R.id.addToContactDescription);
        textViewPhoneNumber.setText(spannablePhoneNumber);

        View addToContact =  rootView.findViewById(R.id.addToContactButton);
        addToContact.setOnClickListener(v -> {
            // Both READ_CONTACTS and WRITE_CONTACTS must be held, or the pair is requested
            // together.
            if(!hasPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)){
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS},
                        CONTACT_PERMISSIONS);
            } else{
                addChildAsContact();
            }

        });

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only CONTACT_PERMISSIONS is handled; one denied entry shows a toast and returns without
        // adding, while an empty grantResults array passes the loop and adds.
        switch(requestCode){
            case CONTACT_PERMISSIONS:
                    // Check that all the requests were granted
                        for (int result : grantResults) {
                            if (result == PackageManager.PERMISSION_DENIED) {
                                Toast.makeText(getContext(), R.string.toast_need_contact_permission, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        addChildAsContact();
                    break;
        }
    }

    /**
     * Needs an attached activity; without one it only shows an error toast and logs.
     */
    public void addChildAsContact() {
        if (getActivity() != null) {
            if (mbAddingContact) {
                Timber.i("Adding contact process already running.");
                return;
            }

            mbAddingContact = true;
            showProgress(true);
             Timber.e("Adding contact process running.");

            byte[] photoDevice = null;

            // The host is cast to DeviceDetailsActivity; the photo stays null when it has no
            // bitmap.
            if (((DeviceDetailsActivity) getActivity()).mBmpPhoto != null) {
                photoDevice = BitmapUtil.bitmapToByteArray(((DeviceDetailsActivity) getActivity()).mBmpPhoto);
            }

            new MyAsyncTask(this, theDevice, photoDevice).execute();
        } else {
            Toast.makeText(getContext(), R.string.toast_something_went_wrong, Toast.LENGTH_SHORT).show();
            Timber.e("addChildAsContact Error, activity is null");
        }
    }

    /**
     * Static and holding only a weak reference, so the task does not keep the fragment alive. The
     * contact work uses the application context, so it still finishes after the user leaves.
     */
    private static class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference < SetupCompleteFragment > myClassWeakReference;
        private Context context;
        private Device currentDevice;
        private byte[] photoDevice;

        MyAsyncTask(SetupCompleteFragment classInstance, Device currentDevice,byte[] photoDevice) {
            myClassWeakReference = new WeakReference < > (classInstance);
            // Captures the application context while the activity still exists, since the task
            // uses it after the fragment may be gone.
            context = classInstance.getActivity().getApplicationContext();
            this.currentDevice = currentDevice;
            this.photoDevice = photoDevice;
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            // The existence check by first name, last name and GSM number runs off the UI thread.
            boolean bExist = ContactUtil.isContactExist(context,
                    currentDevice.getFirstName(),
                    currentDevice.getLastName(),
                    currentDevice.getGsmNumber());

            try {
                // Adds a fixed two-second pause before the result is delivered; an interrupt only
                // prints the stack trace and ends the pause early.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return bExist;
        }

        @Override
        protected void onPostExecute(Boolean bHasContactExist) {
            // Null if the fragment has been collected; the toast still shows through the
            // application context.
            SetupCompleteFragment classInstance = myClassWeakReference.get();

            // The add runs in onPostExecute, on the UI thread, and takes the photo bytes, which
            // may be null.
            if(!bHasContactExist) {
                boolean addContact= ContactUtil.addContact(context,
                        currentDevice.getFirstName(),
                        currentDevice.getLastName(),
                        currentDevice.getGsmNumber(),
                        photoDevice);

                Toast.makeText(context, addContact? R.string.setup_complete_contact_added :R.string.setup_complete_contact_added_failed, Toast.LENGTH_SHORT).show();
                Timber.i("Contact process completed. Succeeded="+addContact );

            }else{
                Toast.makeText(context,R.string.setup_complete_contact_exist, Toast.LENGTH_SHORT).show();
                Timber.e("Contact already exist!");
            }

            // Reset on both branches so the button can be used again, unless the fragment is gone.
            if (classInstance != null) {
                classInstance.mbAddingContact = false;
                classInstance.showProgress(false);
            }
        }
    }

    /**
     * Shows the spinner and disables the start button at half opacity while in progress, and
     * reverses all three otherwise.
     */
    private void showProgress(boolean isInProgress) {
        mProgessBar.setVisibility(isInProgress ? View.VISIBLE : View.GONE);
        mButtonStartUsing.setEnabled(!isInProgress);
        mButtonStartUsing.setAlpha(isInProgress ? 0.5f : 1);
    }
}
