/*
 * Registration step that shows the operator's terms of service in a WebView and advances the flow
 * once they are accepted. onCreate reads the operator id from the application, formats it into the
 * terms URL string resource and loads the page with JavaScript off. onAcceptedTerms disables and
 * dims its button before calling nextStepAndFinish, so the button cannot be tapped again.
 */
package com.ralsato.ui.createaccount;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.ButterKnife;

import com.ralsato.BaseRegistrationActivity;
import com.ralsato.RalsaToApplication;
import com.ralsato.R;

import timber.log.Timber;

public class TermsOfServiceActivity extends BaseRegistrationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int operatorId = ((RalsaToApplication) getApplication()).getOperatorId();

        setContentView(R.layout.activity_terms_of_service);
        ButterKnife.bind(this, findViewById(android.R.id.content));

        WebView w = (WebView) findViewById(R.id.web_view);
        w.getSettings().setJavaScriptEnabled(false);
        // The operator id fills the format argument of the URL string, so each operator gets its
        // own terms page.
        w.loadUrl(getString(R.string.terms_of_services_url, operatorId));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.i("onResume->TermsOfServiceActivity");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.i("onDestroy->TermsOfServiceActivity");
    }


    public void onAcceptedTerms(View view) {
        Button btn = (Button) findViewById(R.id.tos_accept_btn);
        btn.setEnabled(false);
        // Half opacity shows that the button is disabled.
        btn.setAlpha(0.5F);

        // This function is called after a user accepts the terms of service
        nextStepAndFinish();
    }
}
