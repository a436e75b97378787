/*
 * Runs a camera scanner that decodes only QR codes inside the content frame and reports each scan
 * to the host activity through QRCodeInterface. Beside it is a phone entry field, and its input
 * changes how the next button looks. The host activity must implement QRCodeInterface, or view
 * creation throws. The camera starts from onResume only once per created view, stops on every
 * onPause, and StopCamera touches the scanner only while mbCameraInitialized is set. ReleaseCamera
 * drops the scanner view, so the next StartCamera builds a new one.
 */
package com.ralsato.ui.createaccount.devicedetails;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andreabaccega.widget.FormEditText;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ralsato.CountriesManager;
import com.ralsato.R;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.model.Country;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.view.phonetext.PhoneText;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import timber.log.Timber;

/**
 * Implements ResultHandler so the scanner delivers each decode to handleResult once StartCamera
 * has registered this fragment.
 */
public class ScanQrCodeFragment extends BaseFragment implements me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler {
    @BindView(R.id.content_frame)
    ViewGroup mContentFrame;


    @BindView(R.id.phone_text)
    PhoneText mPhoneText;
    @Nullable
    @BindView(R.id.NextButton)
    Button mNextButton;

    @Inject
    AccountApi accountApi;

    @Inject
    CountriesManager countriesManager;

    /**
     * Written from outside through setVolumeDown and read only in onResume, so a change takes
     * effect on the next resume.
     */
    private boolean mbVolumeDown = false;
    /**
     * Set at the end of onCreateView and cleared by the first onResume that follows, so
     * StartCamera runs from onResume once per created view.
     */
    private boolean mbViewCreated = false;

    /**
     * onSuccess receives the decoded text; onFailed covers a null result or empty text.
     */
    public interface QRCodeInterface {
        void onFailed();
        void onSuccess(String qrUrl);
    }

    private ZXingScannerView mScannerView;

    /**
     * True from a completed StartCamera until the next StopCamera; StopCamera skips stopping the
     * scanner when it is false.
     */
    private boolean mbCameraInitialized;

    /**
     * Holds the host activity; cleared in onDetach so handleResult reports nothing after detach.
     */
    private ScanQrCodeFragment.QRCodeInterface mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_scan_qr_code, container, false);

        ButterKnife.bind(this, view);

        mbCameraInitialized = false;
        // Fails at view creation with ClassCastException rather than later when a scan arrives.
        if (getActivity() instanceof ScanQrCodeFragment.QRCodeInterface) {
            mCallback = (ScanQrCodeFragment.QRCodeInterface) getActivity();
        } else {
            throw new ClassCastException(getActivity().toString()
                    + " must implement Callback");
        }

        // Creating the scanner here means StartCamera finds it non-null and only configures and
        // starts it.
        mScannerView = new ZXingScannerView(getActivity());   // Programmatically initialize the scanner view
        mContentFrame.addView(mScannerView);

        countriesManager.setonCountriesUpdated(new CountriesManager.Callbacks() {
            @Override
            public void onCountriesUpdated(List<Country> countries) {
                // Update the list of countries for the Phone Text
                mPhoneText.setCountryList(countries, "US");
            }

            @Override
            public void onCountriesFailed() {

            }
        });

        // The watcher is attached only when PhoneText exposes an inner edit field.
        if(mPhoneText.getPhone()!=null)
        mPhoneText.getPhone().addTextChangedListener(mTextWatcher);

        mbViewCreated = true;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(mbVolumeDown) {
            mPhoneText.showCountriesCode(true);
        }else{
            mPhoneText.showCountriesCode(false);
        }

        if(mbViewCreated) {
            mbViewCreated = false;
           StartCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StopCamera();
    }

    @Override
    public void handleResult(Result result) {
        // With no host attached the result is dropped and no callback runs.
        if (mCallback != null) {
            if (result != null && !TextUtils.isEmpty(result.getText())) {
                mCallback.onSuccess(result.getText());
            } else {
                mCallback.onFailed();
            }
        }
    }

    /**
     * Recomputes the next button's look on every text change: it gets the full-color background
     * and white text only when the mobile_phone field passes testValidity and PhoneText has a
     * non-empty GSM number, otherwise grey border and disabled text color; the button's enabled
     * state is not changed here.
     */
    protected TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (ScanQrCodeFragment.this.getActivity() != null) {
                // We should have both forms validated to enable the done button
                int backgroundColor = R.drawable.background_button_round_border_grey;
                int textColor = ScanQrCodeFragment.this.getActivity().getColor(R.color.button_disable_state);;

                // Both views are looked up through the activity, not the fragment's own view.
                FormEditText editText = ScanQrCodeFragment.this.getActivity().findViewById(R.id.mobile_phone);
                PhoneText pgText = ScanQrCodeFragment.this.getActivity().findViewById(R.id.phone_text);
                if (editText.testValidity() && !TextUtils.isEmpty(pgText.getGsmNumber())) {
                    textColor = ScanQrCodeFragment.this.getActivity().getColor(R.color.white);
                    backgroundColor = R.drawable.background_button_round_full_color;
                }


                // Apply the button status action
                mNextButton.setBackground(ScanQrCodeFragment.this.getActivity().getDrawable(backgroundColor));
                mNextButton.setTextColor(textColor);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void setVolumeDown(boolean bVolumeDown) {
        this.mbVolumeDown = bVolumeDown;
    }

    /**
     * Recreates and re-adds the scanner if ReleaseCamera cleared it, then restarts it with this
     * fragment as handler and QR_CODE as the only format.
     */
    public void StartCamera() {

        Timber.i("StartCamera Camera.");

        if (mScannerView == null) {
            Timber.i( "Initializing camera");
            mScannerView = new ZXingScannerView(getActivity());   // Programmatically initialize the scanner view
            mContentFrame.addView(mScannerView);
        }

        // Stopping first means a repeated call restarts the session from a stopped state.
        StopCamera();
        mScannerView.setResultHandler(this);

        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        mScannerView.setFormats(formats);
        mScannerView.setAutoFocus(true);
        // Only on devices reporting HUAWEI as manufacturer is the aspect tolerance set to 0.5f;
        // other devices keep the scanner's default.
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            mScannerView.setAspectTolerance(0.5f);
        }
        mScannerView.startCamera();

        mbCameraInitialized = true;
        Timber.i( "Camera Started");
    }

    /**
     * The handler is detached before stopping so no result reaches this fragment afterwards; the
     * flag is cleared whether or not a stop happened.
     */
    public void StopCamera() {

        Timber.i("StopCamera Camera.");

        if (mbCameraInitialized && mScannerView != null) {
            mScannerView.setResultHandler(null);
            mScannerView.stopCamera();
        }

        mbCameraInitialized = false;
        Timber.i("Camera Stopped.");
    }

    /**
     * Empties the scanner and the content frame and nulls the field; it does not call stopCamera
     * itself.
     */
    public void ReleaseCamera() {
        if(mScannerView != null) {
            Timber.i("ReleaseCamera");
            mScannerView.removeAllViews();
        }

        if(mContentFrame != null) {
            mContentFrame.removeAllViews();
        }
        mScannerView = null;

        Timber.i("Camera released.");
    }
}
