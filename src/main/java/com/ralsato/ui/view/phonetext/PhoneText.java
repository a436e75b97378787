/*
 * Compound phone-number field that pairs a country spinner with a FormEditText and uses
 * libphonenumber. Picking a country, either by the user or through setCountryList with an initial
 * code, stores it as currentCountry. It also replaces the formatting text watcher and sets an
 * example-number hint that appears only while the field has focus. The selected region is then
 * used to parse the typed text for validation, for getPhoneNumber and for the E.164 string from
 * getGsmNumber. The widgets are found in onFinishInflate, and setCountryList must run before any
 * selection or setPhoneNumber, since both index into countryList.
 */
package com.ralsato.ui.view.phonetext;

import android.content.Context;
import android.content.res.TypedArray;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.andreabaccega.formedittextvalidator.Validator;
import com.andreabaccega.widget.FormEditText;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.ralsato.FilipPhoneNumberFormattingTextWatcher;
import com.ralsato.R;
import com.ralsato.model.Country;

import java.util.List;

import timber.log.Timber;

public class PhoneText extends LinearLayout {
    private List<Country> countryList;
    private FormEditText phone;
    private Spinner countrySpinner;
    private Country currentCountry;
    /**
     * Kept so the previous watcher can be removed when the country changes; otherwise several
     * watchers would format the same text.
     */
    private FilipPhoneNumberFormattingTextWatcher currentWatcher = null;
    private boolean shouldSetIme;
    /**
     * Example number for the selected region, shown as the hint only while the phone field has
     * focus.
     */
    private String hintText = "";

    public PhoneText(Context context) {
        super(context);
        // This constructor receives no attributes, so shouldSetIme stays false.
        initialize();
    }

    public PhoneText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public void setText(String text) {
        phone.setText(text);
    }

    public void setError(String message) {
        phone.setError(message);
    }

