/*
 * Drives the parent's planner screens end to end under Robolectric against a local watch server,
 * checking both what each screen shows and what the server then holds. setUp registers an account
 * through the app's own API module, signs in, and pairs one watch. Each test then builds
 * activities, clicks through them, and reads results back through the same module and retrofit
 * builder. A click that should open a screen only starts an intent, so it is followed by a helper
 * that takes nextStarted, checks its target and builds that activity from it. Background work is
 * awaited with waitFor or a fixed idle(TURN), and list rows are read only after rows has measured
 * and laid out the ListView.
 */
package com.ralsato.ui.daily_planner;

import static com.ralsato.AppTestSupport.apiModule;
import static com.ralsato.AppTestSupport.button;
import static com.ralsato.AppTestSupport.confirm;
import static com.ralsato.AppTestSupport.idle;
import static com.ralsato.AppTestSupport.nextStarted;
import static com.ralsato.AppTestSupport.pairWatch;
import static com.ralsato.AppTestSupport.setUpApp;
import static com.ralsato.AppTestSupport.retrofit;
import static com.ralsato.AppTestSupport.signIn;
import static com.ralsato.AppTestSupport.startWatchServer;
import static com.ralsato.AppTestSupport.text;
import static com.ralsato.AppTestSupport.top;
import static com.ralsato.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TimePicker;

import com.google.gson.JsonParser;
import com.ralsato.R;
import com.ralsato.RalsaToApplication;
import com.ralsato.api.v2.AlarmApiV2;
import com.ralsato.api.v2.ApiV2Module;
import com.ralsato.model.Address;
import com.ralsato.model.Device;
import com.ralsato.model.EditAlarm;
import com.ralsato.model.Reward;
import com.ralsato.model.Todo;
import com.ralsato.model.TodoDevice;
import com.ralsato.model.User;
import com.ralsato.model.UserRegistration;
import com.ralsato.server.WatchServer;
import com.ralsato.ui.alarms.AlarmActivity;
import com.ralsato.ui.alarms.AlarmEditActivity;
import com.ralsato.ui.schoolmode.SchoolModeEditActivity;
import com.ralsato.ui.schoolmode.SchoolModeListActivity;
import com.ralsato.ui.tasksandrewards.AddTaskAndRewardActivity;
import com.ralsato.ui.tasksandrewards.ReviewTaskActivity;
import com.ralsato.ui.tasksandrewards.TasksAndRewardsListActivity;
import com.ralsato.ui.todos.AddTodoActivity;
import com.ralsato.ui.todos.TodoReviewActivity;
import com.ralsato.ui.todos.TodosListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import retrofit2.Retrofit;

