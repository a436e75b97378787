/*
 * Robolectric tests that drive the app's account, app-settings, watch-settings, firmware-update
 * and contact screens against a WatchServer started for each test, then read the outcome back
 * through the app's own API clients rather than trusting the screen. The order in setUp matters:
 * it registers a parent account, signs in through the sign-in screen, then builds the Apis used
 * for checks so they carry the stored session, and only then pairs one watch with those clients.
 * Asynchronous work is awaited with waitFor, and idle runs pending main-looper work. Retrofit 1
 * callbacks are turned into plain results by call, and the other API calls are awaited with
 * blockingFirst. Each test shuts its server down in tearDown.
 */
package com.ralsato.ui.settings;

import static com.ralsato.AppTestSupport.apiModule;
import static com.ralsato.AppTestSupport.confirm;
import static com.ralsato.AppTestSupport.idle;
import static com.ralsato.AppTestSupport.messageOf;
import static com.ralsato.AppTestSupport.nextStarted;
import static com.ralsato.AppTestSupport.setUpApp;
import static com.ralsato.AppTestSupport.retrofit;
import static com.ralsato.AppTestSupport.signInWith;
import static com.ralsato.AppTestSupport.startWatchServer;
import static com.ralsato.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralsato.AppTestSupport;
import com.ralsato.SessionManager;
import com.ralsato.api.v2.ApiV2Module;
import com.ralsato.R;
import com.ralsato.RalsaToApplication;
import com.ralsato.api.v2.AccountApiV2;
import com.ralsato.api.v2.ContactApiV2;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.api.v2.UserApiV2;
import com.ralsato.model.Address;
import com.ralsato.model.Device;
import com.ralsato.model.DeviceSettings;
import com.ralsato.model.User;
import com.ralsato.model.UserRegistration;
import com.ralsato.model.contact.Contact;
import com.ralsato.server.WatchServer;
import com.ralsato.service.event.UserEvent;
import com.ralsato.ui.LoginActivity;
import com.ralsato.ui.MainActivity;
import com.ralsato.ui.fota.FotaActivity;
import com.ralsato.ui.map.MapActivity;
import com.ralsato.ui.view.phonetext.PhoneText;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import retrofit2.Retrofit;

