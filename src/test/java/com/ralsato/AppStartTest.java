/*
 * Robolectric tests of app start. The application must provide a session manager, the operator id
 * from its resources, and Dagger modules whose object graph validates. With no session,
 * MainActivity must open the welcome screen; after that the demo account signs in and its map
 * shows the demo watch. setUp and tearDown both clear the process-wide state that AppTestSupport
 * resets, so neither test sees what another left.
 */
package com.ralsato;

import static com.ralsato.AppTestSupport.idle;
import static com.ralsato.AppTestSupport.nextStarted;
import static com.ralsato.AppTestSupport.openDemoMap;
import static com.ralsato.AppTestSupport.resetLeakedState;
import static com.ralsato.AppTestSupport.setUpApp;
import static com.ralsato.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralsato.ui.MainActivity;
import com.ralsato.ui.WelcomeActivity;
import com.ralsato.ui.map.MapActivity;

import dagger.ObjectGraph;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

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
    public void theApplicationStartsAndEveryInjectedClassHasItsBindings() {
        RalsaToApplication app = RalsaToApplication.getApplication();
        assertNotNull(app.getSessionManager());
        assertEquals(app.getResources().getInteger(R.integer.operator_id), app.getOperatorId());
        // validate() checks every binding of the modules at once, so a missing one fails here and
        // not on the screen that injects it.
        ObjectGraph.create(app.getModules().toArray()).validate();
    }

    @Test
    public void withNoSessionTheDemoAccountSignsInAndReachesTheMapWithTheDemoWatch() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Taking the welcome screen off the started list means openDemoMap's nextStarted calls see
        // only what the sign-in starts.
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Sign-in leads to MainActivity, which opens the map.
        MapActivity map = openDemoMap();
        String demoWatch = DemoManager.INSTANCE.getFirstDevice().getFirstName();
        assertTrue(texts(map.getWindow().getDecorView()).toString().contains(demoWatch));
        main.finish();
    }
}
