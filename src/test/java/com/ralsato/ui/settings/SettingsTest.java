/*
 * Robolectric tests that drive the settings, watch, contact and support screens of a signed-in
 * demo account by clicking their views and menu items. Each test then checks one of these: what
 * AppPreferencesManager stored, DemoManager's demo state, the next started intent, or the latest
 * dialog or toast. setUp builds MainActivity before any test, so the screens find the demo watch,
 * its settings and the contacts in DemoManager. It also drops the activities sign-in started, so
 * that nextStarted in a test only sees what that test caused.
 */
package com.ralsato.ui.settings;

import static com.ralsato.AppTestSupport.confirm;
import static com.ralsato.AppTestSupport.demoSignIn;
import static com.ralsato.AppTestSupport.dropStarted;
import static com.ralsato.AppTestSupport.idle;
import static com.ralsato.AppTestSupport.messageOf;
import static com.ralsato.AppTestSupport.nextStarted;
import static com.ralsato.AppTestSupport.setUpApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralsato.AppPreferencesManager;
import com.ralsato.DemoManager;
import com.ralsato.R;
import com.ralsato.RalsaToApplication;
import com.ralsato.model.AppLanguage;
import com.ralsato.model.Device;
import com.ralsato.model.Language;
import com.ralsato.model.contact.Contact;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.ui.MainActivity;
import com.ralsato.ui.support.SupportActivity;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * App settings, watch permissions, find watch, contacts list and support, signed in to the demo
 * account exactly as the app does it (DemoManager then answers the services).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Reassigned in setUp before every test; the tests use it to read string resources and to
     * build intents.
     */
    private RalsaToApplication app;
    /**
     * The app's own preference manager, read back after a save to see what the settings screen
     * stored.
     */
    private AppPreferencesManager prefs;

    @Before
    public void setUp() throws Exception {
        setUpApp();
        app = RalsaToApplication.getApplication();
        prefs = app.getAppPrefsManager();
        // MainActivity restores the demo state (DemoManager.Init) as it does after every sign-in.
        Robolectric.buildActivity(MainActivity.class, demoSignIn()).setup();
        // Lets the work posted by sign-in run before its started activities are dropped.
        idle();
        // Drops what sign-in started (the map).
        dropStarted();
    }

    // ------------------------------------------------------------------ app settings

    @Test
    public void savingAppSettingsStoresUnitsTimeFormatAndNotificationsWithoutRestart() {
        // Known starting values make each click below a real change: metric becomes imperial and
        // 24-hour becomes 12-hour.
        prefs.updateUnits(AppPreferencesManager.Units.metric);
        prefs.setTime24HoursFormat(true);
        Activity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        idle();

        settings.findViewById(R.id.imperial).performClick();
        settings.findViewById(R.id.twelve_hours_format).performClick();
        Switch lowBattery = settings.findViewById(R.id.low_battery);
        // The low-battery choice is stored in the demo's user preferences rather than in
        // AppPreferencesManager, so the assertion for it asks DemoManager.
        lowBattery.setChecked(false);
        // The save is the toolbar menu item; the idle after it lets any posted work finish before
        // the values are read back.
        shadowOf(settings).clickMenuItem(R.id.action_save);
        idle();

        assertEquals(AppPreferencesManager.Units.imperial, prefs.getUnits());
        assertFalse(prefs.isTime24HoursFormat());
        assertFalse(DemoManager.INSTANCE.getUserPreferences().shouldReceiveLowBatteryNotifications());
        assertNull("the language did not change, so the app is not restarted", nextStarted());
    }

    @Test
    public void choosingAnotherLanguageStoresItAndRestartsTheApp() {
        // Starting from English lets the spinner's first selection be checked and makes Spanish a
        // change.
        prefs.setSelectedLanguage("en");
        Activity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        idle();

        Spinner languages = settings.findViewById(R.id.language_spinner);
        assertEquals("en", ((AppLanguage) languages.getSelectedItem()).getId());
        // The position is looked up by language id, so the test holds whatever order the spinner
        // lists the languages in.
        languages.setSelection(positionOf(languages, "es"));
        shadowOf(settings).clickMenuItem(R.id.action_save);
        idle();

        assertEquals("es", prefs.getSelectedLanguage());
        // A language change restarts the app: MainActivity is started with FLAG_ACTIVITY_NEW_TASK
        // and the settings screen finishes.
        Intent restart = nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void languageDialogListsTheLanguagesByNameAndPostsTheTappedOne() {
        // The offered languages carry only an id and a name, 1 for English and 2 for French,
        // parsed through Gson.
        Gson gson = new Gson();
        Language[] offered = {
                gson.fromJson("{\"id\":1,\"name\":\"English\"}", Language.class),
                gson.fromJson("{\"id\":2,\"name\":\"French\"}", Language.class)};
        Activity host = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        ChangeLanguageDialogFragment dialogFragment =
                (ChangeLanguageDialogFragment) ChangeLanguageDialogFragment.newInstance(offered);
        dialogFragment.show(host.getFragmentManager(), "language");
        idle();
        // Collects the languages of LanguageChanged events posted on the fragment's Otto bus. The
        // listener is unregistered before the checks, so it does not outlive the test.
        final List<Language> posted = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void on(DeviceEvent.LanguageChanged event) {
                posted.add(event.theLanguage);
            }
        };
        dialogFragment.bus.register(listener);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The list shows each item's toString, which gives the language name.
        assertEquals("English", list.getAdapter().getItem(0).toString());
        assertEquals("French", list.getAdapter().getItem(1).toString());
        // Tapping the second row must post exactly one event, with the language of id 2, and must
        // close the dialog.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();

        dialogFragment.bus.unregister(listener);
        assertEquals(1, posted.size());
        assertEquals(Integer.valueOf(2), posted.get(0).getId());
        assertFalse(dialog.isShowing());
    }

    // ------------------------------------------------------------------ watch

    @Test
    public void watchPermissionsShowTheGameSwitchAndSaveItToTheWatch() {
        // The watch's current game setting is read first, so the test flips it whichever way it
        // starts.
        Device watch = DemoManager.INSTANCE.getFirstDevice();
        boolean before = DemoManager.INSTANCE.getDeviceSettings(watch).isGameEnabled();
        Intent intent = new Intent(app, WatchPermissionsActivity.class)
                .putExtra(WatchPermissionsActivity.EXTRA_DEVICE, watch);
        Activity permissions = Robolectric.buildActivity(WatchPermissionsActivity.class, intent).setup().get();
        // Gives the screen three seconds of posted work to load the settings before its switch is
        // read.
        idle(Duration.ofSeconds(3));

        Switch game = permissions.findViewById(R.id.enableGame);
        assertEquals(before, game.isChecked());
        game.setChecked(!before);
        shadowOf(permissions).clickMenuItem(R.id.action_save);
        // The save finishes the screen at once; the demo value is checked only after a further
        // three seconds.
        assertTrue(permissions.isFinishing());
        idle(Duration.ofSeconds(3));

        assertEquals(!before, DemoManager.INSTANCE.getDeviceSettings(watch).isGameEnabled());
    }

    @Test
    public void findWatchAsksFirstThenRingsTheWatchAndShowsItWasFound() {
        Activity settings = openWatchSettings();
        assertEquals(DemoManager.INSTANCE.getFirstDevice().getImei(),
                ((TextView) settings.findViewById(R.id.text_imei)).getText().toString());

        // Find watch first asks for confirmation, with both OK and cancel visible.
        settings.findViewById(R.id.ButtonFindWatch).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.find_watch_confirmation_message),
                ((TextView) dialog.findViewById(R.id.Textview_info)).getText().toString());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());

        // After OK the button hides while the watch is sought. Four seconds later the dialog is
        // still open, shows only OK and hides the message.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse("no OK while the watch is being found", dialog.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        idle(Duration.ofSeconds(4));

        assertTrue(dialog.isShowing());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        assertFalse("found: only OK remains", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        assertFalse(dialog.findViewById(R.id.Textview_info).isShown());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theDemoRefusesToSaveWatchSettingsPowerOffOrResetTheWatch() {
        Activity settings = openWatchSettings();
        // Save, power-off and factory reset must each end in this same demo refusal dialog.
        String refused = app.getString(R.string.demo_app_no_changes_allowed);

        shadowOf(settings).clickMenuItem(R.id.action_save);
        assertEquals(refused, messageOf(ShadowDialog.getLatestDialog()));
        // The refused save leaves the screen open.
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.turn_filip_off).performClick();
        idle();
        // Accepts the power-off confirmation; the refusal dialog must follow it.
        confirm(app.getString(R.string.power_off_confirmation_message));
        idle();
        assertEquals(refused, messageOf(ShadowDialog.getLatestDialog()));

        settings.findViewById(R.id.btn_factory_reset).performClick();
        idle();
        confirm(app.getString(R.string.factory_reset_confirmation_message));
        idle();
        assertEquals(refused, messageOf(ShadowDialog.getLatestDialog()));
        // After all three refusals the power-off button is still enabled and no activity, such as
        // a restart, was started.
        assertTrue(settings.findViewById(R.id.turn_filip_off).isEnabled());
        assertNull(nextStarted());
    }

    // ------------------------------------------------------------------ contacts

    @Test
    public void contactListShowsThePrimaryContactFirstAndOpensOtherContactsForEditing() {
        Activity list = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        idle();

        ListView contacts = list.findViewById(R.id.contact_list);
        ListAdapter adapter = contacts.getAdapter();
        // The demo account lists three contacts, with the primary one first.
        assertEquals(3, adapter.getCount());
        assertTrue(((Contact) adapter.getItem(0)).isPrimary());
        assertEquals("Dad", ((Contact) adapter.getItem(1)).getFirstName());
        assertEquals("John Doe", ((TextView) adapter.getView(2, null, contacts)
                .findViewById(R.id.full_name)).getText().toString());
        assertTrue(list.findViewById(R.id.button_add).isShown());

        // Tapping the primary contact starts nothing. Tapping the second starts
        // ContactEditActivity carrying that contact, id 101 in the demo data.
        contacts.performItemClick(adapter.getView(0, null, contacts), 0, 0);
        assertNull("the primary contact cannot be edited", nextStarted());

        contacts.performItemClick(adapter.getView(1, null, contacts), 1, 1);
        Intent edit = nextStarted();
        assertEquals(ContactEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(101, (int) ((Contact) edit.getSerializableExtra(ContactEditActivity.EXTRA_CONTACT)).getId());
    }

    // ------------------------------------------------------------------ support

    @Test
    public void supportShowsTheAppVersionAndOpensItsLinks() throws Exception {
        Activity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        idle();
        // The versionName is read from the package manager, so the check follows whatever version
        // the build has.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertTrue(((TextView) support.findViewById(R.id.version_info)).getText().toString().contains(version));

        support.findViewById(R.id.support_website).performClick();
        idle();
        Intent site = nextStarted();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Uri.parse("http://" + app.getString(R.string.ralsato_dotcom_support)), site.getData());

        // No browser is installed here: the app says so instead of failing.
        support.findViewById(R.id.FrequentlyAskedQuestions).performClick();
        idle();
        assertNull(nextStarted());
        // The toast is the no-application message with the FAQ link formatted into it.
        assertEquals(app.getString(R.string.no_application_found_to_handle_url,
                app.getString(R.string.support_frequently_asked_questions_link)),
                ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    private Activity openWatchSettings() {
        // Opens WatchSettingsActivity for the demo's first watch and gives it three seconds to
        // load; both the find-watch test and the refusal test start here.
        Intent intent = new Intent(app, WatchSettingsActivity.class)
                .putExtra(WatchSettingsActivity.EXTRA_DEVICE, DemoManager.INSTANCE.getFirstDevice());
        Activity settings = Robolectric.buildActivity(WatchSettingsActivity.class, intent).setup().get();
        idle(Duration.ofSeconds(3));
        return settings;
    }

    /**
     * Returns the first spinner position whose AppLanguage id equals languageId, for example the
     * position of es. An unknown id fails the test with an AssertionError instead of returning -1.
     */
    private static int positionOf(Spinner spinner, String languageId) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((AppLanguage) spinner.getItemAtPosition(i)).getId().equals(languageId)) {
                return i;
            }
        }
        throw new AssertionError("no language " + languageId);
    }
}
