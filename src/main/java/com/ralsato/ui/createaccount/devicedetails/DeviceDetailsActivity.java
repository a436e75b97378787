/*
 * Runs a multi-step wizard that registers a child's device. It swaps fragments into one container
 * as the user moves through account confirmation, child details, optional contact assignment, QR
 * code or phone number entry, activation code entry and final setup screens. The public handlers
 * that take a View collect input into the shared Device object and call DeviceService or
 * ContactService, and the results arrive as Otto events in the @Subscribe methods, which move the
 * wizard to its next step. mCurrentIndex holds the step number and drives Back handling, camera
 * restarts and back button visibility. bScanQRCodeCompleted blocks further numbers once an
 * activation code has been accepted.
 */
package com.ralsato.ui.createaccount.devicedetails;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andreabaccega.widget.FormEditText;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ralsato.BaseRegistrationActivity;
import com.ralsato.CountriesManager;
import com.ralsato.ImageManager;
import com.ralsato.ImageUploaderUtil;
import com.ralsato.RalsaToApplication;
import com.ralsato.R;
import com.ralsato.SessionManager;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.api.v2.DeviceApiV2;
import com.ralsato.model.ChildProfile;
import com.ralsato.model.Device;
import com.ralsato.model.User;
import com.ralsato.model.common.BaseResponse;
import com.ralsato.model.contact.AddDevices;
import com.ralsato.service.ContactService;
import com.ralsato.service.DeviceService;
import com.ralsato.service.UserService;
import com.ralsato.service.event.ContactEvent;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.service.event.UserEvent;
import com.ralsato.ui.map.MapActivity;
import com.ralsato.ui.view.ImageChooser;
import com.ralsato.ui.view.phonetext.PhoneText;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

import retrofit.client.Response;

import retrofit2.Retrofit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Fragments read the shared device through HasDeviceInterface, and the scanner fragment returns
 * decoded codes through QRCodeInterface's onSuccess.
 */
public class DeviceDetailsActivity extends BaseRegistrationActivity implements HasDeviceInterface, ScanQrCodeFragment.QRCodeInterface {
    private static final String TAG = "DeviceDetailsActivity";
    /**
     * When this extra is true, the wizard starts at child details, Back pops the fragment back
     * stack, and leaving the wizard does not open the map.
     */
    public static final String EXTRA_RETURN_TO_SENDER = "returnToSender";
    private boolean returnToSender;
    /**
     * Read from the "deviceTypeId" extra with a default of 1, and sent with every activation code
     * request and every registration.
     */
    private int deviceTypeId;
    private Boolean showContinueAsGuest;

    public Bitmap mBmpPhoto; // photo chosen for the child
    private boolean bScanQRCodeCompleted; // flag to tell us that ralsaTo Child watch has already been added so don't scan any other QR code or mobile number

    /**
     * Step last set by advanceTo or onBackPressed: 0 account created, 1 child details, 3 assign
     * devices or QR prompt, 4 scanner, 5 code entry, 7 activation, 8 setup complete.
     */
    private int mCurrentIndex;
    private AccountCreatedFragment step1;
    private ChildDetailsFragment step2;
    private AssignDevicesFragment step2B;
    private EnterMobileNumberFragment step3;
    private HaveQrCodeReadyFragment step3B;
    private ScanQrCodeFragment step3D;
    private EnterCodeFragment step4;
    private TermsOfServiceFragment step5;
    /**
     * Built by FilipActivationFragment.newInstance and shown as step 7 after registration or
     * contact assignment.
     */
    private Fragment step6;
    private SetupCompleteFragment step6B;

    /**
     * Shared model, filled in step by step and stored under "Device" in each fragment's arguments
     * by advanceTo.
     */
    private Device device = new Device();

    @Inject Bus bus;
    @Inject UserService userService;
    @Inject Retrofit.Builder retrofit;
    @Inject DeviceApi deviceApi;
    @Inject DeviceApiV2 deviceApiV2;

    @BindView(R.id.ImageView_TitleView)
    ImageView imageView_TitleView;
    @BindView(R.id.TextView_TitleView)
    TextView textView_TitleView;
    @BindView(R.id.back_button)
    ImageButton mBackButton;
    @BindView(R.id.layout_title)
    RelativeLayout mLayout_title;

