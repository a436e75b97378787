package com.ralsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsato.api.call.RegisterV2;
import com.ralsato.api.v2.ApiV2Module;
import com.ralsato.api.v2.DeviceApiV2;
import com.ralsato.devicestubs.AndroidKeyStoreProvider;
import com.ralsato.model.ActivationCode;
import com.ralsato.model.Device;
import com.ralsato.server.WatchServer;
import com.ralsato.ui.BaseActivity;
import com.ralsato.ui.LoginActivity;
import com.ralsato.ui.MainActivity;
import com.ralsato.ui.apprating.AppRate;
import com.ralsato.ui.createaccount.createaccount.CreateAccountStep1Activity;
import com.ralsato.ui.map.MapActivity;
import com.ralsato.ui.util.AppNotificationsDatabaseHelper;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Retrofit;

/**
 * What the Robolectric tests share: the paused main looper, waiting for answers from background
 * threads, the activities the app starts, the process-wide state a test leaves behind, signing in
 * (the demo account or a real one on the watch-server stand-in), an account and its watches set up
 * on the stand-in, and reading views.
 */
public final class AppTestSupport {

    private static final OkHttpClient HTTP = new OkHttpClient();

    private AppTestSupport() {
    }

    // ---------------------------------------------------------------- the main looper

    /** Runs the main looper's tasks due within one second (a demo answer comes 500 ms later). */
    public static void idle() {
        idle(Duration.ofSeconds(1));
    }

