/*
 * Builds the mobile-number entry screen: it inflates the layout, installs the bound toolbar as the
 * activity's action bar with a fixed title, and feeds country lists from the injected
 * CountriesManager into the phone-number view. countriesManager must already be injected when
 * onCreateView() runs, since it is used there directly. The help link opens the support screen.
 */
package com.ralsato.ui.createaccount.devicedetails;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsato.CountriesManager;
import com.ralsato.R;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.model.Country;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.support.SupportActivity;
import com.ralsato.ui.view.phonetext.PhoneText;

import java.util.List;

import javax.inject.Inject;

public class EnterMobileNumberFragment extends BaseFragment {

    @BindView(R.id.toolbar) Toolbar toolbar;

    @Inject
    CountriesManager countriesManager;

    @Inject
    AccountApi accountApi;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.activity_enter_mobile_number, container, false);

        ButterKnife.bind(this, view);

        // The cast requires the host activity to be an AppCompatActivity.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        activity.setSupportActionBar(toolbar);

        // getSupportActionBar() can return null, so the title is set only when a bar is present.
        if (activity.getSupportActionBar() != null) {

            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.getSupportActionBar().setTitle(R.string.title_activity_device_details);
        }

        PhoneText pt = view.findViewById(R.id.phone_text);

        // Each updated country list is pushed into the phone view; a failure leaves the view's
        // current list as it is.
        countriesManager.setonCountriesUpdated(new CountriesManager.Callbacks() {
            @Override
            public void onCountriesUpdated(List<Country> countryList) {

                pt.setCountryList(countryList);
            }

            @Override
            public void onCountriesFailed() {

            }
        });

        return view;
    }

    /**
     * Starts the support screen; the view argument is not used.
     */
    @OnClick(R.id.need_help)
    public void onNeedHelpClick(final View view) {

        final Intent intent = new Intent(getActivity(), SupportActivity.class);

        startActivity(intent);
    }
}
