/*
 * Drives the demo account's chat, preset message, message center, push notification and
 * leaderboard screens under Robolectric, and checks what they show, what they start and what they
 * refuse. setUp signs in through the real login screen, so every test begins as the demo user,
 * with the account's first device held in watch. Tests open screens through helpers that record
 * each controller in opened, and tearDown destroys whatever is still alive before logging out.
 * Screens load their demo data through delayed posts, so time is moved on by idling the main
 * looper for whole seconds. Started activities are never launched; they are read back from the
 * application shadow and then built by hand when a test needs them.
 */
package com.ralsato.ui.tokk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.ralsato.AppPreferencesManager;
import com.ralsato.DemoManager;
import com.ralsato.Fcm.FcmListener;
import com.ralsato.messagecenter.MessageCenterActivity;
import com.ralsato.model.NotificationV2;
import com.ralsato.R;
import com.ralsato.devicestubs.AndroidKeyStoreProvider;
import com.ralsato.model.Device;
import com.ralsato.service.TokkService;
import com.ralsato.ui.tokk.presetmessages.PresetMessagesEditActivity;
import com.ralsato.ui.tokk.presetmessages.PresetMessagesListActivity;
import com.ralsato.ui.BaseActivity;
import com.ralsato.ui.LoginActivity;
import com.ralsato.ui.MainActivity;
import com.ralsato.ui.leaderboard.LeaderboardActivity;
import com.ralsato.ui.leaderboard.LeaderboardActivityV2;
import com.ralsato.ui.leaderboard.LeaderboardFragment;
import com.ralsato.ui.leaderboard.LeaderboardV2Fragment;
import com.ralsato.ui.map.MapActivity;
import com.ralsato.ui.tasksandrewards.TasksAndRewardsListActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chats, preset messages, the message center, push notifications and the leaderboard of the demo
 * account, whose answers DemoManager gives locally.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * Every controller built by open, openConversationController or openPresets, so tearDown can
     * destroy it. The login and main controllers from signInAsDemo are not listed, because that
     * method destroys them itself.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Application app;
    /**
     * The demo account's first device, read after sign-in. Its id and first name are what chat
     * intents, pushes and preset edits are checked against.
     */
    private Device watch;

    @Before
    public void setUp() {
        // Installed before any activity is built, the login screen in signInAsDemo included.
        AndroidKeyStoreProvider.install();
        app = RuntimeEnvironment.getApplication();
        // ButterKnife's debouncer drops further clicks until a posted task sets this flag again.
        // Forcing it on means a debounce left open by the previous test cannot swallow this test's
        // first tap.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // The demo data lives in a process-wide enum: each test starts from the seeded demo.
        ReflectionHelpers.setField(DemoManager.INSTANCE, "mbInitialized", false);
        // Sign-in comes after the reset, so the demo set itself up again for this login and watch
        // below is read from that fresh data.
        signInAsDemo();
        watch = DemoManager.INSTANCE.getFirstDevice();
    }

    @After
    public void tearDown() {
        // Tests such as the draft test destroy some controllers themselves; those are skipped so
        // no activity is destroyed twice.
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Ends the process-wide demo session so the next test's sign-in starts from a logged-out
        // state.
        DemoManager.INSTANCE.Logout();
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // This lock is static on BaseActivity and outlives every activity; clearing it keeps a
        // dialog raised in one test from affecting the dialogs of the next.
        ReflectionHelpers.setStaticField(BaseActivity.class, "sDialogLock", false);
    }

    // ---------------------------------------------------------------- chats

    @Test
    public void theChatListShowsTheWatchAndATapOpensItsConversation() {
        TokkActivity chats = open(TokkActivity.class, null);
        // Six seconds of main-looper time let the chat list's delayed demo load finish before its
        // adapter is read.
        idle(6);

        ListView list = chats.findViewById(R.id.tokk_chats_list);
        // The demo account lists exactly one chat, the watch.
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row, so its texts can be read
        // without laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(watch.getFirstName(), text(row, R.id.chat_name));
        assertEquals(app.getString(R.string.tokk_chat_type_device), text(row, R.id.chat_type));

        list.performItemClick(row, 0, 0);
        // nextStarted hands back the intent the click started; nothing is launched, so only its
        // component and extras are checked.
        Intent conversation = nextStarted();
        assertEquals(TokkMessageActivity.class.getName(), conversation.getComponent().getClassName());
        // The cast puts int on both sides, so assertEquals compares two values of one type. A
        // missing extra yields the -1 default and fails.
        assertEquals((int) watch.getId(), conversation.getIntExtra(TokkMessageActivity.EXTRA_PARTICIPANT_ID, -1));
        assertEquals(TokkService.Participant.DEVICE.getValue(),
                conversation.getIntExtra(TokkMessageActivity.EXTRA_PARTICIPANT_TYPE, -1));
    }

    @Test
    public void aSentTextMessageIsThenInTheConversation() {
        TokkMessageActivity conversation = openConversation();
        int before = messages(conversation).size();
        // The seeded conversation must already hold messages, or the count and newest-first checks
        // below would prove little.
        assertTrue(before > 0);

        EditText field = conversation.findViewById(R.id.tokk_messages_et);
        // The padding checks that the sent text is trimmed before it is stored and shown.
        field.setText("  See you at five  ");
        tap(conversation.findViewById(R.id.tokk_messages_send_iv));

        List<String> after = messages(conversation);
        assertEquals(before + 1, after.size());
        // messages lists newest first, so the sent text, without its padding, is at index 0.
        assertEquals("See you at five", after.get(0));
        // The input is cleared once the message is sent.
        assertEquals("", field.getText().toString());
    }

    @Test
    public void aBlankMessageIsNotSent() {
        TokkMessageActivity conversation = openConversation();
        List<String> before = messages(conversation);

        EditText field = conversation.findViewById(R.id.tokk_messages_et);
        field.setText("   ");
        tap(conversation.findViewById(R.id.tokk_messages_send_iv));
        // One extra second gives any delayed send time to show up before the lists are compared.
        idle(1);

        assertEquals(before, messages(conversation));
        // The demo's stored message list must also keep its earlier size, not just the screen.
        assertEquals(before.size(), DemoManager.INSTANCE.getDevicesTokkMessages().size());
    }

    @Test
    public void anUnsentDraftIsKeptForTheConversationAndAClearedOneIsForgotten() {
        // Each call builds a new activity, so text seen in the second one can only come from state
        // kept outside the activity.
        ActivityController<TokkMessageActivity> first = openConversationController();
        ((EditText) first.get().findViewById(R.id.tokk_messages_et)).setText("Bring your coat");
        // The full pause, stop, destroy sequence is where the draft gets saved.
        first.pause().stop().destroy();

        ActivityController<TokkMessageActivity> second = openConversationController();
        EditText field = second.get().findViewById(R.id.tokk_messages_et);
        assertEquals("Bring your coat", field.getText().toString());
        // Clearing the field before destroying must erase the saved draft, which the third
        // conversation checks.
        field.setText("");
        second.pause().stop().destroy();

        TokkMessageActivity third = openConversationController().get();
        assertEquals("", ((EditText) third.findViewById(R.id.tokk_messages_et)).getText().toString());
    }

    @Test
    public void groupsCannotBeCreatedInTheDemo() {
        TokkActivity chats = open(TokkActivity.class, null);
        idle(6);

        // The demo refuses to create a group: a dialog shows the no-changes message and no
        // activity is started.
        tap(chats.findViewById(R.id.tokk_add_group));

        assertEquals(app.getString(R.string.demo_app_no_changes_allowed), latestDialogMessage());
        assertNull(nextStarted());
    }

    // ---------------------------------------------------------------- preset messages

    @Test
    public void aCreatedPresetMessageIsListedAndCanThenBeEdited() {
        ActivityController<PresetMessagesListActivity> list = openPresets();
        List<String> seeded = presets(list.get());
        // The demo account is seeded with 14 preset messages for the watch.
        assertEquals(14, seeded.size());
        // presets formats each row as "number. text", so the first seeded row reads "1. " plus
        // that string.
        assertEquals("1. " + app.getString(R.string.demo_app_preset_message1), seeded.get(0));

        tap(list.get().findViewById(R.id.button_add));
        Intent toNew = nextStarted();
        // An index of -1 tells the editor the message is new. The default of 0 makes a missing
        // extra fail.
        assertEquals(-1, toNew.getIntExtra(PresetMessagesEditActivity.EXTRA_PRESET_INDEX, 0));
        PresetMessagesEditActivity editor = open(PresetMessagesEditActivity.class, toNew);
        // A new message has nothing to delete, so the delete control is hidden.
        assertFalse(editor.findViewById(R.id.preset_message_delete).isShown());
        ((EditText) editor.findViewById(R.id.edPresetMessage)).setText("Lunch is in your bag.");
        // Saving goes through the options menu item; idle(0) then runs whatever the save posted.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        idle(0);
        // The editor finishes only when the save is accepted.
        assertTrue(editor.isFinishing());

        // The list fills itself again on return from the editor, which reload mimics through the
        // lifecycle.
        List<String> withNew = reload(list);
        assertEquals(15, withNew.size());
        // Position 14 is the fifteenth row, so it shows number 15 with the new text.
        assertEquals("15. Lunch is in your bag.", withNew.get(14));

        ListView rows = list.get().findViewById(R.id.preset_messages_list);
        // Unlike a seeded row, a created row opens the editor when tapped.
        rows.performItemClick(rows.getAdapter().getView(14, null, rows), 14, 14);
        Intent toEdit = nextStarted();
        assertNotNull(toEdit);
        PresetMessagesEditActivity edit = open(PresetMessagesEditActivity.class, toEdit);
        EditText text = edit.findViewById(R.id.edPresetMessage);
        assertEquals("Lunch is in your bag.", text.getText().toString());
        // An existing message can be deleted, so the delete control is shown this time.
        assertTrue(edit.findViewById(R.id.preset_message_delete).isShown());
        text.setText("Lunch is in the fridge.");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        idle(0);
        assertTrue(edit.isFinishing());

        List<String> edited = reload(list);
        assertEquals(15, edited.size());
        assertEquals("15. Lunch is in the fridge.", edited.get(14));
    }

    @Test
    public void editingTwoCreatedPresetMessagesKeepsBothEdits() {
        ActivityController<PresetMessagesListActivity> list = openPresets();
        createPreset("Lunch is in your bag.");
        createPreset("Take the bus home.");
        // The list is reloaded so the rows searched by editPreset include both new messages.
        reload(list);

        editPreset(list, "Lunch is in your bag.", "Lunch is in the fridge.");
        // Reloading between edits makes the second search use the list as the first edit left it.
        reload(list);
        editPreset(list, "Take the bus home.", "Walk home with Sam.");
        List<String> texts = new ArrayList<>();
        for (String row : reload(list)) {
            // Strips the "number. " prefix: for "15. Take the bus home." the first space is at 3,
            // so substring(4) gives "Take the bus home.".
            texts.add(row.substring(row.indexOf(' ') + 1));
        }

        // 14 seeded plus the two created.
        assertEquals(16, texts.size());
        // The list is the failure message, so a failed check shows every text present.
        assertTrue(texts.toString(), texts.contains("Lunch is in the fridge."));
        assertTrue(texts.toString(), texts.contains("Walk home with Sam."));
        // The old second text is gone, so the second edit replaced that message rather than adding
        // one.
        assertFalse(texts.toString(), texts.contains("Take the bus home."));
    }

    @Test
    public void theSeededPresetMessagesCannotBeChangedOrDeletedInTheDemo() {
        ActivityController<PresetMessagesListActivity> list = openPresets();
        ListView rows = list.get().findViewById(R.id.preset_messages_list);

        // Tapping a seeded message is refused with the dialog, and no editor is started.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        idle(0);
        assertEquals(app.getString(R.string.demo_app_no_changes_allowed), latestDialogMessage());
        assertNull(nextStarted());

        createPreset("Lunch is in your bag.");
        // Builds the editor intent directly, as an edit of the created message with an explicit
        // index and text.
        Intent intent = new Intent(app, PresetMessagesEditActivity.class)
                .putExtra(PresetMessagesEditActivity.EXTRA_DEVICE_ID, (int) watch.getId())
                .putExtra(PresetMessagesEditActivity.EXTRA_PRESET_INDEX, 15)
                .putExtra(PresetMessagesEditActivity.EXTRA_PRESET_MESSAGE, "Lunch is in your bag.");
        PresetMessagesEditActivity edit = open(PresetMessagesEditActivity.class, intent);
        // Clears the refusal dialog from the earlier tap, so latestDialogMessage can only find a
        // dialog raised by the delete tap.
        ShadowDialog.reset();
        tap(edit.findViewById(R.id.preset_message_delete));
        assertEquals(app.getString(R.string.demo_app_no_changes_allowed), latestDialogMessage());
        // The refused delete leaves the editor open.
        assertFalse(edit.isFinishing());
        // The list still holds 15 messages, the created one included.
        assertEquals(15, reload(list).size());
    }

    @Test
    public void anEmptyPresetMessageIsNotSaved() {
        ActivityController<PresetMessagesListActivity> list = openPresets();
        tap(list.get().findViewById(R.id.button_add));
        PresetMessagesEditActivity editor = open(PresetMessagesEditActivity.class, nextStarted());

        // Saving with the untouched empty field.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        idle(0);

        // An empty text is not saved, so the editor stays open and the list keeps its 14 seeded
        // messages.
        assertFalse(editor.isFinishing());
        assertEquals(14, reload(list).size());
    }

    // ---------------------------------------------------------------- message center

    @Test
    public void theMessageCenterListsTheWatchEventsAndCountsThemRead() {
        AppPreferencesManager preferences = new AppPreferencesManager(app);
        // A nonzero counter is stored first, so the reset to 0 below shows that opening the center
        // marks the events read.
        preferences.setLastNotificationsCounter(3);

        MessageCenterActivity center = open(MessageCenterActivity.class, null);
        idle(2);

        ListView list = center.findViewById(R.id.message_center_list);
        // The demo gives the watch six events.
        assertEquals(6, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Jimmy", text(first, R.id.notification_name));
        // The expected text is built from the same resource as the app by filling its {0} and {1}
        // placeholders, so it holds in any locale.
        assertEquals(app.getString(R.string.notification_has_entered_safe_zone)
                        .replace("{0}", "Jimmy").replace("{1}", app.getString(R.string.demo_app_safezone_name1)),
                text(first, R.id.notification_desc));
        // The loading mask is hidden once the events are in.
        assertEquals(View.GONE, center.findViewById(R.id.loading_mask).getVisibility());
        assertEquals(0, preferences.getLastNotificationsCounter());
    }

    @Test
    public void tappingAChatEventOpensTheConversationWithTheWatch() {
        MessageCenterActivity center = open(MessageCenterActivity.class, null);
        idle(2);
        ListView list = center.findViewById(R.id.message_center_list);
        int chatEvent = -1;
        // Looks for the row whose NotificationV2 description is the raw event key; the last match
        // wins, and -1 stays if there is none.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("EVENT_LOG_TOKK_DIRECT_MESSAGE".equals(((NotificationV2) list.getAdapter().getItem(i)).getDescription())) {
                chatEvent = i;
            }
        }
        assertTrue(chatEvent >= 0);

        // Tapping the chat event must start the watch's conversation, just as the chat list does.
        list.performItemClick(list.getAdapter().getView(chatEvent, null, list), chatEvent, chatEvent);

        Intent conversation = nextStarted();
        assertEquals(TokkMessageActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals((int) watch.getId(), conversation.getIntExtra(TokkMessageActivity.EXTRA_PARTICIPANT_ID, -1));
        assertEquals(TokkService.Participant.DEVICE.getValue(),
                conversation.getIntExtra(TokkMessageActivity.EXTRA_PARTICIPANT_TYPE, -1));
    }

    @Test
    public void deletingAllEventsIsRefusedInTheDemo() {
        MessageCenterActivity center = open(MessageCenterActivity.class, null);
        idle(2);
        ListView list = center.findViewById(R.id.message_center_list);
        int count = list.getAdapter().getCount();

        // Clear-all is refused in the demo with the no-changes dialog.
        tap(center.findViewById(R.id.message_center_clear_all));

        assertEquals(app.getString(R.string.demo_app_no_changes_allowed), latestDialogMessage());
        // No confirmation fragment is added, and the list keeps every event.
        assertNull(center.getFragmentManager().findFragmentByTag("CONFIRMATION_DIALOG"));
        assertEquals(count, list.getAdapter().getCount());
    }

    // ---------------------------------------------------------------- push notifications

    @Test
    public void aPushedWatchEventShowsANotificationThatOpensTheMessageCenterOrTheTasks() {
        // The service is created under Robolectric and onMessageReceived is called directly,
        // without going through FCM.
        FcmListener listener = Robolectric.buildService(FcmListener.class).create().get();

        // The payload is JSON under "content" with the event key, its arguments and the device id
        // as a string.
        listener.onMessageReceived(push("{\"localizationKey\":\"NOTIFICATION_CHILD_HAS_LEFT_HIS_SAFE_ZONE\","
                + "\"args\":[\"Jimmy\",\"School\"],\"deviceId\":\"" + watch.getId() + "\"}"));

        // notification idles first, then reads the notification posted under the app's single id.
        Notification shown = notification();
        assertEquals(app.getString(R.string.app_name), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Jimmy has left School.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The shadow of the PendingIntent exposes the intent it wraps, so its target screen can be
        // checked.
        assertEquals(MessageCenterActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // This push replaces the previous notification under the same id, so notification() now
        // returns the task event.
        listener.onMessageReceived(push("{\"localizationKey\":\"NOTIFICATION_TODO_FROM_WATCH_COMPLETED\","
                + "\"args\":[\"Jimmy\",\"Tidy up\"],\"deviceId\":\"" + watch.getId() + "\"}"));
        Notification todo = notification();
        assertEquals(app.getString(R.string.notification_has_finish_todo).replace("{0}", "Jimmy").replace("{1}", "Tidy up"),
                todo.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A task event opens the task list instead of the message center.
        assertEquals(TasksAndRewardsListActivity.class.getName(),
                shadowOf(todo.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aPushedChatMessageOpensItsConversationAndAGroupMessageItsGroup() {
        FcmListener listener = Robolectric.buildService(FcmListener.class).create().get();

        // A direct message carries tokkMessage, whose participant id the notification uses to open
        // that conversation.
        listener.onMessageReceived(push("{\"localizationKey\":\"NOTIFICATION_TOKK_DIRECT_MESSAGE\","
                + "\"args\":[\"Jimmy\"],\"deviceId\":\"" + watch.getId() + "\","
                + "\"tokkMessage\":{\"id\":5,\"participantId\":" + watch.getId() + ",\"participantTypeId\":2}}"));
        Notification direct = notification();
        assertEquals("New message from Jimmy.", direct.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent toChat = shadowOf(direct.contentIntent).getSavedIntent();
        assertEquals(TokkMessageActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals((int) watch.getId(), toChat.getIntExtra(TokkMessageActivity.EXTRA_PARTICIPANT_ID, -1));
        assertEquals(TokkService.Participant.DEVICE.getValue(), toChat.getIntExtra(TokkMessageActivity.EXTRA_PARTICIPANT_TYPE, -1));
        assertEquals("Jimmy", toChat.getStringExtra(TokkMessageActivity.EXTRA_PARTICIPANT_NAME));
        // Only group messages ask the conversation to refresh the group list.
        assertFalse(toChat.hasExtra(TokkMessageActivity.EXTRA_UPDATE_GROUPS_LIST));

        // For a group message the second argument is the group name, which becomes the participant
        // name, and the participant id comes from tokkMessage.
        listener.onMessageReceived(push("{\"localizationKey\":\"NOTIFICATION_TOKK_GROUP_MESSAGE\","
                + "\"args\":[\"Jimmy\",\"Family\"],\"deviceId\":\"" + watch.getId() + "\","
                + "\"tokkMessage\":{\"id\":6,\"participantId\":77,\"participantTypeId\":3}}"));
        Notification group = notification();
        assertEquals("New group message from Jimmy.", group.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent toGroup = shadowOf(group.contentIntent).getSavedIntent();
        assertEquals(77, toGroup.getIntExtra(TokkMessageActivity.EXTRA_PARTICIPANT_ID, -1));
        assertEquals(TokkService.Participant.GROUP.getValue(), toGroup.getIntExtra(TokkMessageActivity.EXTRA_PARTICIPANT_TYPE, -1));
        assertEquals("Family", toGroup.getStringExtra(TokkMessageActivity.EXTRA_PARTICIPANT_NAME));
        // The group notification asks the conversation to refresh the group list.
        assertTrue(toGroup.getBooleanExtra(TokkMessageActivity.EXTRA_UPDATE_GROUPS_LIST, false));

        // A later direct message without chat data opens the watch's conversation, not the group.
        listener.onMessageReceived(push("{\"localizationKey\":\"NOTIFICATION_TOKK_DIRECT_MESSAGE\","
                + "\"args\":[\"Jimmy\"],\"deviceId\":\"" + watch.getId() + "\"}"));
        // Without tokkMessage, the conversation is picked from deviceId.
        Notification plain = notification();
        assertEquals("New message from Jimmy.", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent toWatch = shadowOf(plain.contentIntent).getSavedIntent();
        assertEquals((int) watch.getId(), toWatch.getIntExtra(TokkMessageActivity.EXTRA_PARTICIPANT_ID, -1));
        assertEquals(TokkService.Participant.DEVICE.getValue(), toWatch.getIntExtra(TokkMessageActivity.EXTRA_PARTICIPANT_TYPE, -1));
    }

    @Test
    public void aSilentLocationPushMovesTheWatchWithoutANotification() {
        FcmListener listener = Robolectric.buildService(FcmListener.class).create().get();
        List<Intent> located = new ArrayList<>();
        // Registers for the silent location broadcast so the test can capture what the push sends.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                located.add(intent);
            }
        }, new IntentFilter(MapActivity.ACTION_SILENT_LOCATION));

        // Latitude and longitude travel as strings and are expected back unchanged.
        listener.onMessageReceived(push("{\"localizationKey\":\"SILENT_NOTIFICATION_LOCATION_UPDATE\","
                + "\"deviceId\":\"" + watch.getId() + "\",\"gpsData\":{\"timestamp\":\"2024-05-01T10:00:00.000Z\","
                + "\"longitude\":\"-122.1693\",\"latitude\":\"47.5761\"}}"));
        // LocalBroadcastManager delivers through the main looper, so the broadcast arrives only
        // after this idle.
        idle(0);

        // Exactly one broadcast, for the watch.
        assertEquals(1, located.size());
        assertEquals((int) watch.getId(), located.get(0).getIntExtra("deviceId", -1));
        assertEquals("47.5761", located.get(0).getStringExtra("latitude"));
        assertEquals("-122.1693", located.get(0).getStringExtra("longitude"));
        // A silent push moves the watch and posts no notification at all.
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    // ---------------------------------------------------------------- leaderboard

    @Test
    public void theLeaderboardShowsTheWatchWithItsStepsOfToday() {
        // The devices to rank go in as a Device array extra.
        Intent intent = new Intent(app, LeaderboardActivityV2.class)
                .putExtra(LeaderboardV2Fragment.EXTRA_DEVICES, new Device[]{watch});
        LeaderboardActivityV2 board = open(LeaderboardActivityV2.class, intent);
        // Three seconds let the leaderboard's demo data load.
        idle(3);

        ListView list = board.findViewById(R.id.leaderboard_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The second leaderboard shows the rank as an ordinal and the step count as a bare number:
        // 421 steps for the demo watch.
        assertEquals("1st", text(row, R.id.tvRank));
        assertEquals(watch.getFirstName(), text(row, R.id.tvFirstName));
        assertEquals("421", text(row, R.id.tvSteps));
    }

    @Test
    public void theFirstLeaderboardRanksTheLeaderFirst() {
        Intent intent = new Intent(app, LeaderboardActivity.class)
                .putExtra(LeaderboardFragment.EXTRA_DEVICES, new Device[]{watch});
        LeaderboardActivity board = open(LeaderboardActivity.class, intent);
        idle(3);

        ListView list = board.findViewById(R.id.leaderboard_list);
        // This leaderboard has two rows, and the watch's row is the one at position 1.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(watch.getFirstName(), text(row, R.id.tvFirstName));
        // Here the steps carry a " step(s)" suffix and the rank reads "#1".
        assertEquals("421 step(s)", text(row, R.id.tvSteps));
        assertEquals("#1", text(row, R.id.tvRank));
    }

    // ---------------------------------------------------------------- helpers

    private ActivityController<TokkMessageActivity> openConversationController() {
        // The same extras the chat list puts on its intent: id, participant type and name.
        Intent intent = new Intent(app, TokkMessageActivity.class)
                .putExtra(TokkMessageActivity.EXTRA_PARTICIPANT_ID, (int) watch.getId())
                .putExtra(TokkMessageActivity.EXTRA_PARTICIPANT_TYPE, TokkService.Participant.DEVICE.getValue())
                .putExtra(TokkMessageActivity.EXTRA_PARTICIPANT_NAME, watch.getFirstName());
        ActivityController<TokkMessageActivity> controller = Robolectric.buildActivity(TokkMessageActivity.class, intent);
        // Listed before setup, so tearDown still reaches the controller if a later step fails.
        opened.add(controller);
        controller.setup();
        // The demo loads the conversation 1.5 s after the user is known.
        idle(3);
        return controller;
    }

    private TokkMessageActivity openConversation() {
        return openConversationController().get();
    }

    private ActivityController<PresetMessagesListActivity> openPresets() {
        Intent intent = new Intent(app, PresetMessagesListActivity.class)
                .putExtra(PresetMessagesListActivity.ARG_DEVICE, watch);
        ActivityController<PresetMessagesListActivity> controller =
                Robolectric.buildActivity(PresetMessagesListActivity.class, intent);
        opened.add(controller);
        controller.setup();
        idle(3);
        return controller;
    }

    /** Back on the list after the editor: it loads the messages again. */
    private List<String> reload(ActivityController<PresetMessagesListActivity> list) {
        // Stopping and restarting the same activity mimics coming back from the editor, which
        // makes the list load its messages again.
        list.pause().stop().restart().start().resume();
        // The reload is delayed too, so three seconds pass before the rows are read.
        idle(3);
        return presets(list.get());
    }

    /** The rows of the preset list as "number. text". */
    private static List<String> presets(Activity list) {
        ListView rows = list.findViewById(R.id.preset_messages_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is inflated fresh, as in the chat test, so no layout pass is needed.
            View row = rows.getAdapter().getView(i, null, rows);
            texts.add(text(row, R.id.preset_index) + " " + text(row, R.id.preset_message));
        }
        return texts;
    }

    private void createPreset(String message) {
        // The same intent the add button sends: index -1 and an empty message.
        Intent intent = new Intent(app, PresetMessagesEditActivity.class)
                .putExtra(PresetMessagesEditActivity.EXTRA_DEVICE_ID, (int) watch.getId())
                .putExtra(PresetMessagesEditActivity.EXTRA_PRESET_INDEX, -1)
                .putExtra(PresetMessagesEditActivity.EXTRA_PRESET_MESSAGE, "");
        PresetMessagesEditActivity editor = open(PresetMessagesEditActivity.class, intent);
        ((EditText) editor.findViewById(R.id.edPresetMessage)).setText(message);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        idle(0);
        // Fails at once if the save was refused, instead of later on a wrong count.
        assertTrue(editor.isFinishing());
    }

    /** Taps the listed message with this text and saves the new text in the editor it opens. */
    private void editPreset(ActivityController<PresetMessagesListActivity> list, String from, String to) {
        ListView rows = list.get().findViewById(R.id.preset_messages_list);
        int position = -1;
        // The last row with exactly this text is tapped; the assert below fails if no row has it.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (text(rows.getAdapter().getView(i, null, rows), R.id.preset_message).equals(from)) {
                position = i;
            }
        }
        assertTrue("listed: " + from, position >= 0);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        // Opens the editor from the intent the row tap started, so the index and text are the ones
        // the list chose.
        PresetMessagesEditActivity editor = open(PresetMessagesEditActivity.class, nextStarted());
        ((EditText) editor.findViewById(R.id.edPresetMessage)).setText(to);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        idle(0);
        assertTrue(editor.isFinishing());
    }

    /** A data push as FCM hands it over, with the payload under "content". */
    private static RemoteMessage push(String content) {
        Map<String, String> data = new HashMap<>();
        // The app reads its payload from the "content" key of the data map.
        data.put("content", content);
        return new RemoteMessage("fcm-sender", data, null);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The app's one notification, which each new one replaces. */
    private Notification notification() {
        // Runs anything the listener posted, so the notification is in place before it is read.
        idle(0);
        // R.string.app_name is used as the notification id, and each new one replaces the last.
        Notification shown = shadowOf(notificationManager()).getNotification(R.string.app_name);
        assertNotNull("no notification shown", shown);
        return shown;
    }

    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        // The latest dialog must still be open, not just created.
        assertTrue(dialog.isShowing());
        // android.R.id.message is the message view of a platform alert dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The texts of the conversation, newest first, as its rows show them. */
    private static List<String> messages(TokkMessageActivity conversation) {
        RecyclerView list = conversation.findViewById(R.id.tokk_messages_rv);
        // The RecyclerView is never laid out here, so each position is bound into a holder created
        // just for it.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The view type is passed in because sent and received messages may use different
            // layouts.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(text(holder.itemView, R.id.tokk_message_content));
        }
        return texts;
    }

    private void signInAsDemo() {
        // Signs in the way a user would, by typing demo as both email and password and tapping
        // sign-in.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.email_address)).setText("demo");
        ((EditText) login.get().findViewById(R.id.password)).setText("demo");
        tap(login.get().findViewById(R.id.button_sign_in));
        idle(1);
        // The login screen started MainActivity, which is built from that intent and, once set up,
        // must itself start the map.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        idle(1);
        assertEquals(MapActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Both are destroyed here because they were never added to opened.
        login.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    private <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        // setup runs create, start and resume and makes the activity visible before it is
        // returned.
        return controller.setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps a view and runs what the tap posts (ButterKnife re-enables clicks that way). */
    private static void tap(View view) {
        // performClick returns false when no click listener ran, which would make a dead button
        // pass silently.
        assertTrue(view.performClick());
        // Runs the posted task that re-enables ButterKnife's debounced clicks, along with anything
        // else the tap posted.
        idle(0);
    }

    private static void idle(int seconds) {
        // idleFor runs every main-looper task that falls due within the window, so idle(0) runs
        // only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Intent nextStarted() {
        // Takes the next recorded start off the queue and returns null when none is left, which
        // the refusal tests assert.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
