/*
 * Shows the first account form, with first name, last name, email, password and confirmation, and
 * hands the entered details to its host activity. The host must implement Callbacks, which is
 * checked in onCreate. onCreateView binds the views and sets up the toolbar. It also attaches the
 * password validators, the name input filters and a shared text watcher that restyles the next
 * button as fields fill in. onNext validates the fields and, if they pass, builds a User and
 * passes it to onUserRegistrationCreated.
 */
package com.ralsato.ui.createaccount.createaccount;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andreabaccega.formedittextvalidator.AndValidator;
import com.andreabaccega.formedittextvalidator.SameValueValidator;
import com.andreabaccega.widget.FormEditText;
import com.ralsato.R;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.model.User;
import com.ralsato.model.UserRegistration;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.PasswordValidator;

import javax.inject.Inject;

import timber.log.Timber;

public class CreateAccountFragment extends BaseFragment {
    @Inject
    AccountApi accountApi;

    /**
     * Set once in onCreate from the host activity; used by the toolbar's back arrow and by onNext.
     */
    private Callbacks callbacks;

    @BindView(R.id.first_name) FormEditText firstNameEt;
    @BindView(R.id.last_name) FormEditText lastNameEt;
    @BindView(R.id.email_address) FormEditText emailAddressEt;
    @BindView(R.id.password) FormEditText passwordEt;
    @BindView(R.id.confirm_password) FormEditText confirmPasswordEt;

    @BindView(R.id.button_next)
    Button mNextButton;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * One watcher is shared by all five fields, so an edit in any of them re-evaluates the whole
     * form.
     */
    protected TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // not used
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String strFirstName= firstNameEt.getText().toString();
            String strLastName= lastNameEt.getText().toString();
            String strEmail    = emailAddressEt.getText().toString();
            String strPassword = passwordEt.getText().toString();
            String strConfirmPassword= confirmPasswordEt.getText().toString();

            int nBackDrawable;
            // Starts as the disabled text color and is switched to white only when every field has
            // text.
            int nTextColor = getActivity().getColor(R.color.button_disable_state);

            // Only emptiness is checked here; the button's look changes, but its click still goes
            // through onNext, which runs the actual validators.
            if(!TextUtils.isEmpty(strFirstName) && !TextUtils.isEmpty(strLastName) && !TextUtils.isEmpty(strEmail) &&
                    !TextUtils.isEmpty(strPassword) && !TextUtils.isEmpty(strConfirmPassword)){
                nBackDrawable = R.drawable.background_button_round_full_color;
                nTextColor = getActivity().getColor(R.color.white);

            }else {
                nBackDrawable = R.drawable.background_button_round_border_grey;
            }
            mNextButton.setBackground(getActivity().getDrawable(nBackDrawable));
            mNextButton.setTextColor(nTextColor);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // not used
        }
    };

    /**
     * Characters that malphaNumericFilter keeps out of the two name fields.
     */
    private static final String FILTERS_CHARACTERS = "$&()*+,/<>=@[]_~`{}|";
    private InputFilter malphaNumericFilter= new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The whole inserted text must be a substring of FILTERS_CHARACTERS to be dropped.
            // Typing '$' returns an empty string and is discarded, while pasting 'a$' is not a
            // substring and passes unchanged. Returning null keeps the input as typed.
            if (source != null && FILTERS_CHARACTERS .contains(("" + source))) {
                return "";
            }
            return null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Failing here means the later calls through callbacks never meet a host that lacks
        // Callbacks.
        if (getActivity() instanceof Callbacks) {
            callbacks = (Callbacks) getActivity();
        } else {
            throw new IllegalArgumentException("Activity should implement Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragRootView = inflater.inflate(R.layout.activity_create_account, container, false);
        // Binding comes first, because the toolbar and form fields used below stay null until
        // ButterKnife assigns them.
        ButterKnife.bind(this, fragRootView);

        // Set the toolbar
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Guarded because getSupportActionBar can return null.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_activity_create_account);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow goes through the host's onBackPressed, so it follows the same step
                // logic as the hardware back key.
                callbacks.onBackPressed();
            }
        });

        //Ensure passwords are valid
        passwordEt.addValidator(new AndValidator(
                new SameValueValidator(confirmPasswordEt, getString(R.string.passwords_do_not_match)),
                new PasswordValidator(getActivity())));


        // Add text listeners
        firstNameEt.addTextChangedListener(mTextWatcher);
        // Only the two name fields get the character filter; setFilters replaces any filters
        // already set on them.
        firstNameEt.setFilters(new InputFilter[]{malphaNumericFilter});
        lastNameEt.addTextChangedListener(mTextWatcher);
        lastNameEt.setFilters(new InputFilter[]{malphaNumericFilter});
        emailAddressEt.addTextChangedListener(mTextWatcher);
        passwordEt.addTextChangedListener(mTextWatcher);
        confirmPasswordEt.addTextChangedListener(mTextWatcher);

        return fragRootView;
    }

    @OnClick(R.id.button_next)
    public void onNext() {
        // Invalid input only logs here; each failing field shows its own error from testValidity.
        if (isValidUser()) {
            // hide keyboard
            hideKeyboard();

            final User newUser = createUserFromForm();
            // The User handed to the host carries only first name, last name, email and password.
            callbacks.onUserRegistrationCreated(newUser);

        } else {
            Timber.i("Invalid user");
        }
    }

    private User createUserFromForm() {
        final User user = new User();
        user.setFirstName(firstNameEt.getText().toString());
        user.setLastName(lastNameEt.getText().toString());
        user.setEmail(emailAddressEt.getText().toString());
        user.setPassword(passwordEt.getText().toString());

        return user;
    }

    private boolean isValidUser() {
        // With no view there is no form to check, so the user counts as invalid.
        if (getView() == null) {
            return false;
        }
        // confirmPasswordEt is not in the list; it is checked through the SameValueValidator
        // attached to passwordEt.
        FormEditText[] allFields = {firstNameEt, lastNameEt, emailAddressEt, passwordEt};
        boolean allValid = true;
        // validate every field so each one shows its own error
        for (FormEditText field: allFields) {
            // testValidity is placed before && so it runs on every field even after one fails;
            // with the operands swapped, fields after the first failure would show no error.
            allValid = field.testValidity() && allValid;
        }

        return allValid;
    }

    /**
     * Implemented by the hosting activity. onUserRegistrationCreated receives this form's User,
     * onUserRegistrationComplete receives a full registration, and onBackPressed handles the
     * toolbar's back arrow.
     */
    public interface Callbacks {
        public void onUserRegistrationCreated(User user);
        public void onUserRegistrationComplete(UserRegistration userRegistration);
        public void onBackPressed();
    }
}