    @Inject
    SessionManager session;
    @Inject
    DeviceService deviceService;
    @Inject
    ImageManager imageManager;
    @Inject
    CountriesManager countriesManager;
    @Inject
    ContactService contactService;
    @BindView(R.id.activity_spinner)
    ProgressBar activitySpinner;

    /**
     * True while volume down is held. dispatchKeyEvent updates it, and it is handed to the scanner
     * fragment when that fragment opens.
     */
    private boolean mbVolumeDown = false;
    /**
     * Time in milliseconds of the last resend from onResentCode. 0 means there has been no resend
     * yet, so the first one is allowed immediately.
     */
    private long mLastTimeCodeSent = 0;

    public static final String EXTRA_ASSIGN_CONTACTS = "AssignContacts";
    private boolean mbAssignContacts = false;
    /**
     * Filled by onAssignContactsNext and sent in AddDevices after registration when contact
     * assignment is on.
     */
    private List<Integer> mSelectedDevices = new ArrayList<>();
    private List<Integer> mUnselectedDevices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_details);
        ButterKnife.bind(this);

        // Extras are read before the fragments are built, because step6 and step6B receive
        // returnToSender when they are created.
        returnToSender = getIntent().getBooleanExtra(EXTRA_RETURN_TO_SENDER, false);
        deviceTypeId = getIntent().getIntExtra("deviceTypeId", 1);
        showContinueAsGuest = getIntent().getBooleanExtra("showContinueAsGuest", false);
        mbAssignContacts = getIntent().getBooleanExtra(EXTRA_ASSIGN_CONTACTS, false);
        device.setType(deviceTypeId);
        bScanQRCodeCompleted = false;

        mCurrentIndex = 0;
        // Each fragment is created once and reused. advanceTo replaces its arguments every time it
        // is shown.
        step1 = new AccountCreatedFragment();
        step2 = new ChildDetailsFragment();
        step2B = new AssignDevicesFragment();
        step3 = new EnterMobileNumberFragment();
        step3B = new HaveQrCodeReadyFragment();
        step3D = new ScanQrCodeFragment();

        step4 = EnterCodeFragment.newInstance(device);
        step5 = new TermsOfServiceFragment();
        step6 = FilipActivationFragment.newInstance(returnToSender, device);
        step6B = SetupCompleteFragment.newInstance(returnToSender, device);

        Bundle bundle = new Bundle();
        // Only a true flag is written. When the key is absent, Bundle.getBoolean's default also
        // reads it as false.
        if (showContinueAsGuest) {
            bundle.putBoolean("showContinueAsGuest", showContinueAsGuest);
        }

        step2.setArguments(bundle);

        mBackButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // Outside returnToSender mode this button leaves the
                                               // wizard. On the first screen it also opens the map,
                                               // and on later screens it only finishes the
                                               // activity.
                                               if (returnToSender) {
                                                   onBackPressed();
                                               }
                                               else {
                                                   if (mCurrentIndex == 0)
                                                       gotoMap();
                                                   finish();
                                               }
                                           }
                                       });

        // The first screen replaces the container without a back stack entry, so later pops return
        // to it rather than to an empty container.
        if (returnToSender == false)
            getFragmentManager().beginTransaction().replace(R.id.contentFragment, step1).commit();
        else {
            mCurrentIndex = 1;
            // The title is set by hand here because this first transaction adds no back stack
            // entry and so fires no back stack change.
            showTimexTitle(step2.getClass().getSimpleName());
            getFragmentManager().beginTransaction().replace(R.id.contentFragment, step2).commit();
        }

        // After each push or pop, the title follows the fragment actually displayed, independently
        // of mCurrentIndex.
        getFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        String strFragmentName = getCurrentFragmentName();
                        showTimexTitle(strFragmentName);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The bus is registered here and unregistered in onPause, so service events posted while
        // this activity is paused are not delivered to it.
        bus.register(this);

        mLayout_title.setVisibility(View.VISIBLE);
        // Outside returnToSender mode, the back button is visible only on the first screen.
        if (returnToSender == false) {
            if (mCurrentIndex != 0)
                mBackButton.setVisibility(View.GONE);
            else
                mBackButton.setVisibility(View.VISIBLE);
        }
        // The camera restarts only when the scanner is the current step, for example when the app
        // returns from the background at step 4.
        if (mCurrentIndex == 4 && step3D != null)
            step3D.StartCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);

        // The title bar is hidden while the activity is paused and shown again in onResume.
        mLayout_title.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            // The volume down key is consumed here, so it never reaches the system volume control.
            // Any action other than ACTION_UP, including key repeats, counts as held.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    mbVolumeDown = false;
                } else {
                    mbVolumeDown = true;
                }
                return (true);
            default:
                return (super.dispatchKeyEvent(event));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // parseActivityResult returns null for results that do not come from a ZXing scan, so
        // other activity results are ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode,
                intent);
        if (result != null) {
            // handle scan result
            if (result.getContents() != null)
            {
                Timber.d("DeviceDetailsActivity: QR code scanned successfully");
                String strQRCode = result.getContents();
                // A rejected number re-enables scanning and restarts the camera so that another
                // code can be read.
                if (handleQrCodeScanContent(strQRCode, false) == false) {
                    // restart scanning QRCode
                    bScanQRCodeCompleted = false;
                    step3D.StartCamera();
                }
            }
        }
    }

    /**
     * Shows the logo image for every fragment except ChildDetailsFragment and
     * AssignDevicesFragment, which show a text title instead. Matching uses contains on the simple
     * class name. An empty name, as when the container holds no fragment, changes nothing.
     */
    private void showTimexTitle(String strFragmentName) {
        if (!TextUtils.isEmpty(strFragmentName)) {
            boolean isShowImageView = true;
            if (strFragmentName.contains("ChildDetailsFragment")
                    || strFragmentName.contains("AssignDevicesFragment"))
                isShowImageView = false;
            if (textView_TitleView != null && imageView_TitleView != null) {
                imageView_TitleView.setVisibility(isShowImageView ? View.VISIBLE : View.GONE);
                textView_TitleView.setVisibility(isShowImageView ? View.GONE : View.VISIBLE);
                if (!isShowImageView) {
                    if (strFragmentName.contains("ChildDetailsFragment")) {
                        textView_TitleView.setText(R.string.title_activity_child_details);
                    }
                    else {
                        textView_TitleView.setText(R.string.title_activity_assign_contacts);
                    }
                }
            }
        }
    }

    /**
     * Reads the child form views by id from the activity window and copies them into the device,
     * then moves on.
     */
    public void onChildDetailsNext(View view) {
        Timber.i("onChildDetailsNext()");

        ImageChooser imageChooser = (ImageChooser) findViewById(R.id.profile_picker);

        FormEditText first_name = (FormEditText) findViewById(R.id.first_name);
        FormEditText last_name = (FormEditText) findViewById(R.id.last_name);

        // Validate form fields
        FormEditText[] fields = new FormEditText[]{first_name};
        boolean next = true;
        for (FormEditText currentField : fields)
        {
            // Every field's testValidity runs, even after an earlier field fails, because the call
            // comes before && next, so each field shows its own error. Only first name is
            // validated.
            next = currentField.testValidity() && next;
        }
        if (next) {
            device.setFirstName(first_name.getText().toString());
            device.setLastName(last_name.getText().toString());

            // Birth date is set to now and the photo cleared, before any chosen image replaces the
            // photo with its base64 text.
            device.setBirthDate(new Date());
            device.setPhoto("");

            mBmpPhoto = imageChooser.getImageBitmap();
            // if last name is empty, set it to one space char
            if (device.getLastName().isEmpty())
                device.setLastName(" ");
            if (mBmpPhoto != null) {
                String base64 = ImageUploaderUtil.toBase64(mBmpPhoto);
                device.setPhoto(base64);
            }

            RadioGroup radio = (RadioGroup) findViewById(R.id.gender_radio);
            RadioButton radioButton = (RadioButton) findViewById(radio.getCheckedRadioButtonId());

            // The checked button's tag holds the profile type as a string, for example tag "2"
            // gives profile type 2.
            device.setProfileType(Integer.valueOf((String) radioButton.getTag()));
            hideVirtualKeyboard();
            // Both branches use index 3. With contact assignment the devices list comes first, and
            // onAssignContactsNext then moves on to the QR prompt.
            if (mbAssignContacts == false)
                advanceTo(step3B, 3);
            else
                advanceTo(step2B, 3);
        }
    }

    public void onAssignContactsNext(View view) {
        // New lists are created on each call, so a repeat visit does not add to the earlier
        // selection. The wizard advances even when getAssignedContacts reports failure.
        mSelectedDevices = new ArrayList<>();
        mUnselectedDevices = new ArrayList<>();
        if (step2B.getAssignedContacts(mSelectedDevices, mUnselectedDevices))
            Timber.i("onAssignContactsNext(): " + mSelectedDevices.size() + " contact(s) selected, " + mUnselectedDevices.size() + " contact(s) unselected");
        else
            Timber.e("onAssignContactsNext(): getAssignedContacts failed!");

        advanceTo(step3B, 3);
    }

    public void onDevicePowerUp(View view) {
        Timber.tag("TurnOnDeviceActivity").i("Device on click");
        advanceTo(step2, 1);
    }

    public void onContinueAsGuest(View view) {
        Timber.tag("TurnOnDeviceActivity").i("Continue as guest");
        Intent intent = new Intent(this, MapActivity.class);
        startActivity(intent);
        finish();
    }

    public void onQrCodeReady(View view) {
        Timber.d("QR Code ready");
        scanQrCode();
    }

    public void onEnteredMobileNumber(View view) {
        // Ignored once an activation code has been accepted for a device.
        if (bScanQRCodeCompleted)
            return;
        Timber.i("onEnteredMobileNumber()");
        FormEditText mobileTextField = (FormEditText) findViewById(R.id.mobile_phone);
        PhoneText mobilePhoneText = (PhoneText) findViewById(R.id.phone_text);
        Button continue_button = (Button) findViewById(R.id.NextButton);
        if (mobileTextField.testValidity()) {
            String phoneNumber = mobilePhoneText.getGsmNumber();
            device.setGsmNumber(phoneNumber);
            deviceService.sendActivationCode(findOperatorId(device.getGsmNumber()), device.getGsmNumber(), deviceTypeId);
        }
    }

    private void sendCode() {
        if (bScanQRCodeCompleted)
            return;
        deviceService.sendActivationCode(findOperatorId(device.getGsmNumber()), device.getGsmNumber(), deviceTypeId);
    }

    private int findOperatorId(String strPhoneNumber) {
        // Starts from the application's operator id. A number containing +33 or +63 anywhere
        // yields -1, for example one starting "+63". An empty or null number keeps the
        // application's value.
        int operatorId = ((RalsaToApplication) getApplication()).getOperatorId();
        // if we have a phone number with +33 or +63 prefix
        // then we always want to set operator id to -1 which means null
        if (!TextUtils.isEmpty(strPhoneNumber)) {
            if (strPhoneNumber.indexOf("+33") != -1 || strPhoneNumber.indexOf("+63") != -1)
                operatorId = -1;
        }
        Timber.i("findOperatorId()=" + operatorId);
        return (operatorId);
    }

    public void onDeviceReady(View view) {
        String strOperatorId = String.valueOf(getResources().getInteger(R.integer.operator_id));
        // Makes the same request as sendCode, but without the bScanQRCodeCompleted check.
        deviceService.sendActivationCode(findOperatorId(device.getGsmNumber()), device.getGsmNumber(), deviceTypeId);
    }

    public void onResendCode(View view) {
        String strOperatorId = String.valueOf(getResources().getInteger(R.integer.operator_id));
        deviceService.sendActivationCode(findOperatorId(device.getGsmNumber()), device.getGsmNumber(), deviceTypeId);
    }

    public void onActivationCodeEnter(View view) {
        // The code comes from step4's state. Registration is requested only when the field is
        // valid, and its result arrives in onRegisterDevice.
        EnterCodeFragment.EnterCodeStateInterface state = step4.getState();
        if (state.getField().testValidity()) {
            device.setActivationCode(state.getCode());
            RegisterDevice();
        }
    }

    private void ResendActivationCode() {
        Timber.i("Resend code");

        // send activation code again
        deviceService.sendActivationCode(findOperatorId(device.getGsmNumber()), device.getGsmNumber(), deviceTypeId);
    }

    /**
     * Allows at most one resend per 30 seconds. For example, a tap 20000 ms after the last resend
     * shows the already-sent dialog, while a tap at 31000 ms resends and starts a new window.
     * Codes sent from other handlers do not update mLastTimeCodeSent, so the first tap here always
     * resends.
     */
    public void onResentCode(View view) {
        boolean bResendCode = false;
        // if we haven't sent an activation code so far, then resend code
        if (mLastTimeCodeSent == 0)
            bResendCode = true;
            // else check if last activation has been sent for at least 30 secs and if so, then resend it
        else {
            long timeSpan = System.currentTimeMillis() - mLastTimeCodeSent;
            // if activation code has been sent more than 30 secs ago, then resend it
            if (timeSpan > 30000) {
                bResendCode = true;
            }
        }

        if (bResendCode) {
            ResendActivationCode();
            // The timestamp is set as soon as the request is issued, whatever the outcome of that
            // request.
            mLastTimeCodeSent = System.currentTimeMillis();
            showCodeSentDialog(R.layout.dialog_activation_code_sent);
        }
        else {
            Timber.i("Code has already been sent!");
            showCodeSentDialog(R.layout.dialog_activation_code_already_sent);
        }
    }

    private void showCodeSentDialog(int resid) {
        View view = getLayoutInflater().inflate(resid, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(view);
        // The dialog cannot be cancelled, so only the OK button closes it.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    public void onDeclineTerms(View view) {
        Intent intent = new Intent(this, MapActivity.class);
        // CLEAR_TOP brings an existing map activity forward and removes the activities above it,
        // and then this wizard finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void RegisterDevice() {
        Timber.i("RegisterDevice()");
        // The result arrives in onRegisterDevice. The photo is the base64 text set in
        // onChildDetailsNext, or an empty string.
        deviceService.registerDeviceV2(device.getFirstName(), device.getGsmNumber(),
                deviceTypeId, device.getActivationCode(), device.getPhoto());
    }

    public void onAcceptedTerms(View view) {
        Button tos_accept_btn = (Button) findViewById(R.id.tos_accept_btn);
        // The button is disabled and dimmed so that a second registration cannot start while the
        // first is pending. Nothing in this class enables it again.
        tos_accept_btn.setEnabled(false);
        tos_accept_btn.setAlpha(0.5f);
        RegisterDevice();
    }

    public void handleOnContinue(View view) {
        advanceTo(step6B, 8);
    }

    public void handleOnStartUsing(View view) {
        Timber.i("OnStartUsing()");
        Intent intent = new Intent(this, MapActivity.class);
        // The map receives the id set from the registration reply under the key DeviceAdded.
        intent.putExtra("DeviceAdded", device.getId());
        startActivity(intent);
        finish();
    }

    @Override
    public Device getDevice() {
        return (device);
    }

    @Override
    public void onFailed() {

    }

    private void advanceTo(Fragment fragment, int index) {
        advanceTo(fragment, null, index);
    }

    /**
     * Sets the step index, stores the device under "Device" in the fragment's arguments, and
     * pushes the fragment onto the back stack so that popping returns to the previous step. A
     * fragment that is already added is first removed in its own transaction.
     */
    private void advanceTo(Fragment fragment, Bundle args, int index) {
        if (args == null) {
            args = new Bundle();
        }
        mCurrentIndex = index;
        args.putSerializable("Device", device);
        fragment.setArguments(args);

        if (fragment.isAdded()){
            getFragmentManager().beginTransaction().remove(fragment).commit();
        }

        getFragmentManager().beginTransaction().add(R.id.contentFragment, fragment).addToBackStack(null).commit();
    }

    private void scanQrCode() {
        // Without camera and storage permission, the request is sent and the scanner opens later
        // from onPermissionsGranted or onRequestPermissionsResult. With both permissions it opens
        // now as step 4.
        if (!hasPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(R.string.permission_request_profile_picture_message,
                    new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            bScanQRCodeCompleted = false;
            // The held state of volume down is passed only when the scanner opens. Later key
            // changes are not forwarded.
            step3D.setVolumeDown(mbVolumeDown);
            advanceTo(step3D, 4);
        }
    }

    /**
     * Manual entry goes through the same validation as a scanned code, using the phone number
     * error message instead of the QR code message.
     */
    public void onPhoneNumberEnter(View view) {
        Timber.i("onPhoneNumberEnter()");

        FormEditText mobileTextField = (FormEditText) findViewById(R.id.mobile_phone);
        PhoneText mobilePhoneText = (PhoneText) findViewById(R.id.phone_text);
        Button continue_button = (Button) findViewById(R.id.NextButton);
        if (mobileTextField.testValidity()) {
            String phoneNumber = mobilePhoneText.getGsmNumber();
            if (handleQrCodeScanContent(phoneNumber, true) == false) {
                // restart scanning QRCode
                bScanQRCodeCompleted = false;
                step3D.StartCamera();
            }
        }
    }

    /**
     * Returns false without any message for empty content. Otherwise it parses the content as an
     * international number and rejects it when the national part has the wrong length for its
     * country code, or when the number is invalid and the country code is not 63. On success it
     * stores the number, requests an activation code, and stops and releases the camera.
     */
    private boolean handleQrCodeScanContent(String strContent, boolean bValidateNumber) {
        boolean bReturn = false;
        if (!TextUtils.isEmpty(strContent)) {
            // extract +xx elements so that we can validate the phone number
            String strPhoneNumber = strContent;
            String strError = getString(bValidateNumber ? R.string.invalid_phone_number : R.string.invalid_qr_code);
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                PhoneText mobilePhoneText = (PhoneText) step3D.getActivity().findViewById(R.id.phone_text);
                if (!strPhoneNumber.startsWith("+"))
                    strPhoneNumber = "+" + strPhoneNumber;
                // With an empty region, parsing relies on the leading + and country code. For
                // example, "63..." becomes "+63..." and parses with country code 63.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(strPhoneNumber, "");
                String strNationalNumber = phoneNumber.getNationalNumber() + "";
                int iCountryCode = phoneNumber.getCountryCode();
                // if it's not valid or length of not a +63 phone number is invalid
                boolean bValid = phoneUtil.isValidNumber(phoneNumber);
                // +63 numbers skip isValidNumber and are checked only for length.
                if ((iCountryCode != 63 && !bValid)
                        || !countriesManager.IsGsmNumberLengthValid(iCountryCode, strNationalNumber)) {
                    Toast.makeText(this, strError, Toast.LENGTH_LONG).show();
                    Timber.e(strError + ": " + strContent);
                    return (false);
                }
            } catch (NumberParseException e) {
                Toast.makeText(this, strError, Toast.LENGTH_LONG).show();
                Timber.e("NumberParseException was thrown in QRCode for " + strContent + ":\n " + e.toString());
                return (false);
            }
            device.setGsmNumber(strPhoneNumber);
            // sendCode does nothing once a code has been accepted, but the camera is still
            // released and true is returned.
            sendCode();
            step3D.StopCamera();
            step3D.ReleaseCamera();
            bReturn = true;
        }
        return(bReturn);
    }

    @Subscribe
    public void onGetUser(UserEvent.Get event) {
        // The spinner is hidden only on error. On success the user is stored in the session.
        if (event.error != null) {
            showActivitySpinner(false);
        } else {
            User loggedInUser = event.user;
            session.setUser(loggedInUser);
        }
    }

    private void showActivitySpinner(Boolean show)
    {
        if (activitySpinner == null)
            return;

        if (show)
        {
            // FLAG_NOT_TOUCHABLE blocks every touch on the window while the spinner shows. Touch
            // input returns only when the flag is cleared below.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            activitySpinner.setVisibility(View.VISIBLE);
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            activitySpinner.setVisibility(View.GONE);
        }
    }

    private void hideVirtualKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when a focused view with a window token exists. Otherwise
        // nothing happens.
        if (getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onSuccess(String strQRCode) {
        // Scans from the camera fragment follow the same path as results from the ZXing activity
        // in onActivityResult.
        if (handleQrCodeScanContent(strQRCode, false) == false) {
            // restart scanning QRCode
            bScanQRCodeCompleted = false;
            step3D.StartCamera();
        }
    }

    public void onAddWatch(View view) {
        if (returnToSender == false)
            mBackButton.setVisibility(View.GONE);

        advanceTo(step2, 1);
    }

    public void onBackPressed()
    {
        // At code entry (step 5), Back re-enables scanning and restarts the scanner camera.
        if (mCurrentIndex == 5) {
            bScanQRCodeCompleted = false;
            step3D.StartCamera();
        }
        // Only returnToSender mode pops the back stack and decrements the index, for example from
        // 5 to 4. Otherwise Back leaves only from index 0, opening the map, and does nothing on
        // later steps.
        if (returnToSender == true) {
            mCurrentIndex --;
            super.onBackPressed();
        }
        if (returnToSender == false) {
            if (mCurrentIndex == 0) {
                gotoMap();
                finish();
            }
        }
    }

    private void gotoMap() {
        Intent intent = new Intent(this, MapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private Bitmap parseImageResponse(Response response) {
        try {
            // The body is decoded only for HTTP 200. Other statuses and read errors give null.
            if (response.getStatus() == 200) {
                InputStream inputStream = response.getBody().in();
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (IOException e) {
            Timber.e("Error parsing Image Response : " + e.getMessage());
        }
        return null;
    }


    /**
     * Fetches the child profile and image on a new thread and pairs them. It then uploads the
     * profile with the local photo, or an empty one, and with gender taken from profileType. Image
     * errors become null through onErrorReturn, so they do not stop the update. A profile fetch
     * error skips the upload and only refreshes the images. Both upload success and upload failure
     * post UpdateProfile, which onChildProfileUpdated handles.
     */
    private void updateGender(Device device) {
        Observable.zip(
                deviceApi.getChildProfile(device.getId()),
                deviceApi.getChildImage(device.getId())
                        .map(this::parseImageResponse)
                        .onErrorReturn(e -> null),
                Pair::create)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    ChildProfile profile = pair.first;
                    if (mBmpPhoto != null) {
                        String photo = ImageUploaderUtil.toBase64(mBmpPhoto);
                        profile.setPhoto(photo);
                    } else
                        profile.setPhoto("");

                    profile.setGender(device.getProfileType());
                    deviceApi.updateChildProfile(device.getId(), profile)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(response -> {
                                bus.post(new DeviceEvent.UpdateProfile(BaseResponse.SUCCESS));
                            }, error -> {
                                bus.post(new DeviceEvent.UpdateProfile(BaseResponse.create(error, retrofit.build())));
                            });
                }, throwable -> {
                    deviceService.clearImages();
                    imageManager.updateAll(true);
                });
    }

    @Subscribe
    public void onChildProfileUpdated(DeviceEvent.UpdateProfile event) {
        if (event.response.isSuccessfull()) {
            Timber.i("Child profile updated successfully");
        }

        // Image caches are refreshed whether or not the update succeeded.
        deviceService.clearImages();
        imageManager.updateAll(true);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // recycle frees the bitmap's pixel memory, so the bitmap must not be drawn after this
        // point.
        if (mBmpPhoto != null)
            mBmpPhoto.recycle();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Case 101 opens the scanner at index 4, the same as onPermissionsGranted. For case 105,
        // the child is added as a contact only when results arrive and none is denied.
        switch (requestCode){
            case REQ_PERMISSIONS:
                // camera permission for QR code scanning
                bScanQRCodeCompleted = false;
                step3D.setVolumeDown(mbVolumeDown);
                advanceTo(step3D, 4);
                break;
            case SetupCompleteFragment.CONTACT_PERMISSIONS:
                // contacts permission for adding the child as a contact
                if(grantResults.length == 0){
                    // An interrupted request delivers no results, so nothing is granted.
                    Toast.makeText(this, R.string.toast_need_contact_permission, Toast.LENGTH_SHORT).show();
                    return;
                }
                for(int result : grantResults){
                    if(result == PackageManager.PERMISSION_DENIED){
                        Toast.makeText(this, R.string.toast_need_contact_permission, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                step6B.addChildAsContact();
                break;
            default:
                //no-op
        }
    }

    @Override
    protected void onPermissionsGranted(String[] permissions) {
        // Repeats the granted branch of scanQrCode: scanning is re-enabled before the scanner
        // opens as step 4.
        bScanQRCodeCompleted = false;
        step3D.setVolumeDown(mbVolumeDown);
        advanceTo(step3D, 4);
    }

	@Subscribe
    public void onAssignDevices(ContactEvent.AddDevices event) {
        // Both outcomes store the device in the application and move to step 7. A failure only
        // adds a toast.
        if (event.response.isSuccessfull()) {
            Timber.i("onAssignDevices() succeeded!");
            ((RalsaToApplication) getApplication()).setRegistrationDevice(device);
            advanceTo(step6, 7);
        } else {
            String strErrorMessage = event.response.message;
            String strData = event.response.data;
            // For "Invalid parameter" and "Missing parameter" messages, any response data is
            // appended, for example "Missing parameter: Phone".
            if (!TextUtils.isEmpty(strErrorMessage)
                    && (strErrorMessage.contains("Invalid parameter") || strErrorMessage.contains("Missing parameter"))) {
                if (!TextUtils.isEmpty(strData))
                    strErrorMessage += ": " + strData;
            }
            Toast.makeText(this, strErrorMessage, Toast.LENGTH_SHORT).show();
            Timber.e("onAssignDevices() failed!:" + strErrorMessage);
            // even if we have not succeeded to assign the contacts, send device anyway
            // in order to get to the next fragment
            ((RalsaToApplication) getApplication()).setRegistrationDevice(device);
            advanceTo(step6, 7);
        }
    }

    /**
     * Returns the simple class name of the fragment in the content container, or an empty string
     * when the container is empty.
     */
    private String getCurrentFragmentName () {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.contentFragment);
        String strFragmentClassName = "";
        if (currentFragment != null) {
            String strTag = currentFragment.getClass().getSimpleName();
            if (!TextUtils.isEmpty(strTag))
                strFragmentClassName = strTag;
        }
        return strFragmentClassName;
    }

    @Subscribe
    public void onActivationCode(DeviceEvent.ActivationCode event) {
        if (event.response.isSuccessfull()) {
            bScanQRCodeCompleted = true; // don't accept any other QR code or mobile number, since we're done with first scanned device registration
            Timber.i("Activation code sent successfully.");
            // Code entry is shown as step 5.
            advanceTo(step4, 5);
        } else {
            Timber.e("Error when sending Activation code: " + event.response.message);
            // restart scanning QRCode
            bScanQRCodeCompleted = false;
            // A failure re-enables scanning and restarts the camera so that another code can be
            // tried.
            step3D.StartCamera();
        }
    }

    @Subscribe
    public void onRegisterDevice(DeviceEvent.Register event) {
        if (event.response.isSuccessfull()) {
            // parse registered device id, which is returned as JSON in the data field of response
            int registered_id = -1;
            // Requires a positive Id field, for example data {"Id":42} gives 42. A missing,
            // unparsable or non-positive value falls to the invalid reply branch.
            if (!TextUtils.isEmpty(event.response.data)) {
                try {
                    JSONObject jsonObject = new JSONObject(event.response.data);
                    if (jsonObject.has("Id"))
                        registered_id = jsonObject.getInt("Id");
                }
                catch(Exception lTException){
                    Timber.e("onRegisterDevice failed: " + lTException.getMessage());
                }
            }
            if (registered_id > 0) {
                Timber.i("Device = " + device + " registered successfully");
                device.setId(registered_id);
                // set gender of registered device and upload it to server
                updateGender(device);
                // With contact assignment, the move to step 7 waits for onAssignDevices. Otherwise
                // it happens here.
                if (mbAssignContacts) {
                    AddDevices addDevices = new AddDevices();
                    addDevices.setOwnerId(device.getId());
                    addDevices.setFirstName(device.getFirstName());
                    addDevices.setLastName(device.getLastName());
                    addDevices.setPhone(device.getGsmNumber());
                    addDevices.setSelectedDevices(mSelectedDevices);
                    addDevices.setUnselectedDevices(mUnselectedDevices);
                    Timber.i("Assigning Devices...");
                    contactService.addDevices(addDevices);
                }
                else {
                    ((RalsaToApplication) getApplication()).setRegistrationDevice(device);
                    advanceTo(step6, 7);
                }
            } else {
                // The photo is cleared on both failure paths, so a retried registration sends no
                // image.
                device.setPhoto("");
                Timber.e("Invalid reply in onRegisterDevice: " + event.response.toString());
                Toast.makeText(this, "Invalid reply when registering device!", Toast.LENGTH_LONG).show();
            }
        } else {
            device.setPhoto("");
            Timber.e("Error in onRegisterDevice: " + event.response.message);
            Toast.makeText(this, event.response.message, Toast.LENGTH_LONG).show();
        }
    }
}
