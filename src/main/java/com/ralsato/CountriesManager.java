package com.ralsato;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.model.Country;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

/**
 * Holds the country list served by AccountApi and answers the length rules of mobile numbers per
 * calling code. The list is loaded once; a failed load is tried again at the next
 * setonCountriesUpdated.
 */
public class CountriesManager {

    /**
     * The longest national number libphonenumber accepts.
     */
    private static final int MAX_NATIONAL_NUMBER_LENGTH = 17;

    public interface Callbacks {
        void onCountriesUpdated(List<Country> countries);

        void onCountriesFailed();
    }

    private final Context context;
    private AccountApi accountApi = null;
    private List<Country> countries = null;
    private Callbacks callbacks = null;
    private boolean loading = false;

    public CountriesManager(Context context) {
        this.context = context;
    }

    /**
     * Starts loading the countries as soon as the API is known.
     */
    public void setAccountApi(AccountApi accountApi) {
        this.accountApi = accountApi;
        loadCountries();
    }

    /**
     * Only the last callbacks set are told. With the list already loaded they are told at once,
     * before this returns; otherwise when the load ends.
     */
    public void setonCountriesUpdated(Callbacks callbacks) {
        this.callbacks = callbacks;
        if (countries != null) {
            callbacks.onCountriesUpdated(countries);
        } else {
            loadCountries();
        }
    }

    /**
     * The shortest national mobile number for the calling code, e.g. 10 for 1; 0 for a calling
     * code with no known rule.
     */
    public int getMinPhoneLenght(int countryCode) {
        List<Integer> lengths = getMobileLengths(countryCode);
        int min = 0;
        for (Integer length : lengths) {
            if (min == 0 || length < min) {
                min = length;
            }
        }
        return min;
    }

    /**
     * True when the national number has one of the lengths a mobile number can have under the
     * calling code, e.g. 10 digits for 1 or 63. An unknown calling code has no valid length.
     */
    public boolean IsGsmNumberLengthValid(int countryCode, String nationalNumber) {
        return getMobileLengths(countryCode).contains(nationalNumber.length());
    }

    private void loadCountries() {
        if (accountApi == null || loading) {
            return;
        }
        loading = true;
        Timber.i("Loading countries...");
        accountApi.getCountries(new Callback<List<Country>>() {
            @Override
            public void success(List<Country> result, Response response) {
                loading = false;
                countries = result;
                Timber.i("Countries loaded: " + (result != null ? result.size() : 0));
                if (callbacks != null) {
                    callbacks.onCountriesUpdated(countries);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                loading = false;
                Timber.e("Unable to load countries: " + error.getMessage());
                if (callbacks != null) {
                    callbacks.onCountriesFailed();
                }
            }
        });
    }

    /**
     * The national lengths a mobile number can have under the calling code, by asking
     * libphonenumber whether a number of each length from 1 to 17 digits is a possible mobile
     * number there. An unknown calling code gives an empty list.
     */
    private List<Integer> getMobileLengths(int countryCode) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        List<Integer> lengths = new ArrayList<>();
        Phonenumber.PhoneNumber number = new Phonenumber.PhoneNumber().setCountryCode(countryCode);
        // 1, 10, 100, ...: only the digit count matters for the possible-length check.
        long nationalNumber = 1;
        for (int length = 1; length <= MAX_NATIONAL_NUMBER_LENGTH; length++) {
            number.setNationalNumber(nationalNumber);
            if (phoneUtil.isPossibleNumberForTypeWithReason(number, PhoneNumberUtil.PhoneNumberType.MOBILE)
                    == PhoneNumberUtil.ValidationResult.IS_POSSIBLE) {
                lengths.add(length);
            }
            nationalNumber *= 10;
        }
        return lengths;
    }
}
