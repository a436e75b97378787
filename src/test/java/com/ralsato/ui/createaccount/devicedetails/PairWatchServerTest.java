/*
 * Runs the watch-pairing wizard end to end against a WatchServer, which is started before the app
 * builds any activity and shut down after each test. Each test registers and signs in a parent
 * through AppTestSupport, then builds each activity by hand from the Intent the one before it
 * started. From there it moves through the wizard's fragments: child details, the QR-code prompt,
 * the scanner screen where a number is typed, the code screen, activation and the last step.
 * Activation codes are read back from the server by watch number. Results are checked through the
 * top fragment, toasts, dialogs and the views a map shows.
 */
package com.ralsato.ui.createaccount.devicedetails;

import static com.ralsato.AppTestSupport.createAccount;
import static com.ralsato.AppTestSupport.dropStarted;
import static com.ralsato.AppTestSupport.idle;
import static com.ralsato.AppTestSupport.nextStarted;
import static com.ralsato.AppTestSupport.pairOverHttp;
import static com.ralsato.AppTestSupport.setUpApp;
import static com.ralsato.AppTestSupport.signIn;
import static com.ralsato.AppTestSupport.startWatchServer;
import static com.ralsato.AppTestSupport.top;
import static com.ralsato.AppTestSupport.waitFor;
import static com.ralsato.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.ralsato.R;
import com.ralsato.RalsaToApplication;
import com.ralsato.model.Device;
import com.ralsato.server.WatchServer;
import com.ralsato.ui.MainActivity;
import com.ralsato.ui.map.MapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Pairing a new watch against the watch-server stand-in: a signed-in parent opens the wizard from
 * the map's add-watch button, types the watch's number, then the activation code the server sent
 * to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class PairWatchServerTest {

    /**
     * Used both to register the account and to sign in with it.
     */
    private static final String EMAIL = "parent@example.com";
    private static final String PASSWORD = "Secret123!";
    /**
     * The first watch's number, under which the server's activation code is looked up.
     */
    private static final String WATCH = "+12015550123";

    /**
     * Started in setUp and stopped in tearDown for each test; the tests read activation codes from
     * it.
     */
    private WatchServer server;
    private RalsaToApplication app;

    @Before
    public void setUp() throws Exception {
        // The demo sign-in lives in a singleton: a demo test run before in this JVM leaves it on.
        setUpApp();
        // Before the first activity, so the retrofit 2 clients are built against the stand-in.
        server = startWatchServer();
        app = RalsaToApplication.getApplication();
        // The scanner step opens only with these granted.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server that setUp started for this test.
        server.shutdown();
    }

    @Test
    public void aSignedInParentPairsAWatchByItsNumberAndTheCodeItReceivedAndTheMapThenListsIt() {
        // The sign-in Intent starts MainActivity, which goes on to the map; waitForStarted hands
        // back the map's Intent.
        Robolectric.buildActivity(MainActivity.class, registerAndSignIn()).setup();
        ActivityController<MapActivity> map =
                Robolectric.buildActivity(MapActivity.class, waitForStarted("the map opens")).setup();
        idle();
        // This is the add-watch button of a map whose account has no watch yet.
        DeviceDetailsActivity wizard = tapIntoTheWizard(map, R.id.button_AddWatch);

        reachTheCodeScreen(wizard, "Mia", WATCH);
        // Enters the code the server issued for this number, as the watch would have received it.
        enterCode(wizard, server.activationCode(WATCH));
        waitFor(() -> top(wizard) instanceof FilipActivationFragment);
        // A fresh map is built from the Intent the last step starts, and it must list the new
        // watch as the child's name followed by 's watch.
        MapActivity mapAfter = Robolectric.buildActivity(MapActivity.class, startUsing(wizard)).setup().get();
        waitFor(() -> shows(mapAfter, "Mia's watch"));
    }

    @Test
    public void aSecondWatchIsPairedFromTheFamilyViewsAddThroughTheAssignStepAndTheMapListsIt() throws Exception {
        Intent toMain = registerAndSignIn();
        // The first watch is paired straight over HTTP with the session's access token, so only
        // the second pairing goes through the screens.
        pairOverHttp(server, app.getSessionManager().current().getAccessToken(), "Mia", WATCH);
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        ActivityController<MapActivity> map =
                Robolectric.buildActivity(MapActivity.class, waitForStarted("the map opens")).setup();
        // Waits until the map shows the first watch before switching to the family view.
        waitFor(() -> shows(map.get(), "Mia"));
        map.get().findViewById(R.id.TextView_FamilyView).performClick();
        idle();
        DeviceDetailsActivity second = tapIntoTheWizard(map, R.id.ImageView_AddWatch);
        View child = top(second).getView();
        ((EditText) child.findViewById(R.id.first_name)).setText("Leo");
        child.findViewById(R.id.NextButton).performClick();
        // Waits for exactly one row, the watch already paired, because the rows may appear only
        // after idling.
        waitFor(() -> top(second) instanceof AssignDevicesFragment
                && ((ViewGroup) top(second).getView().findViewById(R.id.devices_container)).getChildCount() == 1);
        View row = ((ViewGroup) top(second).getView().findViewById(R.id.devices_container)).getChildAt(0);
        assertEquals("Mia", ((TextView) row.findViewById(R.id.device_first_name)).getText().toString());
        // The existing watch's row is switched on without any tap.
        assertTrue(((Switch) row.findViewById(R.id.device_active)).isChecked());
        clickButton(second, R.string.next);
        idle();
        assertTrue(top(second) instanceof HaveQrCodeReadyFragment);
        clickButton(second, R.string.have_qr_code_ready_button);
        idle();
        typeNumber(second, "+12015550124");
        waitFor(() -> top(second) instanceof EnterCodeFragment);
        // Clears toasts from earlier steps, so the check below sees only what entering the code
        // and assigning the watch raise.
        ShadowToast.reset();
        enterCode(second, server.activationCode("+12015550124"));
        waitFor(() -> top(second) instanceof FilipActivationFragment);
        assertNull("no error assigning the new watch", ShadowToast.getTextOfLatestToast());
        // The map is single-task: the wizard's start brings the open map back with the new watch's id.
        Intent toMap = startUsing(second);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                app.getPackageManager().getActivityInfo(toMap.getComponent(), 0).launchMode);
        // Delivers the Intent to the map built at the start rather than a new one, then restarts
        // and resumes it, the way a single-task activity is brought back.
        map.newIntent(toMap).restart().resume();
        // Both watches must be listed, which shows that the reused map refreshed its list.
        waitFor(() -> shows(map.get(), "Leo's watch") && shows(map.get(), "Mia's watch"));
    }

    @Test
    public void savingTheWatchAsAContactStillFinishesWhenTheParentLeavesTheLastStep() {
        // Opens the wizard directly, not from a map, so its controller is at hand to destroy the
        // activity.
        ActivityController<DeviceDetailsActivity> opened = signInAndOpenTheWizard();
        DeviceDetailsActivity wizard = opened.get();
        reachTheCodeScreen(wizard, "Mia", WATCH);
        enterCode(wizard, server.activationCode(WATCH));
        waitFor(() -> top(wizard) instanceof FilipActivationFragment);
        clickButton(wizard, R.string.activation_continue);
        idle();
        // Contacts permissions are granted only now, just before the tap that saves the watch as a
        // contact.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS);
        // Resets toasts so the wait below can be met only by a toast raised after the tap.
        ShadowToast.reset();
        top(wizard).getView().findViewById(R.id.addToContactButton).performClick();

        // The activity is paused, stopped and destroyed right after the tap, and the toast must
        // still appear once it is gone.
        opened.pause().stop().destroy();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void aWrongActivationCodeShowsTheServersErrorAndStaysOnTheCodeScreen() {
        DeviceDetailsActivity wizard = signInAndOpenTheWizard().get();
        reachTheCodeScreen(wizard, "Mia", WATCH);

        // Eight digits, split by enterCode into two halves of four, that the server did not issue
        // for this watch.
        enterCode(wizard, "99999999");

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the server's message word for word, not one of the app's strings.
        assertEquals("Invalid activation code.", ShadowToast.getTextOfLatestToast());
        assertTrue(top(wizard) instanceof EnterCodeFragment);
    }

    @Test
    public void resendingTheCodeSendsANewOneAtOnceButNotAgainWithinHalfAMinute() {
        DeviceDetailsActivity wizard = signInAndOpenTheWizard().get();
        reachTheCodeScreen(wizard, "Mia", WATCH);
        // The code issued when the number was typed, kept so a new one can be told apart from it.
        String first = server.activationCode(WATCH);

        clickButton(wizard, R.string.enter_code_resend);
        // Waits until the server holds a different code for the number, which marks the resend as
        // done.
        waitFor(() -> !first.equals(server.activationCode(WATCH)));
        assertTrue(dialogShows(R.string.dialog_activation_code_sent_title));
        String second = server.activationCode(WATCH);

        // A second tap right away, with no time passed, falls inside the half-minute wait: the
        // already-sent dialog shows and the server's code stays the same.
        clickButton(wizard, R.string.enter_code_resend);
        idle();
        assertTrue(dialogShows(R.string.dialog_activation_code_already_sent_title));
        assertEquals(second, server.activationCode(WATCH));
    }

    @Test
    public void aTypedNumberNeedsAMobileLengthOfItsCountryAndOnlyPhilippineNumbersSkipTheValidityCheck() {
        DeviceDetailsActivity wizard = signInAndOpenTheWizard().get();
        enterChildAndOpenTheScanner(wizard, "Mia");
        String invalid = wizard.getString(R.string.invalid_phone_number);

        // Too short in the US; too short in the Philippines, where only the length rule applies;
        // a valid Berlin landline, which is no mobile length in Germany.
        for (String number : new String[] {"+1201555012", "+63917123456", "+4930123456"}) {
            ShadowToast.reset();
            typeNumber(wizard, number);
            idle();
            // For each number there must be the invalid-number toast, the scanner still on top and
            // no code on the server. +1201555012 has nine national digits against the US's ten,
            // and +63917123456 has nine against the ten of a Philippine mobile.
            assertEquals(number, invalid, ShadowToast.getTextOfLatestToast());
            assertTrue(number, top(wizard) instanceof ScanQrCodeFragment);
            assertNull(number, server.activationCode(number));
        }

        // Not a valid number for libphonenumber, but of the Philippine mobile length.
        typeNumber(wizard, "+639001234567");
        // After +63 come ten national digits, so the number passes on length alone; the server
        // then issues it a code and the code screen opens.
        waitFor(() -> top(wizard) instanceof EnterCodeFragment);
        assertNotNull(server.activationCode("+639001234567"));
    }

    // ------------------------------------------------------------------ steps

    /** A new account registered through the app's create-account form, then signed in; answers the start of MainActivity. */
    private Intent registerAndSignIn() {
        // The phone number goes into the account form; the Intent started after registering is
        // awaited and then dropped.
        createAccount("Pat", "Parent", EMAIL, PASSWORD, "+12015550100");
        waitForStarted("the account is registered");
        return signIn(EMAIL, PASSWORD);
    }

    /** The wizard as the map's add-watch button starts it for a parent with no watch yet. */
    private ActivityController<DeviceDetailsActivity> signInAndOpenTheWizard() {
        registerAndSignIn();
        // Builds the wizard's Intent by hand, bypassing the map; the sign-in Intent that
        // registerAndSignIn returns is not used.
        Intent intent = new Intent(app, DeviceDetailsActivity.class)
                .putExtra("deviceTypeId", Device.DeviceType.JOON3.id)
                .putExtra("returnToSender", true)
                .putExtra("AssignContacts", false);
        ActivityController<DeviceDetailsActivity> wizard = Robolectric.buildActivity(DeviceDetailsActivity.class, intent).setup();
        idle();
        return wizard;
    }

    /** Taps the map's add-watch view (of its welcome or family view); answers the wizard it opens over the map. */
    private static DeviceDetailsActivity tapIntoTheWizard(ActivityController<MapActivity> map, int addWatchId) {
        // Drops what the map started on opening (its permission request).
        dropStarted();
        map.get().findViewById(addWatchId).performClick();
        // The first Intent started after the tap must be the wizard's.
        Intent toWizard = nextStarted();
        assertEquals(DeviceDetailsActivity.class.getName(), toWizard.getComponent().getClassName());
        // The map is paused and stopped as it would be under the wizard, so a later newIntent and
        // restart bring it back the way the system would.
        map.pause().stop();
        DeviceDetailsActivity wizard = Robolectric.buildActivity(DeviceDetailsActivity.class, toWizard).setup().get();
        idle();
        return wizard;
    }

    /** From the activated code, continues to the last step and taps "Start using"; answers the map it starts. */
    private static Intent startUsing(DeviceDetailsActivity wizard) {
        // Continue leads from activation to the last step, whose Start using button starts the
        // map.
        clickButton(wizard, R.string.activation_continue);
        idle();
        top(wizard).getView().findViewById(R.id.button_StartUsing).performClick();
        Intent toMap = nextStarted();
        assertEquals(MapActivity.class.getName(), toMap.getComponent().getClassName());
        return toMap;
    }

    private void enterChildAndOpenTheScanner(DeviceDetailsActivity wizard, String name) {
        // Each fragment is asserted in turn, so a skipped or stuck step fails where it happened.
        assertTrue(top(wizard) instanceof ChildDetailsFragment);
        View child = top(wizard).getView();
        ((EditText) child.findViewById(R.id.first_name)).setText(name);
        child.findViewById(R.id.NextButton).performClick();
        idle();
        assertTrue(top(wizard) instanceof HaveQrCodeReadyFragment);
        clickButton(wizard, R.string.have_qr_code_ready_button);
        idle();
        assertTrue(top(wizard) instanceof ScanQrCodeFragment);
    }

    private void reachTheCodeScreen(DeviceDetailsActivity wizard, String name, String number) {
        enterChildAndOpenTheScanner(wizard, name);
        typeNumber(wizard, number);
        waitFor(() -> top(wizard) instanceof EnterCodeFragment);
    }

    private static void typeNumber(DeviceDetailsActivity wizard, String number) {
        // Only types and taps next; callers idle or wait, since a valid number waits on the server
        // while an invalid one is refused in place.
        View scan = top(wizard).getView();
        ((EditText) scan.findViewById(R.id.mobile_phone)).setText(number);
        scan.findViewById(R.id.NextButton).performClick();
    }

    /** A watch of this type takes its eight-character code in two halves. */
    private static void enterCode(DeviceDetailsActivity wizard, String code) {
        View screen = top(wizard).getView();
        ((EditText) screen.findViewById(R.id.telefonicaActivationCode1)).setText(code.substring(0, 4));
        ((EditText) screen.findViewById(R.id.telefonicaActivationCode2)).setText(code.substring(4));
        screen.findViewById(R.id.ContinueButton).performClick();
    }

    // ------------------------------------------------------------------ helpers

    private static void clickButton(Activity activity, int textId) {
        String text = activity.getString(textId);
        ArrayList<View> found = new ArrayList<>();
        top(activity).getView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches a case-insensitive substring, so the list is narrowed to
        // buttons whose label equals the string exactly; exactly one must remain, and a failure
        // names the label.
        found.removeIf(v -> !(v instanceof Button) || !text.contentEquals(((Button) v).getText()));
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
    }

    /**
     * True only when the latest dialog is still showing and its window holds a view with the given
     * string.
     */
    private boolean dialogShows(int textId) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, app.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        return ShadowDialog.getLatestDialog().isShowing() && !found.isEmpty();
    }

    private static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches any view whose text contains the string, ignoring case, so a child's name alone
        // also finds that name followed by 's watch; views not shown on screen are then dropped.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !v.isShown());
        return !found.isEmpty();
    }
}
