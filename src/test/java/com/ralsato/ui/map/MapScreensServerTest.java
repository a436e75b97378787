/*
 * Runs the real sign-in and map screens under Robolectric against a local watch server that setUp
 * starts, registers a parent on, pairs one watch with and gives a location. signInToTheMap follows
 * the started intents from LoginActivity through MainActivity to MapActivity and waits until the
 * watch has a marker. Each test then taps map buttons or the drawer and checks started intents,
 * dialogs or the server's replies. Every activity built through open is recorded so tearDown can
 * destroy those still alive before stopping the server. watchReports plays the watch's side of a
 * refresh by updating the server and handing FcmListener a push message.
 */
package com.ralsato.ui.map;

import static com.ralsato.AppTestSupport.announcementsPort;
import static com.ralsato.AppTestSupport.enableButterKnifeClicks;
import static com.ralsato.AppTestSupport.idle;
import static com.ralsato.AppTestSupport.markerPositions;
import static com.ralsato.AppTestSupport.nextStarted;
import static com.ralsato.AppTestSupport.pairOverHttp;
import static com.ralsato.AppTestSupport.registerOverHttp;
import static com.ralsato.AppTestSupport.setUpApp;
import static com.ralsato.AppTestSupport.signInWith;
import static com.ralsato.AppTestSupport.startWatchServer;
import static com.ralsato.AppTestSupport.tap;
import static com.ralsato.AppTestSupport.waitFor;
import static com.ralsato.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;
import com.ralsato.AppPreferencesManager;
import com.ralsato.Fcm.FcmListener;
import com.ralsato.R;
import com.ralsato.RalsaToApplication;
import com.ralsato.server.WatchServer;
import com.ralsato.ui.LoginActivity;
import com.ralsato.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The map of a parent signed in for real, against the watch server stand-in: what demo mode only
 * pretends (calling the watch) or cannot show (the server forgetting the session at log out).
 * The parent has one paired watch, Leo, that has reported where it is.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreensServerTest {

    /**
     * Registered on the server in setUp and typed into the login screen by signInToTheMap, so the
     * two must match for sign-in to succeed.
     */
    private static final String EMAIL = "sam@example.com";
    private static final String PASSWORD = "Secret-123";
    /**
     * The call tests expect a tel: URI built from exactly this string.
     */
    private static final String LEO_GSM = "+15550100777";
    /**
     * The map test expects a marker at exactly this point.
     */
    private static final double LEO_LAT = 45.5017, LEO_LNG = -73.5673;
    /**
     * One client shared by every status call, separate from the app's own networking.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /** What these tests let the main looper run at a time. */
    private static final Duration TURN = Duration.ofMillis(100);

    /**
     * Every controller built through open, so tearDown can destroy those left alive even when a
     * test fails midway.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Application app;
    private WatchServer server;
    /**
     * The server's id for the paired watch, used both to move its location and inside push
     * payloads.
     */
    private int leo;

    @Before
    public void setUp() throws Exception {
        setUpApp();
        app = RuntimeEnvironment.getApplication();
        // The parent has let the app show their own location on the map.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // On the loopback port of the app's announcements address, which the app also fetches.
        server = startWatchServer(announcementsPort());

        // Pairing needs the token that registering returns, and the location needs the id that
        // pairing returns.
        String token = registerOverHttp(server, "Sam", "Parent", EMAIL, PASSWORD);
        leo = pairOverHttp(server, token, "Leo", LEO_GSM);
        server.watchLocation(leo, LEO_LAT, LEO_LNG, 80);
    }

    @After
    public void tearDown() throws IOException {
        for (ActivityController<?> controller : opened) {
            // Controllers already destroyed by signInToTheMap are skipped, so no activity is
            // destroyed twice.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Activities go first, so none is left running against a stopped server.
        server.shutdown();
        // Re-enables ButterKnife clicks so a click left disabled here does not swallow the next
        // test's first click.
        enableButterKnifeClicks();
    }

    @Test
    public void signedInForRealTheMapShowsThePairedWatchWhereItReportedAndThePublishedAnnouncement() throws Exception {
        // Published before sign-in, so the announcement already exists when the map fetches it.
        server.publishAnnouncement("New watch faces", "Read more", "https://news.example/faces.html");
        MapActivity map = signInToTheMap();

        // LatLng compares by value, so contains finds a marker at the exact reported coordinates.
        assertTrue(markerPositions(map).contains(new LatLng(LEO_LAT, LEO_LNG)));
        assertEquals(map.getString(R.string.family_view_watch_child_name, "Leo"),
                ((TextView) map.findViewById(R.id.childName)).getText().toString());
        // The banner appears later than the marker, so waitFor polls until it is shown before its
        // title is read.
        waitFor("the banner shows", () -> map.findViewById(R.id.Layout_InAppNotifications).isShown());
        assertEquals("New watch faces", ((TextView) map.findViewById(R.id.Layout_ViewSingle)
                .findViewById(R.id.TextView_AppNotif_Title)).getText().toString());
    }

    @Test
    public void callingTheWatchDialsItsNumber() throws Exception {
        // With CALL_PHONE already granted, the tap on button_two dials directly.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        MapActivity map = signInToTheMap();

        tap(map.findViewById(R.id.button_two));
        idle(TURN);

        // nextStarted is null when nothing was started, hence the check before reading the action.
        Intent call = nextStarted();
        assertNotNull(call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:" + LEO_GSM), call.getData());
    }

    @Test
    public void withoutThePhonePermissionTheCallAsksForItAndDialsOnceGranted() throws Exception {
        MapActivity map = signInToTheMap();

        // Without the permission, the tap starts only the permission request; the following null
        // shows no call was placed yet.
        tap(map.findViewById(R.id.button_two));
        idle(TURN);
        Intent ask = nextStarted();
        assertNotNull(ask);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertNull(nextStarted());

        // The user allows the call; the system hands the answer back to the screen that asked.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The request intent comes back with the extras that carry permission results, names and
        // grant codes in matching order; the map then places the call.
        shadowOf(map).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                        new String[]{Manifest.permission.CALL_PHONE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{PackageManager.PERMISSION_GRANTED}));
        idle(TURN);

        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:" + LEO_GSM), call.getData());
    }

    @Test
    public void afterFiveLocatesTheRatingPromptShowsWhenTheServerTurnsItOn() throws Exception {
        // The server setting turns the rating prompt on, and the refresh-location prompt is turned
        // off so no other prompt shows during the locates.
        server.whiteLabelSetting("app_rating", true);
        new AppPreferencesManager(app).setRefreshLocationPrompt(false);
        // Robolectric inflates an AlertDialog's setView(layout) with the application, not the
        // dialog's context: give it the theme that the dialog has from the screen.
        app.setTheme(R.style.AppTheme);
        MapActivity map = signInToTheMap();

        // Five rounds: each checks that no dialog has appeared yet, taps locate, then has the
        // watch report a point 0.001 degree further north (i = 0 to 4 gives 45.5017 to 45.5057).
        for (int i = 0; i < 5; i++) {
            assertNull(ShadowDialog.getLatestDialog());
            tap(map.findViewById(R.id.button_three));
            watchReports(LEO_LAT + i / 1000.0, LEO_LNG);
        }

        // The prompt may show some time after the fifth report, so waitFor polls; the null check
        // comes before isShowing.
        waitFor("the rating prompt shows", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's view contains rate_gizmo, which identifies it as the rating layout.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rate_gizmo));
    }

    @Test
    public void loggingOutMakesTheServerForgetTheSession() throws Exception {
        MapActivity map = signInToTheMap();
        // The token is read before logging out, while the session still holds it.
        String token = RalsaToApplication.getApplication().getSessionManager().current().getAccessToken();
        // A 200 before logout shows the token works, so the later 401 comes from the logout.
        assertEquals(200, status(token, "/user/profile"));

        NavigationView drawer = map.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.navigation_item_logout, 0);
        idle(TURN);
        // Logout asks for confirmation in a dialog fragment tagged LOGOUT_CONF_DLG; its positive
        // button confirms.
        DialogFragment confirm = (DialogFragment) map.getFragmentManager().findFragmentByTag("LOGOUT_CONF_DLG");
        tap(((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        idle(TURN);

        // The logout reaches the server asynchronously, so waitFor polls the profile until it
        // answers 401.
        waitFor("the server forgets the session", () -> status(token, "/user/profile") == 401);
    }

    // ---------------------------------------------------------------- helpers

    /** Signs in through the login screen and follows the app to the map and the watch on it. */
    private MapActivity signInToTheMap() throws Exception {
        ActivityController<LoginActivity> login = open(Robolectric.buildActivity(LoginActivity.class));
        signInWith(login.get(), EMAIL, PASSWORD);
        // Each step waits for the intent the app starts next and builds the following activity
        // from it.
        Intent toMain = waitForStarted("the parent signs in");
        ActivityController<MainActivity> main = open(Robolectric.buildActivity(MainActivity.class, toMain));
        Intent toMap = waitForStarted("the app opens the map");
        assertEquals(MapActivity.class.getName(), toMap.getComponent().getClassName());
        // Login and main are torn down once the map intent is known, leaving only the map alive.
        login.pause().stop().destroy();
        main.pause().stop().destroy();

        MapActivity map = open(Robolectric.buildActivity(MapActivity.class, toMap)).get();
        // The marker appears only after the app has loaded the watch's location, so waitFor polls
        // for it.
        waitFor("the watch is on the map", () -> markerPositions(map).size() > 0);
        return map;
    }

    /**
     * Records the controller before setup, so it is tracked even if setup throws.
     */
    private <A extends android.app.Activity> ActivityController<A> open(ActivityController<A> controller) {
        opened.add(controller);
        return controller.setup();
    }

    // ---------------------------------------------------------------- the server's side

    /** The watch answers a refresh: it reports to the server, which pushes the position to the app. */
    private void watchReports(double latitude, double longitude) {
        // The server gets the new point before the push, so any fetch the app makes in response
        // returns it.
        server.watchLocation(leo, latitude, longitude, 80);
        Map<String, String> data = new HashMap<>();
        // The push's content is a JSON string holding a silent location-update key, the watch id
        // and the latitude and longitude as strings.
        data.put("content", "{\"localizationKey\":\"SILENT_NOTIFICATION_LOCATION_UPDATE\",\"deviceId\":\"" + leo
                + "\",\"gpsData\":{\"latitude\":\"" + latitude + "\",\"longitude\":\"" + longitude
                + "\",\"timestamp\":\"2026-01-01T12:00:00.000Z\"}}");
        // A newly created FcmListener receives the message directly, as the messaging service
        // would deliver it; idle then lets the app act on it.
        Robolectric.buildService(FcmListener.class).create().get().onMessageReceived(new RemoteMessage("fcm-sender", data, null));
        idle(TURN);
    }

    /**
     * Returns the status of an authorized GET to the server; an IOException becomes an
     * AssertionError, so callers such as waitFor need not declare it, and the response is closed
     * by try-with-resources.
     */
    private int status(String token, String path) {
        Request request = new Request.Builder().url(server.url() + path)
                .header("Authorization", "Bearer " + token).build();
        try (Response response = HTTP.newCall(request).execute()) {
            return response.code();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
