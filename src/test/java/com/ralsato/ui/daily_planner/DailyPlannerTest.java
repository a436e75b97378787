/*
 * Drives the daily planner and the reminder, school mode, schedule, task and to-do screens it
 * leads to under Robolectric. Each test builds an activity with buildActivity().setup(), lets the
 * main looper run for DEMO_ANSWER so the demo's delayed answers arrive, then reads views or the
 * next started intent. setUp signs in to the demo before every test and keeps the demo's first
 * device as watch, and the row and device id assertions compare against it. tearDown drains the
 * looper once more so nothing posted by one test runs into the next. Refused changes are checked
 * through the dialog message NOT_ALLOWED, and form rules through field errors and the latest
 * toast.
 */
package com.ralsato.ui.daily_planner;

import static com.ralsato.AppTestSupport.button;
import static com.ralsato.AppTestSupport.confirm;
import static com.ralsato.AppTestSupport.demoSignIn;
import static com.ralsato.AppTestSupport.idle;
import static com.ralsato.AppTestSupport.messageOf;
import static com.ralsato.AppTestSupport.nextStarted;
import static com.ralsato.AppTestSupport.setUpApp;
import static com.ralsato.AppTestSupport.text;
import static com.ralsato.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsato.AppPreferencesManager;
import com.ralsato.ConnectionManager;
import com.ralsato.DemoManager;
import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.model.Todo;
import com.ralsato.ui.alarms.AlarmActivity;
import com.ralsato.ui.alarms.AlarmEditActivity;
import com.ralsato.ui.map.MapActivity;
import com.ralsato.ui.schedule.ScheduleDeviceListActivity;
import com.ralsato.ui.schedule.ScheduleListActivity;
import com.ralsato.ui.schoolmode.SchoolModeListActivity;
import com.ralsato.ui.tasksandrewards.AddTaskAndRewardActivity;
import com.ralsato.ui.tasksandrewards.ReviewTaskActivity;
import com.ralsato.ui.tasksandrewards.TasksAndRewardsListActivity;
import com.ralsato.ui.todos.AddTodoActivity;
import com.ralsato.ui.todos.TodosListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/**
 * The daily planner and the screens it leads to, signed in to the demo account: the demo answers
 * every read locally and refuses every change.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyPlannerTest {

    /**
     * The exact text of the demo's refusal dialog; messageOf is compared against it after each
     * attempted save, delete or approval.
     */
    private static final String NOT_ALLOWED = "Changes are not allowed in the demo.";
    /** The demo answers one or two seconds later. */
    private static final Duration DEMO_ANSWER = Duration.ofMillis(2500);

    /**
     * Read only after demo sign-in; names shown in rows and the device ids of a new to-do are
     * compared against this same device.
     */
    private Device watch;

    @Before
    public void setUp() {
        // The order matters: the app is prepared, then the demo session opens, and only then is
        // the demo asked for its first device.
        setUpApp();
        demoSignIn();
        watch = DemoManager.INSTANCE.getFirstDevice();
    }

    @After
    public void tearDown() {
        // ButterKnife re-enables clicks app-wide from a posted task; a click left pending would
        // swallow the next test's first click.
        idle(DEMO_ANSWER);
    }

    @Test
    public void itsRowsAndTheirIconsOpenRemindersSchoolModeAndTasksAndRewards() {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        Activity planner = Robolectric.buildActivity(DailyPlannerActivity.class).setup().get();
        // Each inner pair holds a planner row and its icon; both ids must open the screen at the
        // same index in screens.
        int[][] opens = {
                {R.id.Schedule, R.id.ImageButton_Schedule},
                {R.id.School_Mode, R.id.ImageButton_SchoolMode},
                {R.id.Tasks_Rewards, R.id.ImageButton_TasksRewards}};
        Class<?>[] screens = {AlarmActivity.class, SchoolModeListActivity.class, TasksAndRewardsListActivity.class};
        // Six clicks in all: for i = 0 both ids must start AlarmActivity, for i = 1
        // SchoolModeListActivity, and for i = 2 TasksAndRewardsListActivity.
        for (int i = 0; i < opens.length; i++) {
            for (int id : opens[i]) {
                planner.findViewById(id).performClick();
                // The looper runs before nextStarted is read, so a posted start has happened;
                // nextStarted is read once per click, so each check sees that click's intent.
                idle(DEMO_ANSWER);
                assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
            }
        }
    }

    @Test
    public void itsDrawerGoesBackToTheMapOnlyWhileTheConnectionIsReady() {
        Activity planner = Robolectric.buildActivity(DailyPlannerActivity.class).setup().get();
        NavigationView drawer = planner.findViewById(R.id.navigation_view);

        // With airplane mode on, ConnectionManager reports not ready, as the next line confirms;
        // the map item must then start nothing and leave the planner open.
        Settings.Global.putInt(planner.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertFalse(ConnectionManager.INSTANCE.isConnectedAndReady());
        drawer.getMenu().performIdentifierAction(R.id.navigation_item_map, 0);
        idle(DEMO_ANSWER);
        assertNull(nextStarted());
        assertFalse(planner.isFinishing());

        // The only change before the second attempt is the connection, so the different outcome
        // comes from the readiness check.
        Settings.Global.putInt(planner.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        drawer.getMenu().performIdentifierAction(R.id.navigation_item_map, 0);
        idle(DEMO_ANSWER);
        Intent toMap = nextStarted();
        assertEquals(MapActivity.class.getName(), toMap.getComponent().getClassName());
        // CLEAR_TOP is tested by masking, since other flags may be set as well.
        assertTrue((toMap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Besides starting the map, the planner stores the chosen item id as the dashboard command
        // and finishes itself.
        assertEquals(R.id.navigation_item_map, new AppPreferencesManager(planner).getDashBoardCommand());
        assertTrue(planner.isFinishing());
    }

    @Test
    public void remindersAndSchoolModesAreEachListedOnTheirOwnScreen() {
        // The list fills its adapter only after the demo answers, hence the idle before counting
        // rows.
        Activity reminders = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        idle(DEMO_ANSWER);
        ListView reminderRows = reminders.findViewById(R.id.alarm_list);
        // The demo holds exactly one reminder, named Bedtime, whose device column shows the
        // watch's first name.
        assertEquals(1, reminderRows.getAdapter().getCount());
        View reminder = row(reminderRows, 0);
        assertEquals("Bedtime", text(reminder, R.id.alarm_name));
        assertEquals(watch.getFirstName(), text(reminder, R.id.device_list));

        Activity schoolModes = Robolectric.buildActivity(SchoolModeListActivity.class).setup().get();
        idle(DEMO_ANSWER);
        ListView schoolModeRows = schoolModes.findViewById(R.id.school_mode_list);
        assertEquals(1, schoolModeRows.getAdapter().getCount());
        assertEquals("School", text(row(schoolModeRows, 0), R.id.school_mode_name));
    }

    @Test
    public void theDemoRefusesToSaveOrDeleteAReminder() {
        Activity reminders = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        idle(DEMO_ANSWER);
        ListView rows = reminders.findViewById(R.id.alarm_list);
        // Position 0 taps the first row; the started intent is then passed to a new
        // AlarmEditActivity so the editor gets the extras the list put in.
        rows.performItemClick(row(rows, 0), 0, 0);
        Intent toEditor = nextStarted();
        assertEquals(AlarmEditActivity.class.getName(), toEditor.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(AlarmEditActivity.class, toEditor).setup().get();
        idle(DEMO_ANSWER);

        // Saving goes to the demo, which answers with the refusal dialog after its delay.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        idle(DEMO_ANSWER);
        assertEquals(NOT_ALLOWED, messageOf(ShadowDialog.getLatestDialog()));
        // The first refusal is dismissed so it no longer covers the editor when the delete is
        // tried.
        ShadowDialog.getLatestDialog().dismiss();

        editor.findViewById(R.id.alarm_delete).performClick();
        // Delete asks for confirmation first; confirm accepts it so the request reaches the demo.
        confirm();
        idle(DEMO_ANSWER);
        assertEquals(NOT_ALLOWED, messageOf(ShadowDialog.getLatestDialog()));
        // A refused delete must leave the editor open.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void theScheduleListsTheWatchesAndOpensTheChosenWatchsDay() {
        Activity schedule = Robolectric.buildActivity(ScheduleListActivity.class).setup().get();
        idle(DEMO_ANSWER);
        ListView rows = schedule.findViewById(R.id.schedule_list);
        // One row per watch, and the demo has one watch.
        assertEquals(1, rows.getAdapter().getCount());
        View row = row(rows, 0);
        assertEquals(watch.getFirstName(), text(row, R.id.child_name));

        rows.performItemClick(row, 0, 0);
        Intent toDay = nextStarted();
        assertEquals(ScheduleDeviceListActivity.class.getName(), toDay.getComponent().getClassName());
        // The day screen is built from the row's intent, so its header is that watch's first name
        // followed by "'s day".
        Activity day = Robolectric.buildActivity(ScheduleDeviceListActivity.class, toDay).setup().get();
        idle(DEMO_ANSWER);
        assertEquals(watch.getFirstName() + "'s day", text(day, R.id.device_name));
    }

    @Test
    public void theTasksListShowsTheWatchsTaskAndItsReviewRefusesApprovalInTheDemo() {
        Activity tasks = Robolectric.buildActivity(TasksAndRewardsListActivity.class).setup().get();
        idle(DEMO_ANSWER);
        ListView rows = tasks.findViewById(R.id.tasks_list);
        assertEquals(1, rows.getAdapter().getCount());
        View row = row(rows, 0);
        assertEquals("Tidy your room", text(row, R.id.taskName));
        assertEquals(watch.getFirstName(), text(row, R.id.taskChildName));
        // The reward column prefixes the reward name with "Reward: ", so the demo's Game reward
        // reads "Reward: Game".
        assertEquals("Reward: Game", text(row, R.id.taskReward));
        assertEquals("In progress", text(row, R.id.taskStatus));
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.button_add).getVisibility());

        rows.performItemClick(row, 0, 0);
        Intent toReview = nextStarted();
        assertEquals(ReviewTaskActivity.class.getName(), toReview.getComponent().getClassName());
        // Built from the intent the row started, so the review shows that task; its message
        // differs from the reward shown on the row.
        Activity review = Robolectric.buildActivity(ReviewTaskActivity.class, toReview).setup().get();
        idle(DEMO_ANSWER);
        assertEquals("Tidy your room", text(review, R.id.TextView_TaskNameOrDescription));
        assertEquals("Extra screen time", text(review, R.id.TextView_TaskMessage));
        // Marking the task completed is the approval the demo refuses; the review must stay open
        // afterward.
        review.findViewById(R.id.buttonTaskCompleted).performClick();
        idle(DEMO_ANSWER);
        assertEquals(NOT_ALLOWED, messageOf(ShadowDialog.getLatestDialog()));
        assertFalse(review.isFinishing());
    }

    @Test
    public void theTodosListShowsTheWatchsTodosAndOpensThemToEditOrToAddOne() {
        // The list is given the watch in EXTRA_DEVICE, so it shows that watch's to-dos.
        Intent forWatch = new Intent(RuntimeEnvironment.getApplication(), TodosListActivity.class)
                .putExtra(TodosListActivity.EXTRA_DEVICE, watch);
        Activity todos = Robolectric.buildActivity(TodosListActivity.class, forWatch).setup().get();
        idle(DEMO_ANSWER);
        ListView rows = todos.findViewById(R.id.todos_list);
        assertEquals(1, rows.getAdapter().getCount());
        View row = row(rows, 0);
        assertEquals("Tidy your room", text(row, R.id.todo_title));
        assertEquals("In progress", text(row, R.id.todo_status));

        rows.performItemClick(row, 0, 0);
        Intent toEdit = nextStarted();
        assertEquals(AddTodoActivity.class.getName(), toEdit.getComponent().getClassName());
        assertEquals("Tidy your room", ((Todo) toEdit.getSerializableExtra(AddTodoActivity.ARG_TODO)).getTitle());

        todos.findViewById(R.id.button_add).performClick();
        Todo added = (Todo) nextStarted().getSerializableExtra(AddTodoActivity.ARG_TODO);
        assertTrue(added.isNew());
        assertEquals(Collections.singletonList(watch.getId()), added.getDeviceids());
    }

    @Test
    public void theTaskWizardRequiresATitleAnIconACompletionARewardAndAWatch() {
        // next clicks Next on the step on top, and each step below blocks Next until its choice is
        // made.
        AddTaskAndRewardActivity wizard = Robolectric.buildActivity(AddTaskAndRewardActivity.class).setup().get();
        idle(DEMO_ANSWER);
        EditText title = wizard.findViewById(R.id.Edit_Task_Name_Description);
        // Next with an empty title leaves an error on the title field.
        next(wizard);
        assertNotNull(title.getError());
        title.setText("Feed the cat");
        // A title alone is not enough: without an icon the wizard toasts, and the date step's
        // picker does not exist yet, which the null lookup shows.
        next(wizard);
        assertEquals("Choose a task.", ShadowToast.getTextOfLatestToast());
        assertNull(wizard.findViewById(R.id.task_datepicker));

        // The first icon lets Next reach the date step, which needs no input, so the following
        // Next passes it.
        wizard.findViewById(R.id.Task_Icon_1).performClick();
        next(wizard);
        assertNotNull(wizard.findViewById(R.id.task_datepicker));
        next(wizard);

        // On the completion step, Next toasts until a completion is chosen; switching the reward
        // on then makes a reward choice required as well.
        next(wizard);
        assertEquals("Choose when the task must be completed.", ShadowToast.getTextOfLatestToast());
        wizard.findViewById(R.id.Task_Completion_Icon_1).performClick();
        wizard.findViewById(R.id.Switch_Reward).performClick();
        next(wizard);
        assertEquals("Choose a reward.", ShadowToast.getTextOfLatestToast());
        wizard.findViewById(R.id.Task_Reward_Icon_4).performClick();
        next(wizard);

        // The watch step holds one view per watch, each tagged with the watch id, and the demo has
        // one.
        ViewGroup watches = wizard.findViewById(R.id.device_container);
        assertEquals(1, watches.getChildCount());
        watches.findViewWithTag(watch.getId()).performClick();
        wizard.findViewById(R.id.button_Save).performClick();
        idle(DEMO_ANSWER);
        assertEquals("Select at least one watch.", ShadowToast.getTextOfLatestToast());
        assertFalse(wizard.isFinishing());
    }

    @Test
    public void theTodoEditorRequiresANameAndForARewardItsTextADayAndOneToNineTimes() {
        Todo todo = new Todo();
        todo.setDeviceids(Collections.singletonList(watch.getId()));
        Intent toEditor = new Intent(RuntimeEnvironment.getApplication(), AddTodoActivity.class)
                .putExtra(AddTodoActivity.ARG_TODO, todo);
        Activity editor = Robolectric.buildActivity(AddTodoActivity.class, toEditor).setup().get();
        idle(DEMO_ANSWER);

        // A missing name is reported as an error on the name field, not as a toast.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertNotNull(((EditText) editor.findViewById(R.id.todo_name)).getError());
        ((EditText) editor.findViewById(R.id.todo_name)).setText("Walk the dog");
        // Turning rewards on makes the reward text required.
        editor.findViewById(R.id.todo_rewards_enabled).performClick();
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals("Choose a reward.", ShadowToast.getTextOfLatestToast());

        ((EditText) editor.findViewById(R.id.rewards_text)).setText("Ice cream");
        // Choosing repeat makes at least one weekday required.
        editor.findViewById(R.id.repeatTaskRadioButton).performClick();
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals("Select at least one day.", ShadowToast.getTextOfLatestToast());

        // With Monday chosen, a count of 0 falls outside the one-to-nine range, so save toasts for
        // the count.
        editor.findViewById(R.id.btn_monday).performClick();
        ((EditText) editor.findViewById(R.id.edittextDoneTimes)).setText("0");
        // After the reset, a save that showed no toast would read as null instead of leaving the
        // earlier reward or day toast as the latest.
        ShadowToast.reset();
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals("Enter how many times the to-do must be done.", ShadowToast.getTextOfLatestToast());
        // The looper runs past the demo delay before the finishing check, so a delayed finish
        // would also be caught.
        idle(DEMO_ANSWER);
        assertFalse(editor.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** Clicks Next on the wizard's current step. */
    private static void next(AddTaskAndRewardActivity wizard) {
        // Only the view of the step on top is searched for the button labelled Next; idle then
        // lets that step's check or move to the next step finish.
        button(top(wizard).getView(), "Next").performClick();
        idle(DEMO_ANSWER);
    }

    /**
     * Asks the adapter for a new row view, with no view to reuse, so its texts can be read and it
     * can be passed to performItemClick without the ListView laying it out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