    /** Runs the main looper's tasks, delayed ones included, that fall due within this time. */
    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Waits up to 5 s for a condition that an answer on a background thread makes true, running the
     * main looper (where retrofit and Rx callbacks land) in 100 ms steps meanwhile.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            idle(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** {@link #waitFor(String, BooleanSupplier)} for a condition that needs no description. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor("the condition holds", condition);
    }

    // ---------------------------------------------------------------- started activities

    /** The next activity the app started, taken off the list; null when there is none. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits, as {@link #waitFor}, until the app starts an activity, and takes it. */
    public static Intent waitForStarted(String what) {
        Intent[] started = new Intent[1];
        waitFor(what, () -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /** Drops every started activity not taken yet (what a screen started as it opened). */
    public static void dropStarted() {
        while (nextStarted() != null) {
            // dropped
        }
    }

    // ---------------------------------------------------------------- process-wide state

    /**
     * ButterKnife lets one click through per main-loop turn and turns clicks back on from a posted
     * task, in a static switch: a test that ends right after a click leaves clicks off for every
     * test after it, of any class.
     */
    public static void enableButterKnifeClicks() {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * What each test's @Before does first: installs the device's key store, which Robolectric
     * lacks, and undoes what earlier tests left in process-wide state ({@link #resetLeakedState}).
     */
    public static void setUpApp() {
        AndroidKeyStoreProvider.install();
        resetLeakedState();
    }

    /**
     * Undoes what a test leaves in process-wide state, which outlives its application: the demo
     * sign-in (DemoManager is an enum), ButterKnife's click switch, BaseActivity's lock that lets
     * only one no-connection dialog show per process, the connection listeners of screens earlier
     * tests left open (one of them would take that dialog), and the singletons that keep what the
     * first test gave them: the rating prompt's settings client (on that test's server) and
     * preferences, and the announcements store's database.
     */
    public static void resetLeakedState() {
        DemoManager.INSTANCE.Logout();
        enableButterKnifeClicks();
        ReflectionHelpers.setStaticField(BaseActivity.class, "sDialogLock", false);
        ((Map<?, ?>) ReflectionHelpers.getField(ConnectionManager.INSTANCE, "mListeners")).clear();
        ReflectionHelpers.setStaticField(AppRate.class, "mSingleton", null);
        ReflectionHelpers.setStaticField(AppNotificationsDatabaseHelper.class, "sInstance", null);
    }

    // ---------------------------------------------------------------- signing in

    /** Types the email and password into the sign-in form and taps sign in. */
    public static void signInWith(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email_address)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        assertTrue("the sign-in button answers", login.findViewById(R.id.button_sign_in).performClick());
    }

    /** Signs in with the demo account through the sign-in screen, as a user does; answers the start of MainActivity. */
    public static Intent demoSignIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signInWith(login, "demo", "demo");
        idle();
        Intent toMain = nextStarted();
        assertNotNull("the demo account signs in", toMain);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        return toMain;
    }

    /** Signs in with the demo account and follows the app through MainActivity to its map. */
    public static MapActivity openDemoMap() {
        Robolectric.buildActivity(MainActivity.class, demoSignIn()).setup();
        idle();
        Intent toMap = nextStarted();
        assertEquals(MapActivity.class.getName(), toMap.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, toMap).setup().get();
        idle();
        return map;
    }

    /**
     * Signs in through the sign-in screen on the server the endpoint setting points at, waits for
     * the answer and answers the start of MainActivity.
     */
    public static Intent signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signInWith(login, email, password);
        Intent toMain = waitForStarted("the parent signs in");
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        return toMain;
    }

    /**
     * Fills in and submits the two create-account steps as a new parent does; answers the first
     * step's screen, which the registration then finishes.
     */
    public static CreateAccountStep1Activity createAccount(String firstName, String lastName, String email,
                                                           String password, String mobile) {
        Intent start = new Intent().putExtra("deviceTypeId", Device.DeviceType.JOON3.id);
        CreateAccountStep1Activity create =
                Robolectric.buildActivity(CreateAccountStep1Activity.class, start).setup().get();
        idle(Duration.ofMillis(200));
        ((EditText) create.findViewById(R.id.first_name)).setText(firstName);
        ((EditText) create.findViewById(R.id.last_name)).setText(lastName);
        ((EditText) create.findViewById(R.id.email_address)).setText(email);
        ((EditText) create.findViewById(R.id.password)).setText(password);
        ((EditText) create.findViewById(R.id.confirm_password)).setText(password);
        create.findViewById(R.id.button_next).performClick();
        idle(Duration.ofMillis(200));
        // Step 2 is added over step 1 in the same container.
        View step2 = top(create).getView();
        ((EditText) step2.findViewById(R.id.mobile_phone)).setText(mobile);
        step2.findViewById(R.id.button_next).performClick();
        return create;
    }

    // ---------------------------------------------------------------- the server, through the app's API

    /**
     * Starts the watch-server stand-in and points the app's endpoint setting at it. Call it before
     * the first activity: the retrofit 2 clients are built once, on the endpoint of that moment.
     */
    public static WatchServer startWatchServer() throws IOException {
        return startWatchServer(0);
    }

    /**
     * {@link #startWatchServer()} on this port; {@link #announcementsPort()} makes it answer the app's
     * announcements too.
     */
    public static WatchServer startWatchServer(int port) throws IOException {
        WatchServer server = WatchServer.start(port);
        RalsaToApplication.getApplication().getAppPrefsManager().setCurrentEndPoint(server.url());
        return server;
    }

    /** The loopback port where the app fetches its announcements (the app_notifications_url string). */
    public static int announcementsPort() {
        return HttpUrl.parse(RalsaToApplication.getApplication().getString(R.string.app_notifications_url)).port();
    }

    /** The app's v2 API module on this session, built as the app's object graph builds it. */
    public static ApiV2Module apiModule(SessionManager session) {
        RalsaToApplication app = RalsaToApplication.getApplication();
        return new ApiV2Module(app, session, app.getAppPrefsManager(), new TokenManager(app), new FilipApiEndpoint(app));
    }

    /** A retrofit 2 builder of that module, with an HTTP client of its own. */
    public static Retrofit.Builder retrofit(ApiV2Module module) {
        return module.provideBuilder(module.provideOkhHttpClient(module.provideInterceptor(),
                module.provideLoggingInterceptor()), module.provideGsonConverterFactory());
    }

    /**
     * Pairs a watch of this type as the add-watch screens do, through the app's device API: the
     * server sends the watch its code by SMS ({@link WatchServer#activationCode}), and the watch is
     * registered with it. Answers the watch's id.
     */
    public static int pairWatch(ApiV2Module module, Retrofit.Builder retrofit, WatchServer server,
                                String name, String gsm, int type) {
        DeviceApiV2 devices = module.provideDeviceApiV2(retrofit);
        devices.sendActivationCode(new ActivationCode(1, gsm, type)).blockingFirst();
        try {
            String answer = devices.registerDeviceV2(
                    new RegisterV2.Request(name, gsm, type, server.activationCode(gsm), null)).blockingFirst().string();
            return new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("data").get("Id").getAsInt();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------- the server, over plain HTTP

    /**
     * Calls the watch server directly, as the account of this token (none when null), with this
     * body as JSON (no body when null); fails unless the answer is a success, and answers its JSON.
     */
    public static JsonElement http(WatchServer server, String token, String method, String path, Object body)
            throws IOException {
        Request.Builder request = new Request.Builder().url(server.url() + path)
                .method(method, body == null ? null
                        : RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(body)));
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            String text = response.body().string();
            assertTrue(method + " " + path + ": " + response.code() + " " + text, response.isSuccessful());
            return text.isEmpty() ? JsonNull.INSTANCE : new JsonParser().parse(text);
        }
    }

    /** A JSON object of these keys and values. */
    public static JsonObject obj(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            object.add((String) keysAndValues[i],
                    value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
        }
        return object;
    }

    /** Registers an account over HTTP and answers the access token it then gets. */
    public static String registerOverHttp(WatchServer server, String firstName, String lastName, String email,
                                          String password) throws IOException {
        http(server, null, "POST", "/v2/user/register", obj("User", obj("firstName", firstName, "lastName", lastName,
                "email", email, "password", password)));
        return http(server, null, "POST", "/v2/token", obj("email", email, "password", password))
                .getAsJsonObject().getAsJsonObject("data").get("accessToken").getAsString();
    }

    /** Pairs a watch (type 1) to the token's account over HTTP with the code the server sent it; answers its id. */
    public static int pairOverHttp(WatchServer server, String token, String name, String gsm) throws IOException {
        http(server, token, "POST", "/v2/sendActivationCode", obj("gsmNumber", gsm));
        return http(server, token, "POST", "/v2/device/register", obj("name", name, "gsmNumber", gsm, "type", 1,
                "activationCode", server.activationCode(gsm))).getAsJsonObject().getAsJsonObject("data").get("Id").getAsInt();
    }

    // ---------------------------------------------------------------- views and dialogs

    /** The texts of the shown text views under this view, depth first. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The text of the activity's text view with this id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the text view with this id under this view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the dialog's text view with this id. */
    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The message (android.R.id.message) of this dialog, which must exist; null when it shows none. */
    public static String messageOf(Dialog dialog) {
        assertNotNull("a dialog is shown", dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        return message != null ? message.getText().toString() : null;
    }

    /** Presses the positive button of the latest dialog, which must be an AlertDialog. */
    public static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("a confirmation is asked", dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Presses the positive button of the latest dialog after checking that it shows this message. */
    public static void confirm(String message) {
        assertEquals(message, messageOf(ShadowDialog.getLatestDialog()));
        confirm();
    }

    /** Taps a view, which must answer, and runs what the tap posted (ButterKnife turns clicks back on so). */
    public static void tap(View view) {
        assertTrue("the view answers a tap", view.performClick());
        idle(Duration.ZERO);
    }

    /** The first view under root (root included, depth first) that is wanted; null when none is. */
    public static View find(View root, Predicate<View> wanted) {
        if (wanted.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first button under root whose text is exactly this; null when there is none. */
    public static Button button(View root, String text) {
        return (Button) find(root, v -> v instanceof Button && text.contentEquals(((Button) v).getText()));
    }

    /** The fragment shown in the screen's R.id.contentFragment container, where wizards stack their steps. */
    public static Fragment top(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.contentFragment);
    }

    // ---------------------------------------------------------------- the Maps stand-in

    /** The map a MapView hands out, once the looper has run its hand-over. */
    public static GoogleMap mapOf(MapView view) {
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        idle(Duration.ofMillis(10));
        return map[0];
    }

    /** The map screen's map, inside its map fragment. */
    public static GoogleMap googleMap(MapActivity map) {
        View mapView = map.getFragmentManager().findFragmentById(R.id.fragment_map).getView();
        return ReflectionHelpers.getField(mapView, "map");
    }

    /** The markers on this map, as drawn so far (the stand-in's own list). */
    public static List<Marker> markers(GoogleMap googleMap) {
        return ReflectionHelpers.getField(googleMap, "markers");
    }

    /** Where the map screen's markers stand. */
    public static List<LatLng> markerPositions(MapActivity map) {
        List<LatLng> positions = new ArrayList<>();
        for (Marker marker : markers(googleMap(map))) {
            positions.add(marker.getPosition());
        }
        return positions;
    }
}