/**
 * The settings jobs that the demo refuses, against the watch-server stand-in: a parent account
 * registered and signed in through the app, with one watch paired through the app's device API.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsServerTest {

    /**
     * The parent's sign-in e-mail and password, used both at registration and by signIn; the
     * password tests change PASSWORD on the server, which is why they sign in again afterwards.
     */
    private static final String EMAIL = "anna@example.com";
    private static final String PASSWORD = "secret12";
    private static final String WATCH_GSM = "+12025550111";

    private RalsaToApplication app;
    /**
     * Started anew in every setUp and shut down in tearDown, so accounts, watches and contacts
     * never carry over between tests.
     */
    private WatchServer server;
    /** The app's API clients, built after sign-in so they carry the session, for setup and checks. */
    private Apis api;
    /**
     * The one watch paired in setUp, as read back from the account's device list; settings,
     * contacts and firmware checks all address it by its id.
     */
    private Device watch;

    @Before
    public void setUp() throws Exception {
        setUpApp();
        // Read only after setUpApp, so the field holds the application instance that set-up
        // prepared.
        app = RalsaToApplication.getApplication();
        server = startWatchServer();

        // The password and e-mail are the class constants that signIn uses below; the Address's
        // country id of 2 is what the edit-profile test expects a save to keep.
        User parent = new User(0, "Anna", "Parent", PASSWORD, EMAIL, "+12025550143", null, 1,
                "1 Main St", "1", "Springfield", "IL", "62701", 1, 1);
        Address address = new Address();
        address.setCity("Springfield");
        address.setCountryId(2);
        // A throwaway Apis is used because no session exists yet; blockingFirst waits for the
        // server to finish the registration before the sign-in screen is opened.
        new Apis().account().create(new UserRegistration(parent, address, 1)).blockingFirst();
        // A successful sign-in must lead to MainActivity; if it does not, every test fails here
        // rather than later on a missing session.
        assertEquals(MainActivity.class.getName(), signIn(EMAIL, PASSWORD).getComponent().getClassName());

        // Rebuilt after sign-in so its SessionManager reads the session that sign-in just stored;
        // the registration clients above were built without one.
        api = new Apis();
        // Needs api from the line above, because pairing and the device lookup both go through its
        // module.
        watch = pairWatch("Jimmy", WATCH_GSM);
    }

    @After
    public void tearDown() throws Exception {
        // Stops this test's server so the next setUp starts from an empty one.
        server.shutdown();
    }

    // ------------------------------------------------------------------ my account

    @Test
    public void editProfileSavesTheNewNamePhoneAndEmailToTheAccountAndKeepsItsCountry() {
        Activity profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        EditText firstName = profile.findViewById(R.id.first_name);
        PhoneText phone = profile.findViewById(R.id.phone_text);
        // The form is filled from the account asynchronously, so the edits below are made only
        // once both the first name and the phone have arrived.
        waitFor(() -> "Anna".equals(firstName.getText().toString())
                && phone.getPhone().getText().length() > 0);

        firstName.setText("Annie");
        phone.setText("+12025550199");
        ((EditText) profile.findViewById(R.id.email_address)).setText("annie@example.com");
        // Saving is a menu action; the screen finishes once the save succeeds, and that is what
        // the next line waits for.
        shadowOf(profile).clickMenuItem(R.id.action_save);
        waitFor(profile::isFinishing);

        // Read back through the signed-in user API. The last name and the country id set at
        // registration must be unchanged, which shows the save keeps fields the test did not
        // touch.
        com.ralsato.api.model.GetUserResponse saved =
                api.user().getUser().blockingFirst().body();
        assertEquals("Annie", saved.getFirstName());
        assertEquals("Parent", saved.getLastName());
        assertEquals("+12025550199", saved.getPhone());
        assertEquals("annie@example.com", saved.getEmail());
        assertEquals(2, saved.getCountryId());
    }

    @Test
    public void changePasswordSendsTheNewPasswordWhichThenSignsIn() {
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.password)).setText("newSecret34");
        ((EditText) change.findViewById(R.id.confirm_password)).setText("newSecret34");
        shadowOf(change).clickMenuItem(R.id.action_save);
        waitFor(change::isFinishing);
        // The confirmation toast is checked before signIn runs, because signIn resets the toast
        // record.
        assertEquals(app.getString(R.string.password_updated_tost), ShadowToast.getTextOfLatestToast());

        // signIn returns null when the sign-in screen shows a toast instead of opening another
        // screen, so null here means the old password was refused.
        assertNull("the old password no longer signs in", signIn(EMAIL, PASSWORD));
        Intent signedIn = signIn(EMAIL, "newSecret34");
        assertNotNull(signedIn);
        assertEquals(MainActivity.class.getName(), signedIn.getComponent().getClassName());
    }

    @Test
    public void changePasswordRefusesMismatchedPasswordsAndSendsNothing() {
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        EditText password = change.findViewById(R.id.password);
        EditText confirm = change.findViewById(R.id.confirm_password);
        String refused = app.getString(R.string.reset_password_error);

        password.setText("newSecret34");
        confirm.setText("newSecret35");
        shadowOf(change).clickMenuItem(R.id.action_save);
        // No request is needed for this refusal, so running the main looper once is enough for the
        // toast to be posted.
        idle();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());

        // The old password still opening a screen shows that the server was never asked to change
        // it.
        assertNotNull("the password is unchanged", signIn(EMAIL, PASSWORD));
    }

    // ------------------------------------------------------------------ app settings

    @Test
    public void appSettingsSaveSendsTheNotificationChoicesToTheAccountAndCloses() {
        Activity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        // The switches are looked up only after they exist, since the screen shows them once the
        // preferences have loaded.
        waitFor(() -> settings.findViewById(R.id.low_battery) != null);
        Switch lowBattery = settings.findViewById(R.id.low_battery);
        assertTrue(lowBattery.isChecked());

        lowBattery.setChecked(false);
        shadowOf(settings).clickMenuItem(R.id.action_save);
        waitFor(settings::isFinishing);

        // A fresh screen reads the preferences from the server again, so the unchecked switch must
        // come from the saved account and not from the first screen.
        Activity reopened = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        waitFor(() -> reopened.findViewById(R.id.low_battery) != null);
        assertFalse("the account keeps the choice", ((Switch) reopened.findViewById(R.id.low_battery)).isChecked());
        // The other notification choice, left alone, stays on after the save.
        assertTrue(((Switch) reopened.findViewById(R.id.exits_and_entries)).isChecked());
    }

    @Test
    public void appSettingsLeftBeforeThePreferencesArriveLoadThemOnReturn() {
        ActivityController<AppSettingsActivity> opened = Robolectric.buildActivity(AppSettingsActivity.class);
        List<UserEvent.GetPreferences> replies = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void on(UserEvent.GetPreferences event) {
                replies.add(event);
            }
        };
        // The server answers only after the parent has left the screen.
        synchronized (server) {
            opened.setup().pause();
            opened.get().bus.register(listener);
        }
        // Waits while the screen is paused until the preferences reply has been posted on its bus.
        waitFor(() -> !replies.isEmpty());
        opened.get().bus.unregister(listener);

        // On resume the switches must still appear, even though the reply arrived while the screen
        // was in the background.
        opened.resume();
        waitFor(() -> opened.get().findViewById(R.id.low_battery) != null);
    }

    // ------------------------------------------------------------------ watch settings and commands

    @Test
    public void watchSettingsSaveSendsTheChangedSettingsToTheWatch() {
        // A monitoring window is stored first, so the test can check that saving other changes
        // keeps it.
        storeSettings(settingsWithWindow("08:00", "18:00"));
        Activity settings = openWatchSettings(watch);
        Switch games = settings.findViewById(R.id.SwitchEnableGames);
        assertFalse(games.isChecked());

        games.setChecked(true);
        ViewGroup frequency = settings.findViewById(R.id.automatic_updates_frequency);
        // There are four frequency choices; clicking the one at index 2 is expected to store an
        // interval of 2.
        assertEquals(4, frequency.getChildCount());
        frequency.getChildAt(2).performClick();
        shadowOf(settings).clickMenuItem(R.id.action_save);
        // The screen finishes at once on save, before the server has the new settings, so the
        // checks below poll until they arrive.
        assertTrue(settings.isFinishing());

        // loadSettings asks the server on every call, so each poll sees the latest stored state.
        waitFor(() -> loadSettings().isGameEnabled());
        assertEquals(2, loadSettings().getInterval());
        assertEquals("08:00", loadSettings().getTrackingStartTime());
        assertEquals("18:00", loadSettings().getTrackingEndTime());
    }

    @Test
    public void watchSettingsRefuseAMonitoringWindowThatEndsBeforeItStarts() {
        storeSettings(settingsWithWindow("08:00", "18:00"));
        Activity settings = openWatchSettings(watch);

        ((TimePicker) settings.findViewById(R.id.timePickerFrom)).setHour(20);
        ((Switch) settings.findViewById(R.id.SwitchEnableGames)).setChecked(true);
        shadowOf(settings).clickMenuItem(R.id.action_save);
        idle();

        assertEquals(app.getString(R.string.watch_setting_daytime_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        // The games switch change would show on the server if anything had been sent, so its
        // absence proves the save was blocked as a whole.
        assertFalse("nothing was sent", loadSettings().isGameEnabled());
        assertEquals("08:00", loadSettings().getTrackingStartTime());
    }

    @Test
    public void poweringOffTheWatchAfterConfirmationShowsItIsOff() {
        Activity settings = openWatchSettings(watch);
        View turnOff = settings.findViewById(R.id.turn_filip_off);

        // Clicking opens a confirmation dialog, idle lets it show, and confirm answers the dialog
        // that carries this message.
        turnOff.performClick();
        idle();
        confirm(app.getString(R.string.power_off_confirmation_message));
        idle();
        // The control is disabled once the watch is reported off.
        waitFor(() -> !turnOff.isEnabled());

        assertEquals(app.getString(R.string.watch_setting_filip_is_off),
                ((TextView) settings.findViewById(R.id.watch_settings_turn_off_label_tv)).getText().toString());

        // A newly opened screen must show the watch as off from the server's state, not from the
        // first screen's memory.
        Activity reopened = openWatchSettings(watch);
        assertFalse("still off", reopened.findViewById(R.id.turn_filip_off).isEnabled());
        assertEquals(app.getString(R.string.watch_setting_filip_is_off),
                ((TextView) reopened.findViewById(R.id.watch_settings_turn_off_label_tv)).getText().toString());
        // A report from the watch after being powered off makes the next opened screen offer the
        // control again.
        server.watchLocation(watch.getId(), 40.7128, -74.006, 80);
        assertTrue("on again once it reports", openWatchSettings(watch).findViewById(R.id.turn_filip_off).isEnabled());
    }

    @Test
    public void factoryResetAfterConfirmationResetsTheWatchAndReturnsToTheMap() {
        // Games and the window are stored before the reset so that their clearing can be seen.
        DeviceSettings changed = settingsWithWindow("08:00", "18:00");
        changed.setGameEnabled(true);
        storeSettings(changed);
        Activity settings = openWatchSettings(watch);

        settings.findViewById(R.id.btn_factory_reset).performClick();
        idle();
        confirm(app.getString(R.string.factory_reset_confirmation_message));
        idle();
        // After the reset the server holds no start time and games are off again.
        waitFor(() -> loadSettings().getTrackingStartTime() == null);
        assertFalse(loadSettings().isGameEnabled());

        // A second, informational dialog follows the reset; confirming it goes to the map with
        // FLAG_ACTIVITY_CLEAR_TOP, so screens above an existing map are dropped.
        confirm(app.getString(R.string.factory_reset_information_message));
        idle();
        Intent toMap = nextStarted();
        assertEquals(MapActivity.class.getName(), toMap.getComponent().getClassName());
        assertTrue((toMap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    // ------------------------------------------------------------------ firmware update

    @Test
    public void watchSettingsOfferAnOfferedFirmwareAndUpdateNowOpensTheUpdate() {
        // Offering firmware marks the account's watch as ready for an update, which the fresh
        // device list confirms before the settings screen is opened with it.
        server.offerFirmware("2.0", "Longer battery life");
        Device ready = devices().get(0);
        assertTrue(ready.isOtaReady());
        openWatchSettings(ready);

        // Opening settings with a ready watch shows the update offer as the latest dialog.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.fota_update_now_message), messageOf(offer));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent update = nextStarted();
        assertEquals(FotaActivity.class.getName(), update.getComponent().getClassName());
        // The update screen gets the same watch, compared by id since the extra is a serialized
        // copy.
        assertEquals(ready.getId(), ((Device) update.getSerializableExtra(FotaActivity.EXTRA_DEVICE)).getId());
    }

    @Test
    public void firmwareUpdateShowsTheChangesThenTheWatchTakingInstallingAndCompletingIt() {
        // Two change-log entries, so the change-log list must show exactly two rows, with the
        // second entry at index 1.
        server.offerFirmware("2.0", "Longer battery life", "Louder ring");
        ActivityController<FotaActivity> controller = openUpdate();
        try {
            Activity fota = controller.get();
            waitFor(() -> fota.findViewById(R.id.fota_ready_btn) != null);
            // The first update screen names the watch being updated.
            assertTrue(((TextView) fota.findViewById(R.id.fota_ready_text1)).getText().toString().contains("Jimmy"));

            fota.findViewById(R.id.fota_ready_btn).performClick();
            waitFor(() -> fota.findViewById(R.id.changelog_items_wrapper) != null
                    && ((ViewGroup) fota.findViewById(R.id.changelog_items_wrapper)).getChildCount() == 2);
            assertTrue(((TextView) fota.findViewById(R.id.version_info)).getText().toString().contains("2.0"));
            assertEquals("Louder ring", ((TextView) ((ViewGroup) fota.findViewById(R.id.changelog_items_wrapper))
                    .getChildAt(1)).getText().toString());

            fota.findViewById(R.id.btn_continue).performClick();
            waitFor(() -> shows(fota, R.string.fota_initiating_text));
            // Once the update is initiated, the server records it on the device as status 2.
            assertEquals(2, devices().get(0).getOtaStatus());
            // Each poll runs one status check at once and waits for the next stage's text:
            // updating, then complete, after which the server reports the new firmware version.
            poll(fota, R.string.fota_updating_text);
            poll(fota, R.string.fota_complete_text);
            assertEquals("2.0", devices().get(0).getFirmwareVersion());
        } finally {
            // Runs even when an assertion fails, so the update screen is paused, stopped and
            // destroyed and does not outlive the test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void anUpdateStartedOnALowBatteryAsksForAChargeAndAFailedUpdateIsReported() {
        server.offerFirmware("2.0", "Longer battery life");
        // The watch reports before the update screen opens, and the last argument differs from the
        // 90 used later in this test.
        server.watchLocation(watch.getId(), 40.7128, -74.006, 20);
        ActivityController<FotaActivity> controller = openUpdate();
        try {
            Activity fota = controller.get();
            startUpdate(fota);
            // The first status check after starting shows the low-battery text instead of
            // progress.
            poll(fota, R.string.fota_low_battery_text);

            // A new report, now with 90, makes the next check return to the ready screen, where
            // the update can be started again.
            server.watchLocation(watch.getId(), 40.7128, -74.006, 90);
            poll(fota, R.string.fota_ready_text2);
            startUpdate(fota);
            // The server marks this update failed, so the next check shows the failure text.
            server.watchUpdateFailed(watch.getId());
            poll(fota, R.string.fota_failed_text);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    // ------------------------------------------------------------------ contacts

    @Test
    public void addingAContactSavesItForTheWatchAndTheListShowsIt() {
        Activity add = Robolectric.buildActivity(ContactEditActivity.class).setup().get();
        // Fields are filled only once the device rows exist, so the saved contact includes the
        // screen's watch selection.
        waitForDeviceRows(add);

        ((EditText) add.findViewById(R.id.first_name)).setText("Grandma");
        ((EditText) add.findViewById(R.id.last_name)).setText("Smith");
        ((PhoneText) add.findViewById(R.id.phone)).setText("+12025550177");
        shadowOf(add).clickMenuItem(R.id.action_save);
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        Contact saved = onlyContact();
        assertEquals("Grandma", saved.getFirstName());
        assertEquals("+12025550177", saved.getPhone());
        // The new contact is linked to the one paired watch without the test touching the device
        // rows.
        assertEquals(Collections.singletonList(watch.getId()), saved.getDevices());

        Activity list = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        ListView contacts = list.findViewById(R.id.contact_list);
        waitFor(() -> contacts.getAdapter() != null);
        assertEquals(1, contacts.getAdapter().getCount());
        assertEquals("Grandma Smith", ((TextView) contacts.getAdapter().getView(0, null, contacts)
                .findViewById(R.id.full_name)).getText().toString());
        // With one contact in the list, the empty-list message must not be visible.
        assertFalse("no 'no contacts yet' over the one contact", list.findViewById(R.id.empty).isShown());
    }

    @Test
    public void editingAContactSavesTheChangesOnTheServer() {
        Activity edit = openContact(createContact("Grandma", "+12025550177"));

        ((EditText) edit.findViewById(R.id.last_name)).setText("Jones");
        // A Rome landline, whose leading zero belongs to the number.
        ((PhoneText) edit.findViewById(R.id.phone)).setText("+39 06 1234 5678");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        waitFor(edit::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Jones", onlyContact().getLastName());
        // The stored number has the spaces removed and keeps the zero after the country code.
        assertEquals("+390612345678", onlyContact().getPhone());
    }

    @Test
    public void deletingAContactAfterConfirmationRemovesItFromTheServer() {
        Activity edit = openContact(createContact("Grandma", "+12025550177"));

        edit.findViewById(R.id.contact_delete).performClick();
        idle();
        confirm(app.getString(R.string.contact_delete_confirmation_message));
        idle();
        waitFor(edit::isFinishing);

        assertEquals(app.getString(R.string.contact_deleted), ShadowToast.getTextOfLatestToast());
        // The server holds no contacts after the confirmed delete.
        assertTrue(contacts().isEmpty());
    }

    @Test
    public void aDeleteTheServerRefusesIsReportedAndTheScreenStaysOpen() {
        Contact contact = createContact("Grandma", "+12025550177");
        Activity edit = openContact(contact);
        // Meanwhile the contact is removed elsewhere, so the server no longer knows it.
        api.contacts().delete(contact.getId()).blockingFirst();

        edit.findViewById(R.id.contact_delete).performClick();
        idle();
        confirm(app.getString(R.string.contact_delete_confirmation_message));
        idle();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // The failure text is formatted with the word "contact".
        assertEquals(app.getString(R.string.contact_delete_failed, "contact"), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aContactWithoutAFirstNameOrWithAPhoneAlreadyUsedIsRefused() {
        // An existing contact already uses the phone number that the new contact will be given.
        createContact("Grandma", "+12025550177");
        Activity add = Robolectric.buildActivity(ContactEditActivity.class).setup().get();
        waitForDeviceRows(add);
        ((PhoneText) add.findViewById(R.id.phone)).setText("+12025550177");

        // The first save is refused on the screen, because the first name is empty; the server
        // still holds only the one contact.
        shadowOf(add).clickMenuItem(R.id.action_save);
        idle();
        assertEquals(app.getString(R.string.error_field_required),
                String.valueOf(((TextInputLayout) add.findViewById(R.id.input_layout_first_name)).getError()));
        assertEquals("nothing was sent", 1, contacts().size());

        ((EditText) add.findViewById(R.id.first_name)).setText("Grandpa");
        // With a first name, the save now fails on the phone that is already in use, and the
        // screen stays open.
        shadowOf(add).clickMenuItem(R.id.action_save);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.contact_phone_already_exists), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(1, contacts().size());
    }

    @Test
    public void assignContactsMakesTheWatchAContactOfTheChosenOtherWatch() {
        // A second watch, so there is another watch that the first one can be assigned to.
        Device sister = pairWatch("Lucy", "+12025550122");
        Intent intent = new Intent(app, AssignContactsActivity.class).putExtra(AssignContactsActivity.EXTRA_DEVICE, watch);
        Activity assign = Robolectric.buildActivity(AssignContactsActivity.class, intent).setup().get();
        ViewGroup rows = assign.findViewById(R.id.devices_container);
        // Only one row is expected: the other watch, not the watch being assigned.
        waitFor(() -> rows.getChildCount() == 1);

        // Rows are tagged with their watch's id, which is how the sister's switch is found.
        Switch lucy = rows.findViewWithTag(sister.getId());
        assertFalse(lucy.isChecked());
        lucy.setChecked(true);
        assign.findViewById(R.id.save).performClick();
        waitFor(assign::isFinishing);

        // The result is a contact that stands for the watch, owned by it and assigned only to the
        // sister watch.
        Contact asContact = onlyContact();
        assertTrue(asContact.isDevice());
        assertEquals((int) watch.getId(), asContact.getOwnerDeviceId());
        assertEquals(Collections.singletonList(sister.getId()), asContact.getDevices());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The app's API clients, built by its own module as the graph does, reading the stored
     * session (so built after sign-in they carry it).
     */
    private final class Apis {
        /**
         * Built when the Apis is created, with a SessionManager for the app, so clients built
         * before sign-in carry no session.
         */
        private final ApiV2Module module = apiModule(new SessionManager(app));

        /**
         * Each client gets a new Retrofit builder from the same module.
         */
        private Retrofit.Builder builder() {
            return retrofit(module);
        }

        AccountApiV2 account() {
            return module.provideAccountApiV2(builder());
        }

        UserApiV2 user() {
            return module.provideUserApiV2(builder());
        }

        ContactApiV2 contacts() {
            return module.provideContactApiV2(builder());
        }

        /**
         * Unlike the other three, the device API is provided without a Retrofit builder.
         */
        DeviceApi devices() {
            return module.provideDeviceApi();
        }
    }

    /** Signs in through the sign-in screen; the screen it goes to next, or null when refused. */
    private Intent signIn(String email, String password) {
        // A new sign-in screen for each call, so one refused attempt leaves nothing behind for the
        // next.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Cleared first, so a toast from earlier in the test is not taken as a refusal.
        ShadowToast.reset();
        signInWith(login, email, password);
        final Intent[] next = new Intent[1];
        // Waits for either outcome: a started screen, kept in the one-element array because the
        // lambda cannot assign a local, or a toast, which leaves the array null.
        waitFor(() -> (next[0] = nextStarted()) != null || ShadowToast.getTextOfLatestToast() != null);
        // Cleared again, so a refusal toast does not leak into the calling test's own toast
        // checks.
        ShadowToast.reset();
        return next[0];
    }

    /** Pairs a watch the way the add-watch screens do: code by SMS, then registration with it. */
    private Device pairWatch(String name, String gsm) {
        // Pairing goes through the app's module and the server; the new watch is then found by
        // first name in the account's devices, and the first match is returned.
        AppTestSupport.pairWatch(api.module, api.builder(), server, name, gsm, Device.DeviceType.FILIP.id);
        for (Device device : devices()) {
            if (name.equals(device.getFirstName())) {
                return device;
            }
        }
        // No watch with that name means pairing did not register it, and the test fails here.
        throw new AssertionError("watch " + name + " not paired");
    }

    private List<Device> devices() {
        return api.devices().getDevicesSync();
    }

    private Activity openWatchSettings(Device device) {
        Intent intent = new Intent(app, WatchSettingsActivity.class).putExtra(WatchSettingsActivity.EXTRA_DEVICE, device);
        Activity settings = Robolectric.buildActivity(WatchSettingsActivity.class, intent).setup().get();
        TextView imei = settings.findViewById(R.id.text_imei);
        TextView phone = settings.findViewById(R.id.watch_phone_number);
        // The watch's phone number appears once the device data has loaded; only then is the
        // screen ready for the tests' clicks.
        waitFor(() -> phone.getText().length() > 0);
        assertNotNull(imei);
        // Runs remaining posted work, such as showing the firmware offer that one test reads right
        // after this returns.
        idle();
        return settings;
    }

    private ActivityController<FotaActivity> openUpdate() {
        // Uses the first device in the list, which is the only watch in the tests that call it.
        Intent intent = new Intent(app, FotaActivity.class).putExtra(FotaActivity.EXTRA_DEVICE, devices().get(0));
        return Robolectric.buildActivity(FotaActivity.class, intent).setup();
    }

    /** From the update's first screen through its change log; the watch is then sent the update. */
    private void startUpdate(Activity fota) {
        waitFor(() -> fota.findViewById(R.id.fota_ready_btn) != null);
        fota.findViewById(R.id.fota_ready_btn).performClick();
        waitFor(() -> fota.findViewById(R.id.changelog_items_wrapper) != null
                && ((ViewGroup) fota.findViewById(R.id.changelog_items_wrapper)).getChildCount() > 0);
        fota.findViewById(R.id.btn_continue).performClick();
        waitFor(() -> shows(fota, R.string.fota_initiating_text));
    }

    /** The update screen's next status check falls due (its timer checks every 30 s); waits for this text. */
    private void poll(Activity fota, int text) {
        ((TimerTask) ReflectionHelpers.getField(fota, "theTask")).run();
        waitFor(() -> shows(fota, text));
    }

    private boolean shows(Activity screen, int text) {
        // Gathers the texts of every view under the window's decor view and compares them with the
        // resolved string.
        return AppTestSupport.texts(screen.getWindow().getDecorView()).contains(app.getString(text));
    }

    private static DeviceSettings settingsWithWindow(String from, String to) {
        DeviceSettings settings = new DeviceSettings();
        // The window only applies with day-time-only tracking on, so it is set together with the
        // start and end times.
        settings.setDayTimeOnly(true);
        settings.setTrackingStartTime(from);
        settings.setTrackingEndTime(to);
        return settings;
    }

    private void storeSettings(DeviceSettings settings) {
        // The explicit Response type argument fixes T for call, since the lambda alone does not;
        // the returned value is dropped.
        this.<Response>call(callback -> api.devices().updateDeviceSettings(watch.getId(), settings, callback));
    }

    private DeviceSettings loadSettings() {
        return call(callback -> api.devices().getDeviceSettings(watch.getId(), callback));
    }

    private Contact createContact(String firstName, String phone) {
        Contact contact = new Contact();
        contact.setFirstName(firstName);
        contact.setLastName("Smith");
        contact.setPhone(phone);
        contact.setRelationship("N/A");
        // A mutable list holding only the paired watch's id, so the contact is linked to that
        // watch.
        contact.setDevices(new ArrayList<>(Collections.singletonList(watch.getId())));
        api.contacts().add(contact).blockingFirst();
        // Returns the server's copy, which carries the id the delete and edit tests need; this
        // also asserts that it is the only contact.
        return onlyContact();
    }

    /** Opens a contact for editing as the contact list does. */
    private Activity openContact(Contact contact) {
        Intent intent = new Intent(app, ContactEditActivity.class)
                .putExtra(ContactEditActivity.EXTRA_CONTACT, contact)
                .putExtra(ContactEditActivity.EXTRA_PRIMARY_USER, true);
        Activity edit = Robolectric.buildActivity(ContactEditActivity.class, intent).setup().get();
        waitForDeviceRows(edit);
        // The stored number is filled in once the countries are loaded.
        PhoneText phone = edit.findViewById(R.id.phone);
        waitFor(() -> phone.getGsmNumber() != null);
        return edit;
    }

    private void waitForDeviceRows(Activity contactScreen) {
        ViewGroup rows = contactScreen.findViewById(R.id.device_container);
        waitFor(() -> rows.getChildCount() > 0);
        // Runs any work posted alongside the rows before the caller fills in fields.
        idle();
    }

    private List<Contact> contacts() {
        // Unwraps the first response to the contacts list it carries.
        return api.contacts().contacts().blockingFirst().data().contacts();
    }

    private Contact onlyContact() {
        List<Contact> all = contacts();
        // Fails the test unless the server holds exactly one contact.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** A retrofit 1 call's result, answered on the main looper. */
    @SuppressWarnings("unchecked")
    private static <T> T call(Consumer<Callback<T>> request) {
        // One-element arrays, because the anonymous callback can only change captured locals
        // through a holder.
        final Object[] result = new Object[1];
        final boolean[] done = new boolean[1];
        request.accept(new Callback<T>() {
            @Override public void success(T value, Response response) {
                result[0] = value;
                done[0] = true;
            }

            @Override public void failure(RetrofitError error) {
                result[0] = error;
                done[0] = true;
            }
        });
        // Waits until either callback has run; success and failure both set done.
        waitFor(() -> done[0]);
        // A failed request fails the test, with the Retrofit error kept as the cause.
        if (result[0] instanceof RetrofitError) {
            throw new AssertionError("request failed", (RetrofitError) result[0]);
        }
        // Unchecked but sound: only success stores a value, and a RetrofitError was ruled out
        // above.
        return (T) result[0];
    }
}
