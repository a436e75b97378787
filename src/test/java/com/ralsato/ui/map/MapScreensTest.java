/*
 * Signs in with the demo account through LoginActivity and MainActivity, then drives the resulting
 * MapActivity under Robolectric by tapping its views and drawer items. Each test checks what the
 * map draws, which intents it starts, which dialogs it shows and what state DemoManager and the
 * session hold afterwards. setUp and tearDown bracket every test: setUp clears process-wide
 * singletons and filters background tasks, and tearDown destroys every activity the test opened
 * through open() and cancels pending refresh timers. Started activities are read one at a time
 * through nextStarted(), so a test consumes each intent right after the tap that caused it.
 */
package com.ralsato.ui.map;

import static com.ralsato.AppTestSupport.googleMap;
import static com.ralsato.AppTestSupport.idle;
import static com.ralsato.AppTestSupport.markerPositions;
import static com.ralsato.AppTestSupport.markers;
import static com.ralsato.AppTestSupport.nextStarted;
import static com.ralsato.AppTestSupport.resetLeakedState;
import static com.ralsato.AppTestSupport.setUpApp;
import static com.ralsato.AppTestSupport.signInWith;
import static com.ralsato.AppTestSupport.tap;
import static com.ralsato.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Switch;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.ralsato.AppPreferencesManager;
import com.ralsato.DemoManager;
import com.ralsato.R;
import com.ralsato.RalsaToApplication;
import com.ralsato.TimersManager;
import com.ralsato.model.AppNotification;
import com.ralsato.model.Device;
import com.ralsato.model.SafeZone;
import com.ralsato.service.MapService;
import com.ralsato.service.TokkService;
import com.ralsato.ui.LoginActivity;
import com.ralsato.ui.MainActivity;
import com.ralsato.ui.WelcomeActivity;
import com.ralsato.ui.calllog.FakeCallActivity;
import com.ralsato.ui.daily_planner.DailyPlannerActivity;
import com.ralsato.ui.leaderboard.LeaderboardActivityV2;
import com.ralsato.ui.leaderboard.LeaderboardV2Fragment;
import com.ralsato.ui.safezone.SafeZoneActivity;
import com.ralsato.ui.settings.AppSettingsActivity;
import com.ralsato.ui.settings.ContactListActivity;
import com.ralsato.ui.settings.EditProfileActivity;
import com.ralsato.ui.settings.EditProfileFragment;
import com.ralsato.ui.support.SupportActivity;
import com.ralsato.ui.tokk.TokkActivity;
import com.ralsato.ui.tokk.TokkMessageActivity;
import com.ralsato.ui.util.AppNotificationsDatabaseHelper;
import com.ralsato.ui.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The map screen of a signed-in user (demo account): the watch and its safe zones on the map, the
 * drawer, the status card, announcements and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    /**
     * Every controller built through open(), kept so tearDown can destroy whatever the test left
     * alive; the login and main controllers are already destroyed by openMapControllerAsDemo, so
     * tearDown skips them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The Robolectric application, set in setUp and used for services, broadcasts, preferences and
     * permissions.
     */
    private Application app;

    @Before
    public void setUp() {
        // ButterKnife's click switch, the demo sign-in and the no-connection dialog lock are
        // process-wide: start from them as an earlier test may have left them.
        setUpApp();
        app = RuntimeEnvironment.getApplication();
        // The announcements store is a process-wide singleton bound to the first test's files:
        // each test starts with an empty store of its own.
        ReflectionHelpers.setStaticField(AppNotificationsDatabaseHelper.class, "sInstance", null);
        // Demo turbo mode reports locations from a background task for 45 s, into later tests
        // too: that task is kept from running, other background tasks run as usual.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // The override runs on the submitting thread, so the current stack shows who asked for
            // the task; a task submitted from any frame whose method name contains
            // startActiveTrackingThread is dropped and never runs later either.
            for (StackTraceElement caller : new Throwable().getStackTrace()) {
                if (caller.getMethodName().contains("startActiveTrackingThread")) {
                    return;
                }
            }
            // Every other task runs on the platform's serial executor, one at a time in submission
            // order.
            AsyncTask.SERIAL_EXECUTOR.execute(task);
        });
        // The signed-in user has let the app show their own location on the map.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // isDestroyed guards against destroying twice a controller that a test or helper already
        // took through destroy.
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // A refresh left unanswered would report its timeout, 45 s later, into another test.
        TimersManager.INSTANCE.clearDevicesForRefreshLocation(app);
        // Demo mode lives in a process-wide singleton: end it as a log out would. Only one
        // no-connection dialog is shown per process; if a test stopped with it open, no later
        // test could get one.
        resetLeakedState();
        // Undoes the executor override from setUp, so later test classes run their background
        // tasks unfiltered.
        ShadowPausedAsyncTask.reset();
    }

    // ---------------------------------------------------------------- the map

    @Test
    public void signedInMapShowsTheWatchWithItsAccuracyAndEverySafeZone() {
        // The default overload waits three seconds, so the watch settings have arrived before
        // anything is read.
        MapActivity map = openMapAsDemo();
        Device watch = DemoManager.INSTANCE.getFirstDevice();
        Collection<SafeZone> zones = DemoManager.INSTANCE.getSafeZoneCollection();

        // Entries use the same "marker …" and "circle … r=…" format as drawn(), so the two lists
        // compare as strings.
        List<String> expected = new ArrayList<>();
        expected.add("marker " + position(watch));
        expected.add("circle " + position(watch) + " r=" + watch.getRadius());
        // With the demo's two zones, the loop adds four entries: six in all, counting the watch's
        // marker and accuracy circle.
        for (SafeZone zone : zones) {
            LatLng center = new LatLng(zone.getLatitude(), zone.getLongitude());
            expected.add("marker " + center);
            expected.add("circle " + center + " r=" + zone.getRadius());
        }
        // Both lists are sorted, so the comparison does not depend on the order in which the map
        // adds its shapes.
        Collections.sort(expected);
        assertEquals(2, zones.size());
        assertEquals(expected, drawn(map));
        // The camera is centred on the watch's own position, not on a zone or on the phone's
        // location.
        assertEquals(position(watch), googleMap(map).getCameraPosition().target);
        assertEquals(map.getString(R.string.family_view_watch_child_name, watch.getFirstName()),
                text(map, R.id.childName));
    }

    @Test
    public void safeZonesAreDrawnOnceWhenTheMapBecomesReadyWithKnownWatches() {
        // MainActivity hands over the cached watches, so the map is ready after they are known.
        MapActivity map = openMapAsDemo(false);

        // The map is taken before the watch settings arrive, so a second drawing of the zones on
        // their arrival would show up here as doubled counts.
        int zones = DemoManager.INSTANCE.getSafeZoneCollection().size();
        // One accuracy circle for the watch and one circle for each zone.
        assertEquals(1 + zones, circles(googleMap(map)).size());
        assertEquals(1 + zones, markers(googleMap(map)).size());
    }

    @Test
    public void satelliteButtonSwitchesTheMapTypeAndTheChoiceIsKeptForTheNextMap() {
        MapActivity map = openMapAsDemo();

        // The satellite button toggles the type: the first tap here turns satellite on, and the
        // tap on the next map turns it back to normal.
        tap(map.findViewById(R.id.button_satellite_view));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap(map).getMapType());

        // A new map is built without the intent from MainActivity; it still opens in satellite, so
        // the choice is stored beyond the activity.
        MapActivity next = open(Robolectric.buildActivity(MapActivity.class)).get();
        idle();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap(next).getMapType());
        tap(next.findViewById(R.id.button_satellite_view));
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, googleMap(next).getMapType());
    }

    // ---------------------------------------------------------------- the drawer

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MapActivity map = openMapAsDemo();
        Device watch = DemoManager.INSTANCE.getFirstDevice();

        // Each row pairs a drawer menu id with the activity class it must start.
        Object[][] items = {
                {R.id.navigation_item_message, TokkActivity.class},
                {R.id.navigation_item_my_account, EditProfileActivity.class},
                {R.id.navigation_item_daily_planner, DailyPlannerActivity.class},
                {R.id.navigation_item_contacts, ContactListActivity.class},
                {R.id.navigation_item_leaderboard, LeaderboardActivityV2.class},
                {R.id.navigation_item_safe_zones, SafeZoneActivity.class},
                {R.id.navigation_item_settings, AppSettingsActivity.class},
                {R.id.navigation_item_support, SupportActivity.class},
        };
        // Local map from item id to the intent it started; it hides the field of the same name,
        // which holds controllers.
        Map<Integer, Intent> opened = new HashMap<>();
        for (Object[] item : items) {
            // All items are tapped on the same map; chooseInDrawer takes each started intent
            // before the next tap, so intents cannot get mixed up.
            Intent started = chooseInDrawer(map, (Integer) item[0]);
            assertNotNull("nothing opened for " + item[1], started);
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
            opened.put((Integer) item[0], started);
        }
        // The screens that list the watches get them under the key they read.
        assertEquals(watch.getId(), ((Device[]) opened.get(R.id.navigation_item_leaderboard)
                .getSerializableExtra(LeaderboardV2Fragment.EXTRA_DEVICES))[0].getId());
        assertEquals(watch.getId(), ((Device[]) opened.get(R.id.navigation_item_my_account)
                .getSerializableExtra(EditProfileFragment.EXTRA_DEVICES))[0].getId());

        // The map item stays on the map; log out asks first.
        assertNull(chooseInDrawer(map, R.id.navigation_item_map));
        assertNull(chooseInDrawer(map, R.id.navigation_item_logout));
        assertTrue(logoutDialog(map).isShowing());
    }

    @Test
    public void aDrawerCommandLeftByAnotherScreenOpensItsScreenOnceWhenTheMapComesBack() {
        // The controller form is needed here to drive the map through its lifecycle by hand.
        ActivityController<MapActivity> controller = openMapControllerAsDemo(true);

        // The drawer of another screen stores its choice and returns to the map.
        new AppPreferencesManager(app).setDashBoardCommand(R.id.navigation_item_support);
        // Pausing, stopping, restarting and resuming stands for coming back to the map from
        // another screen, and resuming is when the stored command is acted on.
        controller.pause().stop().restart().resume();
        idle();
        Intent started = nextStarted();
        assertNotNull(started);
        assertEquals(SupportActivity.class.getName(), started.getComponent().getClassName());

        // A second return starts nothing, so the stored command is used once and then discarded.
        controller.pause().stop().restart().resume();
        idle();
        assertNull(nextStarted());
    }

    // ---------------------------------------------------------------- log out

    @Test
    public void confirmedLogOutEndsTheSessionAndReturnsToWelcome() {
        MapActivity map = openMapAsDemo();

        assertNull(chooseInDrawer(map, R.id.navigation_item_logout));
        // The positive button confirms; everything checked below depends on the idle that follows
        // it.
        tap(logoutDialog(map).getButton(AlertDialog.BUTTON_POSITIVE));
        idle();

        Intent welcome = nextStarted();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // The bit test checks only that FLAG_ACTIVITY_CLEAR_TOP is among the flags, whatever else
        // is set.
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(map.isFinishing());
        // Confirming both invalidates the session and ends demo mode, not just the screen.
        assertFalse(RalsaToApplication.getApplication().getSessionManager().isValid());
        assertFalse(DemoManager.INSTANCE.isDemoModeRunning());
    }

    @Test
    public void cancelledLogOutKeepsTheSessionAndTheMap() {
        MapActivity map = openMapAsDemo();

        assertNull(chooseInDrawer(map, R.id.navigation_item_logout));
        // The negative button dismisses the dialog; the checks below mirror the confirmed case one
        // for one.
        tap(logoutDialog(map).getButton(AlertDialog.BUTTON_NEGATIVE));
        idle();

        assertNull(nextStarted());
        assertFalse(map.isFinishing());
        assertTrue(RalsaToApplication.getApplication().getSessionManager().isValid());
        assertTrue(DemoManager.INSTANCE.isDemoModeRunning());
    }

    // ---------------------------------------------------------------- the status card

    @Test
    public void refreshLocationAsksThenRefreshesTheWatchUntilItsReportMovesTheMarker() {
        MapActivity map = openMapAsDemo();
        Device watch = DemoManager.INSTANCE.getFirstDevice();

        // button_three is the status card's refresh button; in the default state it asks before
        // refreshing.
        tap(map.findViewById(R.id.button_three));
        AlertDialog prompt = latestAlert();
        assertEquals(map.getString(R.string.refresh_location_updating), shadowOf(prompt).getMessage());
        tap(prompt.getButton(AlertDialog.BUTTON_POSITIVE));

        // Confirming starts MapService with the refresh action; the -1 default makes a missing
        // device id fail the comparison instead of matching.
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals(MapService.ACTION_DEVICE_REFRESH, refresh.getAction());
        assertEquals((int) watch.getId(), refresh.getIntExtra("com.ralsato.service.extra.deviceId", -1));
        // The label stays on "refreshing" until a location report for this watch arrives.
        assertEquals(map.getString(R.string.action_item_refreshing_location), text(map, R.id.label_three));
        // A second tap while the watch has not answered starts nothing.
        tap(map.findViewById(R.id.button_three));
        assertSame(prompt, latestAlert());
        assertNull(shadowOf(app).getNextStartedService());

        // The report is delivered as the local broadcast the map listens for; the marker moves and
        // the label returns to its normal text.
        watchReports(map, watch, 47.5761, -122.1693);

        assertTrue(markerPositions(map).contains(new LatLng(47.5761, -122.1693)));
        assertEquals(map.getString(R.string.action_item_refresh_location), text(map, R.id.label_three));
    }

    @Test
    public void switchingOffTheRefreshPromptRefreshesAtOnceNextTime() {
        MapActivity map = openMapAsDemo();

        tap(map.findViewById(R.id.button_three));
        AlertDialog prompt = latestAlert();
        ((Switch) prompt.findViewById(R.id.SwitchTurnOffPrompt)).setChecked(true);
        tap(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
        assertNotNull(shadowOf(app).getNextStartedService());
        // The report ends the pending refresh; without it the second tap would be ignored, as the
        // previous test shows.
        watchReports(map, DemoManager.INSTANCE.getFirstDevice(), 47.5761, -122.1693);

        tap(map.findViewById(R.id.button_three));
        // The latest dialog is still the first prompt, so no prompt was shown, yet a refresh
        // service was started at once.
        assertSame(prompt, latestAlert());
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void turboModeIsTurnedOnAndOffAfterConfirmation() {
        MapActivity map = openMapAsDemo();
        Device watch = DemoManager.INSTANCE.getFirstDevice();

        // button_four toggles turbo mode; the prompt's message says whether it will enable or
        // disable.
        tap(map.findViewById(R.id.button_four));
        AlertDialog ask = latestAlert();
        assertEquals(map.getString(R.string.device_turbo_mode_enable), text(ask, R.id.TextView_Message));
        tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        // The three-second idle lets the demo's delayed work finish before its stored settings are
        // read.
        idle(Duration.ofSeconds(3));
        assertTrue(DemoManager.INSTANCE.getDeviceSettings(watch).isTurboMode());
        // While turbo is on, the info bar is visible and shows the enabled text; after turning it
        // off the bar is hidden.
        assertTrue(map.findViewById(R.id.layout_infos_bar).isShown());
        assertEquals(map.getString(R.string.device_turbo_mode_enabled), text(map, R.id.txt_infos_bar));

        tap(map.findViewById(R.id.button_four));
        ask = latestAlert();
        assertEquals(map.getString(R.string.device_turbo_mode_disable), text(ask, R.id.TextView_Message));
        tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        idle(Duration.ofSeconds(3));
        assertFalse(DemoManager.INSTANCE.getDeviceSettings(watch).isTurboMode());
        assertFalse(map.findViewById(R.id.layout_infos_bar).isShown());
    }

    @Test
    public void switchingOffTheTurboPromptTogglesAtOnceNextTime() {
        MapActivity map = openMapAsDemo();
        Device watch = DemoManager.INSTANCE.getFirstDevice();

        tap(map.findViewById(R.id.button_four));
        AlertDialog ask = latestAlert();
        ((Switch) ask.findViewById(R.id.TurnOff_Alert)).setChecked(true);
        tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        idle(Duration.ofSeconds(3));
        assertTrue(DemoManager.INSTANCE.getDeviceSettings(watch).isTurboMode());

        tap(map.findViewById(R.id.button_four));
        // No new dialog appears; the second tap turns turbo off directly once the demo has
        // answered.
        assertSame(ask, latestAlert());
        idle(Duration.ofSeconds(3));
        assertFalse(DemoManager.INSTANCE.getDeviceSettings(watch).isTurboMode());
    }

    @Test
    public void callingTheWatchInDemoShowsItsNumberAndConfirmingOpensTheFakeCall() {
        MapActivity map = openMapAsDemo();
        Device watch = DemoManager.INSTANCE.getFirstDevice();

        // button_two calls the watch; in demo mode the dialog shows the demo watch's number, and
        // confirming opens FakeCallActivity instead of dialing.
        tap(map.findViewById(R.id.button_two));
        AlertDialog call = latestAlert();
        assertEquals("(555) 010-0123", text(call, R.id.Textview_call_number));
        tap(call.getButton(AlertDialog.BUTTON_POSITIVE));

        Intent fakeCall = nextStarted();
        assertEquals(FakeCallActivity.class.getName(), fakeCall.getComponent().getClassName());
        assertEquals(watch.getId(), ((Device) fakeCall.getSerializableExtra(FakeCallActivity.ARG_DEVICE)).getId());
    }

    @Test
    public void sendMessageOpensTheSelectedWatchConversation() {
        MapActivity map = openMapAsDemo();
        Device watch = DemoManager.INSTANCE.getFirstDevice();

        // With a single watch selected, button_one opens that watch's conversation, addressed by
        // device id and the DEVICE participant type.
        tap(map.findViewById(R.id.button_one));

        Intent conversation = nextStarted();
        assertEquals(TokkMessageActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals((int) watch.getId(), conversation.getIntExtra(TokkMessageActivity.EXTRA_PARTICIPANT_ID, -1));
        assertEquals(TokkService.Participant.DEVICE.getValue(),
                conversation.getIntExtra(TokkMessageActivity.EXTRA_PARTICIPANT_TYPE, -1));
    }

    @Test
    public void withAllWatchesShownSendMessageOpensTheMessagesOfAllWatches() {
        MapActivity map = openMapAsDemo();
        Device watch = DemoManager.INSTANCE.getFirstDevice();

        // button_map_childs switches the map to all watches; button_one then opens the message
        // list for every watch instead of one conversation.
        tap(map.findViewById(R.id.button_map_childs));
        tap(map.findViewById(R.id.button_one));

        Intent messages = nextStarted();
        assertEquals(TokkActivity.class.getName(), messages.getComponent().getClassName());
        // The array is read under its literal extra key; the demo account has exactly one watch.
        Device[] devices = (Device[]) messages.getSerializableExtra("com.ralsato.service.extra.devices");
        assertEquals(1, devices.length);
        assertEquals(watch.getId(), devices[0].getId());
    }

    // ---------------------------------------------------------------- no connection

    @Test
    public void offlineTheDrawerAndRefreshDoNothingAndTheNoInternetDialogWaitsForTheConnection() {
        MapActivity map = openMapAsDemo();

        // Dropping the connection is enough for the map to show the no-internet dialog, without
        // any user action.
        setConnected(false);
        AlertDialog noInternet = latestAlert();
        assertNotNull(noInternet);
        assertEquals(map.getString(R.string.no_internet_connection_message), shadowOf(noInternet).getMessage());

        // While offline, drawer items start nothing and the refresh button neither prompts nor
        // starts the service.
        assertNull(chooseInDrawer(map, R.id.navigation_item_support));
        tap(map.findViewById(R.id.button_three));
        assertSame(noInternet, latestAlert());
        assertNull(shadowOf(app).getNextStartedService());

        // Pressing the positive button while still offline leaves the dialog open; once connected,
        // the same button closes it and the drawer works again.
        tap(noInternet.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(noInternet.isShowing());
        setConnected(true);
        tap(noInternet.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(noInternet.isShowing());
        assertNotNull(chooseInDrawer(map, R.id.navigation_item_support));
    }

    @Test
    public void aMapTurnedWhileTheNoInternetDialogShowsShowsItAgainWhenTheConnectionDropsAgain() {
        ActivityController<MapActivity> map = openMapControllerAsDemo(true);
        setConnected(false);
        AlertDialog beforeTurning = latestAlert();
        assertTrue(beforeTurning.isShowing());

        // recreate destroys the map and its dialog and builds a new map in the same controller, as
        // a rotation does.
        map.recreate();
        idle();
        assertFalse(beforeTurning.isShowing());
        // Reconnecting and then dropping again gives the recreated map a fresh transition to
        // offline; a distinct, showing dialog proves that the destroyed one did not block it.
        setConnected(true);
        setConnected(false);
        AlertDialog afterTurning = latestAlert();
        assertNotSame(beforeTurning, afterTurning);
        assertTrue(afterTurning.isShowing());
        assertEquals(map.get().getString(R.string.no_internet_connection_message), shadowOf(afterTurning).getMessage());
    }

    // ---------------------------------------------------------------- announcements

    @Test
    public void anAnnouncementIsShownOnTheMapAndATapOpensItsPage() {
        // Announcements fetched a moment ago are read back from the local store.
        storeAnnouncement(9001, "New watch faces", "https://news.example/faces.html");
        MapActivity map = openMapAsDemo();

        // The announcement layout is visible, and its page is found inside Layout_ViewSingle by
        // its root view id.
        assertTrue(map.findViewById(R.id.Layout_InAppNotifications).isShown());
        View page = map.findViewById(R.id.Layout_ViewSingle).findViewById(R.id.fragment_page_rootview);
        assertEquals("New watch faces", text(page, R.id.TextView_AppNotif_Title));
        // Tapping the page opens WebViewActivity with the announcement's url as EXTRA_URL.
        tap(page);

        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://news.example/faces.html", web.getStringExtra(WebViewActivity.EXTRA_URL));
    }

    @Test
    public void aClosedAnnouncementIsHiddenAndStaysHidden() {
        storeAnnouncement(9002, "Holiday hours", "https://news.example/hours.html");
        MapActivity map = openMapAsDemo();
        assertTrue(map.findViewById(R.id.Layout_InAppNotifications).isShown());

        // The close button hides the announcement; the idle lets the hiding and storing of the
        // choice finish.
        tap(map.findViewById(R.id.ButtonCloseInAppNotifications));
        idle();

        assertFalse(map.findViewById(R.id.Layout_InAppNotifications).isShown());
        // A new map does not show the same announcement again, so closing it is remembered beyond
        // this activity.
        MapActivity next = open(Robolectric.buildActivity(MapActivity.class)).get();
        idle();
        assertFalse(next.findViewById(R.id.Layout_InAppNotifications).isShown());
    }

    // ---------------------------------------------------------------- helpers

    /** Signs in with the demo account as a user does and follows the app to its map. */
    private MapActivity openMapAsDemo() {
        // Waits for the watch settings by default, which most tests need before they read the map.
        return openMapAsDemo(true);
    }

    /**
     * Passing false returns the map before the demo's delayed watch settings arrive.
     */
    private MapActivity openMapAsDemo(boolean waitForTheWatchSettings) {
        return openMapControllerAsDemo(waitForTheWatchSettings).get();
    }

    /**
     * Follows the real flow: the login screen signs in, the intent it starts is fed to
     * MainActivity, and the intent MainActivity then starts is used to build the map.
     */
    private ActivityController<MapActivity> openMapControllerAsDemo(boolean waitForTheWatchSettings) {
        ActivityController<LoginActivity> login = open(Robolectric.buildActivity(LoginActivity.class));
        signInWith(login.get(), "demo", "demo");
        idle();
        ActivityController<MainActivity> main = open(Robolectric.buildActivity(MainActivity.class, nextStarted()));
        idle();
        Intent toMap = nextStarted();
        // Fails early if MainActivity sent the demo account anywhere other than the map.
        assertEquals(MapActivity.class.getName(), toMap.getComponent().getClassName());
        // Login and main are destroyed before the map is built, so the map is the only live
        // screen; tearDown skips them as already destroyed.
        login.pause().stop().destroy();
        main.pause().stop().destroy();

        // The map gets the intent MainActivity built, so it receives whatever MainActivity put
        // into it, such as the cached watches.
        ActivityController<MapActivity> map = open(Robolectric.buildActivity(MapActivity.class, toMap));
        if (waitForTheWatchSettings) {
            // The demo answers the watch settings one to two seconds later.
            idle(Duration.ofSeconds(3));
        }
        return map;
    }

    /**
     * The controller is registered before setup(), which runs create, start, post-create, resume
     * and visible, so tearDown reaches it even if setup throws.
     */
    private <A extends android.app.Activity> ActivityController<A> open(ActivityController<A> controller) {
        opened.add(controller);
        return controller.setup();
    }

    /** Taps a drawer item and returns the screen it started, if any. */
    private static Intent chooseInDrawer(MapActivity map, int itemId) {
        NavigationView drawer = map.findViewById(R.id.navigation_view);
        // A hidden item fails here instead of doing nothing quietly.
        assertTrue(drawer.getMenu().findItem(itemId).isVisible());
        // Flag 0 triggers the menu item's listener as a tap on it would.
        drawer.getMenu().performIdentifierAction(itemId, 0);
        idle(Duration.ZERO);
        // Null when the item started no activity, as with the map and log out items.
        return nextStarted();
    }

    private static AlertDialog logoutDialog(MapActivity map) {
        // The logout dialog is looked up by its fragment tag; the assertion fails if tapping log
        // out did not add it.
        DialogFragment fragment = (DialogFragment) map.getFragmentManager().findFragmentByTag("LOGOUT_CONF_DLG");
        assertNotNull(fragment);
        return (AlertDialog) fragment.getDialog();
    }

    private void storeAnnouncement(int id, String title, String url) {
        // Title and url are spliced into the JSON unescaped, so they must contain no quote or
        // backslash.
        AppNotification announcement = new Gson().fromJson("{\"id\":" + id + ",\"title\":\"" + title
                + "\",\"body\":\"Read more\",\"url\":\"" + url + "\",\"persistent\":false}", AppNotification.class);
        // add must report success; otherwise the map would have no announcement to show.
        assertTrue(AppNotificationsDatabaseHelper.getInstance(app).add(announcement));
        // Recording the last check as now makes the stored announcements count as freshly fetched.
        new AppPreferencesManager(app).setLastTimeAppNotificationsChecking(System.currentTimeMillis());
    }

    /** The location a watch reports after a refresh, as the app receives it. */
    private static void watchReports(MapActivity map, Device watch, double latitude, double longitude) {
        // Locale.US keeps the digits ASCII whatever the default locale is; the pattern gives UTC
        // time with milliseconds and a literal Z.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Intent report = new Intent(MapActivity.ACTION_SILENT_LOCATION);
        // The device id goes as an int, while the coordinates and the time stamp go as strings.
        report.putExtra("deviceId", (int) watch.getId());
        report.putExtra("latitude", String.valueOf(latitude));
        report.putExtra("longitude", String.valueOf(longitude));
        report.putExtra("timeStamp", utc.format(new Date()));
        // Sent through the local broadcast manager, so only receivers registered with it, such as
        // the map's, get the report.
        LocalBroadcastManager.getInstance(map).sendBroadcast(report);
        idle(Duration.ZERO);
    }

    private void setConnected(boolean connected) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // A null active network reads as offline; the connected case is a Wi-Fi network in the
        // CONNECTED state.
        shadowOf(connectivity).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        // The connectivity broadcast makes the app's receivers re-read the network state that was
        // just changed.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(Duration.ZERO);
    }

    /** What the map draws: "marker <position>" and "circle <center> r=<radius>", sorted. */
    private static List<String> drawn(MapActivity map) {
        // Markers and circles are listed in the same string format that the first map test builds
        // its expected list in.
        List<String> drawn = new ArrayList<>();
        for (Marker marker : markers(googleMap(map))) {
            drawn.add("marker " + marker.getPosition());
        }
        for (Circle circle : circles(googleMap(map))) {
            drawn.add("circle " + circle.getCenter() + " r=" + circle.getRadius());
        }
        Collections.sort(drawn);
        return drawn;
    }

    private static List<Circle> circles(GoogleMap googleMap) {
        // The circles are read through reflection from a field named circles on the map object.
        return ReflectionHelpers.getField(googleMap, "circles");
    }

    private static LatLng position(Device device) {
        return new LatLng(device.getLatitude(), device.getLongitude());
    }

    private static AlertDialog latestAlert() {
        // The most recently shown dialog; tests use assertSame on it to prove that no new dialog
        // appeared.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }
}
