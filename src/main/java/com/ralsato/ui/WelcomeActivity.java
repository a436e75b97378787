/*
 * Shows the welcome screen before sign-in and sends its buttons to the demo, web links, account
 * creation or login. Two hidden tap gestures share mLastClick and mNbClick: seven quick taps on
 * the background reveal the log view, and ten quick taps on a view routed to handleEndPoint open a
 * dialog. That dialog saves an API endpoint in AppPreferencesManager and restarts the app through
 * an alarm. Because the counters are shared, taps on either target add to the same run. onResume
 * hides the log view each time the screen returns.
 */
package com.ralsato.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.ralsato.AppPreferencesManager;
import com.ralsato.BaseRegistrationActivity;
import com.ralsato.R;
import com.ralsato.ui.onboarding.OnboardingPagerActivity;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Welcome Activity to welcome user before he log
 */
public class WelcomeActivity extends BaseRegistrationActivity {

    private static final String TAG = "WelcomeActivity";

    /**
     * Supplies the stored endpoint that handleEndPoint reads to preselect a radio button and
     * writes when OK is pressed.
     */
    @Inject
    AppPreferencesManager preferencesManager;

    // Seven quick taps show the log infos
    private View.OnClickListener mBackGroundListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            long thisClick = System.currentTimeMillis();
            // mLastClick starts at 0, so the first tap's diff is huge and the run always starts
            // from zero.
            long diff = thisClick - mLastClick;
            mLastClick = thisClick;

            // A gap over 300 ms restarts the run; taps at 0, 200 and 450 ms count 1, 2 and 3, but
            // a next tap at 800 ms counts 1 again.
            if ( diff > 300 ) {
                mNbClick = 0;
            }
            mNbClick++;

            // Only the exact seventh tap reveals the log; further quick taps push the count past 7
            // and do nothing more.
            if ( ( mNbClick == 7 ) && ( findViewById( R.id.log ) != null ) ) {
                ShowLogInfo( true );
            }
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        ButterKnife.bind(this);

        // Resets the counters shared by the background listener and handleEndPoint.
        mLastClick = 0;
        mNbClick = 0;

