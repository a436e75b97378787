/*
 * End-to-end Robolectric tests that run the app's messaging, group, preset, message-center, push,
 * SMS and leaderboard screens against a WatchServer started for each test rather than the demo
 * account. setUp first logs the demo out and points the app's endpoint at the server. It then
 * creates a parent account, signs in through LoginActivity, and only after that builds the Apis
 * clients and pairs the first watch. Tests feed the watch's side through server methods, drive the
 * screens, and check the server's state through the same app API clients. Screens opened through
 * open or openPresets are recorded in opened, so tearDown can destroy them before the server shuts
 * down. waitFor both advances the main looper and sleeps on the wall clock, because the server's
 * answers arrive outside the looper's control.
 */
package com.ralsato.ui.tokk;

import static com.ralsato.AppTestSupport.http;
import static com.ralsato.AppTestSupport.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.ralsato.AppPreferencesManager;
import com.ralsato.DemoManager;
import com.ralsato.FilipApiEndpoint;
import com.ralsato.Fcm.FcmListener;
import com.ralsato.R;
import com.ralsato.RalsaToApplication;
import com.ralsato.SessionManager;
import com.ralsato.TokenManager;
import com.ralsato.api.call.RegisterV2;
import com.ralsato.api.v2.AccountApiV2;
import com.ralsato.api.v2.ApiV2Module;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.api.v2.DeviceApiV2;
import com.ralsato.api.v2.EventApiV2;
import com.ralsato.api.v2.TokkApi;
import com.ralsato.devicestubs.AndroidKeyStoreProvider;
import com.ralsato.messagecenter.MessageCenterActivity;
import com.ralsato.messagecenter.MessageCenterFragment;
import com.ralsato.model.ActivationCode;
import com.ralsato.model.Address;
import com.ralsato.model.Device;
import com.ralsato.model.NotificationV2;
import com.ralsato.model.User;
import com.ralsato.model.UserRegistration;
import com.ralsato.model.tokk.Chat;
import com.ralsato.model.tokk.ChatsDetails;
import com.ralsato.model.tokk.MessagesDetails;
import com.ralsato.model.tokk.presetmessages.PresetMessage;
import com.ralsato.server.WatchServer;
import com.ralsato.service.TokkService;
import com.ralsato.ui.BaseActivity;
import com.ralsato.ui.LoginActivity;
import com.ralsato.ui.MainActivity;
import com.ralsato.ui.leaderboard.LeaderboardActivityV2;
import com.ralsato.ui.map.MapActivity;
import com.ralsato.ui.leaderboard.LeaderboardV2Fragment;
import com.ralsato.ui.message.MessageActivity;
import com.ralsato.ui.tokk.presetmessages.PresetMessagesEditActivity;
import com.ralsato.ui.tokk.presetmessages.PresetMessagesListActivity;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

