package com.ralsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsato.devicestubs.AndroidKeyStoreProvider;
import com.ralsato.ui.LoginActivity;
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
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        // The device's own key store, which Robolectric lacks.
        AndroidKeyStoreProvider.install();
    }

    @After
    public void tearDown() {
        // The demo sign-in lives in a singleton that outlives this test's application.
        DemoManager.INSTANCE.Logout();
    }

    @Test
    public void theApplicationStartsAndEveryInjectedClassHasItsBindings() {
        RalsaToApplication app = RalsaToApplication.getApplication();
        assertNotNull(app.getSessionManager());
        assertEquals(app.getResources().getInteger(R.integer.operator_id), app.getOperatorId());
        ObjectGraph.create(app.getModules().toArray()).validate();
    }

    @Test
    public void withNoSessionTheDemoAccountSignsInAndReachesTheMapWithTheDemoWatch() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_address)).setText("demo");
        ((EditText) login.findViewById(R.id.password)).setText("demo");
        login.findViewById(R.id.button_sign_in).performClick();
        idle();
        Intent toMain = nextStarted();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        idle();
        Intent toMap = nextStarted();
        assertEquals(MapActivity.class.getName(), toMap.getComponent().getClassName());

        MapActivity map = Robolectric.buildActivity(MapActivity.class, toMap).setup().get();
        idle();
        String demoWatch = DemoManager.INSTANCE.getFirstDevice().getFirstName();
        assertTrue(texts(map.getWindow().getDecorView()).toString().contains(demoWatch));
        main.finish();
    }

    private static void idle() {
        // The demo answers come 500 ms later on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
