/*
 * Second step of account creation: it collects an optional profile photo and a mobile phone
 * number, validates them, and hands a UserRegistration to the host activity. The host must
 * implement Callbacks, which is reset on creation and called on back navigation and on a
 * successful Next. CountriesManager feeds the country list into PhoneText. The phone field's text
 * watcher restyles the Next button as the number becomes empty or non-empty. A photo is picked
 * only after camera and storage permissions are held, goes through ImageSelector into the avatar
 * chooser, and is read from there by createUserFromForm.
 */
package com.ralsato.ui.createaccount.createaccount;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andreabaccega.widget.FormEditText;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.ralsato.ConnectionManager;
import com.ralsato.CountriesManager;
import com.ralsato.ImageUploaderUtil;
import com.ralsato.R;
import com.ralsato.model.Address;
import com.ralsato.model.Country;
import com.ralsato.model.User;
import com.ralsato.model.UserRegistration;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.ImageSelector;
import com.ralsato.ui.view.ImageChooser;
import com.ralsato.ui.view.phonetext.PhoneText;

import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class CreateAccountStep2Fragment extends BaseFragment {

    /**
     * Request code that ties the permission request made from the avatar chooser to its answer in
     * onRequestPermissionsResult.
     */
    private static final int REQ_PERMISSIONS = 7200;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.profile_picker)
    ImageChooser avatarImageChooser;
    @BindView(R.id.phone_text)
    PhoneText phoneText;

    @Inject
    CountriesManager countriesManager;

    private Callbacks callbacks;
    private ImageSelector imageSelector;

    @Nullable
    @BindView(R.id.button_next)
    Button mNextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before any view is built, so later code can use callbacks without checks;
        // hosting this fragment in an activity without Callbacks throws at creation.
        if (!(getActivity() instanceof Callbacks))
            throw new IllegalArgumentException("Activity should implement Callbacks");

        callbacks = (Callbacks) getActivity();
        // Runs on every onCreate, including re-creation after a configuration change, so the
        // host's registration state is reset each time this step is created.
        callbacks.resetRegistration();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_create_account_step2, container, false);
        // Binding must come before the toolbar, chooser and phone calls below, which all use the
        // bound fields.
        ButterKnife.bind(this, view);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);

        if(activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.getSupportActionBar().setTitle(R.string.title_activity_create_account);
        }

        // The up arrow goes to the host's onBackPressed through Callbacks rather than navigating
        // on its own.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onBackPressed();
            }
        });

        // Cancel and delete do nothing. An error is shown as a short toast, and a selected bitmap
        // goes into the avatar chooser, where createUserFromForm later reads it.
        imageSelector = ImageSelector.create(this, new ImageSelector.Callbacks() {

            @Override
            public void onCancelled() {
            }

            @Override
            public void onDeleted() {
            }

            @Override
            public void onError(String error) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSelected(Bitmap bitmap) {
                avatarImageChooser.setImageBitmap(bitmap);
            }
        });

        // Tapping the avatar starts selection only when both camera and storage permissions are
        // held; otherwise it requests them, and selection resumes from onRequestPermissionsResult
        // or onPermissionsGranted.
        avatarImageChooser.setCallback(() -> {
                    if (!hasPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestForPermissions(REQ_PERMISSIONS, R.string.permission_request_profile_picture_message,
                                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        imageSelector.select(false);
                    }
                }
        );

        // Both outcomes call showCountriesCode(false); only success supplies a country list, with
        // "US" passed as the default country.
        countriesManager.setonCountriesUpdated(new CountriesManager.Callbacks() {
            @Override
            public void onCountriesUpdated(List<Country> countries) {
                phoneText.setCountryList(countries, "US");
                phoneText.showCountriesCode(false);
            }

            @Override
            public void onCountriesFailed() {
                Timber.e("onCountriesFailed");
                phoneText.showCountriesCode(false);
            }
        });

        // Update the next button's look whenever the phone number changes
        FormEditText phone_edit_text = (FormEditText) view.findViewById(R.id.mobile_phone);
        phone_edit_text.addTextChangedListener(mTextWatcher);

        return view;
    }

    /**
     * Only onTextChanged acts, and it reads the number back from phoneText rather than from s, so
     * the button follows what PhoneText reports as the GSM number.
     */
    protected TextWatcher mTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            String phone = phoneText.getGsmNumber();

            // Starts from the disabled look (grey border, disabled text colour) and switches to
            // the filled background with white text only when the number is non-empty; this
            // changes only the appearance, not whether clicks reach onNext.
            int buttonBackgroundId = R.drawable.background_button_round_border_grey;
            int buttonTextColor = getActivity().getColor(R.color.button_disable_state);

            if(!TextUtils.isEmpty(phone)) {
                buttonBackgroundId = R.drawable.background_button_round_full_color;
                buttonTextColor = getActivity().getColor(R.color.white);
            }

            // If phone number is not empty enable the next button...
            mNextButton.setBackground(getActivity().getDrawable(buttonBackgroundId));
            mNextButton.setTextColor(buttonTextColor);
        }
    };

    /**
     * Every activity result is passed to imageSelector, whatever its request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        imageSelector.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only REQ_PERMISSIONS is handled here; the base class is still called afterwards for
        // every request code.
        if (requestCode == REQ_PERMISSIONS) {
            // The two strings are the message for disabled permissions and the rationale;
            // selection starts only when the helper reports that all permissions were granted.
            if (isAllPermissionsGranted(requestCode, R.string.permissions_camera_and_photos_are_disabled, R.string.permission_request_profile_picture_message, permissions, grantResults)) {
                imageSelector.select(false);
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Base-class hook that starts the same image selection as the granted branch above.
     */
    @Override
    protected void onPermissionsGranted() {
        imageSelector.select(false);
    }


    /**
     * Does nothing while the connection is not ready. Otherwise it validates, and only on success
     * builds the registration and passes it to the host.
     */
    @OnClick(R.id.button_next)
    public void onNext() {
        Timber.i("Next button clicked.");

        if (!ConnectionManager.INSTANCE.isConnectedAndReady())
            return;

        if(isValidUser()) {
            UserRegistration userRegistration = createUserFromForm();
            callbacks.onUserRegistrationComplete(userRegistration);
        } else {
            Timber.e("User is not valid.");
        }

    }

    /**
     * Returns false when there is no view. Two checks must both pass: the FormEditText rules, and
     * a libphonenumber parse of the GSM number against the current country whose national number
     * has a length CountriesManager accepts. A parse exception counts as invalid, and any failure
     * puts the invalid-phone error on the field.
     */
    private boolean isValidUser() {
        if(getView() == null)
            return false;

        FormEditText phoneForm = (FormEditText) getView().findViewById(R.id.mobile_phone);

        FormEditText[] allFields = {phoneForm};

        boolean allValid = true;
        for (FormEditText field : allFields) {
            // testValidity comes first in the expression, so every field runs its own check and
            // shows its own error even after an earlier field has failed.
            allValid = field.testValidity() && allValid;
        }

        Timber.i("CreateAccount.isValidUser()=" + allValid);

        Phonenumber.PhoneNumber phoneNumber = phoneText.getPhoneNumber();

        boolean phoneValidated = true;
        String gsmNumber = phoneText.getGsmNumber();

        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phoneNumberTwo = phoneUtil.parse(gsmNumber, phoneText.getCurrentCountry());

            // getNationalNumber returns a long, so the string holds digits only and cannot start
            // with a zero.
            String numberTwo = ""+phoneNumberTwo.getNationalNumber();
            Timber.i("Phone number=["+numberTwo+"]");

            // The country code comes from phoneText.getPhoneNumber(), while the digits come from
            // the parse just above.
            if(!TextUtils.isEmpty(numberTwo) && countriesManager.IsGsmNumberLengthValid(phoneNumber.getCountryCode(), numberTwo)) {
                phoneValidated = true;
            }
            else {
                phoneValidated = false;
            }
        } catch (Exception ex) {
            phoneValidated = false;
            Timber.e("Error in isValidUser(): "+ex.getMessage());
        }

        if(!(allValid && phoneValidated))
            phoneForm.setError(getString(R.string.invalid_phone_number));

        return allValid && phoneValidated;
    }

    /**
     * The photo is set as Base64 only when the chooser holds a bitmap. The phone is the GSM number
     * from phoneText, and the address is a new Address with nothing set on it.
     */
    private UserRegistration createUserFromForm() {

        User user = new User();

        if (avatarImageChooser.getImageBitmap() != null) {
            user.setPhoto(ImageUploaderUtil.toBase64(avatarImageChooser.getImageBitmap()));
        }

        user.setPhone(phoneText.getGsmNumber());

        Address address = new Address();

        return new UserRegistration(user, address);
    }

    /**
     * Implemented by the host activity, as onCreate requires.
     */
    public interface Callbacks {

        void onUserRegistrationComplete(UserRegistration userRegistration);

        void onBackPressed();

        void resetRegistration();
    }
}