        setContentView( R.layout.activity_welcome );
        // The background is the log's parent; the ScrollView above it keeps taps from reaching
        // the content view.
        ( ( View ) findViewById( R.id.log ).getParent() ).setOnClickListener( mBackGroundListener );
        // Requiring the extra and a true value means only an explicit CREATE_ACCOUNT=true jumps
        // straight to registration step 0.
        if (  ( getIntent().hasExtra( "CREATE_ACCOUNT" ) ) &&
              ( getIntent().getBooleanExtra( "CREATE_ACCOUNT", false ) ) ) {
            goToStep( 0, Bundle.EMPTY );
        }
        // video link layout
        final ViewGroup overviewVideo = ( ViewGroup ) findViewById( R.id.LayoutHowToVideo );
        // The layout may lack the video link, so the listener is attached only when the view
        // exists.
        if ( overviewVideo != null ) {
            overviewVideo.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    try {
                        String url = getString( R.string.welcome_overview_video_link );
                        Intent videoInt = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );

                        // resolveActivity is null when no installed app handles the URL; the user
                        // then gets a toast with the URL instead of an exception.
                        if ( videoInt.resolveActivity( getPackageManager() ) != null ) {
                            startActivity( videoInt );
                        }
                        else {
                            String message = String.format( getString( R.string.no_application_found_to_handle_url ), url );
                            Toast.makeText( WelcomeActivity.this, message, Toast.LENGTH_LONG ).show();
                        }
                    }
                    catch ( ActivityNotFoundException e ) {
                        // If starting the activity still throws, its message is shown instead of
                        // crashing.
                        Toast.makeText( WelcomeActivity.this, e.getMessage(), Toast.LENGTH_LONG ).show();
                    }
                }
            });
        }
    }

    /***
     * Close the Application
     */
    @Override
    public void onBackPressed() {
        Timber.i( "BackPressed, closing App." );
        // finishAffinity closes this activity and those below it in the task, then System.exit
        // ends the process.
        finishAffinity();
        System.exit(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a revealed log lasts only until the screen is left and comes
        // back.
        ShowLogInfo( false );
    }

    public void onWatchDemoClick( View v ) {
    }

    public void onDemoClick( View v ) {
        startActivity( new Intent( this, OnboardingPagerActivity.class ) );
    }

    public void onDontHaveClick( View v ) {
        String url = getString( R.string.welcome_dont_have_timex_link );
        try {
            Intent videoInt = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
            // Same resolve-then-toast pattern as the video link, using the shop link string.
            if ( videoInt.resolveActivity( getPackageManager() ) != null ) {
                startActivity( videoInt );
            }
            else {
                String message = String.format( getString( R.string.no_application_found_to_handle_url ), url );
                Toast.makeText( WelcomeActivity.this, message, Toast.LENGTH_LONG ).show();
            }
        }
        catch ( ActivityNotFoundException e ) {
            Toast.makeText( WelcomeActivity.this, e.getMessage(), Toast.LENGTH_LONG ).show();
        }
    }

    public void onBuyNowClick( View v ) {
        Uri marketUri = Uri.parse( getString( R.string.ralsato_eshop_support_url ) );
        Intent ralsaToBuyIntent = new Intent( Intent.ACTION_VIEW, marketUri );
        startActivity( ralsaToBuyIntent );
    }

    public void onCreateAccountClick( View v ) {
        // Registration starts only when checkForConnectionAndAirPlaneMode(false) returns true.
        if ( checkForConnectionAndAirPlaneMode( false ) ) {
            goToStep( 0, Bundle.EMPTY );
        }
    }

    public void onSignInClick( View v ) {
        startActivity( new Intent( this, LoginActivity.class ) );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.welcome, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if ( id == R.id.action_settings ) {
            // The settings item is consumed here with no action.
            return true;
        }

        return super.onOptionsItemSelected( item );
    }

    /**
     * Millisecond timestamp of the last tap and run length, shared by both hidden gestures.
     */
    private long mLastClick;
    private int  mNbClick;

    /***
     * Show or hide the Log infos
     *
     * @param showLogs
     */
    private void ShowLogInfo( boolean showLogs ) {
        // No-op on layouts without R.id.log.
        TextView LogInfos = ( TextView ) findViewById( R.id.log );
        if ( LogInfos != null ) {
            Timber.i( "Log infos is shown : " + showLogs );
            LogInfos.setVisibility( showLogs ? View.VISIBLE : View.GONE );
        }
    }

    public void handleEndPoint( View v ) {
        long thisClick = System.currentTimeMillis();
        long diff = thisClick - mLastClick;
        mLastClick = thisClick;

        // Same 300 ms rule as the background listener and the same counters; seven quick
        // background taps then three on this view also reach 10, revealing the log on the way.
        if ( diff > 300 ) {
            mNbClick = 0;
        }
        mNbClick++;

        // Only the exact tenth tap opens the dialog; later quick taps exceed 10 and are ignored.
        if ( mNbClick == 10 ) {
            final LayoutInflater layoutInflater = getLayoutInflater();
            final View layout = layoutInflater.inflate( R.layout.dialog_endpoint_selection, null );

            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setTitle( "Select Endpoint" );
            builder.setView( layout );
            // Not cancelable, so only OK or Cancel closes it.
            builder.setCancelable( false );
            builder.setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    // Only a checked US button stores api_url_us; any other state, including
                    // nothing checked, stores api_url_eu.
                    boolean isUSChecked = ( ( RadioButton ) layout.findViewById( R.id.USRadioButton ) ).isChecked();
                    if ( isUSChecked ) {
                        Timber.i( "US EndPoint selected." );
                        preferencesManager.setCurrentEndPoint( getString( R.string.api_url_us ) );
                    } else {
                        Timber.i( "QA EndPoint selected.");
                        preferencesManager.setCurrentEndPoint( getString( R.string.api_url_eu ) );
                    }
                    // The dialog is dismissed before restartTheApp, which ends the process.
                    dialog.dismiss();
                    restartTheApp( WelcomeActivity.this );
                }
            }).setNegativeButton( R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    dialog.dismiss();
                }
            });

            final AlertDialog dialog = builder.create();
            dialog.show();

            // Set the Radio Button according to the saved endpoint url if it is any
            String endPointURL = preferencesManager.getCurrentEndPoint();
            // Preselects QA only when the stored endpoint exactly equals api_url_eu; an empty or
            // other value keeps the layout default. The lookup follows show() because the dialog's
            // views exist only then.
            if ( !TextUtils.isEmpty( endPointURL ) && endPointURL.compareTo( getString( R.string.api_url_eu ) ) == 0) {
                RadioGroup endPointRg = ( RadioGroup ) dialog.findViewById( R.id.endPointRadioGroup );
                if (( endPointRg != null ))
                {
                    RadioButton QARButton = ( RadioButton ) endPointRg.findViewById( R.id.QARadioButton );
                    QARButton.setChecked( true );
                }
            }
        }
    }

    /**
     * Restart the Application with the newly selected API endpoint
     *
     * @param activity
     */
    private void restartTheApp( Activity activity ) {
        Intent myIntent = new Intent( activity, MainActivity.class );
        AlarmManager alm =  ( AlarmManager ) activity.getSystemService( Context.ALARM_SERVICE );
        PendingIntent mPendingIntent = PendingIntent.getActivity( activity, 0, myIntent, Intent.FLAG_ACTIVITY_NEW_TASK );
        // Schedules MainActivity one second ahead and then kills the process, so the pending
        // intent is what brings the app back. RTC does not wake a sleeping device.
        alm.set( AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent );
        System.exit(0);
    }
}
