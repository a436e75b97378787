/*
 * Checks the safe zone list and editor, the child profile editor and the call log against a live
 * WatchServer under Robolectric, asserting both what each screen shows and what the server holds
 * afterwards. setUp registers a parent over HTTP, pairs one watch and signs in. Each test then
 * shapes server state directly through call, seedZone and pair using the stored token, builds
 * screens with Robolectric, and polls with waitFor and idle because server replies arrive
 * asynchronously. Helpers are grouped into the app's side (building screens, reading rows) and the
 * server's side (HTTP requests).
 */
package com.ralsato.ui.safezone;

import static com.ralsato.AppTestSupport.confirm;
import static com.ralsato.AppTestSupport.http;
import static com.ralsato.AppTestSupport.idle;
import static com.ralsato.AppTestSupport.nextStarted;
import static com.ralsato.AppTestSupport.obj;
import static com.ralsato.AppTestSupport.pairOverHttp;
import static com.ralsato.AppTestSupport.registerOverHttp;
import static com.ralsato.AppTestSupport.setUpApp;
import static com.ralsato.AppTestSupport.signIn;
import static com.ralsato.AppTestSupport.startWatchServer;
import static com.ralsato.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.server.WatchServer;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.ui.calllog.CallLogActivity;
import com.ralsato.ui.profile.ChildProfileEditActivity;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * What demo mode refuses, against the watch server stand-in: safe zones created, edited and
 * deleted (and their list and editor rules), the child's profile saved, and the call log of real
 * calls. A parent account with one paired watch, Mia, is set up on the server; the parent signs in
 * through the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeZonesServerTest {

    /**
     * Used first to register the account over HTTP and then to sign in through the login screen,
     * so both steps rely on these same two values.
     */
    private static final String EMAIL = "pat@example.com";
    private static final String PASSWORD = "Secret-123";
    /**
     * Every seeded zone is placed here, and the first test sends the editor a GPS fix at this
     * point and expects the saved coordinates to match within 1e-9.
     */
    private static final double LAT = 48.8584, LNG = 2.2945;
    /** What these tests let the main looper run at a time. */
    private static final Duration TURN = Duration.ofMillis(100);

    /**
     * A new server is started for every test and shut down in tearDown, so tests share no server
     * state.
     */
    private WatchServer server;
    /**
     * Returned by registration; call sends it with every direct request to the server.
     */
    private String token;
    /**
     * Built locally by pair; its id is the tag on the watch's switch row in the editor and the key
     * for profile, unregister and call-log requests.
     */
    private Device mia;

    @Before
    public void setUp() throws Exception {
        // The app is prepared before the server starts and before any screen is built.
        setUpApp();
        server = startWatchServer();

        // Registration must come first, because pair needs the token it returns.
        token = registerOverHttp(server, "Pat", "Parent", EMAIL, PASSWORD);
        mia = pair("Mia", "+15550000001");
        // Sign-in runs last, after the watch is already paired.
        signIn(EMAIL, PASSWORD);
    }

    @After
    public void tearDown() throws IOException {
        // Stops the server that setUp started, so no server lingers into the next test.
        server.shutdown();
    }

    // ---------------------------------------------------------------- safe zones: the jobs

    @Test
    public void aZoneMadeInTheEditorAtThePhonesPlaceIsSavedAndListed() throws Exception {
        // Granted before the editor is built; the rules test below shows that without this
        // permission the editor has no place, and saving stops at the location check.
        allowLocation();
        SafeZoneActivity list = safeZoneList(null);
        // With no zones on the server, the empty view shows the first-zone prompt; shownText also
        // fails if that view is hidden.
        assertEquals(list.getString(R.string.enter_first_safezone), shownText(list, R.id.empty));
        // Add only starts the editor through an intent; nextStarted takes that intent so
        // Robolectric can build the editor from it.
        list.findViewById(R.id.button_add).performClick();
        idle(TURN);

        Activity editor = Robolectric.buildActivity(AddSafeZoneActivity.class, nextStarted()).setup().get();
        // The fix reaches the editor's location listeners and gives the new zone its place at LAT,
        // LNG.
        gpsFix(editor, LAT, LNG);
        // Blocks until the account's watches have loaded, because the switch row does not exist
        // before then.
        Switch miaSwitch = watchSwitch(editor, mia);
        ((EditText) editor.findViewById(R.id.safe_zone_name)).setText("School");
        miaSwitch.setChecked(true);
        // Save first opens a confirmation; the zone is sent only after it is confirmed.
        saveAndConfirm(editor);
        waitFor("the editor closes", editor::isFinishing);

        // The server now holds exactly this one zone.
        JsonObject saved = zonesOnServer().get(0).getAsJsonObject();
        assertEquals(LAT, saved.get("Latitude").getAsDouble(), 1e-9);
        assertEquals(LNG, saved.get("Longitude").getAsDouble(), 1e-9);
        // A newly built list fetches from the server again, so this row reflects the stored zone
        // rather than state held in memory.
        assertEquals(Arrays.asList("School / Mia"), rows(safeZoneList(null)));
    }

    @Test
    public void aListedZoneRenamedInTheEditorIsListedUnderItsNewNameWithItsRadiusKept() throws Exception {
        // Seeded with a 400 m radius.
        seedZone("School", 400, mia);
        Activity editor = openListedZone(0);
        assertEquals("School", ((TextView) editor.findViewById(R.id.safe_zone_name)).getText().toString());
        // 400 m is about 1312 ft, which the label shows as 1310 ft.
        assertEquals("Radius: 1310 ft", shownText(editor, R.id.safe_zone_radius_label));
        // A zone opened from the list comes with its watches already switched on.
        assertTrue(watchSwitch(editor, mia).isChecked());

        ((EditText) editor.findViewById(R.id.safe_zone_name)).setText("Big School");
        saveAndConfirm(editor);
        waitFor("the editor closes", editor::isFinishing);

        assertEquals(Arrays.asList("Big School / Mia"), rows(safeZoneList(null)));
        // Renaming updates the existing zone rather than adding a second one.
        assertEquals(1, zonesOnServer().size());
        // The radius sent back with the rename is still the seeded 400 m.
        assertEquals(400, zonesOnServer().get(0).getAsJsonObject().get("Radius").getAsDouble(), 1e-9);
    }

    @Test
    public void aListedZoneDeletedInTheEditorLeavesTheList() throws Exception {
        seedZone("School", 400, mia);
        Activity editor = openListedZone(0);

        // Delete asks for confirmation; each idle gives the main looper a turn so the dialog
        // appears and the request goes out.
        editor.findViewById(R.id.safe_zone_delete).performClick();
        idle(TURN);
        confirm();
        idle(TURN);
        waitFor("the editor closes", editor::isFinishing);

        // The toast names the deleted zone.
        assertEquals(editor.getString(R.string.safe_zone_delete_message, "School"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, zonesOnServer().size());
        SafeZoneActivity list = safeZoneList(null);
        // The list is empty and shows the same first-zone prompt as a new account.
        assertEquals(0, list.<ListView>findViewById(R.id.safe_zone_list).getAdapter().getCount());
        assertEquals(list.getString(R.string.enter_first_safezone), shownText(list, R.id.empty));
    }

    // ---------------------------------------------------------------- safe zones: rules and errors

    @Test
    public void theEditorAsksForANameThenAWatchThenAPlaceBeforeItSavesAnything() throws Exception {
        // No location permission: the new zone has no place yet.
        Activity editor = Robolectric.buildActivity(AddSafeZoneActivity.class).setup().get();
        // Even without a place, the editor still waits for the watches to arrive.
        Switch miaSwitch = watchSwitch(editor, mia);
        EditText name = editor.findViewById(R.id.safe_zone_name);

        // With an empty name, save puts an error on the name field and shows no toast.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals(editor.getString(R.string.safezone_must_have_name), String.valueOf(name.getError()));
        assertNull(ShadowToast.getTextOfLatestToast());

        name.setText("Park");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // Once a name is given, the next check is that at least one watch is selected, reported by
        // toast.
        assertEquals(editor.getString(R.string.select_at_least_one_device), ShadowToast.getTextOfLatestToast());

        miaSwitch.setChecked(true);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // The place is checked last.
        assertEquals(editor.getString(R.string.safe_zone_location_validation), ShadowToast.getTextOfLatestToast());

        // Every check fails before the confirmation dialog, so nothing ever reaches the server.
        assertNull("no save is offered", ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(editor.isFinishing());
        assertEquals(0, zonesOnServer().size());
    }

    @Test
    public void whenTheServerRefusesASaveOrADeleteTheEditorStaysOpenAndSaysSo() throws Exception {
        // The zone's id is kept so the zone can be deleted later without the editor knowing.
        int zone = seedZone("School", 400, mia);
        Activity editor = openListedZone(0);

        // The watch leaves the account on another phone: the server refuses the zone's watch.
        call("POST", "/v2/device/unregister", mia.getId());
        ((EditText) editor.findViewById(R.id.safe_zone_name)).setText("Big School");
        // The server rejects the save because the zone's watch no longer belongs to the account.
        saveAndConfirm(editor);
        waitFor("the refusal is shown", () -> ShadowToast.getTextOfLatestToast() != null);
        // The server's own message is shown verbatim.
        assertEquals("Unknown device.", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // The zone is gone from the server before the delete reaches it.
        call("GET", "/safezone/delete?id=" + zone, null);
        // Cleared so that the wait below reacts only to the delete's toast and not to the earlier
        // refusal.
        ShadowToast.reset();
        editor.findViewById(R.id.safe_zone_delete).performClick();
        idle(TURN);
        confirm();
        idle(TURN);
        waitFor("the failure is shown", () -> ShadowToast.getTextOfLatestToast() != null);
        // A failed delete shows the app's own failure text and leaves the editor open.
        assertEquals(editor.getString(R.string.safe_zone_delete_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void theEditorShowsEachWatchOnceAndKeepsItsChoiceWhenItComesBackToTheFront() throws Exception {
        // The editor is opened from the list so that the list's bus can be observed below.
        SafeZoneActivity list = safeZoneList(null);
        list.findViewById(R.id.button_add).performClick();
        idle(TURN);
        ActivityController<AddSafeZoneActivity> editor =
                Robolectric.buildActivity(AddSafeZoneActivity.class, nextStarted()).setup();
        watchSwitch(editor.get(), mia).setChecked(true);

        // Held in an array so the anonymous listener can increment it.
        final int[] deviceLists = {0};
        // Counts each full device list posted on the bus.
        Object listener = new Object() {
            @Subscribe
            public void onDevices(DeviceEvent.All event) {
                deviceLists[0]++;
            }
        };
        // Registered only after the first load, so the counter sees only the fetch that follows
        // the restart.
        list.bus.register(listener);
        // A complete trip to the background and back, which makes the editor fetch the watches
        // again.
        editor.pause().stop().restart().start().resume();
        // The count is checked only after at least one new device list has arrived.
        waitFor("the watches arrive again", () -> deviceLists[0] > 0);
        list.bus.unregister(listener);

        // Counts rows that hold Mia's tag; if the second fetch appended rows instead of reusing
        // them, this would be 2.
        ViewGroup container = editor.get().findViewById(R.id.safe_zone_container);
        int rows = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).findViewWithTag(mia.getId()) != null) {
                rows++;
            }
        }
        assertEquals(1, rows);
        // The choice made before the restart is still switched on.
        assertTrue(((Switch) container.findViewWithTag(mia.getId())).isChecked());
    }

    @Test
    public void theListOfOneWatchHoldsOnlyItsZonesAndTheFullListHoldsAllOnce() throws Exception {
        // Paired second; the server returns zones in the order Zoo, Pool, Park.
        Device leo = pair("Leo", "+15550000002");
        seedZone("Zoo", 300, mia, leo);
        seedZone("Pool", 300, leo);
        seedZone("Park", 300, mia);

        // Filtered to Mia, Pool is left out; Zoo names both of its watches. Both lists come back
        // sorted by name.
        assertEquals(Arrays.asList("Park / Mia", "Zoo / Mia, Leo"), rows(safeZoneList(mia)));
        assertEquals(Arrays.asList("Park / Mia", "Pool / Leo", "Zoo / Mia, Leo"), rows(safeZoneList(null)));
    }

    @Test
    public void withNoWatchTheListAsksForOneFirstAndOffersNoAdd() throws Exception {
        // The account now has no watch.
        call("POST", "/v2/device/unregister", mia.getId());
        SafeZoneActivity list = safeZoneList(null);

        // Instead of the first-zone prompt, the empty view asks the parent to add a watch first.
        assertEquals(list.getString(R.string.you_must_add_device), shownText(list, R.id.empty));
        assertEquals(View.GONE, list.findViewById(R.id.button_add).getVisibility());
    }

    // ---------------------------------------------------------------- child profile

    @Test
    public void theChildsProfileSavedInTheEditorIsKeptOnTheServer() throws Exception {
        // 2015-01-01, as the app sends dates: the editor has no birth date field, so it stays.
        call("PUT", "/v2/device/update-profile/" + mia.getId(), obj("firstName", "Mia", "birthDate", 1420070400));
        // The editor is opened only after the profile has been written to the server.
        Activity editor = profileEditor();
        EditText first = editor.findViewById(R.id.first_name);
        EditText last = editor.findViewById(R.id.last_name);
        // The female choice is stored on the server as gender 2.
        editor.<android.widget.RadioButton>findViewById(R.id.radio_female).setChecked(true);
        first.setText("Mila");
        // Cleared to test how an empty last name is stored.
        last.setText("");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        waitFor("the editor closes", editor::isFinishing);

        // The server wraps the profile in a "data" object.
        JsonObject profile = call("GET", "/v2/device/profile/" + mia.getId(), null)
                .getAsJsonObject().getAsJsonObject("data");
        assertEquals("Mila", profile.get("firstName").getAsString());
        assertEquals(2, profile.get("gender").getAsInt());
        // The unchanged birth date comes back as ISO text for the date sent as seconds.
        assertEquals("2015-01-01T00:00:00.000Z", profile.get("birthDate").getAsString());
        // An empty last name is stored as one space and shown empty again.
        assertEquals(" ", profile.get("lastName").getAsString());
        // A newly opened editor reads the stored profile again.
        Activity again = profileEditor();
        assertEquals("Mila", ((EditText) again.findViewById(R.id.first_name)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.last_name)).getText().toString());
    }

    @Test
    public void theProfileEditorRequiresAFirstNameAndKeepsBlockedCharactersOut() throws Exception {
        // Stored directly on the server with characters the editor does not allow.
        call("PUT", "/v2/device/update-profile/" + mia.getId(), obj("firstName", "Mi_a", "lastName", "<Lee>"));
        Activity editor = profileEditor();
        EditText first = editor.findViewById(R.id.first_name);
        // The editor shows the names with "_", "<" and ">" removed.
        assertEquals("Mia", first.getText().toString());
        assertEquals("Lee", ((EditText) editor.findViewById(R.id.last_name)).getText().toString());
        // Typed input is filtered as well: the "@" never appears.
        first.append("@");
        assertEquals("Mia", first.getText().toString());

        // An empty first name gets a required-field error on its input layout.
        first.setText("");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        idle(TURN);
        assertEquals(editor.getString(R.string.error_field_required),
                String.valueOf(editor.<TextInputLayout>findViewById(R.id.input_layout_first_name).getError()));
        assertFalse(editor.isFinishing());
        // Nothing was sent, so the server still holds the original name with its "_".
        assertEquals("Mi_a", call("GET", "/v2/device/profile/" + mia.getId(), null)
                .getAsJsonObject().getAsJsonObject("data").get("firstName").getAsString());
    }

    @Test
    public void aProfileTheServerRefusesKeepsTheEditorOpenAndSaysSo() throws Exception {
        // The editor loads while the watch is still paired; it is removed only afterwards.
        Activity editor = profileEditor();
        // The watch leaves the account on another phone.
        call("POST", "/v2/device/unregister", mia.getId());
        ((EditText) editor.findViewById(R.id.first_name)).setText("Mila");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        waitFor("the refusal is shown", () -> ShadowToast.getTextOfLatestToast() != null);

        // Only a non-blank message is required, not a particular wording.
        assertFalse(ShadowToast.getTextOfLatestToast().trim().isEmpty());
        assertFalse(editor.isFinishing());
    }

    // ---------------------------------------------------------------- call log

    @Test
    public void theCallLogShowsLongCallsInHoursMinutesAndSeconds() throws Exception {
        // 3725 s is 1 h, 2 min and 5 s; 125 s is 2 min and 5 s; 42 s stays as seconds.
        server.watchCall(mia.getId(), "+15550000009", 3725, 1);
        server.watchCall(mia.getId(), "+15550000009", 125, 2);
        server.watchCall(mia.getId(), "+15550000009", 42, 0);
        Activity callLog = callLog(mia);
        ListView list = callLog.findViewById(R.id.call_log_list);
        // The adapter is set only after the calls have arrived.
        waitFor("the calls arrive", () -> list.getAdapter() != null);

        List<String> durations = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String time = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.call_time)).getText().toString();
            // The duration is the text after the last " - " in the row's time field.
            durations.add(time.substring(time.lastIndexOf(" - ") + 3));
        }
        // Compared as sets, so the order in which the log lists the calls does not matter.
        assertEquals(new HashSet<>(Arrays.asList("1h 2min 5s", "2min 5s", "42s")), new HashSet<>(durations));
    }

    @Test
    public void aCallLogTheServerRefusesEndsTheSpinnerWithAnError() throws Exception {
        // Id 9999 was never paired to this account, so the server refuses the request.
        Device stranger = new Device();
        stranger.setId(9999);
        Activity callLog = callLog(stranger);
        waitFor("the error is shown", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(callLog.getString(R.string.toast_error_when_getting_call_history), ShadowToast.getTextOfLatestToast());
        // Even when the request fails, the spinner is hidden.
        assertEquals(View.GONE, callLog.findViewById(R.id.activity_spinner).getVisibility());
    }

    // ---------------------------------------------------------------- the app's side

    private SafeZoneActivity safeZoneList(Device device) throws Exception {
        // A null device lists every zone; a device limits the list to that watch's zones.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SafeZoneActivity.class);
        if (device != null) {
            intent.putExtra(SafeZoneActivity.EXTRA_DEVICE, device);
        }
        SafeZoneActivity list = Robolectric.buildActivity(SafeZoneActivity.class, intent).setup().get();
        // The load is treated as finished once the progress bar is gone.
        waitFor("the zones load", () -> list.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        return list;
    }

    /** Each row as "name / watches". */
    private static List<String> rows(SafeZoneActivity list) {
        // Rows are built from the adapter instead of being read off the screen, so rows that are
        // not visible still count.
        ListView view = list.findViewById(R.id.safe_zone_list);
        ListAdapter adapter = view.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, view);
            rows.add(((TextView) row.findViewById(R.id.safe_zone_name)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.safe_zone_devices)).getText());
        }
        return rows;
    }

    private Activity openListedZone(int position) throws Exception {
        SafeZoneActivity list = safeZoneList(null);
        ListView zones = list.findViewById(R.id.safe_zone_list);
        // Clicks row position with that row's own view, just as a tap would.
        zones.performItemClick(zones.getAdapter().getView(position, null, zones), position, position);
        Intent edit = nextStarted();
        // An editor opened from the list always carries the zone.
        assertTrue(edit.hasExtra(AddSafeZoneActivity.ARG_SAFE_ZONE));
        Activity editor = Robolectric.buildActivity(AddSafeZoneActivity.class, edit).setup().get();
        // Waits for the watches so callers can read their switches at once.
        watchSwitch(editor, mia);
        return editor;
    }

    /** The row of a watch in the editor, once the account's watches have arrived. */
    private Switch watchSwitch(Activity editor, Device watch) throws Exception {
        // Each watch row carries the watch's id as its tag.
        View container = editor.findViewById(R.id.safe_zone_container);
        waitFor("the watches arrive", () -> container.findViewWithTag(watch.getId()) != null);
        return container.findViewWithTag(watch.getId());
    }

    private void saveAndConfirm(Activity editor) throws Exception {
        // Save opens the confirmation; the first idle lets it appear, and the second lets the
        // confirmed request go out.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        idle(TURN);
        confirm();
        idle(TURN);
    }

    private Activity profileEditor() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChildProfileEditActivity.class)
                .putExtra(ChildProfileEditActivity.ARG_DEVICE, mia);
        // The editor is returned only after its spinner is gone, meaning the profile has loaded.
        Activity editor = Robolectric.buildActivity(ChildProfileEditActivity.class, intent).setup().get();
        waitFor("the profile loads", () -> editor.findViewById(R.id.activity_spinner).getVisibility() == View.GONE);
        return editor;
    }

    private static Activity callLog(Device device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallLogActivity.class)
                .putExtra(CallLogActivity.ARG_DEVICE, device);
        // Returns at once without waiting; callers wait for the list or for an error.
        return Robolectric.buildActivity(CallLogActivity.class, intent).setup().get();
    }

    /** The app may ask where the phone is. */
    private static void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The phone's GPS gets a fix, which the screen's location manager hands to its listeners. */
    private static void gpsFix(Activity screen, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The fix goes to the editor's own location manager.
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Gives the listeners a turn on the main looper so they receive the fix.
        idle(TURN);
    }

    private static String shownText(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Fails with the shown text if the view is not visible.
        assertEquals("shown: " + view.getText(), View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }

    // ---------------------------------------------------------------- the server's side

    private Device pair(String name, String gsm) throws IOException {
        // Only the id from pairing and the first name are filled in; nothing is read back from the
        // server.
        Device device = new Device();
        device.setId(pairOverHttp(server, token, name, gsm));
        device.setFirstName(name);
        return device;
    }

    private int seedZone(String name, double radius, Device... watches) throws IOException {
        JsonArray ids = new JsonArray();
        for (Device watch : watches) {
            ids.add(watch.getId());
        }
        // Enabled and placed at LAT, LNG, with the given watches.
        call("POST", "/safezone/create", obj("Name", name, "Latitude", LAT, "Longitude", LNG, "Radius", radius,
                "Enabled", true, "Devices", ids));
        JsonArray zones = zonesOnServer();
        // Returns the Id of the last zone the server lists, taken to be the one just created.
        return zones.get(zones.size() - 1).getAsJsonObject().get("Id").getAsInt();
    }

    private JsonArray zonesOnServer() throws IOException {
        return call("GET", "/safezone", null).getAsJsonArray();
    }

    private JsonElement call(String method, String path, Object body) throws IOException {
        // Every request carries the token; GET requests send a null body.
        return http(server, token, method, path, body);
    }
}