/**
 * The messaging jobs the demo refuses or answers only locally, against the watch-server stand-in:
 * a parent account registered and signed in through the app, with a watch paired through the
 * app's device API.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingServerTest {

    /**
     * Credentials of the parent account created in setUp and typed into the login screen by
     * signIn.
     */
    private static final String EMAIL = "anna@example.com";
    private static final String PASSWORD = "secret12";

    /**
     * Every controller opened through open or openPresets, so tearDown can pause, stop and destroy
     * whatever is still alive.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private RalsaToApplication app;
    /**
     * Started in setUp and shut down in tearDown; its url is set as the app's current endpoint.
     */
    private WatchServer server;
    /** The app's API clients, built after sign-in so they carry the session. */
    private Apis api;
    /**
     * The first watch, paired in setUp; most tests talk to it.
     */
    private Device watch;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        // ButterKnife's click guard is static: each click turns it off until a posted task turns
        // it on again. A test that ends between the two would block the next test's first click,
        // so the flag is set here and again in tearDown.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // Leaving the demo account keeps DemoManager from answering these tests in place of the
        // server.
        DemoManager.INSTANCE.Logout();
        app = RalsaToApplication.getApplication();
        server = WatchServer.start();
        // Set before any API client is built below, so every client talks to this server.
        new AppPreferencesManager(app).setCurrentEndPoint(server.url());

        User parent = new User(0, "Anna", "Parent", PASSWORD, EMAIL, "+12025550143", null, 1,
                "1 Main St", "1", "Springfield", "IL", "62701", 1, 1);
        Address address = new Address();
        address.setCity("Springfield");
        // The account is created through a separate Apis built before sign-in; blockingFirst waits
        // for the server's answer.
        new Apis().account().create(new UserRegistration(parent, address, 1)).blockingFirst();
        signIn();

        // Must follow signIn, and must come before pairWatch, which reads this field.
        api = new Apis();
        watch = pairWatch("Jimmy", "+12025550111");
    }

    @After
    public void tearDown() throws Exception {
        // Only activities still alive are driven through the lifecycle; one that finished during
        // the test may already be destroyed.
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Shut down after the screens, so none of them is still open against it.
        server.shutdown();
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // Resets the static sDialogLock to false, so one test's value is not seen by the next.
        ReflectionHelpers.setStaticField(BaseActivity.class, "sDialogLock", false);
    }

    // ------------------------------------------------------------------ chats

    @Test
    public void theWatchsMessagesAreShownNewestAtTheBottomItsVoiceMessagePlaysAndAMessageSentReachesTheWatch() {
        // The bytes the server stores for the voice message; the media provider below accepts a
        // source only if downloading it returns exactly these bytes.
        byte[] clip = {7, 1, 7, 1};
        server.watchMessage(watch.getId(), "I am at school");
        server.watchVoiceMessage(watch.getId(), clip);
        TokkActivity chats = open(TokkActivity.class, null);
        ListView list = chats.findViewById(R.id.tokk_chats_list);
        // One row, because both watch messages belong to the single chat with the watch.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // The chat tap started TokkMessageActivity; open builds it from that started intent.
        TokkMessageActivity conversation = open(TokkMessageActivity.class, nextStarted());
        waitFor(() -> messages(conversation).contains("I am at school"));
        ((EditText) conversation.findViewById(R.id.tokk_messages_et)).setText("Well done");
        tap(conversation.findViewById(R.id.tokk_messages_send_iv));
        waitFor(() -> messages(conversation).contains("Well done"));

        // Adapter order is newest first: the sent text at 0, the voice clip (null) at 1 and the
        // watch's text at 2. The next check shows that position 0 is drawn lowest.
        assertEquals(listOf("Well done", null, "I am at school"), messages(conversation));
        RecyclerView.LayoutManager rows = ((RecyclerView) conversation.findViewById(R.id.tokk_messages_rv)).getLayoutManager();
        assertTrue("the newest is drawn lowest", rows.findViewByPosition(0).getTop() > rows.findViewByPosition(2).getTop());
        // Sending clears the input field.
        assertEquals("", ((EditText) conversation.findViewById(R.id.tokk_messages_et)).getText().toString());
        // The server's thread also lists the newest first, and the sent message is addressed to a
        // device.
        List<MessagesDetails.Message> thread = api.tokk().fetchMessageFromDevice(watch.getId()).blockingFirst().data;
        assertEquals(3, thread.size());
        assertEquals("Well done", thread.get(0).data);
        assertEquals(TokkService.Participant.DEVICE.getValue(), thread.get(0).recipientType);

        // The phone's player plays what the message's address serves to the signed-in parent.
        ShadowMediaPlayer.setMediaInfoProvider(source -> java.util.Arrays.equals(clip,
                download(ReflectionHelpers.getField(source, "dataSource"))) ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null);
        ImageView play = row(conversation, 1).findViewById(R.id.message_play_audio);
        tap(play);
        // Playback swaps the button's drawable to the pause icon.
        assertEquals(R.drawable.ic_pause_circle_outline_black_24dp, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aMessageTheServerRefusesIsReportedAndKeptForARetry() {
        TokkMessageActivity conversation = openConversationWithTheWatch();
        assertEquals(watch.getFirstName(), text(conversation.getWindow().getDecorView(), R.id.TextView_Title));
        // Meanwhile the watch is removed from the account elsewhere.
        api.devicesV2().unRegisterDeviceV2(watch.getId()).blockingFirst();

        EditText field = conversation.findViewById(R.id.tokk_messages_et);
        field.setText("Well done");
        tap(conversation.findViewById(R.id.tokk_messages_send_iv));
        // The send fails because the watch is no longer on the account. The error toast appears
        // and the typed text stays in the field for another try.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.tokk_sending_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Well done", field.getText().toString());
    }

    @Test
    public void aMessageSentInAGroupConversationGoesToTheGroup() {
        // The group is created through the API with the watch as its only member, so the chat list
        // holds two rows: the watch and the group.
        ChatsDetails.ChatList.GroupChat family = new ChatsDetails.ChatList.GroupChat();
        family.name = "Family";
        Chat member = new Chat();
        member.id = watch.getId();
        member.name = watch.getFirstName();
        member.type = TokkService.Participant.DEVICE.getValue();
        family.participants.add(member);
        api.tokk().createTokkGroup(family).blockingFirst();
        int groupId = onlyGroup().id;

        TokkActivity chats = open(TokkActivity.class, null);
        ListView list = chats.findViewById(R.id.tokk_chats_list);
        // position finds the group by name, since the two rows can come in either order.
        waitFor(() -> list.getAdapter().getCount() == 2);
        int group = position(list, "Family");
        list.performItemClick(list.getAdapter().getView(group, null, list), group, group);
        TokkMessageActivity conversation = open(TokkMessageActivity.class, nextStarted());
        waitFor(() -> conversation.findViewById(R.id.tokk_messages_rv).isShown());
        // The group's title comes with a later reply than the message list.
        waitFor(() -> "Family".equals(text(conversation.getWindow().getDecorView(), R.id.TextView_GroupTitle)));

        ((EditText) conversation.findViewById(R.id.tokk_messages_et)).setText("Hello all");
        tap(conversation.findViewById(R.id.tokk_messages_send_iv));
        waitFor(() -> messages(conversation).contains("Hello all"));

        // The message lands only in the group's thread, as one message of group type, while the
        // watch's own thread stays empty.
        List<MessagesDetails.Message> thread = api.tokk().fetchMessageFromGroup(groupId).blockingFirst().data;
        assertEquals(1, thread.size());
        assertEquals(TokkService.Participant.GROUP.getValue(), thread.get(0).recipientType);
        assertTrue(api.tokk().fetchMessageFromDevice(watch.getId()).blockingFirst().data.isEmpty());
    }

    @Test
    public void aRecordedVoiceClipIsUploadedAndSentAsAnAudioMessage() throws Exception {
        // With RECORD_AUDIO granted, pressing starts recording instead of asking for the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TokkMessageActivity conversation = openConversationWithTheWatch();
        View record = conversation.findViewById(R.id.tokk_messages_record_iv);
        assertTrue(record.isShown());

        press(record, MotionEvent.ACTION_DOWN);
        assertTrue(conversation.findViewById(R.id.recording_timer_tv).isShown());
        // The microphone's part: the recorder's file receives the clip.
        File clip = ReflectionHelpers.getField(conversation, "file");
        // Writes five bytes into the recorder's file, so there is something to upload.
        Files.write(clip.toPath(), new byte[]{1, 2, 3, 4, 5});
        // The button is held for two seconds (the recorder measures this on the wall clock).
        long started = ReflectionHelpers.getField(conversation, "recordingStart");
        // Shifting the stored start back 2000 ms makes the release measure about two seconds
        // without the test waiting that long.
        ReflectionHelpers.setField(conversation, "recordingStart", started - 2000);
        press(record, MotionEvent.ACTION_UP);
        // An audio row reads as null in messages, so this waits for the sent clip to be listed.
        waitFor(() -> messages(conversation).contains(null));

        assertFalse(conversation.findViewById(R.id.recording_timer_tv).isShown());
        MessagesDetails.Message sent = api.tokk().fetchMessageFromDevice(watch.getId()).blockingFirst().data.get(0);
        // The server stores the clip as message type 3, and its data is an address under the
        // server's tokk files path.
        assertEquals(3, sent.messageType);
        assertTrue(sent.data, sent.data.startsWith(server.url() + "/v2/tokk/files/"));
    }

    @Test
    public void aTapOnTheRecordButtonShorterThanASecondSendsNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TokkMessageActivity conversation = openConversationWithTheWatch();
        View record = conversation.findViewById(R.id.tokk_messages_record_iv);

        // Down and up with no time between them is under a second, so the text field comes back
        // and nothing reaches the server.
        press(record, MotionEvent.ACTION_DOWN);
        press(record, MotionEvent.ACTION_UP);
        idle(1);

        assertTrue(conversation.findViewById(R.id.tokk_messages_et).isShown());
        assertFalse(conversation.findViewById(R.id.recording_timer_tv).isShown());
        assertTrue(api.tokk().fetchMessageFromDevice(watch.getId()).blockingFirst().data.isEmpty());
    }

    @Test
    public void withoutTheMicrophonePermissionTheRecordButtonOnlyAsksForIt() {
        TokkMessageActivity conversation = openConversationWithTheWatch();

        // Without the permission, pressing down only requests RECORD_AUDIO; the recording timer
        // never shows.
        press(conversation.findViewById(R.id.tokk_messages_record_iv), MotionEvent.ACTION_DOWN);

        String[] asked = shadowOf(conversation).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        assertFalse(conversation.findViewById(R.id.recording_timer_tv).isShown());
        assertTrue(conversation.findViewById(R.id.tokk_messages_et).isShown());
    }

    // ------------------------------------------------------------------ groups

    @Test
    public void aCreatedGroupIsListedAndCanBeRenamedThenDeleted() {
        // With no intent the group screen creates a new group; its member list offers the one
        // paired watch.
        TokkGroupActivity create = open(TokkGroupActivity.class, null);
        ListView members = create.findViewById(R.id.tokk_group_participants_list);
        waitFor(() -> members.getAdapter().getCount() == 1);
        ((EditText) create.findViewById(R.id.tokk_group_name_et)).setText("Family");
        // Checks the watch as a member before saving.
        members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
        tap(create.findViewById(R.id.tokk_group_save));
        // The screen finishes once the save succeeds, then shows the created toast.
        waitFor(create::isFinishing);
        assertEquals(app.getString(R.string.tokk_group_created), ShadowToast.getTextOfLatestToast());

        ChatsDetails.ChatList.GroupChat group = onlyGroup();
        assertEquals("Family", group.name);
        assertEquals(1, group.participants.size());
        assertEquals((int) watch.getId(), group.participants.get(0).id);

        TokkActivity chats = open(TokkActivity.class, null);
        ListView list = chats.findViewById(R.id.tokk_chats_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Watches and groups come from two requests: either may be listed first.
        int position = position(list, "Family");
        View row = list.getAdapter().getView(position, null, list);
        assertEquals("Family", text(row, R.id.chat_name));
        // The type line is formatted with the member count, 1 here.
        assertEquals(app.getString(R.string.tokk_chat_type_group, 1), text(row, R.id.chat_type));
        // The long press must be consumed, and it starts the group editor with the group's id.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, position, position));
        Intent toEdit = nextStarted();
        assertEquals(group.id, toEdit.getIntExtra(TokkGroupActivity.EXTRA_GROUP_ID, 0));

        TokkGroupActivity edit = open(TokkGroupActivity.class, toEdit);
        EditText name = edit.findViewById(R.id.tokk_group_name_et);
        // Opened with the group id, the editor loads the name and checks the watch as a member.
        waitFor(() -> "Family".equals(name.getText().toString()));
        assertTrue(((ListView) edit.findViewById(R.id.tokk_group_participants_list)).isItemChecked(0));
        name.setText("Home team");
        tap(edit.findViewById(R.id.tokk_group_save));
        waitFor(edit::isFinishing);
        assertEquals("Home team", onlyGroup().name);

        // The same editor intent is reused for the delete, after the renamed title has loaded.
        TokkGroupActivity delete = open(TokkGroupActivity.class, toEdit);
        waitFor(() -> "Home team".equals(((EditText) delete.findViewById(R.id.tokk_group_name_et)).getText().toString()));
        tap(delete.findViewById(R.id.tokk_group_delete));
        // Delete asks for confirmation first; the screen finishes only after OK.
        pressOk(R.string.tokk_group_delete_confirmation);
        waitFor(delete::isFinishing);
        assertTrue(api.tokk().fetchDetails().blockingFirst().chatList.groups.isEmpty());
    }

    @Test
    public void aGroupWithoutANameOrWithoutMembersIsNotSaved() {
        TokkGroupActivity create = open(TokkGroupActivity.class, null);
        ListView members = create.findViewById(R.id.tokk_group_participants_list);
        waitFor(() -> members.getAdapter().getCount() == 1);
        EditText name = create.findViewById(R.id.tokk_group_name_et);

        // The name is still empty, so the save puts the name-required error on the field.
        members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
        tap(create.findViewById(R.id.tokk_group_save));
        assertEquals(app.getString(R.string.tokk_group_name_required), String.valueOf(name.getError()));

        name.setText("Family");
        // The second click on the same row unchecks the watch. The group now has a name but no
        // members, so the participants-required toast shows.
        members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
        tap(create.findViewById(R.id.tokk_group_save));
        idle(1);
        assertEquals(app.getString(R.string.tokk_group_participants_required), ShadowToast.getTextOfLatestToast());

        // Neither attempt closed the screen or created a group on the server.
        assertFalse(create.isFinishing());
        assertTrue(api.tokk().fetchDetails().blockingFirst().chatList.groups.isEmpty());
    }

    // ------------------------------------------------------------------ preset messages

    @Test
    public void aCreatedPresetMessageIsListedEditedAndDeleted() {
        ActivityController<PresetMessagesListActivity> list = openPresets();
        // presets returns null until the adapter is set, so this waits for a loaded list that is
        // empty.
        waitFor(() -> presets(list.get()) != null && presets(list.get()).isEmpty());

        tap(list.get().findViewById(R.id.button_add));
        // The add button started the editor; open builds it from that intent.
        PresetMessagesEditActivity create = open(PresetMessagesEditActivity.class, nextStarted());
        ((EditText) create.findViewById(R.id.edPresetMessage)).setText("Call me.");
        shadowOf(create).clickMenuItem(R.id.action_save);
        waitFor(create::isFinishing);
        // reload brings the list back to the front and returns its rows; the first message is
        // numbered 1.
        assertEquals(listOf("1. Call me."), reload(list));

        ListView rows = list.get().findViewById(R.id.preset_messages_list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // The row tap starts the editor for that message; the same intent is reused for the delete
        // below.
        Intent toEdit = nextStarted();
        PresetMessagesEditActivity edit = open(PresetMessagesEditActivity.class, toEdit);
        EditText text = edit.findViewById(R.id.edPresetMessage);
        assertEquals("Call me.", text.getText().toString());
        text.setText("Call me now.");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        waitFor(edit::isFinishing);
        assertEquals(listOf("1. Call me now."), reload(list));

        PresetMessagesEditActivity delete = open(PresetMessagesEditActivity.class, toEdit);
        tap(delete.findViewById(R.id.preset_message_delete));
        waitFor(delete::isFinishing);
        assertEquals(app.getString(R.string.preset_message_deleted), ShadowToast.getTextOfLatestToast());
        // After the delete the list is empty both on screen and on the server.
        assertEquals(listOf(), reload(list));
        assertTrue(api.tokk().getPresetMessages(watch.getId()).blockingFirst().messages().isEmpty());
    }

    @Test
    public void aPresetMessageTheServerNoLongerHasIsReportedAndTheEditorStaysOpen() {
        // Adds the message through the API and reads back the id the server gave it; the editor's
        // intent carries that id as the preset index.
        api.tokk().addPresetMessage(watch.getId(), new PresetMessage(-1, "Call me.")).blockingFirst();
        PresetMessage stored = api.tokk().getPresetMessages(watch.getId()).blockingFirst().messages().get(0);
        Intent intent = new Intent(app, PresetMessagesEditActivity.class)
                .putExtra(PresetMessagesEditActivity.EXTRA_DEVICE_ID, (int) watch.getId())
                .putExtra(PresetMessagesEditActivity.EXTRA_PRESET_INDEX, stored.getId())
                .putExtra(PresetMessagesEditActivity.EXTRA_PRESET_MESSAGE, stored.getMessage());
        PresetMessagesEditActivity edit = open(PresetMessagesEditActivity.class, intent);
        // Meanwhile the message is removed elsewhere.
        api.tokk().deletePresetMessage(watch.getId(), stored.getId()).blockingFirst();

        // Deleting a message the server no longer has shows the delete-failed toast.
        tap(edit.findViewById(R.id.preset_message_delete));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.preset_message_delete_failed), ShadowToast.getTextOfLatestToast());

        // Clears the last toast, so the wait below only sees the toast from the save.
        ShadowToast.reset();
        ((EditText) edit.findViewById(R.id.edPresetMessage)).setText("Call me now.");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.preset_message_save_failed), ShadowToast.getTextOfLatestToast());
        // A failed save leaves the editor open, and its window no longer has FLAG_NOT_TOUCHABLE.
        assertFalse(edit.isFinishing());
        assertEquals("the screen takes touches again", 0,
                edit.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // The save can be tried again from the toolbar, each time it fails.
        Menu menu = ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu();
        // performIdentifierAction returns true only when the save item is handled. Resetting
        // before each of the two attempts makes each wait see that attempt's own toast.
        for (int attempt = 1; attempt <= 2; attempt++) {
            ShadowToast.reset();
            assertTrue("attempt " + attempt, menu.performIdentifierAction(R.id.action_save, 0));
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        }
    }

    @Test
    public void theAddButtonIsHiddenOnceTheWatchHasTwentyPresetMessages() {
        // Nineteen messages, one below the count at which the add button hides.
        for (int i = 1; i <= 19; i++) {
            api.tokk().addPresetMessage(watch.getId(), new PresetMessage(-1, "Message " + i)).blockingFirst();
        }
        ActivityController<PresetMessagesListActivity> list = openPresets();
        waitFor(() -> presets(list.get()) != null && presets(list.get()).size() == 19);
        assertTrue(list.get().findViewById(R.id.button_add).isShown());

        // The twentieth message is added through the API while the list is open. reload fetches
        // it, and with 20 rows the add button hides.
        api.tokk().addPresetMessage(watch.getId(), new PresetMessage(-1, "Message 20")).blockingFirst();
        assertEquals(20, reload(list).size());
        assertFalse(list.get().findViewById(R.id.button_add).isShown());
    }

    @Test
    public void thePresetListOfAWatchNoLongerOnTheAccountReportsTheError() {
        // Removing the watch first makes the server refuse the preset request for it.
        api.devicesV2().unRegisterDeviceV2(watch.getId()).blockingFirst();

        openPresets();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.toast_error_when_getting_preset_messages), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ message center

    @Test
    public void deletingAllEventsAfterConfirmationEmptiesTheMessageCenter() {
        // Two events the server records for the watch; the list must show both.
        server.watchEvent(watch.getId(), 9, "EVENT_LOG_CHILD_HAS_ENTERED_SAFE_ZONE");
        server.watchEvent(watch.getId(), 4, "EVENT_LOG_CHARGE_DEVICE_10");
        MessageCenterActivity center = open(MessageCenterActivity.class, toMessageCenter());
        ListView list = center.findViewById(R.id.message_center_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Row 1 is the charge event, whose resource text has {0} replaced by the watch's first
        // name.
        assertEquals(app.getString(R.string.notification_device_charge_10).replace("{0}", watch.getFirstName()),
                text(list.getAdapter().getView(1, null, list), R.id.notification_desc));

        View clearAll = center.findViewById(R.id.message_center_clear_all);
        assertTrue(clearAll.isShown());
        tap(clearAll);
        // Clear-all shows a DialogFragment tagged CONFIRMATION_DIALOG, and its positive button
        // starts the deletion.
        DialogFragment confirm = (DialogFragment) center.getFragmentManager().findFragmentByTag("CONFIRMATION_DIALOG");
        assertNotNull(confirm);
        assertEquals(app.getString(R.string.messages_remove_all_confirmation), messageOf(confirm.getDialog()));
        tap(((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // Waits for the removed toast, then for the empty view. Finally the server's event log
        // must also be empty.
        waitFor(() -> app.getString(R.string.messages_removed).equals(ShadowToast.getTextOfLatestToast()));

        waitFor(() -> center.findViewById(R.id.empty).isShown());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.no_messages), text(center.getWindow().getDecorView(), R.id.empty));
        assertTrue(events().isEmpty());
    }

    @Test
    public void cancellingDeleteAllKeepsTheEvents() {
        server.watchEvent(watch.getId(), 9, "EVENT_LOG_CHILD_HAS_ENTERED_SAFE_ZONE");
        MessageCenterActivity center = open(MessageCenterActivity.class, null);
        ListView list = center.findViewById(R.id.message_center_list);
        waitFor(() -> list.getAdapter().getCount() == 1);

        tap(center.findViewById(R.id.message_center_clear_all));
        DialogFragment confirm = (DialogFragment) center.getFragmentManager().findFragmentByTag("CONFIRMATION_DIALOG");
        // The negative button dismisses the dialog; the list and the server both keep the one
        // event.
        tap(((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        idle(1);

        // getDialog may already be null after dismissal, so both null and hidden count as closed.
        assertFalse(confirm.getDialog() != null && confirm.getDialog().isShowing());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, events().size());
    }

    @Test
    public void theMessageCenterOfOneWatchListsOnlyThatWatchsEvents() {
        // A second watch that gets two of the three events.
        Device sister = pairWatch("Lucy", "+12025550122");
        server.watchEvent(watch.getId(), 4, "EVENT_LOG_CHARGE_DEVICE_10");
        server.watchEvent(sister.getId(), 4, "EVENT_LOG_CHARGE_DEVICE_10");
        server.watchEvent(sister.getId(), 9, "EVENT_LOG_CHILD_HAS_ENTERED_SAFE_ZONE");

        // ARG_DEVICE limits the message center to the second watch.
        MessageCenterActivity center = open(MessageCenterActivity.class,
                new Intent(app, MessageCenterActivity.class).putExtra(MessageCenterActivity.ARG_DEVICE, sister));
        ListView list = center.findViewById(R.id.message_center_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // An extra second after the first rows appear, so a late row from the other watch would
        // still be caught.
        idle(1);

        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every listed row's device id must be the second watch's.
            assertEquals(sister.getId(), ((NotificationV2) list.getAdapter().getItem(i)).getDeviceId());
        }
    }

    @Test
    public void tappingALeavingNowEventOpensTheMapOnThatWatch() {
        Device sister = pairWatch("Lucy", "+12025550122");
        // One leaving-now event, for the second watch.
        server.watchEvent(sister.getId(), 10, "EVENT_LOG_LEAVING_NOW");
        MessageCenterActivity center = open(MessageCenterActivity.class, toMessageCenter());
        ListView list = center.findViewById(R.id.message_center_list);
        waitFor(() -> list.getAdapter().getCount() == 1);

        // Tapping the event starts MapActivity with EXTRA_SELECT_DEVICE set to that watch's id; -1
        // is only the default read when the extra is absent.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent toMap = nextStarted();
        assertEquals(MapActivity.class.getName(), toMap.getComponent().getClassName());
        assertEquals((int) sister.getId(), toMap.getIntExtra(MapActivity.EXTRA_SELECT_DEVICE, -1));
    }

    @Test
    public void aZoneEventNamesTheZoneAndTappingTheWatchsMessageEventOpensTheConversation() throws Exception {
        // Creates a 200 m zone through a raw HTTP call with the parent's token. The first
        // location, 40.73, is about 1.9 km north of the centre; the second, 40.713, is about 20 m
        // away, inside the radius.
        http(server, new SessionManager(app).current().getAccessToken(), "POST", "/safezone/create", obj("Name", "School",
                "Latitude", 40.7128, "Longitude", -74.006, "Radius", 200, "Enabled", true, "Devices", new int[]{watch.getId()}));
        server.watchLocation(watch.getId(), 40.73, -74.006, 80);
        server.watchLocation(watch.getId(), 40.713, -74.006, 80);
        server.watchMessage(watch.getId(), "I am at school");
        MessageCenterActivity center = open(MessageCenterActivity.class, toMessageCenter());
        ListView list = center.findViewById(R.id.message_center_list);
        // Waits for two rows and for the loading mask to hide, so the texts are read only after
        // the load.
        waitFor(() -> list.getAdapter().getCount() == 2 && !center.findViewById(R.id.loading_mask).isShown());

        assertEquals("Jimmy has entered School.", text(list.getAdapter().getView(0, null, list), R.id.notification_desc));
        View chat = list.getAdapter().getView(1, null, list);
        assertEquals("New message from Jimmy.", text(chat, R.id.notification_desc));
        // Tapping the message event opens the conversation with the watch, titled with its name.
        list.performItemClick(chat, 1, 1);
        TokkMessageActivity conversation = open(TokkMessageActivity.class, nextStarted());
        waitFor(() -> messages(conversation).contains("I am at school"));
        assertEquals("Jimmy", text(conversation.getWindow().getDecorView(), R.id.TextView_Title));
    }

    @Test
    public void aPushNotificationCarriesTheServersCountOfUnreadEvents() {
        server.watchEvent(watch.getId(), 9, "EVENT_LOG_CHILD_HAS_ENTERED_SAFE_ZONE");
        server.watchEvent(watch.getId(), 4, "EVENT_LOG_CHARGE_DEVICE_10");
        // The FCM service is built and onMessageReceived called directly, as a push would be; the
        // content carries the localization key, its argument and the watch's id.
        FcmListener listener = Robolectric.buildService(FcmListener.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("content", "{\"localizationKey\":\"NOTIFICATION_CHARGE_DEVICE_10\",\"args\":[\"Jimmy\"],"
                + "\"deviceId\":\"" + watch.getId() + "\"}");

        listener.onMessageReceived(new RemoteMessage("fcm-sender", data, null));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the id R.string.app_name. Its number is 2, the server's
        // count of the two events, not 1 for this push.
        waitFor(() -> shadowOf(notifications).getNotification(R.string.app_name) != null);

        Notification shown = shadowOf(notifications).getNotification(R.string.app_name);
        assertEquals(2, shown.number);
        assertEquals(app.getString(R.string.notification_device_charge_10).replace("{0}", "Jimmy"),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The same count, 2, is stored as the last notifications counter.
        assertEquals(2, new AppPreferencesManager(app).getLastNotificationsCounter());
    }

    @Test
    public void aNewPushTokenIsSentToTheServer() {
        FcmListener listener = Robolectric.buildService(FcmListener.class).create().get();
        List<Intent> completed = new ArrayList<>();
        // Listens for the local registrationComplete broadcast, which is sent once the token
        // upload is done.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.add(intent);
            }
        }, new IntentFilter("registrationComplete"));

        listener.onNewToken("push-token-1");

        waitFor(() -> completed.size() == 1);
        // The sentTokenToServer flag in the default preferences records that the upload happened.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
    }

    // ------------------------------------------------------------------ text messages (SMS)

    @Test
    public void aTextMessageSentToTheWatchIsListed() {
        MessageActivity sms = open(MessageActivity.class,
                new Intent(app, MessageActivity.class).putExtra(MessageActivity.ARG_DEVICE, watch));
        idle(1);
        View send = sms.findViewById(R.id.send_button);
        EditText field = sms.findViewById(R.id.text_message);

        field.setText("Dinner at six");
        assertTrue(send.isEnabled());
        // The counter reads length/max: "Dinner at six" has 13 characters.
        assertEquals("13/" + app.getResources().getInteger(R.integer.max_message_length),
                text(sms.getWindow().getDecorView(), R.id.char_count));
        tap(send);
        // Sending clears the field, and the empty field disables send.
        assertEquals("", field.getText().toString());
        assertFalse(send.isEnabled());

        ListView list = sms.findViewById(R.id.message_list);
        // Each check idles two more seconds, giving the sent message time to appear in the list.
        waitFor(() -> {
            idle(2);
            return list.getAdapter().getCount() == 1;
        });
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Dinner at six", text(row, R.id.message_message));
    }

    // ------------------------------------------------------------------ leaderboard

    @Test
    public void theLeaderboardRanksTheWatchesByTheStepsTheyReported() {
        Device sister = pairWatch("Lucy", "+12025550122");
        // The second watch reports 5100 and then 400 steps, 5500 in all, which must rank it above
        // the first watch's 3200.
        server.watchSteps(watch.getId(), 3200);
        server.watchSteps(sister.getId(), 5100);
        server.watchSteps(sister.getId(), 400);

        Intent intent = new Intent(app, LeaderboardActivityV2.class)
                .putExtra(LeaderboardV2Fragment.EXTRA_DEVICES, devices().toArray(new Device[0]));
        LeaderboardActivityV2 board = open(LeaderboardActivityV2.class, intent);
        ListView list = board.findViewById(R.id.leaderboard_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.tvRank) + " " + text(row, R.id.tvFirstName) + " " + text(row, R.id.tvSteps));
        }
        assertEquals(listOf("1st Lucy 5500", "2nd Jimmy 3200"), rows);
    }

    // ------------------------------------------------------------------ helpers

    /** The app's API clients, built by its own module as the graph does. */
    private final class Apis {
        /**
         * One module per Apis; each getter below builds a new client from it, so every call gets
         * fresh OkHttp and Retrofit instances.
         */
        private final ApiV2Module module = new ApiV2Module(app, new SessionManager(app),
                new AppPreferencesManager(app), new TokenManager(app), new FilipApiEndpoint(app));

        /**
         * Builds Retrofit from the module's own OkHttp client, interceptors and Gson converter, so
         * requests go out as the app sends them.
         */
        private Retrofit.Builder builder() {
            return module.provideBuilder(module.provideOkhHttpClient(module.provideInterceptor(),
                    module.provideLoggingInterceptor()), module.provideGsonConverterFactory());
        }

        AccountApiV2 account() {
            return module.provideAccountApiV2(builder());
        }

        DeviceApiV2 devicesV2() {
            return module.provideDeviceApiV2(builder());
        }

        DeviceApi devices() {
            // Unlike the other getters, this one takes no Retrofit builder.
            return module.provideDeviceApi();
        }

        TokkApi tokk() {
            return module.provideTokkApi(builder());
        }

        EventApiV2 events() {
            return module.provideEventApiV2(builder());
        }
    }

    private void signIn() {
        // Types the credentials and clicks sign in. The single-element array lets the lambda keep
        // the intent it consumed, so the intent can be checked to be MainActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_address)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.button_sign_in).performClick();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /** Pairs a watch the way the add-watch screens do: code by SMS, then registration with it. */
    private Device pairWatch(String name, String gsm) {
        // Uses the api field, so it may only run after setUp has built it.
        DeviceApiV2 devicesV2 = api.devicesV2();
        // The server keeps the code it sends for this number, and activationCode reads it back for
        // the registration.
        devicesV2.sendActivationCode(new ActivationCode(1, gsm, 1)).blockingFirst();
        devicesV2.registerDeviceV2(new RegisterV2.Request(name, gsm, Device.DeviceType.FILIP.id,
                server.activationCode(gsm), null)).blockingFirst();
        // Finds the new watch by first name; if two watches share the name, the first one listed
        // is returned.
        for (Device device : devices()) {
            if (name.equals(device.getFirstName())) {
                return device;
            }
        }
        throw new AssertionError("watch " + name + " not paired");
    }

    private List<Device> devices() {
        // A synchronous device list from the app's DeviceApi, as the server currently holds it.
        return api.devices().getDevicesSync();
    }

    /** The message center as the screens' message button opens it, with the watches. */
    private Intent toMessageCenter() {
        // Carries every paired watch in EXTRA_DEVICES.
        return new Intent(app, MessageCenterActivity.class)
                .putExtra(MessageCenterFragment.EXTRA_DEVICES, devices().toArray(new Device[0]));
    }

    private List<NotificationV2> events() {
        // The server's event log read through the app's event API; tests use it to check that
        // deletions reached the server.
        return api.events().getEventsLog().blockingFirst().data;
    }

    /** The position of the chat with this name in the chat list. */
    private static int position(ListView chats, String name) {
        // Matches on ChatWrapper names; a name that is not listed fails the test instead of
        // returning -1.
        for (int i = 0; i < chats.getAdapter().getCount(); i++) {
            if (name.equals(((ChatWrapper) chats.getAdapter().getItem(i)).name)) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private ChatsDetails.ChatList.GroupChat onlyGroup() {
        // Fails unless the server holds exactly one group, then returns it.
        List<ChatsDetails.ChatList.GroupChat> groups = api.tokk().fetchDetails().blockingFirst().chatList.groups;
        assertEquals(1, groups.size());
        return groups.get(0);
    }

    private TokkMessageActivity openConversationWithTheWatch() {
        // Opens the conversation straight from an intent that names the watch as a device
        // participant, then waits until the message list shows.
        TokkMessageActivity conversation = open(TokkMessageActivity.class, new Intent(app, TokkMessageActivity.class)
                .putExtra(TokkMessageActivity.EXTRA_PARTICIPANT_ID, (int) watch.getId())
                .putExtra(TokkMessageActivity.EXTRA_PARTICIPANT_TYPE, TokkService.Participant.DEVICE.getValue()));
        RecyclerView list = conversation.findViewById(R.id.tokk_messages_rv);
        waitFor(list::isShown);
        return conversation;
    }

    /** The texts of the conversation as its rows show them, in adapter order; null for an audio message. */
    private static List<String> messages(TokkMessageActivity conversation) {
        // A null adapter before loading gives an empty list. A row counts as audio when its play
        // button is visible.
        RecyclerView.Adapter<?> adapter = ((RecyclerView) conversation.findViewById(R.id.tokk_messages_rv)).getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            View row = row(conversation, i);
            boolean audio = row.findViewById(R.id.message_play_audio).getVisibility() == View.VISIBLE;
            texts.add(audio ? null : text(row, R.id.tokk_message_content));
        }
        return texts;
    }

    /** The conversation's row at this adapter position, as its adapter binds it. */
    private static View row(TokkMessageActivity conversation, int position) {
        RecyclerView list = conversation.findViewById(R.id.tokk_messages_rv);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creates and binds a new holder for the position, so rows off screen can be read too; the
        // returned view is not attached to the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The body the server answers at this address to the signed-in parent, or null when it refuses. */
    private byte[] download(String url) {
        // Sends the parent's bearer token. A non-success status returns null, which the media
        // provider treats as no media, and an IOException fails the test.
        Request request = new Request.Builder().url(url)
                .header("Authorization", "Bearer " + new SessionManager(app).current().getAccessToken()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.isSuccessful() ? response.body().bytes() : null;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private ActivityController<PresetMessagesListActivity> openPresets() {
        Intent intent = new Intent(app, PresetMessagesListActivity.class)
                .putExtra(PresetMessagesListActivity.ARG_DEVICE, watch);
        ActivityController<PresetMessagesListActivity> controller =
                Robolectric.buildActivity(PresetMessagesListActivity.class, intent);
        // Recorded before setup, so tearDown still reaches the controller if setup throws;
        // returned because reload drives its lifecycle.
        opened.add(controller);
        controller.setup();
        return controller;
    }

    /** Back on the list after the editor: it loads the messages again. */
    private List<String> reload(ActivityController<PresetMessagesListActivity> list) {
        ListView rows = list.get().findViewById(R.id.preset_messages_list);
        // Pausing through resuming makes the list load again. The rows must be hidden right after
        // resume and shown once loaded, which the two checks below hold.
        list.pause().stop().restart().start().resume();
        assertFalse(rows.isShown());
        waitFor(rows::isShown);
        return presets(list.get());
    }

    /** The rows of the preset list as "number. text", or null before the list has loaded. */
    private static List<String> presets(Activity list) {
        ListView rows = list.findViewById(R.id.preset_messages_list);
        // Null until the adapter is set, which is how callers tell "not yet loaded" from "empty".
        if (rows.getAdapter() == null) {
            return null;
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // Joins the index and the message with a space; for example "1." and "Call me." give
            // "1. Call me.".
            texts.add(text(row, R.id.preset_index) + " " + text(row, R.id.preset_message));
        }
        return texts;
    }

    private static List<String> listOf(String... items) {
        // Returns a mutable ArrayList of the items in the given order, compared by element with
        // the other lists.
        return new ArrayList<>(java.util.Arrays.asList(items));
    }

    private <A extends Activity> A open(Class<A> type, Intent intent) {
        // Recorded in opened so tearDown can destroy it; intent may be null, as several tests pass
        // it.
        ActivityController<A> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    private static void press(View view, int action) {
        // A single event at 0,0 that the view must consume; idle(0) then runs what the touch
        // posted.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 0, 0, 0);
        assertTrue(view.dispatchTouchEvent(event));
        event.recycle();
        idle(0);
    }

    /** Presses OK on the dialog showing this message. */
    private void pressOk(int messageId) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog shows this message, then presses its positive button.
        assertEquals(app.getString(messageId), messageOf(dialog));
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static String messageOf(Dialog dialog) {
        assertNotNull(dialog);
        // AlertDialog shows its message in android.R.id.message; a missing dialog fails here
        // rather than with a NullPointerException.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps a view and runs what the tap posts (ButterKnife re-enables clicks that way). */
    private static void tap(View view) {
        // performClick returns true only when a click listener ran, so tapping a view without one
        // fails the test.
        assertTrue(view.performClick());
        idle(0);
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    private static void waitFor(BooleanSupplier condition) {
        // The condition is checked before each round. If it first holds after three rounds, the
        // looper has advanced 300 ms and the thread slept about 150 ms; after 5000 ms of wall
        // clock the test fails.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before failing, so the interruption is not lost.
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by whole seconds and runs every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Intent nextStarted() {
        // Pops the next activity started from the application; each call consumes one intent, and
        // null means none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
