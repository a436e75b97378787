/*
 * Tests the child dashboard and the screens it opens in demo mode, each built directly with the
 * demo's first watch as its extra. Every test starts from a demo sign-in in setUp. Each screen is
 * given three seconds of idle time, because the demo delivers its data with a delay. Intents
 * started by taps are consumed in order through nextStarted(). The location-history tests switch
 * the default time zone to Los Angeles, and tearDown puts the original back together with other
 * leaked process state.
 */
package com.ralsato.ui.profile;

import static com.ralsato.AppTestSupport.demoSignIn;
import static com.ralsato.AppTestSupport.idle;
import static com.ralsato.AppTestSupport.mapOf;
import static com.ralsato.AppTestSupport.nextStarted;
import static com.ralsato.AppTestSupport.resetLeakedState;
import static com.ralsato.AppTestSupport.setUpApp;
import static com.ralsato.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ralsato.AppTestSupport;
import com.ralsato.DemoManager;
import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.ui.calllog.CallLogActivity;
import com.ralsato.ui.locationhistory.LocationHistoryActivity;
import com.ralsato.ui.safezone.SafeZoneActivity;
import com.ralsato.ui.settings.AppSettingsActivity;
import com.ralsato.ui.settings.WatchSettingsActivity;
import com.ralsato.ui.tokk.presetmessages.PresetMessagesListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The child dashboard and the screens its tiles open (location history, call log, profile edit),
 * in demo mode: the demo account signs in through the login screen and DemoManager answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildDashboardTest {

    /**
     * Captured when JUnit creates the instance, before any test changes the default, so tearDown
     * can restore it.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    private Device watch;

    @Before
    public void setUp() throws Exception {
        setUpApp();
        demoSignIn();
        // Every screen below is opened for this watch, and the intents they start must carry its
        // id.
        watch = DemoManager.INSTANCE.getFirstDevice();
    }

    @After
    public void tearDown() {
        resetLeakedState();
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void theDashboardNamesTheChildAndEachTileOpensItsScreenForThatWatch() {
        Activity dashboard = dashboard();
        assertEquals(watch.getFirstName(), text(dashboard, R.id.childName));
        // The progress spinner is gone once the demo's data has arrived within the three-second
        // idle.
        assertEquals(View.GONE, dashboard.findViewById(R.id.rl_progress).getVisibility());

        // Each click is followed by assertOpensFor, which takes its intent before the next tile is
        // clicked.
        tile(dashboard, Action.LOCATION_HISTORY).performClick();
        assertOpensFor(LocationHistoryActivity.class, LocationHistoryActivity.ARG_DEVICE);
        tile(dashboard, Action.CALL_HISTORY).performClick();
        assertOpensFor(CallLogActivity.class, CallLogActivity.ARG_DEVICE);
        tile(dashboard, Action.PRESET_MESSAGES).performClick();
        assertOpensFor(PresetMessagesListActivity.class, PresetMessagesListActivity.ARG_DEVICE);
        tile(dashboard, Action.PROFILE).performClick();
        assertOpensFor(ChildProfileEditActivity.class, ChildProfileEditActivity.ARG_DEVICE);
        tile(dashboard, Action.WATCH_SETTINGS).performClick();
        assertOpensFor(WatchSettingsActivity.class, WatchSettingsActivity.EXTRA_DEVICE);
    }

    @Test
    public void theDashboardDrawerOpensSafeZonesAndSettings() {
        Activity dashboard = dashboard();
        NavigationView drawer = dashboard.findViewById(R.id.navigation_view);

        // No idle is run between these actions: the started intents are read straight after each
        // one.
        assertTrue(drawer.getMenu().findItem(R.id.navigation_item_safe_zones).isVisible());
        drawer.getMenu().performIdentifierAction(R.id.navigation_item_safe_zones, 0);
        assertEquals(SafeZoneActivity.class.getName(), nextStarted().getComponent().getClassName());
        drawer.getMenu().performIdentifierAction(R.id.navigation_item_settings, 0);
        assertEquals(AppSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theProfileEditorShowsTheChildsProfileAndTheDemoRefusesToSaveIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChildProfileEditActivity.class)
                .putExtra(ChildProfileEditActivity.ARG_DEVICE, watch);
        Activity editor = Robolectric.buildActivity(ChildProfileEditActivity.class, intent).setup().get();
        // The editor loads the child profile from the demo; the fields are filled only after the
        // idle.
        idle(Duration.ofSeconds(3));
        assertEquals(DemoManager.INSTANCE.getChildProfile(watch.getId()).getFirstName(), text(editor, R.id.first_name));
        // The demo profile is a boy, so the male radio button is checked.
        assertTrue(((android.widget.RadioButton) editor.findViewById(R.id.radio_male)).isChecked());

        ((EditText) editor.findViewById(R.id.first_name)).setText("Changed");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // A short idle is enough for the save attempt to show its refusal dialog.
        idle(Duration.ofMillis(100));

        assertEquals(editor.getString(R.string.demo_app_no_changes_allowed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(editor.isFinishing());
        // The stored profile keeps the watch's first name, so the change typed above was not
        // saved.
        assertEquals(watch.getFirstName(), DemoManager.INSTANCE.getChildProfile(watch.getId()).getFirstName());
    }

    @Test
    public void theCallLogListsTheWatchsCallsWithTheirDurations() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallLogActivity.class)
                .putExtra(CallLogActivity.ARG_DEVICE, watch);
        Activity callLog = Robolectric.buildActivity(CallLogActivity.class, intent).setup().get();
        idle(Duration.ofSeconds(3));

        ListView list = callLog.findViewById(R.id.call_log_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, callLog.findViewById(R.id.activity_spinner).getVisibility());
        ListAdapter adapter = list.getAdapter();
        // The demo log has exactly two calls; getView builds each row directly, without laying out
        // the list.
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, list);
        View second = adapter.getView(1, null, list);
        assertEquals("Jimmy made a call to Grandma.", text(first, R.id.call_description));
        // Each time line ends with " - " and the call's duration, formatted in seconds, or in
        // minutes and seconds once it passes a minute.
        assertTrue(text(first, R.id.call_time).endsWith(" - 23s"));
        assertTrue(text(second, R.id.call_description).startsWith("Jimmy received a call from "));
        assertTrue(text(second, R.id.call_time).endsWith(" - 2min 1s"));
    }

    @Test
    public void goingBackBeforeTheDemosCallsShowLeavesTheAppRunning() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallLogActivity.class)
                .putExtra(CallLogActivity.ARG_DEVICE, watch);
        ActivityController<CallLogActivity> callLog = Robolectric.buildActivity(CallLogActivity.class, intent).setup();
        // Back is pressed and the activity destroyed before the demo delivers the calls.
        callLog.get().onBackPressed();
        callLog.pause().stop().destroy();

        // The demo shows the calls one or two seconds after they load.
        idle(Duration.ofSeconds(3));
    }

    @Test
    public void locationHistoryPutsTodaysPointsOnTheMapAndSelectsTheNewest() {
        LocationHistoryActivity history = locationHistory();
        List<Marker> markers = markers(history);

        assertFalse(markers.isEmpty());
        // The last marker is the newest point, at the watch's current position, and its info
        // window is open.
        Marker newest = markers.get(markers.size() - 1);
        assertEquals(new LatLng(watch.getLatitude(), watch.getLongitude()), newest.getPosition());
        assertTrue(newest.isInfoWindowShown());
        assertEquals(day(0), text(history, R.id.TextViewDate));
        // Today's newest point is the last one there is: no "next", but "previous".
        assertFalse(history.findViewById(R.id.button_next).isEnabled());
        assertTrue(history.findViewById(R.id.button_prev).isEnabled());
    }

    @Test
    public void steppingBackPastTheDaysFirstPointShowsThePreviousDayAndForwardPastItsLastShowsTheNext() {
        LocationHistoryActivity history = locationHistory();
        // With n points today and the newest selected, n-1 presses reach the first point and the
        // nth steps into the previous day.
        int today = markers(history).size();

        for (int i = 0; i < today; i++) {
            history.findViewById(R.id.button_prev).performClick();
        }
        idle(Duration.ofSeconds(3));
        List<Marker> yesterday = markers(history);
        assertEquals(day(-1), text(history, R.id.TextViewDate));
        // The previous day has five points, each titled with that day's date in the Los Angeles
        // zone set by locationHistory.
        assertEquals(5, yesterday.size());
        String yesterdaysDate = new SimpleDateFormat("M/dd/yy").format(calendarDay(-1));
        for (Marker point : yesterday) {
            assertEquals(yesterdaysDate, point.getTitle());
        }
        // The first point was reported at 8:20 on the phone's clock, and is shown so.
        assertEquals("8:20 AM", yesterday.get(0).getSnippet());
        // Stepping back into a day selects its last point, here index 4; stepping forward into a
        // day selects its first.
        assertTrue(yesterday.get(4).isInfoWindowShown());
        assertTrue(history.findViewById(R.id.button_next).isEnabled());

        history.findViewById(R.id.button_next).performClick();
        idle(Duration.ofSeconds(3));
        List<Marker> again = markers(history);
        assertEquals(day(0), text(history, R.id.TextViewDate));
        assertEquals(today, again.size());
        // Coming forward, the day opens on its first point.
        assertTrue(again.get(0).isInfoWindowShown());
    }

    // ---------------------------------------------------------------- helpers

    private Activity dashboard() {
        // The dashboard is built with the watch as its extra, then given three seconds for the
        // demo's answers.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChildProfileActivity.class)
                .putExtra(ChildProfileActivity.EXTRA_DEVICE, watch);
        Activity dashboard = Robolectric.buildActivity(ChildProfileActivity.class, intent).setup().get();
        idle(Duration.ofSeconds(3));
        return dashboard;
    }

    private LocationHistoryActivity locationHistory() {
        // West of Greenwich the phone's midnight is another UTC day.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationHistoryActivity.class)
                .putExtra(LocationHistoryActivity.ARG_DEVICE, watch);
        LocationHistoryActivity history = Robolectric.buildActivity(LocationHistoryActivity.class, intent).setup().get();
        idle(Duration.ofSeconds(3));
        return history;
    }

    private static View tile(Activity dashboard, Action action) {
        // Only laid-out children of the grid are searched, so a tile that is not laid out is
        // reported as missing.
        RecyclerView grid = dashboard.findViewById(R.id.action_items);
        String title = dashboard.getString(action.titleId);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (title.equals(text(child, R.id.action_label))) {
                return child;
            }
        }
        throw new AssertionError("No tile " + title);
    }

    private void assertOpensFor(Class<? extends Activity> screen, String deviceExtra) {
        // Consumes the next started intent and checks its class and the device carried under the
        // screen's own extra key.
        Intent started = nextStarted();
        assertNotNull(screen.getSimpleName() + " opens", started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(watch.getId(), ((Device) started.getSerializableExtra(deviceExtra)).getId());
    }

    /** The markers on the Maps stand-in that the history screen draws on. */
    private static List<Marker> markers(Activity history) {
        // The markers are copied into a new list, so the result does not depend on the map's own
        // collection.
        return new ArrayList<>(AppTestSupport.markers(mapOf(history.findViewById(R.id.location_history_mapview))));
    }

    private static java.util.Date calendarDay(int offset) {
        // Uses the default time zone, which is Los Angeles after locationHistory, so the day
        // matches the one the screen shows.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, offset);
        return calendar.getTime();
    }

    /** A day as the history screen heads it. */
    private static String day(int offset) {
        // Weekday name, a comma, month name and day of month, in the default locale, as the
        // screen's header shows them.
        return new SimpleDateFormat("EEEE',' MMMM d", Locale.getDefault()).format(calendarDay(offset));
    }
}
