/*
 * Shows the activation-code entry screen for one device and picks the input layout from the device
 * type: a FILIP device gets a single six-digit field, and every other type gets two four-character
 * fields. newInstance() puts the Device in the argument bundle, onCreate() reads it back, and
 * onCreateView() then builds the view and chooses the state object. That state is the only source
 * of the entered code, through getState(). A shared text watcher restyles the continue button on
 * each change.
 */
package com.ralsato.ui.createaccount.devicedetails;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andreabaccega.formedittextvalidator.AndValidator;
import com.andreabaccega.formedittextvalidator.RegexpValidator;
import com.andreabaccega.widget.FormEditText;
import com.ralsato.RalsaToApplication;
import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.ui.support.SupportActivity;

public class EnterCodeFragment extends Fragment {

    private static final String ARG_DEVICE = "Device";

    private Device device;

    /**
     * Strategy for one code layout: show() reveals its fields, getField() is the field whose
     * validator gates the continue button, and getCode() returns the full code.
     */
    interface EnterCodeStateInterface {

        public void show();
        public FormEditText getField();
        public String getCode();
    }

    /**
     * Assigned in onCreateView() and null until then, so getState() and the text watcher depend on
     * the view having been created.
     */
    public EnterCodeStateInterface state;

    public class AttCodeState implements EnterCodeStateInterface {

        private FormEditText attForm;

        public AttCodeState(View view) {

            attForm = view.findViewById(R.id.attActivationCode);

            // Accepts exactly six digits: "123456" passes, while "12345" or "12a456" fail.
            attForm.addValidator(new RegexpValidator(getString(R.string.activation_code_error_6), "^\\d{6}$"));
        }

        @Override
        public void show() {
            attForm.setVisibility(View.VISIBLE);
        }

        @Override
        public FormEditText getField() {
            return attForm;
        }

        @Override
        public String getCode() {
            // Prefixes the digits with "01", so a valid entry such as 123456 becomes the
            // eight-character "01123456", the length the text watcher checks for.
            return "01"+attForm.getText().toString();
        }
    }

    /**
     * Splits the code across two fields; the full code is their concatenation.
     */
    public class TelefonicaCodeState implements EnterCodeStateInterface {

        private FormEditText form1, form2;

        public TelefonicaCodeState(View view) {

            form1 = view.findViewById(R.id.telefonicaActivationCode1);
            // Upper-cases typed letters and caps each half at four characters, so the combined
            // code can never be longer than eight.
            form1.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(4)});
            form2 = view.findViewById(R.id.telefonicaActivationCode2);
            form2.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(4) });

            // Only the first half gets a validator; because getField() returns this field, its
            // validity alone gates the button style, and the length check on getCode() covers the
            // second half.
            form1.addValidator(new AndValidator(
                    new RegexpValidator(getString(R.string.activation_code_error_8), "^\\w{4}$"),
                    new RegexpValidator(getString(R.string.activation_code_error_8), "^\\w{4}$")
                    )
            );

            // Move focus to the second half once the first half is complete
            form1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // With the length filter in place, a length of four means this half is full,
                    // for example after typing "AB12".
                    if(s.length() == 4) {
                        form1.clearFocus();
                        form2.requestFocus();
                    }
                }
            });
            // Move focus back to the first half when the second half is emptied
            form2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Emptying the second half hands focus back, so the user can keep erasing into
                    // the first half.
                    if(s.length() == 0) {
                        form2.clearFocus();
                        form1.requestFocus();
                    }
                }
            });
        }

        @Override
        public void show() {
            form1.setVisibility(View.VISIBLE);
            form2.setVisibility(View.VISIBLE);
        }

        @Override
        public FormEditText getField() {
            // Only the first half is returned, so a validity check through this method sees just
            // that field.
            return form1;
        }

        @Override
        public String getCode() {
            return form1.getText().toString() + form2.getText().toString();
        }
    }

    /**
     * Passes the device through the argument bundle so that it survives fragment recreation.
     */
    public static EnterCodeFragment newInstance(final Device device) {

        Bundle args = new Bundle();
        args.putSerializable(ARG_DEVICE, device);
        EnterCodeFragment fragment = new EnterCodeFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Reads the device back; a fragment created without newInstance() has no arguments and
        // fails here.
        device = (Device) getArguments().get(ARG_DEVICE);
    }

    @BindView(R.id.enter_code_title) TextView mTitle;

    /**
     * Optional binding: if the layout has no continue button, this field stays null.
     */
    @Nullable @BindView(R.id.ContinueButton) Button mNextButton;

    @BindView(R.id.telefonicaActivationCode1) FormEditText mtelefonicaActivationCode1;
    @BindView(R.id.telefonicaActivationCode2) FormEditText mtelefonicaActivationCode2;

    /**
     * Shared by every field that onCreateView() attaches it to; on each change it reads the whole
     * code from the state rather than the text that changed.
     */
    protected TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Styles the continue button as active only for a valid 8-character code
            if (getActivity() != null) {

                // Starts from the disabled grey style and upgrades only when the field is valid
                // and the code has eight characters; for example, halves "AB12" and "C3" give
                // "AB12C3", six characters, so the button stays grey.
                int resourceId = R.drawable.background_button_round_border_grey;
                int colorId = getActivity().getColor(R.color.button_disable_state);

                if (state.getField().testValidity()) {

                    final String code = state.getCode();
                    if (!TextUtils.isEmpty(code) && code.length() == 8) {
                        resourceId = R.drawable.background_button_round_full_color;
                        colorId = getActivity().getColor(R.color.white);
                    }
                }
                mNextButton.setBackground(getActivity().getDrawable(resourceId));
                mNextButton.setTextColor(colorId);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.activity_enter_code, container, false);

        ButterKnife.bind(this, view);

        RalsaToApplication app = (RalsaToApplication)getActivity().getApplication();

        // Compares the device type with the FILIP id; any other type falls through to the
        // two-field layout.
        if(device.getType() == Device.DeviceType.FILIP.id) {
            state = new AttCodeState(view);
            state.getField().addTextChangedListener(mTextWatcher);
        } else {
            state = new TelefonicaCodeState(view);
        }

        // The state constructors only find and configure fields; show() is what makes the chosen
        // set visible.
        state.show();

        mTitle.setText(String.format(getString(R.string.qr_code_activation_title), device.getFirstName()));

        // Both four-character fields get the watcher whichever state was chosen, since they are
        // bound from the layout in every case.
        mtelefonicaActivationCode1.addTextChangedListener(mTextWatcher);
        mtelefonicaActivationCode2.addTextChangedListener(mTextWatcher);

        return view;
    }

    /**
     * Opens the support screen from the help link.
     */
    @OnClick(R.id.need_help)
    public void onNeedHelpClick(View view) {
        Intent intent = new Intent(getActivity(), SupportActivity.class);
        startActivity(intent);
    }

    public EnterCodeStateInterface getState() {
        return state;
    }
}
