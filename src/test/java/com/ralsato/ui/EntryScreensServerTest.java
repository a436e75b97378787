package com.ralsato.ui;

import static com.ralsato.AppTestSupport.createAccount;
import static com.ralsato.AppTestSupport.idle;
import static com.ralsato.AppTestSupport.nextStarted;
import static com.ralsato.AppTestSupport.pairOverHttp;
import static com.ralsato.AppTestSupport.setUpApp;
import static com.ralsato.AppTestSupport.signIn;
import static com.ralsato.AppTestSupport.signInWith;
import static com.ralsato.AppTestSupport.startWatchServer;
import static com.ralsato.AppTestSupport.texts;
import static com.ralsato.AppTestSupport.waitFor;
import static com.ralsato.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsato.HandleUrlActivity;
import com.ralsato.R;
import com.ralsato.RalsaToApplication;
import com.ralsato.SessionManager;
import com.ralsato.model.Address;
import com.ralsato.model.Session;
import com.ralsato.model.User;
import com.ralsato.model.UserRegistration;
import com.ralsato.server.WatchServer;
import com.ralsato.ui.createaccount.ConfirmEmailActivity;
import com.ralsato.ui.createaccount.TermsOfServiceActivity;
import com.ralsato.ui.createaccount.createaccount.CreateAccountStep1Activity;
import com.ralsato.ui.forgotpassword.ForgotPasswordActivity;
import com.ralsato.ui.forgotpassword.PasswordUpdateActivity;
import com.ralsato.ui.map.MapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The screens before the map against the watch server stand-in: sign in, create account, confirm
 * email, password reset, the token check at launch and the start-app link.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryScreensServerTest {

    /**
     * Shared by register() and the sign-in steps, so what is typed matches the account the server
     * knows.
     */
    private static final String EMAIL = "ana@example.com";
    private static final String PASSWORD = "Secret12";
    /** What these tests let the main looper run at a time. */
    private static final Duration TURN = Duration.ofMillis(200);

    private WatchServer server;
    private RalsaToApplication app;
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        setUpApp();
        // Before the first activity, so the retrofit 2 clients are built on this server.
        server = startWatchServer();
        app = RalsaToApplication.getApplication();
        // The tests judge sign-in by this manager's isValid(), current() token and stored user.
        session = app.getSessionManager();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void aRegisteredAccountSignsInWithAValidSessionAndReachesTheMap() {
        // The account must exist on the server before the login screen submits.
        register();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signInWith(login, EMAIL, PASSWORD);
        Intent toMain = waitForStarted("the parent signs in");

        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(session.isValid());
        assertEquals(EMAIL, session.getUser().getEmail());
        assertEquals(PASSWORD, session.getUser().getPassword());

        // Builds MainActivity from the very intent the login started, checking that a valid
        // session sends it straight on to the map.
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        assertEquals(MapActivity.class.getName(), waitForStarted("the map opens").getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndStaysSignedOut() {
        register();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signInWith(login, EMAIL, "Wrong123");
        waitFor("the refusal is shown", () -> ShadowToast.getTextOfLatestToast() != null);

        // The toast shows the server's own error text, not a fixed app string.
        assertEquals("Invalid email or password.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertFalse(session.isValid());
        // After the refusal the sign-in button is enabled again, so another attempt can be made.
        assertTrue(login.findViewById(R.id.button_sign_in).isEnabled());
    }

    @Test
    public void aNewAccountIsRegisteredInTwoStepsAndThenSignsInFromTheConfirmEmailScreen() {
        // createAccount fills both registration steps; when the server registers the account it
        // records a confirmation token for the email.
        CreateAccountStep1Activity create = createAccount("Ana", "Silva", EMAIL, PASSWORD, "+12025550123");

        Intent toConfirm = waitForStarted("the account is registered");
        assertEquals(ConfirmEmailActivity.class.getName(), toConfirm.getComponent().getClassName());
        assertEquals(EMAIL, toConfirm.getStringExtra("email"));
        assertTrue(create.isFinishing());
        assertNotNull("the server mailed a confirmation", server.mailedToken(EMAIL));

        // The confirm email screen signs the new account in and moves on to the terms.
        ConfirmEmailActivity confirm = Robolectric.buildActivity(ConfirmEmailActivity.class, toConfirm).setup().get();
        assertEquals(TermsOfServiceActivity.class.getName(),
                waitForStarted("the new account signs in").getComponent().getClassName());
        assertTrue(confirm.isFinishing());
        assertTrue(session.isValid());
    }

    @Test
    public void theConfirmEmailScreenAsksTheServerToMailTheConfirmationAgain() {
        // register() has already mailed one confirmation, so firstMail is kept to tell the resent
        // one apart.
        register();
        User user = new User();
        user.setEmail(EMAIL);
        user.setPassword(PASSWORD);
        // The confirm screen is built with no intent, so the user it resends for comes from the
        // session.
        session.setUser(user);
        String firstMail = server.mailedToken(EMAIL);

        ConfirmEmailActivity confirm = Robolectric.buildActivity(ConfirmEmailActivity.class).setup().get();
        confirm.findViewById(R.id.resend_email).performClick();
        // Waits for the email_sent toast specifically, not just any toast.
        waitFor("the mail is sent", () -> app.getString(R.string.email_sent).equals(ShadowToast.getTextOfLatestToast()));

        assertNotNull(server.mailedToken(EMAIL));
        // A token different from registration's shows that a second mail was sent.
        assertNotEquals(firstMail, server.mailedToken(EMAIL));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheMailedTokenAndTheNewOneSignsIn() {
        register();
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // Lets the screen's startup work run before a field is typed into.
        idle(TURN);
        text(forgot, R.id.reset_email_address, EMAIL);
        forgot.findViewById(R.id.submit_reset_password).performClick();
        waitFor("the reset mail is reported", () -> ShadowDialog.getLatestDialog() != null);

        AlertDialog sent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(sent.isShowing());
        String token = server.mailedToken(EMAIL);
        // The reset- prefix marks this as the reset mail's token; the token itself doubles as the
        // assertion message.
        assertTrue(token, token.startsWith("reset-"));
        // Confirming the dialog opens the welcome screen and finishes the forgot-password screen.
        sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(TURN);
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(forgot.isFinishing());

        // The mail's link opens the new-password screen through the app's link handler.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("filip://passwordReset?token=" + token));
        // The handler starts the update screen during setup, so nextStarted is read with no wait.
        Robolectric.buildActivity(HandleUrlActivity.class, link).setup();
        Intent toUpdate = nextStarted();
        assertEquals(PasswordUpdateActivity.class.getName(), toUpdate.getComponent().getClassName());
        Activity update = Robolectric.buildActivity(PasswordUpdateActivity.class, toUpdate).setup().get();
        idle(TURN);
        text(update, R.id.password, "Newsecret34");
        text(update, R.id.confirm_password, "Newsecret34");
        update.findViewById(R.id.submit_update_password).performClick();
        Intent toLogin = waitForStarted("the password is updated");
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // Started from the update screen's intent, the login screen shows the password_updated
        // message.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        assertEquals(app.getString(R.string.password_updated),
                ((TextView) login.findViewById(R.id.login_message)).getText().toString());
        // The old password must be refused before the new one is tried.
        signInWith(login, EMAIL, PASSWORD);
        waitFor("the old password is refused", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid email or password.", ShadowToast.getTextOfLatestToast());
        signInWith(login, EMAIL, "Newsecret34");
        assertEquals(MainActivity.class.getName(), waitForStarted("the new password signs in").getComponent().getClassName());
        assertTrue(session.isValid());
    }

    @Test
    public void passwordResetErrorsShowTheServersMessageOrTheFixedOne() {
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        idle(TURN);
        // An address the server has no account for.
        text(forgot, R.id.reset_email_address, "nobody@example.com");
        forgot.findViewById(R.id.submit_reset_password).performClick();
        waitFor("the refusal is shown", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unknown email.", ShadowToast.getTextOfLatestToast());
        // On failure no success dialog appears and the screen stays open.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(forgot.isFinishing());

        // The server never mailed this token, so the update fails and the app shows its fixed
        // could_not_reset_password text rather than a server message.
        Intent withToken = new Intent().putExtra("token", "reset-used");
        Activity update = Robolectric.buildActivity(PasswordUpdateActivity.class, withToken).setup().get();
        idle(TURN);
        text(update, R.id.password, "Newsecret34");
        text(update, R.id.confirm_password, "Newsecret34");
        update.findViewById(R.id.submit_update_password).performClick();
        waitFor("the failure is shown",
                () -> app.getString(R.string.could_not_reset_password).equals(ShadowToast.getTextOfLatestToast()));
        // A failed update starts no screen.
        assertNull(nextStarted());
    }

    @Test
    public void atLaunchATokenNearItsExpiryIsRenewedAndTheMapOpens() {
        register();
        signIn(EMAIL, PASSWORD);
        // Kept to show later that the token was replaced, not reused.
        String oldToken = session.current().getAccessToken();
        // An hour left is inside the 24 hour grace period, so the token counts as expired.
        session.start(new Session(oldToken, iso(System.currentTimeMillis() + 3600_000L)));
        assertFalse(session.isValid());

        // MainActivity starts with a session that counts as expired. Reaching the map with a valid
        // session and a new token shows that it renewed the token first.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(MapActivity.class.getName(), waitForStarted("the map opens").getComponent().getClassName());
        assertTrue(session.isValid());
        assertNotEquals(oldToken, session.current().getAccessToken());
    }

    @Test
    public void aColdStartFromTheStartAppLinkOpensTheMapWithTheAccountsWatchesAndKeepsHisId() throws Exception {
        register();
        signIn(EMAIL, PASSWORD);
        // The id given at sign-in; the link handler must store this same id.
        int userId = session.getUser().getId();
        // Pairs a watch named Mia with the account over the server's HTTP interface, so the map
        // has a watch to list.
        pairOverHttp(server, session.current().getAccessToken(), "Mia", "+12025550177");

        // No MainActivity runs in this process: the link is the app's start.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("filip://ralsato?startapplication"));
        Activity handler = Robolectric.buildActivity(HandleUrlActivity.class, link).setup().get();
        Intent toMap = waitForStarted("the map opens");
        assertEquals(MapActivity.class.getName(), toMap.getComponent().getClassName());
        assertTrue(handler.isFinishing());
        // The default of 0 would mean that the handler stored no id.
        assertEquals(userId, PreferenceManager.getDefaultSharedPreferences(app).getInt("userId", 0));

        MapActivity map = Robolectric.buildActivity(MapActivity.class, toMap).setup().get();
        // Waits until the map's views show the paired watch's label.
        waitFor("the map lists the watch", () -> texts(map.getWindow().getDecorView()).contains("Mia's watch"));
    }

    /** Registers the account through the app's own v2 account client. */
    private void register() {
        User user = new User();
        user.setFirstName("Ana");
        user.setLastName("Silva");
        user.setEmail(EMAIL);
        user.setPassword(PASSWORD);
        user.setPhone("+12025550123");
        // create() alone is enough to reach the screen's accountApiV2 client, which is built on
        // this test's server. blockingFirst holds the test until the server answers, and finish()
        // then drops the holder.
        LoginActivity holder = Robolectric.buildActivity(LoginActivity.class).create().get();
        holder.accountApiV2.create(new UserRegistration(user, new Address())).blockingFirst();
        holder.finish();
    }

    /**
     * Assumes the id names an EditText on the screen; any other view type fails the cast.
     */
    private static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String iso(long millis) {
        // Locale.US keeps the digits ASCII, and with UTC and a literal Z the text has the same
        // form as the server's dates. For example, now plus 3600_000L gives a date one hour ahead.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
