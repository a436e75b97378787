package com.ralsato.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsato.R;

import timber.log.Timber;

/**
 * ServerUnavailableActivity
 * This activity is intended to be called when the Client connection to the Server fails
 * and we have to inform the user that we cannot log him in
 */

public class ServerUnavailableActivity  extends Activity {

    public ServerUnavailableActivity() {
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_server_unavailable );

        ButterKnife.bind( this );
    }

    @OnClick(R.id.button_retry)
    public void RetryButton() {
        // Retry goes back through MainActivity. This screen is not finished, so it stays beneath
        // on the back stack.
        startActivity( new Intent( this, MainActivity.class ) );
    }

    /***
     * Close the Application
     */
    @Override
    public void onBackPressed() {
        Timber.i( "BackPressed, closing App." );
        // finishAffinity closes every activity of this task, then exit ends the process so no
        // screen resumes.
        finishAffinity();
        System.exit(0);
    }

}
