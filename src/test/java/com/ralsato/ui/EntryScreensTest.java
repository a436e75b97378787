/*
 * Drives the entry screens under Robolectric with no server. Each test builds an activity, taps
 * its views, then reads the next Intent from nextStarted, along with field errors, toasts and
 * dialogs. setUp resets the app through setUpApp before any activity is built, so state from an
 * earlier test does not carry over. The private helpers turn a link string into a VIEW Intent and
 * check how it was routed. They also pick the create-account step-two fragment only if it is
 * showing, and find the logo and labelled buttons in a window's view tree.
 */
package com.ralsato.ui;

import static com.ralsato.AppTestSupport.find;
import static com.ralsato.AppTestSupport.idle;
import static com.ralsato.AppTestSupport.nextStarted;
import static com.ralsato.AppTestSupport.setUpApp;
import static com.ralsato.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.ralsato.AppPreferencesManager;
import com.ralsato.AppTestSupport;
import com.ralsato.HandleUrlActivity;
import com.ralsato.R;
import com.ralsato.RalsaToApplication;
import com.ralsato.model.Device;
import com.ralsato.ui.createaccount.ConfirmEmailActivity;
import com.ralsato.ui.createaccount.createaccount.CreateAccountStep1Activity;
import com.ralsato.ui.createaccount.createaccount.CreateAccountStep2Fragment;
import com.ralsato.ui.forgotpassword.ForgotPasswordActivity;
import com.ralsato.ui.onboarding.OnboardingPagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens before the map that need no server: the welcome screen, the sign-in form's checks,
 * the create account rules, the tour and the deep links.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {

    /**
     * Read after setUpApp, so the tests reach the application built for this run, with its
     * strings, preferences and session manager.
     */
    private RalsaToApplication app;

    @Before
    public void setUp() {
        // The demo state lives in an enum and outlasts an earlier test's application.
        setUpApp();
        app = RalsaToApplication.getApplication();
    }

    @Test
    public void theWelcomeButtonsOpenSignInTheCreateAccountFormAndTheTour() {
        // Each click is followed by nextStarted, so each assertion reads the Intent that this
        // click started, in tap order.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        button(welcome, R.string.welcome_sign_in).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        button(welcome, R.string.welcome_create_account).performClick();
        Intent create = nextStarted();
        assertEquals(CreateAccountStep1Activity.class.getName(), create.getComponent().getClassName());
        // The create-account Intent must carry the JOON3 type id under deviceTypeId; getIntExtra
        // answers 0 when the extra is absent.
        assertEquals(Device.DeviceType.JOON3.id, create.getIntExtra("deviceTypeId", 0));

        button(welcome, R.string.welcome_demo).performClick();
        assertEquals(OnboardingPagerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void tenQuickTapsOnTheLogoOpenTheEndpointPickerOnTheSavedEndpoint() {
        AppPreferencesManager preferences = new AppPreferencesManager(app);
        String qa = app.getString(R.string.api_url_eu);
        // The endpoint is saved before the welcome screen is built, so the picker can show it
        // preselected when it opens.
        preferences.setCurrentEndPoint(qa);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View logo = logo(welcome);

        // Nine taps stay below the count, so no dialog exists yet; the tenth, below, opens it.
        tap(logo, 9);
        assertNull(ShadowDialog.getLatestDialog());

        tap(logo, 1);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        assertTrue(picker.isShowing());
        // The endpoint saved from R.string.api_url_eu is the one QARadioButton shows checked, and
        // the US radio is left unchecked.
        assertTrue(((RadioButton) picker.findViewById(R.id.QARadioButton)).isChecked());
        assertFalse(((RadioButton) picker.findViewById(R.id.USRadioButton)).isChecked());

        ((AlertDialog) picker).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idles so the dismissal has run before the dialog's state is read.
        idle();
        assertFalse(picker.isShowing());
        // The negative button closes the picker and leaves the saved endpoint as it was.
        assertEquals(qa, preferences.getCurrentEndPoint());
    }

    @Test
    public void signInWithABadEmailAndNoPasswordShowsBothErrorsAndGoesNowhere() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.email_address);
        EditText password = login.findViewById(R.id.password);
        // The text has no @, so the email check fails while the password stays empty; each field
        // gets its own error in one pass.
        email.setText("parent.example.com");
        login.findViewById(R.id.button_sign_in).performClick();
        idle();

        assertEquals(app.getString(R.string.invalid_email), String.valueOf(email.getError()));
        assertEquals(app.getString(R.string.error_field_required), String.valueOf(password.getError()));
        // Nothing starts, no toast shows, the button stays enabled and no session exists: the
        // field checks stop sign-in before it goes any further.
        assertNull(nextStarted());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.button_sign_in).isEnabled());
        assertFalse(app.getSessionManager().isValid());
    }

    @Test
    public void theSignInLinksOpenForgotPasswordAndTheCreateAccountFormThroughTheWelcomeScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_password).performClick();
        idle();
        assertEquals(ForgotPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());

        login.findViewById(R.id.create_account).performClick();
        idle();
        // The create-account link goes through the welcome screen rather than straight to the
        // form, and it finishes the sign-in screen.
        Intent toWelcome = nextStarted();
        assertEquals(WelcomeActivity.class.getName(), toWelcome.getComponent().getClassName());
        assertTrue(login.isFinishing());

        // Building the welcome screen from that Intent makes it forward at once to the
        // create-account form, with no tap.
        Robolectric.buildActivity(WelcomeActivity.class, toWelcome).setup();
        assertEquals(CreateAccountStep1Activity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void createAccountRefusesAWeakOrUnconfirmedPasswordWithTheRuleShown() {
        CreateAccountStep1Activity create = Robolectric.buildActivity(CreateAccountStep1Activity.class).setup().get();
        // Idles so the form's first step is in place before its fields are looked up.
        idle();
        ((EditText) create.findViewById(R.id.first_name)).setText("Ana");
        ((EditText) create.findViewById(R.id.last_name)).setText("Silva");
        ((EditText) create.findViewById(R.id.email_address)).setText("ana@example.com");
        EditText password = create.findViewById(R.id.password);
        EditText confirm = create.findViewById(R.id.confirm_password);

        // Too short, and without a digit.
        for (String weak : new String[]{"Secret1", "Secretpassword"}) {
            password.setText(weak);
            confirm.setText(weak);
            create.findViewById(R.id.button_next).performClick();
            idle();
            // The password itself is the assertion message, so a failure names the one that got
            // through the rule.
            assertEquals(weak, app.getString(R.string.password_requirements), String.valueOf(password.getError()));
        }

        // Both values meet the rule and differ only in the last digit, so the mismatch is what
        // stops the form, and its error is set on the password field.
        password.setText("Secret12");
        confirm.setText("Secret13");
        create.findViewById(R.id.button_next).performClick();
        idle();
        assertEquals(app.getString(R.string.passwords_do_not_match), String.valueOf(password.getError()));

        // A null from step2 means the form stayed on its first step.
        assertNull(step2(create));
        assertNull(nextStarted());
    }

    @Test
    public void createAccountStepTwoRefusesAMobileNumberOfTheWrongLength() {
        CreateAccountStep1Activity create = Robolectric.buildActivity(CreateAccountStep1Activity.class).setup().get();
        idle();
        ((EditText) create.findViewById(R.id.first_name)).setText("Ana");
        ((EditText) create.findViewById(R.id.last_name)).setText("Silva");
        ((EditText) create.findViewById(R.id.email_address)).setText("ana@example.com");
        ((EditText) create.findViewById(R.id.password)).setText("Secret12");
        ((EditText) create.findViewById(R.id.confirm_password)).setText("Secret12");
        // Every field is valid, so next moves on to step two and step2 finds its fragment.
        create.findViewById(R.id.button_next).performClick();
        idle();
        CreateAccountStep2Fragment step2 = step2(create);
        assertNotNull(step2);

        EditText phone = step2.getView().findViewById(R.id.mobile_phone);
        // After +1 come nine national digits, one short of a US number's ten, so the length check
        // rejects it in place: no toast and no activity follow.
        phone.setText("+1202555012");
        step2.getView().findViewById(R.id.button_next).performClick();
        idle();

        assertEquals(app.getString(R.string.invalid_phone_number), String.valueOf(phone.getError()));
        assertNull(nextStarted());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTourShowsItsFivePagesAndCloseReturnsToTheWelcomeScreen() {
        OnboardingPagerActivity tour = Robolectric.buildActivity(OnboardingPagerActivity.class).setup().get();
        ViewPager pager = tour.findViewById(R.id.pager);
        // Index 4 is the last of the five pages; after idling, the pager is still on it.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        idle();
        assertEquals(4, pager.getCurrentItem());

        // The test checks only that close finishes the tour, leaving the screen beneath it in
        // view.
        tour.findViewById(R.id.button_close).performClick();
        assertTrue(tour.isFinishing());
    }

    @Test
    public void deepLinksRouteToSignInConfirmEmailOrWelcome() {
        assertEquals(LoginActivity.class.getName(), openLink("filip://passwordReset").getComponent().getClassName());

        Uri validated = Uri.parse("filip://accountValidated");
        Intent confirm = openLink(validated.toString());
        assertEquals(ConfirmEmailActivity.class.getName(), confirm.getComponent().getClassName());
        // The confirm-email screen receives the link's URI unchanged as its data.
        assertEquals(validated, confirm.getData());

        // The query form of the link, carrying a token, reaches the same screen, and the whole
        // URI, token included, is passed on.
        Uri withToken = Uri.parse("filip://ralsato?accountvalidate&token=verify-1234");
        confirm = openLink(withToken.toString());
        assertEquals(ConfirmEmailActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(withToken, confirm.getData());

        // Without a session, starting the app from a link leads to the welcome screen.
        Robolectric.buildActivity(HandleUrlActivity.class, view("filip://ralsato?startapplication")).setup();
        // Unlike openLink, this checks neither that the handler finishes nor that it started
        // something; it checks only that the welcome screen starts.
        idle();
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Builds the link handler from a VIEW Intent, idles so its routing runs, and requires it both
     * to finish and to start something. The URI is the message of each assertion, so a failure
     * names the link. Answers the Intent it started.
     */
    private Intent openLink(String uri) {
        Activity handler = Robolectric.buildActivity(HandleUrlActivity.class, view(uri)).setup().get();
        idle();
        assertTrue(uri, handler.isFinishing());
        Intent next = nextStarted();
        assertNotNull(uri, next);
        return next;
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static CreateAccountStep2Fragment step2(Activity activity) {
        android.app.Fragment top = top(activity);
        // Answers the top fragment only when it is the step-two fragment and attached; any other
        // fragment, or a detached one, gives null, which the tests read as the form not advancing.
        return top instanceof CreateAccountStep2Fragment && top.isAdded() ? (CreateAccountStep2Fragment) top : null;
    }

    private static void tap(View view, int times) {
        // The clicks run back to back in the same instant, with no idling between them.
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
    }

    /** The logo is the only image on the welcome screen that answers a tap. */
    private static View logo(Activity welcome) {
        // Searches the whole decor view for an ImageView with a click listener, taking the one
        // that find picks.
        return find(welcome.getWindow().getDecorView(), v -> v instanceof android.widget.ImageView && v.hasOnClickListeners());
    }

    private static Button button(Activity activity, int textId) {
        // The label is read from the activity's resources, so the match follows the current
        // strings; the button is then matched by that text anywhere in the decor view.
        return AppTestSupport.button(activity.getWindow().getDecorView(), activity.getString(textId));
    }
}
