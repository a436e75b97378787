/*
 * Shows a simulated call screen for the Device passed in the launching intent: its name, a
 * circular picture from DemoManager and a mm:ss timer. onCreate reads the device, onStart creates
 * the main-thread handler and fills the views, and onResume schedules a background loop after 2000
 * ms. Once a second the loop posts a timer refresh and increments the count, until onStop sets
 * mEndOfCall. The handler and the loop thread share mEndOfCall and timerCall, both volatile. With
 * no device in the intent no handler is created and no timer starts.
 */
package com.ralsato.ui.calllog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsato.DemoManager;
import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.ui.BaseActivity;

import timber.log.Timber;

public class FakeCallActivity extends BaseActivity {


    /**
     * Written on the main thread and read by the loop thread; volatile makes each change visible
     * to the loop.
     */
    private volatile boolean mEndOfCall = false;
    private Thread theTread;
    /**
     * Elapsed seconds, incremented only by the loop thread and read on the main thread by
     * updateUIEvents; it is never reset, so after a resume the timer continues from its last
     * value.
     */
    private volatile int timerCall = 0;
    private Device theDevice;

    @BindView(R.id.TextView_Timer_Call)
    TextView TextView_Timer_Call;
    @BindView(R.id.Textview_device_name)
    TextView Textview_device_name;
    @BindView(R.id.ImageView_Watch)
    ImageView ImageView_Watch;

    public static final String ARG_DEVICE = "device";

    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fake_call);

        ButterKnife.bind(this);

        theDevice = (Device) getIntent().getSerializableExtra(ARG_DEVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupts a loop thread that is still running when the activity is destroyed.
        if(theTread != null && theTread.isAlive()){
            theTread.interrupt();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Timber.i("FakeCallActivity.onStart()");
        if(theDevice != null){
            // onResume posts through this handler, so it must exist first; the lifecycle calls
            // onStart before onResume.
            handler = new Handler(getMainLooper());
            Textview_device_name.setText(getString(R.string.family_view_watch_child_name, theDevice.getFirstName()));
            RoundedBitmapDrawable roundedBitmapDrawable =
                    RoundedBitmapDrawableFactory.create(getResources(), DemoManager.INSTANCE.getDeviceImage(theDevice.getId()));
            roundedBitmapDrawable.setCircular(true);
            ImageView_Watch.setImageDrawable(roundedBitmapDrawable);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Timber.i("FakeCallActivity.onStop()");
        mEndOfCall = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(theDevice != null){
            // Clearing the flag before scheduling lets a new loop run after an earlier onStop
            // ended the previous one.
            mEndOfCall = false;
            // Schedules only when no loop is alive, so a quick stop and resume does not start a
            // second loop; startLoopThread checks this again when it fires.
            if(theTread == null || !theTread.isAlive()){
                handler.postDelayed(startLoopThread, 2000);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    final private Runnable startLoopThread = new Runnable() {
        @Override
        public void run() {
            if(theTread == null || !theTread.isAlive()){
                callTimerThread(FakeCallActivity.this);
            }
        }
    };

    /**
     * Closes the screen; the onStop that follows sets the flag that ends the loop.
     */
    public void onHandUp(View view) {
        finish();
    }

    void callTimerThread(final Context context) {

        theTread = new Thread(new LoopTask(context));
        theTread.start();
    }

    final private Runnable updateUIEvents = new Runnable() {
        @Override
        public void run() {
            int seconds, minutes;
            // For example, timerCall 75 gives 1 minute and 15 seconds, shown as "01:15"; below 60
            // the minutes are 0.
            if (timerCall >= 60) {
                minutes = timerCall / 60;
                seconds = timerCall % 60;
            } else {
                minutes = 0;
                seconds = timerCall;
            }
            TextView_Timer_Call.setText(String.format("%02d:%02d", minutes, seconds));
        }
    };

    class LoopTask implements Runnable {

        Context mContext;

        LoopTask(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            // Each pass waits a second, posts the refresh to the main thread and advances the
            // count; the flag is checked only between passes, so the loop ends up to a second
            // after onStop.
            while (!mEndOfCall) {
                try {
                    Thread.sleep(1000);
                    handler.post(updateUIEvents);
                    timerCall++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
