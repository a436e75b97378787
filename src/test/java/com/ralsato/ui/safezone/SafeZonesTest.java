/*
 * Exercises the safe zone list and editor in demo mode, where the data comes from
 * DemoManager.INSTANCE instead of a server. setUp signs in to the demo and takes its first device;
 * each test builds a screen with Robolectric and lets the main looper run for a fixed time while
 * demo data loads, then reads the views. Editor tests pass a serialized copy of a demo zone, so
 * the last test can confirm that the demo's stored zone and zone count are unchanged after a
 * refused save. tearDown resets shared state after every test.
 */
package com.ralsato.ui.safezone;

import static com.ralsato.AppTestSupport.demoSignIn;
import static com.ralsato.AppTestSupport.idle;
import static com.ralsato.AppTestSupport.mapOf;
import static com.ralsato.AppTestSupport.nextStarted;
import static com.ralsato.AppTestSupport.resetLeakedState;
import static com.ralsato.AppTestSupport.setUpApp;
import static com.ralsato.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.ralsato.DemoManager;
import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.model.SafeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.time.Duration;

/**
 * Safe zones in demo mode: the list and the editor, which the demo shows but does not let save.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeZonesTest {

    /**
     * The demo's first watch: its first name appears in the list rows and its id tags its switch
     * in the editor.
     */
    private Device watch;

    @Before
    public void setUp() throws Exception {
        setUpApp();
        demoSignIn();
        // Read only after demo sign-in, which is what fills the demo data.
        watch = DemoManager.INSTANCE.getFirstDevice();
    }

    @After
    public void tearDown() {
        // Runs after every test, because DemoManager.INSTANCE is one shared instance.
        resetLeakedState();
    }

    @Test
    public void theListShowsTheZonesByNameWithTheirWatches() {
        SafeZoneActivity list = Robolectric.buildActivity(SafeZoneActivity.class).setup().get();
        // Five seconds gives the demo's zones time to load before the list is read.
        idle(Duration.ofSeconds(5));

        ListView zones = list.findViewById(R.id.safe_zone_list);
        assertEquals(View.GONE, list.findViewById(R.id.pb_loading).getVisibility());
        // The demo holds two zones, Home and School.
        assertEquals(2, zones.getAdapter().getCount());
        View first = zones.getAdapter().getView(0, null, zones);
        View second = zones.getAdapter().getView(1, null, zones);
        // The index column counts from 1.
        assertEquals("1", text(first, R.id.safe_zone_index));
        assertEquals("Home", text(first, R.id.safe_zone_name));
        assertEquals(watch.getFirstName(), text(first, R.id.safe_zone_devices));
        assertEquals("2", text(second, R.id.safe_zone_index));
        assertEquals("School", text(second, R.id.safe_zone_name));
    }

    @Test
    public void tappingAZoneOpensItInTheEditorAndPlusOpensAnEmptyEditor() {
        SafeZoneActivity list = Robolectric.buildActivity(SafeZoneActivity.class).setup().get();
        idle(Duration.ofSeconds(5));
        ListView zones = list.findViewById(R.id.safe_zone_list);

        zones.performItemClick(zones.getAdapter().getView(0, null, zones), 0, 0);
        Intent edit = nextStarted();
        assertEquals(AddSafeZoneActivity.class.getName(), edit.getComponent().getClassName());
        // The tapped zone travels to the editor as a Serializable extra.
        assertEquals("Home", ((SafeZone) edit.getSerializableExtra(AddSafeZoneActivity.ARG_SAFE_ZONE)).getName());

        list.findViewById(R.id.button_add).performClick();
        // A short idle lets the click start the editor.
        idle(Duration.ofMillis(10));
        Intent add = nextStarted();
        assertEquals(AddSafeZoneActivity.class.getName(), add.getComponent().getClassName());
        // The add button opens an editor with no zone.
        assertFalse(add.hasExtra(AddSafeZoneActivity.ARG_SAFE_ZONE));
    }

    @Test
    public void theEditorShowsAStoredZoneItsRadiusPlaceAndWatch() {
        // A copy, so that nothing the editor does can change the demo's zone.
        SafeZone school = copy(zoneNamed("School"));
        Activity editor = editor(school);

        assertEquals(editor.getString(R.string.title_activity_safe_zone), text(editor, R.id.TextView_Title));
        assertEquals("School", text(editor, R.id.safe_zone_name));
        // 198 m is below the 200 m the bar starts at, so the bar sits at its start: 656 ft, shown as 650.
        assertEquals("Radius: 650 ft", text(editor, R.id.safe_zone_radius_label));
        // The zone's active switch comes on.
        assertTrue(((Switch) editor.findViewById(R.id.safe_zone_active)).isChecked());
        Switch watchSwitch = editor.findViewById(R.id.safe_zone_container).findViewWithTag(watch.getId());
        assertTrue(watchSwitch.isChecked());
        CameraPosition camera = mapOf(editor.findViewById(R.id.mapview)).getCameraPosition();
        // The map is centered on the zone's place.
        assertEquals(new LatLng(school.getLatitude(), school.getLongitude()), camera.target);
        // The demo's own zones cannot be deleted.
        assertEquals(View.GONE, editor.findViewById(R.id.safe_zone_delete).getVisibility());
    }

    @Test
    public void theDemoRefusesToSaveAZoneAndKeepsTheEditorOpen() {
        Activity editor = editor(copy(zoneNamed("School")));
        ((EditText) editor.findViewById(R.id.safe_zone_name)).setText("Library");

        // Save shows the demo's no-changes dialog instead of saving.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        idle(Duration.ofMillis(100));

        assertEquals(editor.getString(R.string.demo_app_no_changes_allowed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(editor.isFinishing());
        // The demo's stored zone keeps its name, and the demo still holds two zones.
        assertEquals("School", zoneNamed("School").getName());
        assertEquals(2, DemoManager.INSTANCE.getSafeZoneCollection().size());
    }

    // ---------------------------------------------------------------- helpers

    private static Activity editor(SafeZone zone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSafeZoneActivity.class)
                .putExtra(AddSafeZoneActivity.ARG_SAFE_ZONE, zone);
        Activity editor = Robolectric.buildActivity(AddSafeZoneActivity.class, intent).setup().get();
        // Three seconds gives the editor time to load its watches and map.
        idle(Duration.ofSeconds(3));
        return editor;
    }

    private static SafeZone zoneNamed(String name) {
        for (SafeZone zone : DemoManager.INSTANCE.getSafeZoneCollection()) {
            if (name.equals(zone.getName())) {
                return zone;
            }
        }
        // Fails the test with the missing name instead of returning null.
        throw new AssertionError("No demo zone " + name);
    }

    /** What a real intent would deliver: a copy, so the editor cannot change the demo's own zone. */
    @SuppressWarnings("unchecked")
    private static <T extends Serializable> T copy(T object) {
        // Makes a deep copy by round-tripping through Java serialization; any failure is rethrown
        // as an AssertionError.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
