package com.ralsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ralsato.devicestubs.AndroidKeyStoreProvider;
import com.ralsato.model.Session;
import com.ralsato.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionManagerTest {
    private Context context;

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theUserAndHisEncryptedPasswordSurviveARestart() {
        User user = new User();
        user.setFirstName("Ana");
        user.setLastName("Silva");
        user.setEmail("ana@example.com");
        user.setPhone("5551234567");
        user.setPassword("secret12");
        new SessionManager(context).setUser(user);

        User restored = new SessionManager(context).getUser();
        assertEquals("ana@example.com", restored.getEmail());
        // The password comes back exactly as it was set, so whatever form it is stored in decodes
        // back to it.
        assertEquals("secret12", restored.getPassword());
    }

    @Test
    public void aStartedSessionIsValidAfterARestartUntilDestroyed() {
        assertFalse(new SessionManager(context).isValid());

        SessionManager sessionManager = new SessionManager(context);
        sessionManager.start(new Session("token-1", "2999-01-01T00:00:00.000Z"));
        // A new manager can see the session only through what the first one stored.
        SessionManager restarted = new SessionManager(context);
        assertTrue(restarted.isValid());
        assertEquals("token-1", restarted.current().getAccessToken());

        // destroy through the second manager clears what a third, new manager reads.
        restarted.destroy();
        assertFalse(new SessionManager(context).isValid());
    }
}
