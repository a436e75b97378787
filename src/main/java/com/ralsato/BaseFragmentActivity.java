package com.ralsato;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application class to be RalsaToApplication; injection runs after
        // super.onCreate.
        RalsaToApplication app = (RalsaToApplication) getApplication();
        app.inject(this);
    }
}
