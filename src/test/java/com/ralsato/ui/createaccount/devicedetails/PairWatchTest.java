package com.ralsato.ui.createaccount.devicedetails;

import static com.ralsato.AppTestSupport.dropStarted;
import static com.ralsato.AppTestSupport.idle;
import static com.ralsato.AppTestSupport.nextStarted;
import static com.ralsato.AppTestSupport.openDemoMap;
import static com.ralsato.AppTestSupport.resetLeakedState;
import static com.ralsato.AppTestSupport.setUpApp;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralsato.R;
import com.ralsato.ui.map.MapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The add-watch entry in demo mode, where no watch can be paired.
 */
@RunWith(RobolectricTestRunner.class)
public class PairWatchTest {

    @Before
    public void setUp() {
        setUpApp();
    }

    @After
    public void tearDown() {
        // The demo sign-in lives in a singleton that outlives this test's application.
        resetLeakedState();
    }

    @Test
    public void inDemoModeTheFamilyViewsAddWatchOpensNoPairingWizard() {
        MapActivity map = openDemoMap();
        map.findViewById(R.id.TextView_FamilyView).performClick();
        idle();
        assertTrue(map.findViewById(R.id.ImageView_AddWatch).isShown());
        // Drops what the map started on opening (its permission request).
        dropStarted();

        map.findViewById(R.id.ImageView_AddWatch).performClick();
        idle();

        for (Intent started; (started = nextStarted()) != null; ) {
            assertNotEquals(DeviceDetailsActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