    public PhoneText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(attrs);
    }

    private void initialize() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Inflate the layout into the view
        View view = inflater.inflate(R.layout.view_phone_text, this, false);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                1.0f
        );

        view.setLayoutParams(params);
        addView(view);
    }

    private void initialize(AttributeSet attrs) {
        initialize();

        // Read in the constructor, before onFinishInflate runs, so the IME option set there sees
        // this attribute's value.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PhoneText, 0, 0);
        try {
            // first attribute of the PhoneText styleable
            shouldSetIme = a.getBoolean(0, false);
        } catch (Exception e) {
            // Any failure while reading the attribute falls back to the default keyboard action.
            shouldSetIme = false;
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups run once the view has been inflated from XML, after the constructor has
        // already added the layout holding these children.
        countrySpinner = (Spinner) findViewById(R.id.country_codes);
        phone = (FormEditText) findViewById(R.id.mobile_phone);
        phone.addValidator(new FilipPhoneValidator());

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up with countryList because setCountryList builds the adapter
                // from that same list.
                currentCountry = countryList.get(position);
                setPhoneCountryCode(currentCountry.getCountryCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Unhandled stub
            }
        });

        if (shouldSetIme) {
            // Gives the keyboard a Done action for the phone field.
            phone.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        phone.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phone.setHint(hintText);
                } else {
                    phone.setHint("");
                }
            }
        });
    }

    public void setCountryList(List<Country> countryList){
        this.countryList = countryList;
        CountryAdapter adapter = new CountryAdapter(this.getContext() ,R.layout.spinner_layout_with_padding, countryList);
        countrySpinner.setAdapter(adapter);
    }

    public void setCountryList(List<Country> countryList, String initialCountryCode){
        setCountryList(countryList);
        if (!TextUtils.isEmpty(initialCountryCode)) {
            // Matching ignores case and stops at the first hit, so "ph" selects an entry whose
            // code is "PH". With no match, the spinner keeps its default selection.
            int initialItemPosition = -1;
            for (int i = 0; i < this.countryList.size(); i++) {
                if (initialCountryCode.compareToIgnoreCase(this.countryList.get(i).getCountryCode()) == 0) {
                    initialItemPosition = i;
                    break;
                }
            }

            if (initialItemPosition != -1) {
                countrySpinner.setSelection(initialItemPosition);
                // Set here directly as well as through the selection listener, so currentCountry,
                // the hint and the watcher follow the initial code.
                currentCountry = this.countryList.get(initialItemPosition);
                setPhoneCountryCode(currentCountry.getCountryCode());
            }
        }
    }

    public FormEditText getPhone(){
        return phone;
    }

    /**
     * Returns an empty string until a country is selected, which callers pass on as "no region".
     */
    public String getCurrentCountry(){
        return (currentCountry != null) ? currentCountry.getCountryCode() : "";
    }

    public Phonenumber.PhoneNumber getPhoneNumber(){
        return getPhoneNumber(phone.getText().toString(), getCurrentCountry());
    }

    public static Phonenumber.PhoneNumber getPhoneNumber(String phoneNumber) {
        return getPhoneNumber(phoneNumber, "");
    }

    public static Phonenumber.PhoneNumber getPhoneNumber(String phoneNumber, String countryCode) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // With an empty region, libphonenumber accepts only numbers written in international
            // form with a leading +.
            return phoneUtil.parse(phoneNumber, countryCode);
        } catch (NumberParseException e) {
            Timber.e("NumberParseException was thrown for " + phoneNumber + ":\n " + e.toString());
        }
        // Callers get null rather than an exception when the text cannot be parsed.
        return null;
    }
    
    public String getGsmNumber() {
        Phonenumber.PhoneNumber activePhone = getPhoneNumber();
        if(activePhone != null){
            // E.164 is a + followed by the country code and number, with no separators.
            return PhoneNumberUtil.getInstance().format(activePhone, PhoneNumberUtil.PhoneNumberFormat.E164);
        }
        return null;
        
    }
    
    public void setPhoneNumber(String phoneNumber, List<Country> countryList){
        setCountryList(countryList);
        setPhoneNumber(phoneNumber);
    }
    
    public void setPhoneNumber(String phoneNumber){
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // Parsed with no region, so phoneNumber must carry a leading + and country code; otherwise
        // the method returns without changing anything.
        Phonenumber.PhoneNumber activePhone = getPhoneNumber(phoneNumber);

        if(activePhone == null){
            return;
        }
        
        String formattedPhone = phoneUtil.format(activePhone, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        // The national format can contain spaces or dashes, and stripSeparators leaves only the
        // dialable characters for the field.
        formattedPhone = PhoneNumberUtils.stripSeparators(formattedPhone);
        phone.setText(formattedPhone);

        // Every entry is checked, so if several share the dialling code the last one stays
        // selected. countryList must already be set.
        for(int i = 0; i < countryList.size(); i++){
            if(countryList.get(i).getCode() == activePhone.getCountryCode()){
                countrySpinner.setSelection(i);
            }
        }
    }

    private void setPhoneCountryCode(String currentCountry){
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // getExampleNumber supplies a sample number for the region, which is formatted nationally
        // to serve as the hint.
        hintText = phoneUtil.format(phoneUtil.getExampleNumber(currentCountry), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        if (currentWatcher != null) {
            phone.removeTextChangedListener(currentWatcher);
        }

        currentWatcher = new FilipPhoneNumberFormattingTextWatcher(currentCountry);
        phone.addTextChangedListener(currentWatcher);
    }

    public void setCountrySpinner(Integer countryCode) {
        // As in setPhoneNumber, the last entry with a matching dialling code is the one left
        // selected.
        for(int i=0;i<countryList.size();i++ ) {
            if (countryList.get(i).getCode() == countryCode)
                countrySpinner.setSelection(i);
        }
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // Only the two child widgets are toggled; the layout's own enabled flag is left as it was.
        this.countrySpinner.setEnabled(isEnabled);
        this.phone.setEnabled(isEnabled);
    }

    public void showCountriesCode(boolean isVisible) {
        // GONE also removes the spinner's space from the row.
        countrySpinner.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the enclosing view's currentCountry each time it runs, so it follows later country
     * changes.
     */
    private class FilipPhoneValidator extends Validator {

        FilipPhoneValidator() {
            super(getContext().getString(R.string.mobile_format_error));
        }

        @Override
        public boolean isValid(EditText et) {
            // Empty text fails without calling the parser.
            if (et.getText().toString().isEmpty()) {
                return false;
            }

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(et.getText().toString(), (currentCountry != null) ? currentCountry.getCountryCode() : "");
                // Passing means only that libphonenumber could parse the text for the region;
                // isValidNumber is not called.
                return phoneNumber != null;
            } catch (NumberParseException e) {
                e.printStackTrace();
                Timber.e("NumberParseException was thrown for " + et.getText().toString() + ":\n " + e.toString());
                return false;
            }
        }
    }
}