/**
 * What the demo refuses, against the watch server stand-in: a parent signed in through the login
 * screen with one paired watch saves, edits and deletes reminders and school modes, creates tasks
 * and todos, and reviews what the watch reports done.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyPlannerServerTest {

    /**
     * Registered in setUp and then used to log in through the app, so both steps must see the same
     * credentials.
     */
    private static final String EMAIL = "parent@example.com";
    private static final String PASSWORD = "secret12";
    /**
     * Name of the watch paired in setUp; list rows and refusal toasts are compared against it, so
     * changing it changes those expectations.
     */
    private static final String WATCH = "Mia";
    /** The type of the watches paired here. */
    private static final int WATCH_TYPE = 5;
    /** What these tests let the main looper run at a time. */
    private static final Duration TURN = Duration.ofMillis(500);

    /**
     * A new server for each test, shut down again in tearDown.
     */
    private WatchServer server;
    /**
     * The app's API module built on its session manager; tests use it to seed and read server
     * state without going through the screens.
     */
    private ApiV2Module api;
    /**
     * Built once from api and passed to every provide call, so all seeded requests share one
     * client setup.
     */
    private Retrofit.Builder retrofit;
    /**
     * Id the server gave the watch paired in setUp. Editors tag that watch's row in
     * device_container with it, which is how tests find its switch.
     */
    private int watchId;

    @Before
    public void setUp() throws Exception {
        // The demo account is kept process-wide; these tests talk to the server.
        setUpApp();
        server = startWatchServer();
        RalsaToApplication app = RalsaToApplication.getApplication();
        // The app's own API module does what the parent did before these screens: an account
        // and a paired watch.
        api = apiModule(app.getSessionManager());
        retrofit = retrofit(api);
        User user = new User();
        user.setFirstName("Ana");
        user.setLastName("Silva");
        user.setEmail(EMAIL);
        user.setPassword(PASSWORD);
        // The account is created directly on the server so that signIn below has an account to log
        // into. blockingFirst makes registration finish before login starts.
        api.provideAccountApiV2(retrofit).create(new UserRegistration(user, new Address())).blockingFirst();
        // Runs before pairWatch, which pairs through the same api module that was built on the
        // app's session manager.
        signIn(EMAIL, PASSWORD);
        watchId = pairWatch(api, retrofit, server, WATCH, "5551234567", WATCH_TYPE);
    }

    @After
    public void tearDown() throws Exception {
        // ButterKnife re-enables clicks app-wide from a posted task.
        idle(Duration.ZERO);
        server.shutdown();
    }

    // ---------------------------------------------------------------- reminders

    @Test
    public void aReminderCreatedInTheEditorIsListedForTheWatch() {
        AlarmActivity list = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        // pb_loading turning GONE marks the end of the first load. Reading the empty text before
        // that would race the request.
        waitFor(() -> list.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        assertEquals("No reminders yet. Tap + to add one.", text(list, R.id.empty));

        // The add button only starts an intent; alarmEditor picks it up and builds the editor from
        // it.
        list.findViewById(R.id.button_add).performClick();
        Activity editor = alarmEditor();
        assertEquals("New reminder", text(editor, R.id.TextView_Title));
        // The paired watch starts switched on (the validation test has to switch it off to get the
        // watch error), so picking Monday is the only input save needs here.
        editor.findViewById(R.id.btn_monday).performClick();
        save(editor);
        // The editor finishes only once the save has gone through, so waiting on isFinishing also
        // waits for the server.
        waitFor(editor::isFinishing);
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());

        // A new list activity is built so its rows come from a fresh load. Its single row must
        // carry the default name and the watch the reminder is for.
        View row = onlyRow(Robolectric.buildActivity(AlarmActivity.class).setup().get(), R.id.alarm_list);
        assertEquals("Wake up", text(row, R.id.alarm_name));
        assertEquals(WATCH, text(row, R.id.device_list));
    }

    @Test
    public void aListedReminderIsEditedThenDeleted() {
        // Seeded through the API rather than the editor, so this test covers only editing and
        // deleting.
        alarms().createAlarm(reminder()).blockingFirst();
        ListView rows = rows(Robolectric.buildActivity(AlarmActivity.class).setup().get(), R.id.alarm_list, 1);
        // performItemClick needs a real child view, which rows provides after layout; position 0
        // is the only reminder.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity editor = alarmEditor();
        assertEquals("Edit reminder", text(editor, R.id.TextView_Title));
        ((Spinner) editor.findViewById(R.id.alarm_type)).setSelection(2);
        // The type spinner was set to position 2 just above; the relisted name Bedtime below is
        // what that choice yields.
        save(editor);
        waitFor(editor::isFinishing);

        ListView edited = rows(Robolectric.buildActivity(AlarmActivity.class).setup().get(), R.id.alarm_list, 1);
        assertEquals("Bedtime", text(edited.getChildAt(0), R.id.alarm_name));
        edited.performItemClick(edited.getChildAt(0), 0, 0);
        Activity deleting = alarmEditor();
        deleting.findViewById(R.id.alarm_delete).performClick();
        // Deleting asks for confirmation first; confirm() accepts the dialog so the delete request
        // goes out.
        confirm();
        waitFor(deleting::isFinishing);
        assertEquals("The alarm was deleted.", ShadowToast.getTextOfLatestToast());
        // Checked on the server as well as through the toast: no reminders remain.
        assertEquals(0, alarms().getAlarms().blockingFirst().getAlarms().size());
    }

    @Test
    public void atTheLimitTheServerReportsANewReminderIsRefusedButAListedOneCanStillBeSaved() {
        // The limit comes from the server's record of the watch, so the test follows whatever the
        // server allows. With a limit of 3, three reminders are seeded, three rows are awaited,
        // and a fourth is refused.
        int limit = api.provideDeviceApi().getDevicesSync().get(0).getLimit();
        for (int i = 0; i < limit; i++) {
            alarms().createAlarm(reminder()).blockingFirst();
        }
        AlarmActivity list = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        ListView rows = rows(list, R.id.alarm_list, limit);

        list.findViewById(R.id.button_add).performClick();
        Activity adding = alarmEditor();
        adding.findViewById(R.id.btn_monday).performClick();
        save(adding);
        // A fixed turn rather than waitFor, because a refusal changes no state the test could wait
        // on. The editor must still be open afterwards.
        idle(TURN);
        assertEquals("This watch already has the maximum number of reminders.", ShadowToast.getTextOfLatestToast());
        assertFalse(adding.isFinishing());
        // The refused reminder never reached the server: the count is still exactly the limit.
        assertEquals(limit, alarms().getAlarms().blockingFirst().getAlarms().size());

        // Saving an existing reminder adds nothing, so it is accepted at the limit and the count
        // stays the same.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity editing = alarmEditor();
        save(editing);
        waitFor(editing::isFinishing);
        assertEquals(limit, alarms().getAlarms().blockingFirst().getAlarms().size());
    }

    @Test
    public void theReminderEditorRequiresADayAWatchAndANameForOther() {
        AlarmActivity list = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        waitFor(() -> list.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        list.findViewById(R.id.button_add).performClick();
        Activity editor = alarmEditor();

        // Saved with no day picked, so the day check is the first to fire.
        save(editor);
        assertEquals("Select at least one day.", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.btn_monday).performClick();
        // With a day chosen, switching the only watch off by its tag leaves the watch check as the
        // one that fails.
        editor.findViewById(R.id.device_container).findViewWithTag(watchId).performClick();
        save(editor);
        assertEquals("Select at least one watch.", ShadowToast.getTextOfLatestToast());
        // Switched back on, so the next refusal can only come from the name.
        editor.findViewById(R.id.device_container).findViewWithTag(watchId).performClick();

        ((Spinner) editor.findViewById(R.id.alarm_type)).setSelection(4);
        // Choosing type 4 above posts a dialog. This turn lets it show before its negative button
        // dismisses it, leaving the name field visible and still empty.
        idle(TURN);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(TURN);
        EditText name = editor.findViewById(R.id.alarm_name);
        assertEquals(View.VISIBLE, name.getVisibility());
        save(editor);
        // An empty name is flagged on the field itself, unlike the earlier checks, which use
        // toasts.
        assertNotNull(name.getError());
        idle(TURN);
        assertFalse(editor.isFinishing());
        // None of the refused saves reached the server.
        assertEquals(0, alarms().getAlarms().blockingFirst().getAlarms().size());
    }

    @Test
    public void aWatchSwitchedOffInTheReminderEditorStaysOffWhenTheParentComesBackFromAnotherApp() {
        AlarmActivity list = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        waitFor(() -> list.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        list.findViewById(R.id.button_add).performClick();
        // Kept as a controller rather than a bare activity so the test can drive its lifecycle
        // below.
        ActivityController<AlarmEditActivity> editor =
                Robolectric.buildActivity(AlarmEditActivity.class, nextStarted()).setup();
        ViewGroup watches = withDevices(editor.get()).findViewById(R.id.device_container);
        View switchedOff = watches.findViewWithTag(watchId);
        // Switches the only watch off; the old view is kept so the test can tell when the row has
        // been redrawn.
        switchedOff.performClick();

        // Steps through the lifecycle the way leaving for another app and coming back would: pause
        // and stop, then restart, start and resume.
        editor.pause().stop().restart().start().resume();
        // The editor reloads the watches on resume and draws their rows anew.
        waitFor(() -> watches.findViewWithTag(watchId) != switchedOff);
        // The redrawn switch must still be off, so the editor keeps the parent's choice across the
        // reload instead of resetting it from the server's watch list.
        assertFalse(((Switch) watches.findViewWithTag(watchId)).isChecked());
    }

    // ---------------------------------------------------------------- school modes

    @Test
    public void aSchoolModeCreatedWithAPresetTypeIsListedUnderThatName() {
        SchoolModeListActivity list = Robolectric.buildActivity(SchoolModeListActivity.class).setup().get();
        waitFor(() -> list.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        assertEquals("No school modes yet. Tap + to add one.", text(list, R.id.empty));

        list.findViewById(R.id.button_add).performClick();
        Activity editor = schoolModeEditor();
        ((Spinner) editor.findViewById(R.id.school_mode_type)).setSelection(2);
        // Preset type 2 fills in the name Study time. This turn lets that happen before a day is
        // picked and the mode is saved.
        idle(TURN);
        editor.findViewById(R.id.btn_monday).performClick();
        save(editor);
        waitFor(editor::isFinishing);

        // A fresh list shows the saved mode under the preset's name and for the paired watch.
        View row = onlyRow(Robolectric.buildActivity(SchoolModeListActivity.class).setup().get(), R.id.school_mode_list);
        assertEquals("Study time", text(row, R.id.school_mode_name));
        assertEquals(WATCH, text(row, R.id.device_list));
    }

    @Test
    public void aListedSchoolModeKeepsItsNameWhenEditedAndIsThenDeleted() {
        // Seeded with a custom name, so the test can show that editing only the end time leaves
        // the name alone.
        alarms().createAlarm(schoolMode("Chess club")).blockingFirst();
        ListView rows = rows(Robolectric.buildActivity(SchoolModeListActivity.class).setup().get(), R.id.school_mode_list, 1);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity editor = schoolModeEditor();
        assertEquals("Chess club", text(editor, R.id.school_mode_name));
        ((TimePicker) editor.findViewById(R.id.school_mode_end_timepicker)).setHour(17);
        save(editor);
        waitFor(editor::isFinishing);
        // End times are stored in seconds from midnight. The seed ends at 16:00 with minute 0, so
        // setHour(17) gives 17 * 3600 = 61200.
        assertEquals(17 * 3600, alarms().getAlarms().blockingFirst().getAlarms().get(0).getEndTime());

        ListView edited = rows(Robolectric.buildActivity(SchoolModeListActivity.class).setup().get(), R.id.school_mode_list, 1);
        assertEquals("Chess club", text(edited.getChildAt(0), R.id.school_mode_name));
        edited.performItemClick(edited.getChildAt(0), 0, 0);
        Activity deleting = schoolModeEditor();
        // Like reminders, deleting goes through a confirmation that confirm() accepts.
        deleting.findViewById(R.id.school_mode_delete).performClick();
        confirm();
        waitFor(deleting::isFinishing);
        assertEquals("School mode deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, alarms().getAlarms().blockingFirst().getAlarms().size());
    }

    @Test
    public void theSchoolModeEditorRefusesAnEndNotAfterTheStartALongNameAndOneOverTheServersLimit() {
        int limit = api.provideDeviceApi().getDevicesSync().get(0).getLimit();
        for (int i = 0; i < limit; i++) {
            // Distinct names so each seeded mode is its own row. The limit loop fills the watch to
            // exactly what the server allows.
            alarms().createAlarm(schoolMode("Class " + i)).blockingFirst();
        }
        SchoolModeListActivity list = Robolectric.buildActivity(SchoolModeListActivity.class).setup().get();
        // Waits until every seeded mode is listed, so the editor opens against a full watch.
        rows(list, R.id.school_mode_list, limit);
        list.findViewById(R.id.button_add).performClick();
        Activity editor = schoolModeEditor();
        editor.findViewById(R.id.btn_monday).performClick();

        ((TimePicker) editor.findViewById(R.id.school_mode_end_timepicker)).setHour(8);
        // An end at hour 8 is refused as not after the start; the end is then moved to 12 so that
        // this check passes.
        save(editor);
        assertEquals("The end time must be after the start time.", ShadowToast.getTextOfLatestToast());
        ((TimePicker) editor.findViewById(R.id.school_mode_end_timepicker)).setHour(12);

        ((Spinner) editor.findViewById(R.id.school_mode_type)).setSelection(3);
        // Type 3 opens a name prompt. The turn lets it show before its text field is filled.
        idle(TURN);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText("Swimming and music lessons");
        // The name entered is 26 characters (8 + 1 + 3 + 1 + 5 + 1 + 7), one over the 25 allowed,
        // so the next save fails on length.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(TURN);
        save(editor);
        assertEquals("The name can have at most 25 characters.", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.school_mode_name)).setText("Swimming");

        // With the times and the name valid, only the server's limit is left to refuse, and the
        // toast names the watch.
        save(editor);
        assertEquals(WATCH + " already has the maximum number of school modes.", ShadowToast.getTextOfLatestToast());
        idle(TURN);
        assertFalse(editor.isFinishing());
        assertEquals(limit, alarms().getAlarms().blockingFirst().getAlarms().size());
    }

    @Test
    public void aNewSchoolModeIsRefusedForASecondWatchAtTheServersLimit() {
        int limit = api.provideDeviceApi().getDevicesSync().get(0).getLimit();
        // A second watch, on which the limit is reached instead of on the first.
        int leo = pairWatch(api, retrofit, server, "Leo", "5557654321", WATCH_TYPE);
        // The first listed school mode is Mia's alone; Leo has as many as the server allows.
        alarms().createAlarm(schoolMode("Chess club")).blockingFirst();
        for (int i = 0; i < limit; i++) {
            EditAlarm leos = schoolMode("Class " + i);
            // Each of these modes targets Leo alone, so Leo reaches the limit while Mia has a
            // single mode.
            leos.setDevices(Collections.singletonList(leo));
            alarms().createAlarm(leos).blockingFirst();
        }
        SchoolModeListActivity list = Robolectric.buildActivity(SchoolModeListActivity.class).setup().get();
        // One mode for Mia plus the limit for Leo.
        rows(list, R.id.school_mode_list, limit + 1);
        list.findViewById(R.id.button_add).performClick();
        Activity editor = schoolModeEditor();
        editor.findViewById(R.id.btn_monday).performClick();

        save(editor);
        // The refusal names Leo, the watch at its limit, rather than Mia.
        assertEquals("Leo already has the maximum number of school modes.", ShadowToast.getTextOfLatestToast());
        idle(TURN);
        assertFalse(editor.isFinishing());
        assertEquals(limit + 1, alarms().getAlarms().blockingFirst().getAlarms().size());
    }

    // ---------------------------------------------------------------- tasks and rewards

    @Test
    public void theFourStepWizardCreatesATaskThatIsListedForTheWatch() {
        TasksAndRewardsListActivity list = Robolectric.buildActivity(TasksAndRewardsListActivity.class).setup().get();
        // The add button shows only after the list has loaded, so its visibility serves as the
        // load signal here.
        waitFor(() -> list.findViewById(R.id.button_add).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.button_add).performClick();
        Intent toWizard = nextStarted();
        assertEquals(AddTaskAndRewardActivity.class.getName(), toWizard.getComponent().getClassName());
        // The wizard is built from the intent the list started, so whatever the list put in it
        // reaches the wizard.
        AddTaskAndRewardActivity wizard = Robolectric.buildActivity(AddTaskAndRewardActivity.class, toWizard).setup().get();

        ((EditText) wizard.findViewById(R.id.Edit_Task_Name_Description)).setText("Feed the cat");
        wizard.findViewById(R.id.Task_Icon_2).performClick();
        // Each next() clicks the current step's Next button and gives the looper one turn to show
        // the following step.
        next(wizard);
        // Next year, so the chosen date is in the future whatever day the test runs.
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        ((DatePicker) wizard.findViewById(R.id.task_datepicker)).updateDate(nextYear, Calendar.MARCH, 14);
        ((TimePicker) wizard.findViewById(R.id.task_timepicker)).setHour(17);
        ((TimePicker) wizard.findViewById(R.id.task_timepicker)).setMinute(30);
        next(wizard);
        wizard.findViewById(R.id.Task_Completion_Icon_1).performClick();
        wizard.findViewById(R.id.Switch_Reward).performClick();
        wizard.findViewById(R.id.Task_Reward_Icon_4).performClick();
        ((EditText) wizard.findViewById(R.id.Edit_Task_Special_Gift)).setText("A new book");
        next(wizard);

        // The summary step loads the watches. One row means the paired watch is listed before the
        // summary texts are checked and the task is saved.
        waitFor(() -> ((ViewGroup) wizard.findViewById(R.id.device_container)).getChildCount() == 1);
        assertEquals("Feed the cat", text(wizard, R.id.TextView_TaskNameOrDescription));
        assertEquals("One-time task", text(wizard, R.id.TextView_TaskMode));
        assertEquals("Reward: Gift", text(wizard, R.id.TextView_TaskReward));
        wizard.findViewById(R.id.button_Save).performClick();
        waitFor(wizard::isFinishing);

        ListView rows = rows(Robolectric.buildActivity(TasksAndRewardsListActivity.class).setup().get(), R.id.tasks_list, 1);
        View row = rows.getChildAt(0);
        assertEquals("Feed the cat", text(row, R.id.taskName));
        assertEquals(WATCH, text(row, R.id.taskChildName));
        assertEquals("Reward: Gift", text(row, R.id.taskReward));
        assertEquals("In progress", text(row, R.id.taskStatus));
        // The list shows the date as month/day/two-digit year: nextYear % 100, zero-padded by
        // %02d.
        assertEquals(String.format("03/14/%02d", nextYear % 100), text(row, R.id.taskDate));

        rows.performItemClick(row, 0, 0);
        Activity review = taskReview();
        assertEquals("One-time task", text(review, R.id.TextView_TaskMode));
        // The review shows the full year and a 12-hour time, so 17:30 reads 5:30 PM.
        assertEquals(nextYear + "/03/14 5:30 PM", text(review, R.id.TextView_TaskTime));
    }

    @Test
    public void aTaskTheWatchMarkedDoneIsApprovedOrSentBackFromItsReview() throws Exception {
        int fed = addTodo("Feed the cat");
        int watered = addTodo("Water the plants");
        server.watchTodoDone(watchId, fed);
        server.watchTodoDone(watchId, watered);
        ListView rows = rows(Robolectric.buildActivity(TasksAndRewardsListActivity.class).setup().get(), R.id.tasks_list, 2);
        assertEquals("Feed the cat", text(rows.getChildAt(0), R.id.taskName));
        assertEquals("Awaiting approval", text(rows.getChildAt(0), R.id.taskStatus));
        // Approve and reject buttons show on a row only while it awaits approval.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.Layout_Tasks_Buttons).getVisibility());

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity approving = taskReview();
        approving.findViewById(R.id.buttonTaskCompleted).performClick();
        waitFor(approving::isFinishing);
        // The approval is checked on the server, not only on screen.
        assertEquals("COMPLETED", status(fed));

        ListView reviewed = rows(Robolectric.buildActivity(TasksAndRewardsListActivity.class).setup().get(), R.id.tasks_list, 2);
        assertEquals("Completed", text(reviewed.getChildAt(0), R.id.taskStatus));
        reviewed.performItemClick(reviewed.getChildAt(1), 1, 1);
        Activity rejecting = taskReview();
        rejecting.findViewById(R.id.buttonTaskNotCompleted).performClick();
        assertTrue(rejecting.isFinishing());
        waitFor(() -> "OPEN".equals(status(watered)));
    }

    @Test
    public void turningTheScreenKeepsTheWizardOnItsStep() {
        ActivityController<AddTaskAndRewardActivity> turning = Robolectric.buildActivity(AddTaskAndRewardActivity.class).setup();
        AddTaskAndRewardActivity wizard = turning.get();
        ((EditText) wizard.findViewById(R.id.Edit_Task_Name_Description)).setText("Feed the cat");
        wizard.findViewById(R.id.Task_Icon_2).performClick();
        next(wizard);

        // recreate() rebuilds the activity as a screen turn would, so the wizard has to restore
        // its step from saved state.
        wizard = turning.recreate().get();
        idle(TURN);
        // Still on the date step after recreation, and Next then moves on to the reward step
        // rather than restarting.
        assertNotNull("still on the date step", wizard.findViewById(R.id.task_datepicker));
        next(wizard);
        assertNotNull("on to the reward step", wizard.findViewById(R.id.Task_Completion_Icon_1));
    }

    @Test
    public void approvingATaskFromItsRowShowsItCompletedInTheList() throws Exception {
        server.watchTodoDone(watchId, addTodo("Feed the cat"));
        ListView rows = rows(Robolectric.buildActivity(TasksAndRewardsListActivity.class).setup().get(), R.id.tasks_list, 1);
        rows.getChildAt(0).findViewById(R.id.taskApproved).performClick();
        // The list is laid out again on every poll so the status comes from the row as re-bound,
        // not from a stale child view.
        waitFor(() -> "Completed".equals(text(rows(rows).getChildAt(0), R.id.taskStatus)));
    }

    // ---------------------------------------------------------------- todos

    @Test
    public void aTodoAddedFromTheWatchsListIsSavedOnTheServerAndListedForThatWatchOnly() throws Exception {
        int otherWatch = pairWatch(api, retrofit, server, "Leo", "5557654321", WATCH_TYPE);
        addTodo(otherWatch, "Leo's todo");
        Device mia = api.provideDeviceApi().getDevicesSync().get(0);
        TodosListActivity list = todosOf(mia);
        waitFor(() -> list.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        assertEquals(0, ((ListView) list.findViewById(R.id.todos_list)).getAdapter().getCount());

        list.findViewById(R.id.button_add).performClick();
        Intent toEditor = nextStarted();
        assertEquals(AddTodoActivity.class.getName(), toEditor.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(AddTodoActivity.class, toEditor).setup().get();
        ((EditText) editor.findViewById(R.id.todo_name)).setText("Walk the dog");
        save(editor);
        waitFor(editor::isFinishing);
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());

        onlyRow(todosOf(mia), R.id.todos_list);
    }

    @Test
    public void aTodoTheWatchMarkedDoneIsApprovedFromItsReview() throws Exception {
        server.watchTodoDone(watchId, addTodo("Walk the dog"));
        Device mia = api.provideDeviceApi().getDevicesSync().get(0);
        ListView rows = rows(todosOf(mia), R.id.todos_list, 1);
        assertEquals("Awaiting approval", text(rows.getChildAt(0), R.id.todo_status));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent toReview = nextStarted();
        assertEquals(TodoReviewActivity.class.getName(), toReview.getComponent().getClassName());
        Activity review = Robolectric.buildActivity(TodoReviewActivity.class, toReview).setup().get();
        assertEquals("Walk the dog", text(review, R.id.todo_review_title));
        review.findViewById(R.id.button_todo_approve).performClick();
        waitFor(review::isFinishing);

        assertEquals("Completed", text(onlyRow(todosOf(mia), R.id.todos_list), R.id.todo_status));
    }

    // ---------------------------------------------------------------- helpers

    private AlarmApiV2 alarms() {
        // A new API proxy each call, all from the same retrofit builder and session.
        return api.provideAlarmApiV2(retrofit);
    }

    private String status(int todoId) {
        for (TodoDevice watch : api.provideTodoApiV2(retrofit).getTodos().blockingFirst().getData().getDevices()) {
            for (Todo todo : watch.getTodos()) {
                if (todo.getId() == todoId) {
                    return todo.getStatus();
                }
            }
        }
        return null;
    }

    private EditAlarm reminder() {
        // Start 7 * 3600 = 25200 seconds from midnight, one day flagged, and only the watch paired
        // in setUp. The list shows the name Wake up.
        EditAlarm reminder = new EditAlarm(0, 0, "Wake up", null, true, 7 * 3600, 0,
                Arrays.asList(true, false, false, false, false, false, false), Collections.singletonList(watchId), false);
        reminder.setId(null);
        return reminder;
    }

    private EditAlarm schoolMode(String name) {
        // Type 4 with the given name in both name fields, 8:00 to 16:00 (28800 to 57600 seconds),
        // two days flagged, and the setUp watch only.
        EditAlarm schoolMode = new EditAlarm(0, 4, name, name, true, 8 * 3600, 16 * 3600,
                Arrays.asList(true, false, true, false, false, false, false), Collections.singletonList(watchId), true);
        schoolMode.setId(null);
        return schoolMode;
    }

    private int addTodo(String title) throws Exception {
        // Defaults to the watch paired in setUp.
        return addTodo(watchId, title);
    }

    /** A recurring task with a reward, as the wizard would send it; answers its id. */
    private int addTodo(int watch, String title) throws Exception {
        Todo todo = new Todo();
        todo.setTitle(title);
        todo.setDeviceids(Collections.singletonList(watch));
        // Two weekdays with a goal count of 2 and an 18:00 start make this a recurring task,
        // unlike the one-time task the wizard test builds.
        todo.setDaysOfWeekArray(Arrays.asList(1, 3));
        todo.setGoalCount(2);
        todo.setStartTime("18:00");
        todo.setIcon(2);
        Reward reward = new Reward();
        reward.setIcon(1);
        reward.setType(4);
        reward.setMessage("A new book");
        todo.setReward(reward);
        // The raw response body is read as a string so the new id can be pulled out of it below.
        String answer = api.provideTodoApiV2(retrofit).add(todo).blockingFirst().string();
        // The id is taken from the first element of the response's data array. An answer without
        // that shape throws here and fails the test.
        return new JsonParser().parse(answer).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
    }

    /**
     * Takes the intent the last click started, checks it targets the reminder editor, and builds
     * the editor once its watches have loaded.
     */
    private Activity alarmEditor() {
        Intent intent = nextStarted();
        assertEquals(AlarmEditActivity.class.getName(), intent.getComponent().getClassName());
        return withDevices(Robolectric.buildActivity(AlarmEditActivity.class, intent).setup().get());
    }

    private Activity schoolModeEditor() {
        Intent intent = nextStarted();
        assertEquals(SchoolModeEditActivity.class.getName(), intent.getComponent().getClassName());
        return withDevices(Robolectric.buildActivity(SchoolModeEditActivity.class, intent).setup().get());
    }

    private Activity taskReview() {
        Intent intent = nextStarted();
        assertEquals(ReviewTaskActivity.class.getName(), intent.getComponent().getClassName());
        return withDevices(Robolectric.buildActivity(ReviewTaskActivity.class, intent).setup().get());
    }

    /**
     * Editors load the watches in the background. Waiting for at least one row in device_container
     * lets tests find a watch's switch by its tag.
     */
    private static Activity withDevices(Activity editor) {
        waitFor(() -> ((ViewGroup) editor.findViewById(R.id.device_container)).getChildCount() > 0);
        return editor;
    }

    private static TodosListActivity todosOf(Device watch) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodosListActivity.class)
                .putExtra(TodosListActivity.EXTRA_DEVICE, watch);
        return Robolectric.buildActivity(TodosListActivity.class, intent).setup().get();
    }

    /** Waits for the list to hold that many rows and lays them out. */
    private static ListView rows(Activity screen, int listId, int count) {
        ListView list = screen.findViewById(listId);
        // Waits on the adapter count rather than on child views, since children exist only after
        // the layout pass below.
        waitFor(() -> list.getAdapter().getCount() == count);
        return rows(list);
    }

    private static ListView rows(ListView list) {
        // An exact 1080 by 5000 pass, then layout, so the ListView creates child views for its
        // rows. Without it, getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    private static View onlyRow(Activity screen, int listId) {
        // Fails unless the list holds exactly one row, and returns that row's view.
        return rows(screen, listId, 1).getChildAt(0);
    }

    /** Clicks Next on the wizard's current step. */
    private static void next(AddTaskAndRewardActivity wizard) {
        // Finds Next by its label in the wizard's top view, so the step currently showing is the
        // one that advances.
        button(top(wizard).getView(), "Next").performClick();
        idle(TURN);
    }

    private static void save(Activity screen) {
        // Saves through the action_save menu item, the same path the toolbar's save takes, so
        // every editor is saved the same way.
        shadowOf(screen).clickMenuItem(R.id.action_save);
    }
}
