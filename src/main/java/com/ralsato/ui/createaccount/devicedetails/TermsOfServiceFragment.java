/*
 * Shows the terms of service in a WebView with JavaScript disabled, loading a URL built from a
 * string resource formatted with the application's operator id.
 */
package com.ralsato.ui.createaccount.devicedetails;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralsato.RalsaToApplication;
import com.ralsato.R;

public class TermsOfServiceFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The application must be RalsaToApplication. Its operator id is formatted into the terms
        // URL resource.
        int operatorId = ((RalsaToApplication) getActivity().getApplication()).getOperatorId();

        View rootView = inflater.inflate(R.layout.fragment_terms_of_services, container, false);
        WebView mWebView = (WebView) rootView.findViewById(R.id.web_view);
        // With JavaScript off, the page has to render without scripts.
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.loadUrl(getString(R.string.terms_of_services_url, operatorId));
        return rootView;
    }

}
