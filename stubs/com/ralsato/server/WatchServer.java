/*
 * Stand-in for the watch server: the one REST server that commands the children's watches and that
 * every signed-in screen talks to (the retrofit 1 and retrofit 2 interfaces in com.ralsato.api.v2
 * on the endpoint preference): account, watches, their settings and commands, safe zones, location
 * history, alarms, todos, contacts, chats and voice messages, preset messages, events, call logs,
 * leaderboard and firmware updates; with them the app brand's settings and the maker's in-app
 * announcements (fetched at the fixed app_notifications_url, 127.0.0.1:8080). The real server and
 * its watches can't be had here.
 *
 * OkHttp's MockWebServer does the HTTP on 127.0.0.1; a table of routes answers the paths the API
 * interfaces declare, from what the app has sent, kept in memory. Replies use the app's own model
 * classes and the JSON shapes its Gsons read: UpperCamelCase with dates as
 * "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" for retrofit 1, default names in a {status, message, data}
 * envelope for retrofit 2. Errors: retrofit 1 routes answer the message as plain text (the app's
 * error list shows the body as it is), retrofit 2 routes {"status", "message", "error", "data"}
 * (what BaseResponse reads); 401 for a missing or unknown token, 400 for a wrong password or a bad
 * body, 404 for a missing record, 409 for a duplicate.
 *
 * What a watch itself would report or receive (the SMS with its activation code, positions, chat
 * and voice messages, events, calls, steps, a todo done, a failed update) is given by the public
 * watch-side methods below; what the app's maker sets (the firmware offered, the brand's settings,
 * announcements) by the maker-side ones.
 *
 *   WatchServer server = WatchServer.start();          // 127.0.0.1, random port
 *                                   // or start(8080), which also answers at app_notifications_url
 *   appPreferencesManager.setCurrentEndPoint(server.url());   // "http://127.0.0.1:PORT", no "/"
 *   ...
 *   server.shutdown();
 */
package com.ralsato.server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.ralsato.api.call.models.CallLogItem;
import com.ralsato.model.ChangeLog;
import com.ralsato.model.ChildProfile;
import com.ralsato.model.Country;
import com.ralsato.model.DeviceSettings;
import com.ralsato.model.Device;
import com.ralsato.model.EditAlarm;
import com.ralsato.model.Language;
import com.ralsato.model.LocationHistory;
import com.ralsato.model.LoginV2;
import com.ralsato.model.Message;
import com.ralsato.model.Notification;
import com.ralsato.model.NotificationV2;
import com.ralsato.model.SafeZone;
import com.ralsato.model.Session;
import com.ralsato.model.Todo;
import com.ralsato.model.User;
import com.ralsato.model.UserAccount;
import com.ralsato.model.UserConfiguration;
import com.ralsato.model.UserPreferences;
import com.ralsato.model.UserRegistration;
import com.ralsato.model.contact.Contact;
import com.ralsato.model.leaderboard.StepCountReport;
import com.ralsato.model.tokk.ChatsDetails;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class WatchServer {

    private static final boolean V1 = true, V2 = false;
    private static final int ALARM_LIMIT = 10, CONTACT_LIMIT = 20;
    private static final Gson PLAIN = new Gson();
    private static final Dates DATES = new Dates();
    /** Retrofit 2 names; also the form records are kept in. */
    private static final Gson G2 = new GsonBuilder().registerTypeAdapter(Date.class, DATES).create();
    /** Retrofit 1 names, as the RestAdapters' Gsons in ApiV2Module read and write them. */
    private static final Gson G1 = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .registerTypeAdapter(Date.class, DATES).create();

    private final MockWebServer http = new MockWebServer();
    private final List<Route> routes = new ArrayList<>();
    private final Random random = new Random();
    private int next = 1;

    /**
     * All state lives in these fields of this one object and nowhere else, so each start() begins
     * with no accounts, watches, tokens or records, and shutdown() drops all of it.
     */
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Watch> watches = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();          // access token -> account
    private final Map<String, String> mailed = new LinkedHashMap<>();     // mailed token -> email
    private final Map<String, String> codes = new HashMap<>();            // gsm number -> activation code
    private final Map<Integer, JsonObject> groups = new LinkedHashMap<>();
    private final Map<String, JsonObject> invites = new LinkedHashMap<>();
    private final List<JsonObject> chat = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private String firmware;
    private List<String> firmwareChanges = new ArrayList<>();
    private final JsonObject whiteLabel = obj("app_rating", false);      // the app brand's settings
    private final List<JsonObject> announcements = new ArrayList<>();

    private static final class Account {
        JsonObject user;                                                 // a User, password included
        JsonObject prefs = obj("batteryLevel", 1, "lostConnection", 1, "zoneNotification", 1);
        String gcm;
        final Map<Integer, Boolean> devices = new LinkedHashMap<>();     // device id -> guest
        final Map<Integer, JsonObject> zones = new LinkedHashMap<>(), alarms = new LinkedHashMap<>(),
                contacts = new LinkedHashMap<>();
        final List<JsonObject> events = new ArrayList<>();
        int seen;                                                        // events already fetched
    }

    private static final class Watch {
        JsonObject device, settings, profile, other = new JsonObject();
        int ota;                                                         // the last update started, see ota()
        final List<JsonObject> history = new ArrayList<>(), calls = new ArrayList<>(),
                sms = new ArrayList<>(), steps = new ArrayList<>();
        final Map<Integer, JsonObject> todos = new LinkedHashMap<>(), presets = new LinkedHashMap<>();
    }

    // ---------------------------------------------------------------- public API

    public static WatchServer start() throws IOException {
        return start(0);
    }

    /** Port 0 picks a free one; 8080 also serves the fixed app_notifications_url. */
    public static WatchServer start(int port) throws IOException {
        final WatchServer server = new WatchServer();
        server.http.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                return server.answer(request);
            }
        });
        server.http.start(InetAddress.getByName("127.0.0.1"), port);
        return server;
    }

    /** Base URL for the endpoint preference, without a trailing "/" (retrofit 2 appends one). */
    public String url() {
        return "http://127.0.0.1:" + http.getPort();
    }

    public void shutdown() throws IOException {
        http.shutdown();
    }

    // ---------------------------------------------------------------- watch side

    /** The code the server sent by SMS to the watch with this number, or null. */
    public synchronized String activationCode(String gsmNumber) {
        return codes.get(gsmNumber);
    }

    /** The last token mailed to this address (email verification or password reset), or null. */
    public synchronized String mailedToken(String email) {
        String last = null;
        for (Map.Entry<String, String> e : mailed.entrySet()) if (e.getValue().equalsIgnoreCase(email)) last = e.getKey();
        return last;
    }

    /** The watch reports where it is, so it is on; crossing a safe zone's edge logs the zone event, naming the zone. */
    public synchronized void watchLocation(int deviceId, double latitude, double longitude, int batteryLevel) {
        Watch w = watch(deviceId);
        long now = System.currentTimeMillis();
        JsonObject at = obj("latitude", latitude, "longitude", longitude, "radius", 10, "batteryLevel", batteryLevel,
                "sourceType", 1);
        for (Account a : accounts.values()) {
            if (!a.devices.containsKey(deviceId)) continue;
            for (JsonObject zone : a.zones.values()) {
                if (!bool(zone, "enabled") || !ids(zone, "devices").contains(deviceId)) continue;
                boolean is = inside(zone, at);
                if (is != inside(zone, w.device)) event(a, w, is ? 9 : 0, is ? "EVENT_LOG_CHILD_HAS_ENTERED_SAFE_ZONE"
                        : "EVENT_LOG_CHILD_HAS_LEFT_HIS_SAFE_ZONE", null, str(zone, "name"));
            }
        }
        for (Map.Entry<String, JsonElement> e : at.entrySet()) w.device.add(e.getKey(), e.getValue());
        w.settings.addProperty("shutdown", false);  // it reports, so it is on
        if (w.ota == 3 || w.ota == 7) w.ota = 0;      // and takes an update again
        w.device.addProperty("gpsDate", iso(now));
        at.addProperty("id", next++);
        at.addProperty("gpsDate", iso(now));
        at.addProperty("time", now);
        w.history.add(at);
    }

    /** A chat message from the watch to its guardians. */
    public synchronized void watchMessage(int deviceId, String text) {
        fromWatch(deviceId, 1, text);
    }

    /** A voice message from the watch to its guardians: the clip is kept as a file that the app plays. */
    public synchronized void watchVoiceMessage(int deviceId, byte[] clip) {
        String name = next++ + ".aac";
        files.put(name, clip);
        fromWatch(deviceId, 3, url() + "/v2/tokk/files/" + name);
    }

    /** Also logs the chat event, naming the conversation's participant (the watch). */
    private void fromWatch(int deviceId, int messageType, String data) {
        Watch w = watch(deviceId);
        chat.add(obj("messageId", next++, "senderId", deviceId, "senderType", 2, "senderName", str(w.device, "firstName"),
                "recipientId", 0, "recipientType", 1, "messageType", messageType, "data", data, "created", iso(System.currentTimeMillis())));
        log(w, 41, "EVENT_LOG_TOKK_DIRECT_MESSAGE", obj("participantId", deviceId, "participantTypeId", 2));
    }

    /** An event of the watch for its guardians; description is the app's key (EVENT_LOG_...). */
    public synchronized void watchEvent(int deviceId, int type, String description) {
        log(watch(deviceId), type, description, null);
    }

    private void log(Watch w, int type, String description, JsonObject additionalData) {
        for (Account a : accounts.values()) {
            if (a.devices.containsKey(num(w.device, "id"))) event(a, w, type, description, additionalData);
        }
    }

    /** Logs an event for the account; its arguments are the child's name, then the given ones. */
    private void event(Account a, Watch w, int type, String description, JsonObject additionalData, String... more) {
        String now = iso(System.currentTimeMillis());
        JsonArray arguments = new JsonArray();
        arguments.add(str(w.device, "firstName"));
        for (String argument : more) arguments.add(argument);
        a.events.add(obj("id", next++, "deviceId", num(w.device, "id"), "type", type, "description", description,
                "gpsDate", now, "created", now, "batteryLevel", num(w.device, "batteryLevel"), "userId", id(a),
                "arguments", arguments, "additionalData", additionalData != null ? additionalData : new JsonObject()));
    }

    /** Whether the position (none counts as outside) is within the zone's radius. */
    private static boolean inside(JsonObject zone, JsonObject at) {
        if (!at.has("latitude")) return false;
        double la1 = Math.toRadians(zone.get("latitude").getAsDouble()), la2 = Math.toRadians(at.get("latitude").getAsDouble());
        double dLa = la2 - la1, dLo = Math.toRadians(at.get("longitude").getAsDouble() - zone.get("longitude").getAsDouble());
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h)) <= zone.get("radius").getAsDouble();
    }

    public synchronized void watchCall(int deviceId, String phone, int durationSeconds, int type) {
        watch(deviceId).calls.add(tree(new CallLogItem(next++, new Date(), phone, durationSeconds, type, null)));
    }

    public synchronized void watchSteps(int deviceId, int steps) {
        Date now = new Date();
        watch(deviceId).steps.add(tree(StepCountReport.create(next++, steps, now, now, 0, 0, 0, steps, 0)));
    }

    /** The child marks a todo done; it waits for the parent's validation. */
    public synchronized void watchTodoDone(int deviceId, int todoId) {
        JsonObject todo = watch(deviceId).todos.get(todoId);
        if (todo == null) throw new IllegalArgumentException("No todo " + todoId + " on watch " + deviceId);
        todo.addProperty("status", "PENDING");
    }

    /** The update the watch is taking fails. */
    public synchronized void watchUpdateFailed(int deviceId) {
        Watch w = watch(deviceId);
        if (w.ota != 2 && w.ota != 5) throw new IllegalArgumentException("No update under way on watch " + deviceId);
        w.ota = 7;
    }

    // ---------------------------------------------------------------- maker side

    /** Firmware offered to the watches; those on another version become ready to update. */
    public synchronized void offerFirmware(String version, String... changes) {
        firmware = version;
        firmwareChanges = java.util.Arrays.asList(changes);
    }

    /** A setting of the app's brand as its maker sets it; app_rating true lets the app ask for a rating. */
    public synchronized void whiteLabelSetting(String key, Object value) {
        whiteLabel.add(key, G2.toJsonTree(value));
    }

    /** The maker publishes an in-app announcement, shown on the map's banner until the parent closes it. */
    public synchronized void publishAnnouncement(String title, String body, String url) {
        announcements.add(obj("id", next++, "title", title, "body", body, "url", url, "persistent", false));
    }

    private Watch watch(int deviceId) {
        Watch w = watches.get(deviceId);
        if (w == null) throw new IllegalArgumentException("No watch " + deviceId);
        return w;
    }

    // ---------------------------------------------------------------- routes

    private WatchServer() {
        // AccountApi (retrofit 1)
        on("GET", "/countries/getAll", V1, r -> countries());
        on("POST", "/token", V1, r -> {
            Map<String, String> f = r.form();
            return G1.toJsonTree(session(login(f.get("username"), f.get("password"))));
        });
        on("POST", "/token/changePassword", V1, r -> {
            JsonObject b = r.json();
            String token = str(b, "token");
            String email = token != null && token.startsWith("reset-") ? mailed.remove(token) : null;
            if (email == null || byEmail(email) == null) throw fail(404, "Unknown or used token.");
            byEmail(email).user.add("password", required(b, "password"));
            return null;
        });
        on("GET", "/token/validateAccount", V1, r -> {
            String token = r.q("token");
            if (token == null || !token.startsWith("verify-") || mailed.remove(token) == null) throw fail(404, "Unknown or used token.");
            return null;
        });
        on("GET", "/user/logout", V1, r -> {
            r.me();
            for (String h : r.rq.getHeaders().values("Authorization")) tokens.remove(h.replaceFirst("^Bearer ", "").trim());
            return null;
        });
        on("POST", "/user/changePassword", V1, r -> {
            r.me().user.add("password", required(r.json(), "password"));
            return null;
        });
        on("POST", "/user/register", V1, r -> v1(noPassword(register(r.as(G1, UserRegistration.class)).user), User.class));
        // Answers whether any account has the email, not whether its verify- token was used;
        // validateAccount only consumes the token and marks nothing on the account.
        on("POST", "/user/isVerified", V1, r -> new JsonPrimitive(byEmail(str(r.json(), "Email")) != null));
        on("POST", "/user/emailVerification", V1, r -> {
            mail("verify", str(r.me().user, "email"));
            return new JsonPrimitive(true);
        });
        on("POST", "/extendToken", V1, r -> G1.toJsonTree(session(r.me())));

        // AccountApiV2
        on("POST", "/v2/token", V2, r -> {
            LoginV2 login = r.as(G2, LoginV2.class);
            Session s = session(login(login.getEmail(), login.getPassword()));
            return ok(obj("accessToken", s.getAccessToken(), "expDate", s.getExpDate()));
        });
        on("POST", "/v2/user/register", V2, r -> ok(obj("id", id(register(r.as(G2, UserRegistration.class))))));
        on("POST", "/v2/user/emailVerification", V2, r -> {
            mail("verify", account(str(r.json(), "email")));
            return ok(null);
        });
        on("POST", "/v2/password/change", V2, r -> {
            mail("reset", account(str(r.json(), "email")));
            return ok(null);
        });

        // UserApi (retrofit 1) and UserApiV2 (user/profile and user/image are the same paths)
        on("GET", "/user/profile", V1, r -> {
            // Both readers at once: User with UpperCamelCase names, GetUserResponse with default ones.
            JsonObject user = noPassword(r.me().user), out = v1(user, User.class).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : user.entrySet()) out.add(e.getKey(), e.getValue());
            return out;
        });
        on("POST", "/user/update", V1, r -> {
            Account me = r.me();
            UserRegistration reg = r.as(G1, UserRegistration.class);
            if (reg.getUser() != null) merge(me.user, tree(reg.getUser()), "id", "password");
            if (reg.getAddress() != null) merge(me.user, tree(reg.getAddress()));
            return null;
        });
        on("GET", "/user/image", V1, r -> {
            r.me();
            Account a = accounts.get(r.qi("userId"));
            if (a == null) throw fail(404, "Unknown user.");
            return image(a.user);
        });
        on("GET", "/user/preferences", V1, r -> v1(r.me().prefs, UserPreferences.class));
        on("POST", "/user/preferences", V1, r -> {
            r.me().prefs = canon(r.json(), G1, UserPreferences.class);
            return null;
        });
        on("GET", "/user/configuration", V1, r -> {
            r.me();
            // Fixed values for every account: 10 alarms, 20 contacts and English as the default
            // language, and no route changes them.
            return v1(obj("alarmLimit", ALARM_LIMIT, "contactLimit", CONTACT_LIMIT, "defaultLanguage", "en"), UserConfiguration.class);
        });
        on("PUT", "/v2/user/update", V2, r -> {
            JsonObject account = canon(r.json(), G2, UserAccount.class), me = r.me().user;
            JsonElement address = account.remove("address");
            merge(me, account);
            if (address != null) merge(me, address.getAsJsonObject());
            return ok(null);
        });
        on("POST", "/user/setGcm", V2, r -> {
            r.me().gcm = str(r.json(), "Gcm");
            return ok(null);
        });

        // DeviceApi (retrofit 1)
        on("POST", "/device/register", V1, r -> {
            JsonObject d = canon(r.json(), G1, Device.class);
            String type = r.q("Type");
            return obj("Id", pair(r.me(), str(d, "firstName"), str(d, "lastName"), str(d, "gsmNumber"),
                    type != null ? Integer.parseInt(type) : num(d, "type"), str(d, "activationCode"), str(d, "photo")));
        });
        on("GET", "/map", V1, r -> {  // getDevices (read through DevicesDeserializer) and ?type=1
            Account me = r.me();
            JsonArray devices = new JsonArray(), zones = new JsonArray();
            for (int id : me.devices.keySet()) devices.add(v1(device(me, id), Device.class));
            for (JsonObject z : me.zones.values()) zones.add(v1(zone(me, z), SafeZone.class));
            return obj("Devices", devices, "SafeZones", zones);
        });
        on("GET", "/device/image", V1, r -> image(r.watch(r.qi("deviceId")).device));
        on("GET", "/device/settings", V1, r -> v1(r.watch(r.qi("deviceId")).settings, DeviceSettings.class));
        on("POST", "/device/settings", V1, r -> {  // whether the watch is off is its own state, not a setting
            Watch w = r.watch(r.qi("deviceId"));
            JsonObject settings = canon(r.json(), G1, DeviceSettings.class);
            settings.add("shutdown", w.settings.get("shutdown"));
            w.settings = settings;
            return null;
        });
        on("GET", "/device/setting", V1, r -> r.watch(r.qi("deviceId")).other);
        on("POST", "/device/setting", V1, r -> {
            r.watch(r.qi("deviceId")).other = r.json();
            return null;
        });
        on("GET", "/device/dailyLocationHistory", V1, r -> {
            // date: the chosen day's midnight as UTC seconds; X-Accept-Offset: the phone's offset in hours.
            Watch w = r.watch(r.qi("deviceId"));
            String offset = r.rq.getHeader("X-Accept-Offset");
            long from = Long.parseLong(r.q("date")) * 1000 - (offset != null ? Long.parseLong(offset) : 0) * 3600000;
            JsonArray day = new JsonArray();
            for (JsonObject at : w.history) {
                long t = at.get("time").getAsLong();
                if (t >= from && t < from + 86400000) day.add(v1(at, LocationHistory.class));
            }
            return day;
        });
        on("POST", "/device/updateProfile", V1, r -> {
            profile(r.watch(r.qi("deviceId")), canon(r.json(), G1, ChildProfile.class));
            return null;
        });
        on("GET", "/device/profile", V1, r -> v1(r.watch(r.qi("deviceId")).profile, ChildProfile.class));
        // Only sets the flag on the kept device record, which /map then returns; no watch is told.
        on("GET", "/device/startEmergency", V1, r -> {
            r.watch(r.qi("deviceId")).device.addProperty("emergencyMode", true);
            return null;
        });
        on("GET", "/device/stopEmergency", V1, r -> {
            r.watch(r.qi("deviceId")).device.addProperty("emergencyMode", false);
            return null;
        });
        on("GET", "/device/reset", V1, r -> {  // factory settings
            Watch w = r.watch(r.qi("deviceId"));
            w.settings = tree(new DeviceSettings());
            w.other = new JsonObject();
            return null;
        });
        // Only a flag on the kept settings: watchLocation clears it, and in the meantime every
        // other route for the watch still answers as usual.
        on("GET", "/device/shutdown", V1, r -> {  // the watch stays off until it reports again
            r.watch(r.qi("deviceId")).settings.addProperty("shutdown", true);
            return null;
        });
        on("GET", "/device/languages", V1, r -> {
            JsonArray languages = new JsonArray();
            // A fixed list that is the same for every watch: ids 1 to 7 in this order, each named
            // in English through Locale (for example "en" gives English).
            String[] tags = {"en", "fr", "es", "de", "it", "pt", "nl"};
            for (int i = 0; i < tags.length; i++) {
                languages.add(v1(obj("id", i + 1, "name", new Locale(tags[i]).getDisplayLanguage(Locale.ENGLISH)), Language.class));
            }
            return languages;
        });
        on("POST", "/device/updateAddress", V1, r -> {  // the home safe zone of a new watch
            Account me = r.me();
            int id = r.qi("deviceId");
            r.watch(id);
            JsonObject b = r.json(), home = null;
            for (JsonObject z : me.zones.values()) if (num(z, "home") == id) home = z;
            JsonObject zone = obj("name", str(b, "Name"), "latitude", b.get("Latitude"), "longitude", b.get("Longitude"),
                    "radius", 100, "enabled", true, "devices", tree(java.util.Collections.singletonList(id)), "home", id);
            put(me.zones, home != null ? num(home, "id") : null, zone);
            return null;
        });
        on("POST", "/device/sendActivationCode", V1, r -> {
            JsonObject b = r.json();
            sendCode(r.me(), str(b, b.has("GsmNumber") ? "GsmNumber" : "gsmNumber"));
            return null;
        });

        // DeviceApiV2
        on("GET", "/v2/device/profile/*", V2, r -> ok(r.watch(r.wi(0)).profile));
        on("PUT", "/v2/device/update-profile/*", V2, r -> {
            profile(r.watch(r.wi(0)), canon(r.json(), G2, ChildProfile.class));
            return ok(null);
        });
        on("POST", "/v2/sendActivationCode", V2, r -> {
            sendCode(r.me(), str(r.json(), "gsmNumber"));
            return ok(null);
        });
        // Only checks that the account has the watch and answers success; nothing rings here.
        on("POST", "/v2/findMyWatch/*", V2, r -> {  // the watch rings
            r.watch(r.wi(0));
            return ok(null);
        });
        on("GET", "/v2/calllogging/*", V2, r -> ok(array(r.watch(r.wi(0)).calls)));
        on("POST", "/v2/device/register", V2, r -> {
            JsonObject b = r.json();
            return ok(obj("Id", pair(r.me(), str(b, "name"), null, str(b, "gsmNumber"), num(b, "type"),
                    str(b, "activationCode"), str(b, "photo"))));
        });
        on("POST", "/v2/device/unregister", V2, r -> {
            Account me = r.me();
            int id = r.tree().getAsInt();
            r.watch(id);
            me.devices.remove(id);
            boolean kept = false;
            for (Account a : accounts.values()) kept |= a.devices.containsKey(id);
            if (!kept) watches.remove(id);
            return ok(null);
        });

        // EventApi (retrofit 1) and EventApiV2
        on("GET", "/event/getAll", V1, r -> {
            Account me = r.me();
            me.seen = me.events.size();
            return v1s(me.events, Notification.class);
        });
        on("POST", "/event/deleteAll", V1, r -> {
            Account me = r.me();
            me.events.clear();
            me.seen = 0;
            return null;
        });
        on("GET", "/v2/eventlogs", V2, r -> {
            Account me = r.me();
            me.seen = me.events.size();
            JsonArray log = new JsonArray();
            for (JsonObject e : me.events) log.add(canon(e, G2, NotificationV2.class));
            return ok(log);
        });
        on("GET", "/v2/eventlogs/count", V2, r -> {
            Account me = r.me();
            return ok(obj("count", me.events.size() - me.seen));
        });

        // LeaderboardApi
        on("GET", "/v2/leaderboard", V2, r -> {
            Account me = r.me();
            JsonArray devices = new JsonArray();
            for (int id : me.devices.keySet()) {
                devices.add(obj("id", id, "type", num(watches.get(id).device, "type"), "InfomarkStepcounters", array(watches.get(id).steps)));
            }
            return ok(obj("devices", devices));
        });

        // MapApi: asks the watch for a new position
        on("GET", "/map/refresh", V1, r -> {
            // Only checks that the account has the watch; no watch is asked, so a new position
            // appears only after watchLocation.
            r.watch(r.qi("deviceId"));
            return null;
        });

        // MessageApi: text messages to a watch
        on("GET", "/message", V1, r -> v1s(r.watch(r.qi("deviceId")).sms, Message.class));
        on("POST", "/message/send", V1, r -> {
            Account me = r.me();
            r.watch(r.qi("deviceId")).sms.add(obj("id", next++, "messageFrom", name(me), "messageText",
                    required(r.json(), "Message"), "created", iso(System.currentTimeMillis()), "userId", id(me)));
            return null;
        });

        // OtaApi
        on("GET", "/ota/start", V1, r -> {  // refused on a battery under half, as the watch last reported it
            Watch w = r.watch(r.qi("deviceId"));
            if (ota(w) != 1) throw fail(400, "No firmware update for this watch.");
            w.ota = w.device.has("batteryLevel") && num(w.device, "batteryLevel") < 50 ? 3 : 2;
            return null;
        });
        // Progress here comes from these polls, not from a watch. ota/start leaves 2, or 3 for a
        // battery under 50. One poll turns 2 into 5, and the next turns 5 into 6 and writes the
        // offered version as the firmware, so ota() then reports 6. watchUpdateFailed sets 7
        // instead, and the next watchLocation turns 3 or 7 back into 0, which ota() shows as 1
        // while the versions still differ.
        on("GET", "/ota/status", V1, r -> {  // each poll moves a started update on: installing, then done
            Watch w = r.watch(r.qi("deviceId"));
            if (w.ota == 2) {
                w.ota = 5;
            } else if (w.ota == 5) {
                w.ota = 6;
                w.device.addProperty("firmwareVersion", firmware);
            }
            return obj("Status", ota(w));
        });
        on("GET", "/ota/changelog", V1, r -> {
            r.watch(r.qi("deviceId"));
            if (firmware == null) throw fail(404, "No firmware offered.");
            return v1(obj("version", firmware, "descriptions", tree(firmwareChanges)), ChangeLog.class);
        });

        // SafeZoneApi (retrofit 1; SafeZoneSerializer sends the devices as ids)
        on("GET", "/safezone", V1, r -> {
            Account me = r.me();
            JsonArray zones = new JsonArray();
            for (JsonObject z : me.zones.values()) zones.add(v1(zone(me, z), SafeZone.class));
            return zones;
        });
        on("POST", "/safezone/create", V1, r -> {
            put(r.me().zones, null, zoneBody(r));
            return null;
        });
        on("POST", "/safezone/update", V1, r -> {
            put(r.me().zones, r.qi("id"), zoneBody(r));
            return null;
        });
        on("GET", "/safezone/delete", V1, r -> {
            del(r.me().zones, r.qi("id"));
            return new JsonPrimitive("Safe zone deleted.");
        });

        // SettingsApiV2
        on("GET", "/v2/whitelabel-settings", V2, r -> {
            r.me();
            return ok(whiteLabel);
        });

        // AlarmApiV2 (alarms and school modes)
        on("GET", "/v2/alarms", V2, r -> {
            Account me = r.me();
            JsonArray alarms = new JsonArray();
            for (JsonObject a : me.alarms.values()) alarms.add(withDevices(me, a));
            return ok(alarms);
        });
        on("POST", "/v2/alarms", V2, r -> ok(obj("id", num(put(r.me().alarms, null, alarmBody(r)), "id"))));
        on("PUT", "/v2/alarms/*", V2, r -> ok(obj("id", num(put(r.me().alarms, r.wi(0), alarmBody(r)), "id"))));
        on("DELETE", "/v2/alarms/*", V2, r -> {
            del(r.me().alarms, r.wi(0));
            return ok(null);
        });

        // TodoApiV2 (todos, tasks and rewards; kept per watch)
        on("GET", "/v2/todo", V2, r -> {
            Account me = r.me();
            JsonArray devices = new JsonArray();
            for (int id : me.devices.keySet()) devices.add(obj("id", id, "Todos", array(watches.get(id).todos.values())));
            return ok(obj("devices", devices));
        });
        on("POST", "/v2/todo", V2, r -> {  // adds, or replaces the todo with the body's id
            Account me = r.me();
            JsonObject todo = canon(r.json(), G2, Todo.class);
            String day = str(todo, "actionDate");  // a one-time task's day, sent as yyyy-MM-dd
            if (day != null && day.matches("\\d{4}-\\d{2}-\\d{2}")) todo.addProperty("actionDate", day + "T00:00:00.000Z");
            List<Integer> targets = ids(todo, "deviceids");
            if (targets.isEmpty()) targets.add(num(todo, "deviceId"));
            JsonArray saved = new JsonArray();
            for (int deviceId : targets) {
                Watch w = r.watch(deviceId);
                JsonObject t = todo.deepCopy();
                Integer id = t.has("id") && w.todos.containsKey(num(t, "id")) ? num(t, "id") : null;
                t.addProperty("deviceId", deviceId);
                t.remove("deviceids");
                if (str(t, "status") == null || str(t, "status").isEmpty()) t.addProperty("status", "OPEN");
                put(w.todos, id, t);
                JsonObject reward = t.getAsJsonObject("Reward");
                if (reward != null) {
                    if (num(reward, "id") == 0) reward.addProperty("id", next++);
                    reward.addProperty("todoId", num(t, "id"));
                }
                saved.add(t);
            }
            return ok(saved);
        });
        on("DELETE", "/v2/todo", V2, r -> {
            JsonObject b = r.json();
            del(r.watch(num(b, "deviceId")).todos, num(b, "todoId"));
            return ok(null);
        });
        on("POST", "/v2/todo/validation/*", V2, r -> {  // rewardConfirm 1 approves, 0 sends it back
            JsonObject b = r.json(), todo = get(r.watch(r.wi(0)).todos, num(b, "todoid"));
            int confirm = num(b.getAsJsonObject("Reward"), "rewardConfirm");
            todo.addProperty("status", confirm == 1 ? "COMPLETED" : "OPEN");
            if (todo.has("Reward")) todo.getAsJsonObject("Reward").addProperty("rewardConfirm", confirm);
            return ok(null);
        });

        // ContactApi (retrofit 1) and ContactApiV2: the watches' contacts and guardians
        on("GET", "/contact/image", V1, r -> image(get(r.me().contacts, r.qi("contactId"))));
        on("GET", "/v2/contact", V2, r -> {
            Account me = r.me();
            return ok(obj("maxLimit", CONTACT_LIMIT, "contacts", array(me.contacts.values())));
        });
        on("POST", "/v2/contact", V2, r -> contactSaved(r.me(), null, canon(r.json(), G2, Contact.class)));
        on("PUT", "/v2/contact/*", V2, r -> contactSaved(r.me(), r.wi(0), canon(r.json(), G2, Contact.class)));
        on("DELETE", "/v2/contact/*", V2, r -> {
            int id = r.wi(0);
            del(r.me().contacts, id);
            invites.values().removeIf(i -> num(i, "contact") == id);
            return ok(null);
        });
        on("GET", "/v2/contact/pending-invitation", V2, r -> {
            Account me = r.me();
            JsonArray pending = new JsonArray();
            for (JsonObject invite : invites.values()) {
                if (!str(invite, "email").equalsIgnoreCase(str(me.user, "email"))) continue;
                Account inviter = accounts.get(num(invite, "inviter"));
                JsonArray children = new JsonArray();
                for (int id : ids(inviter.contacts.get(num(invite, "contact")), "devices")) {
                    if (watches.containsKey(id)) {
                        JsonObject d = watches.get(id).device;
                        children.add(obj("id", id, "firstName", str(d, "firstName"), "lastName", str(d, "lastName")));
                    }
                }
                pending.add(obj("invitationId", str(invite, "invitationId"), "userWhoInvite",
                        obj("firstName", str(inviter.user, "firstName"), "lastName", str(inviter.user, "lastName")),
                        "childInfo", children));
            }
            return ok(obj("pending_invite", pending));
        });
        on("POST", "/v2/contact/add-devices", V2, r -> {  // watch ownerId as a contact of the selected watches
            Account me = r.me();
            JsonObject b = r.json(), contact = null;
            int owner = num(b, "ownerId");
            r.watch(owner);
            for (JsonObject c : me.contacts.values()) if (bool(c, "device") && num(c, "ownerDeviceId") == owner) contact = c;
            Set<Integer> chosen = new LinkedHashSet<>(ids(contact, "devices"));
            chosen.addAll(mine(me, ids(b, "selectedDevices")));
            chosen.removeAll(ids(b, "unselectedDevices"));
            put(me.contacts, contact != null ? num(contact, "id") : null, obj("firstName", str(b, "firstName"),
                    "lastName", str(b, "lastName"), "phone", str(b, "phone"), "device", true, "ownerDeviceId", owner,
                    "devices", tree(chosen)));
            return ok(null);
        });
        on("GET", "/v2/guest", V2, r -> {  // accepts a guardian invitation; token is the invitation id
            JsonObject invite = invites.get(r.q("token"));
            if (invite == null) throw fail(404, "Unknown invitation.");
            Account invitee = account(str(invite, "email")), inviter = accounts.get(num(invite, "inviter"));
            JsonObject contact = inviter.contacts.get(num(invite, "contact"));
            for (int id : ids(contact, "devices")) {
                if (inviter.devices.containsKey(id) && !invitee.devices.containsKey(id)) invitee.devices.put(id, true);
            }
            contact.addProperty("pendingInvitation", false);
            invites.remove(r.q("token"));
            return ok(null);
        });

        // TokkApi: chats with users (1), watches (2) and groups (3), voice messages, preset messages
        on("GET", "/v2/tokk", V2, r -> {
            Account me = r.me();
            JsonArray devices = new JsonArray(), users = new JsonArray(), mine = new JsonArray();
            for (int id : me.devices.keySet()) devices.add(obj("id", id, "name", str(watches.get(id).device, "firstName"), "type", 2));
            for (Account a : accounts.values()) {
                if (a != me && !java.util.Collections.disjoint(a.devices.keySet(), me.devices.keySet())) {
                    users.add(obj("id", id(a), "name", name(a), "type", 1));
                }
            }
            for (JsonObject g : groups.values()) if (member(me, g)) mine.add(canon(g, G2, ChatsDetails.ChatList.GroupChat.class));
            return ok(obj("devices", devices, "users", users, "groups", mine));
        });
        on("POST", "/v2/tokk/group", V2, r -> {
            JsonObject g = canon(r.json(), G2, ChatsDetails.ChatList.GroupChat.class);
            g.addProperty("type", 3);
            g.addProperty("owner", id(r.me()));
            return ok(obj("id", num(put(groups, null, g), "id")));
        });
        on("PUT", "/v2/tokk/group/*", V2, r -> {
            JsonObject g = group(r.me(), r.wi(0)), b = canon(r.json(), G2, ChatsDetails.ChatList.GroupChat.class);
            g.add("name", b.get("name"));
            g.add("participants", b.get("participants"));
            return ok(null);
        });
        on("DELETE", "/v2/tokk/group/*", V2, r -> {
            groups.remove(num(group(r.me(), r.wi(0)), "id"));
            return ok(null);
        });
        on("GET", "/v2/tokk/messages/*/*", V2, r -> {
            Account me = r.me();
            int type = chatType(r.wild.get(0)), id = r.wi(1);
            recipientName(me, type, id);
            JsonArray thread = new JsonArray();
            for (int i = chat.size() - 1; i >= 0; i--) {  // newest first
                JsonObject m = chat.get(i);
                boolean from = num(m, "senderType") == type && num(m, "senderId") == id;
                boolean to = num(m, "recipientType") == type && num(m, "recipientId") == id;
                boolean meFrom = num(m, "senderType") == 1 && num(m, "senderId") == id(me);
                boolean meTo = num(m, "recipientType") == 1 && num(m, "recipientId") == id(me);
                if (type == 1 ? (from && meTo) || (to && meFrom) : from || to) thread.add(m);
            }
            return ok(thread);
        });
        on("POST", "/v2/tokk/messages/*/*", V2, r -> {
            Account me = r.me();
            int type = chatType(r.wild.get(0)), id = r.wi(1);
            JsonObject b = r.json(), m = obj("messageId", next++, "senderId", id(me), "senderType", 1, "senderName", name(me),
                    "recipientId", id, "recipientType", type, "recipientName", recipientName(me, type, id),
                    "messageType", num(b, "messageType"), "data", str(b, "data"), "created", iso(System.currentTimeMillis()));
            chat.add(m);
            return ok(m);
        });
        on("POST", "/v2/tokk/upload", V2, r -> {  // multipart part "file"; answers the URL to send as a message
            r.me();
            String type = r.rq.getHeader("Content-Type"), boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            String all = new String(r.raw, StandardCharsets.ISO_8859_1);
            // Takes the bytes of the first part only, from its first blank line to the next
            // boundary, whatever the part's name or content type, and always stores them under a
            // name ending in .aac.
            int start = all.indexOf("\r\n\r\n") + 4, end = all.indexOf("\r\n" + boundary, start);
            String name = next++ + ".aac";
            files.put(name, java.util.Arrays.copyOfRange(r.raw, start, end));
            return ok(url() + "/v2/tokk/files/" + name);
        });
        on("GET", "/v2/tokk/files/*", V2, r -> {
            r.me();
            byte[] file = files.get(r.wild.get(0));
            if (file == null) throw fail(404, "No such file.");
            return new MockResponse().setHeader("Content-Type", "audio/aac").setBody(new Buffer().write(file));
        });
        on("GET", "/v2/tokk/preset-messages/*", V2, r -> ok(array(r.watch(r.wi(0)).presets.values())));
        on("POST", "/v2/tokk/preset-messages/*", V2, r -> ok(obj("id", num(put(r.watch(r.wi(0)).presets, null, preset(r)), "id"))));
        on("PUT", "/v2/tokk/preset-messages/*/*", V2, r -> ok(obj("id", num(put(r.watch(r.wi(0)).presets, r.wi(1), preset(r)), "id"))));
        on("DELETE", "/v2/tokk/preset-messages/*/*", V2, r -> {
            del(r.watch(r.wi(0)).presets, r.wi(1));
            return ok(null);
        });

        // AppNotificationApi: its base URL is the app_notifications_url string (port 8080), not the endpoint;
        // the one file it names holds the announcements published, versioned by their number
        on("GET", "/app-notifications/*", V2, r -> obj("version", String.valueOf(announcements.size()),
                "notifications", array(announcements)));
    }

    // ---------------------------------------------------------------- dispatch

    private interface Handler {
        Object answer(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean v1;
        final Handler handler;

        Route(String method, String path, boolean v1, Handler handler) {
            this.method = method;
            this.parts = path.substring(1).split("/");
            this.v1 = v1;
            this.handler = handler;
        }

        /** The segments matched by "*", or null when this route doesn't match. */
        List<String> match(String method, List<String> segments) {
            if (!this.method.equals(method) || segments.size() != parts.length) return null;
            List<String> wild = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("*")) wild.add(segments.get(i));
                else if (!parts[i].equals(segments.get(i))) return null;
            }
            return wild;
        }
    }

    private void on(String method, String path, boolean v1, Handler handler) {
        routes.add(new Route(method, path, v1, handler));
    }

    private synchronized MockResponse answer(RecordedRequest rq) {
        // A base URL given with a trailing "/" doubles the slash before root-relative paths.
        HttpUrl url = HttpUrl.parse("http://server" + rq.getPath().replaceAll("/{2,}", "/"));
        boolean v1 = false;
        try {
            for (Route route : routes) {
                List<String> wild = route.match(rq.getMethod(), url.pathSegments());
                if (wild == null) continue;
                v1 = route.v1;
                Object out = route.handler.answer(new Req(rq, url, wild));
                if (out instanceof MockResponse) return (MockResponse) out;
                MockResponse response = new MockResponse().setResponseCode(200);
                return out == null ? response : response.setHeader("Content-Type", "application/json; charset=utf-8")
                        .setBody(out.toString());
            }
            throw fail(404, "No route for " + rq.getMethod() + " " + url.encodedPath());
        } catch (Fail f) {
            return error(v1, f.code, f.getMessage(), f.data);
        } catch (JsonParseException | IllegalStateException | NumberFormatException | ClassCastException
                | UnsupportedOperationException | NullPointerException e) {
            return error(v1, 400, "Invalid parameter", String.valueOf(e.getMessage()));
        } catch (Exception e) {
            return error(v1, 500, "Server error", String.valueOf(e));
        }
    }

    private static MockResponse error(boolean v1, int code, String message, String data) {
        MockResponse response = new MockResponse().setResponseCode(code);
        if (v1) return response.setHeader("Content-Type", "text/plain; charset=utf-8").setBody(message);
        String reason = code == 401 ? "Unauthorized" : code == 404 ? "Not Found" : code == 409 ? "Conflict"
                : code >= 500 ? "Internal Server Error" : "Bad Request";
        return response.setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(obj("status", code, "message", message, "error", reason, "data", data).toString());
    }

    private static final class Fail extends RuntimeException {
        final int code;
        final String data;

        Fail(int code, String message, String data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    private static Fail fail(int code, String message) {
        return new Fail(code, message, null);
    }

    private final class Req {
        final RecordedRequest rq;
        final HttpUrl url;
        final List<String> wild;
        final byte[] raw;

        Req(RecordedRequest rq, HttpUrl url, List<String> wild) {
            this.rq = rq;
            this.url = url;
            this.wild = wild;
            this.raw = rq.getBody().readByteArray();
        }

        String body() {
            return new String(raw, StandardCharsets.UTF_8);
        }

        JsonElement tree() {
            return new JsonParser().parse(body());
        }

        JsonObject json() {
            return tree().getAsJsonObject();
        }

        <T> T as(Gson gson, Class<T> type) {
            T value = gson.fromJson(body(), type);
            if (value == null) throw new Fail(400, "Missing parameter", "body");
            return value;
        }

        String q(String name) {
            return url.queryParameter(name);
        }

        int qi(String name) {
            String value = q(name);
            if (value == null) throw new Fail(400, "Missing parameter", name);
            return Integer.parseInt(value);
        }

        int wi(int i) {
            return Integer.parseInt(wild.get(i));
        }

        Map<String, String> form() throws IOException {
            Map<String, String> form = new HashMap<>();
            for (String pair : body().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            return form;
        }

        /** The signed-in account: retrofit 1 sends the bare token, retrofit 2 "Bearer TOKEN". */
        Account me() {
            for (String header : rq.getHeaders().values("Authorization")) {
                Integer id = tokens.get(header.replaceFirst("^Bearer ", "").trim());
                if (id != null && accounts.containsKey(id)) return accounts.get(id);
            }
            throw fail(401, "Unauthorized");
        }

        Watch watch(int deviceId) {
            if (!me().devices.containsKey(deviceId)) throw fail(404, "Unknown device.");
            return watches.get(deviceId);
        }
    }

    // ---------------------------------------------------------------- accounts

    private Account byEmail(String email) {
        for (Account a : accounts.values()) if (email != null && email.equalsIgnoreCase(str(a.user, "email"))) return a;
        return null;
    }

    private Account account(String email) {
        Account a = byEmail(email);
        if (a == null) throw fail(404, "Unknown email.");
        return a;
    }

    private Account register(UserRegistration registration) {
        if (registration.getUser() == null) throw new Fail(400, "Missing parameter", "User");
        JsonObject user = tree(registration.getUser());
        required(user, "email");
        required(user, "password");
        if (byEmail(str(user, "email")) != null) throw fail(409, "Email already registered.");
        if (registration.getAddress() != null) merge(user, tree(registration.getAddress()));
        Account a = new Account();
        a.user = user;
        user.addProperty("id", next++);
        accounts.put(id(a), a);
        mail("verify", a);
        return a;
    }

    private Account login(String email, String password) {
        Account a = byEmail(email);
        if (a == null || password == null || !password.equals(str(a.user, "password"))) throw fail(400, "Invalid email or password.");
        return a;
    }

    private Session session(Account a) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, id(a));
        // Tokens never lapse here: expDate, set thirty days ahead (30 × 86,400,000 ms), is only
        // reported, and me() accepts any token in the map until logout removes it.
        return new Session(token, iso(System.currentTimeMillis() + 30L * 86400000));
    }

    private void mail(String kind, Account a) {
        mail(kind, str(a.user, "email"));
    }

    private void mail(String kind, String email) {
        // Nothing is mailed here. The token, made of the kind, a dash and a random UUID, is only
        // kept against the address: mailedToken hands it to the test, and changePassword or
        // validateAccount consume it by its reset- or verify- prefix.
        mailed.put(kind + "-" + UUID.randomUUID(), email);
    }

    private static int id(Account a) {
        return num(a.user, "id");
    }

    private static String name(Account a) {
        return (nz(str(a.user, "firstName")) + " " + nz(str(a.user, "lastName"))).trim();
    }

    private static JsonObject noPassword(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    // ---------------------------------------------------------------- watches

    private void sendCode(Account me, String gsm) {
        if (gsm == null || gsm.isEmpty()) throw new Fail(400, "Missing parameter", "gsmNumber");
        if (paired(gsm) != null) throw fail(409, "Device already registered.");
        // No SMS goes out here. The code, "01" followed by six zero-padded random digits, is only
        // kept under the number until activationCode reads it or pair consumes it, and asking
        // again replaces it.
        codes.put(gsm, String.format(Locale.US, "01%06d", random.nextInt(1000000)));
    }

    private Watch paired(String gsm) {
        for (Watch w : watches.values()) if (gsm.equals(str(w.device, "gsmNumber"))) return w;
        return null;
    }

    /** Registers the watch whose activation code the parent typed; it is then in the account's list. */
    private int pair(Account me, String firstName, String lastName, String gsm, int type, String code, String photo) {
        if (gsm == null || code == null || !code.equalsIgnoreCase(codes.get(gsm))) throw fail(400, "Invalid activation code.");
        if (paired(gsm) != null) throw fail(409, "Device already registered.");
        codes.remove(gsm);
        int id = next++;
        Watch w = new Watch();
        w.device = obj("id", id, "type", type, "firstName", firstName, "lastName", nz(lastName), "gsmNumber", gsm,
                "photo", photo, "firmwareVersion", firmware, "initialized", true, "valid", true);
        w.settings = tree(new DeviceSettings());
        w.profile = obj("id", id, "firstName", firstName, "lastName", nz(lastName), "photo", photo);
        watches.put(id, w);
        me.devices.put(id, false);
        return id;
    }

    /** The device as the account sees it, with the counts the alarm and school mode screens check. */
    private JsonObject device(Account me, int id) {
        Watch w = watches.get(id);
        JsonObject d = w.device.deepCopy();
        int alarms = 0, schoolModes = 0;
        for (Account a : accounts.values()) {
            for (JsonObject alarm : a.alarms.values()) {
                if (ids(alarm, "devices").contains(id)) {
                    if (bool(alarm, "schoolMode")) schoolModes++;
                    else alarms++;
                }
            }
        }
        d.addProperty("guest", me.devices.get(id));
        d.addProperty("limit", ALARM_LIMIT);
        d.addProperty("alarms", alarms);
        d.addProperty("schoolMode", schoolModes);
        d.addProperty("otaReady", ota(w) == 1);
        d.addProperty("otaStatus", ota(w));
        return d;
    }

    /** 1: an update is offered; 2, 5: the one started is sent, installing; 3: it was refused for a low
     * battery, 7: it failed (both until the watch reports again); 6: it is done; 0: nothing to do. */
    private int ota(Watch w) {
        if (w.ota == 2 || w.ota == 5) return w.ota;
        if (firmware != null && !firmware.equals(str(w.device, "firmwareVersion"))) return w.ota == 3 || w.ota == 7 ? w.ota : 1;
        return w.ota == 6 ? 6 : 0;
    }

    private void profile(Watch w, JsonObject profile) {
        profile.addProperty("id", num(w.device, "id"));
        profile.remove("update");
        w.profile = profile;
        for (String key : new String[]{"firstName", "lastName", "birthDate", "photo"}) {
            if (profile.has(key)) w.device.add(key, profile.get(key));
        }
        w.device.addProperty("profileType", num(profile, "gender"));
    }

    /** Checks that every id is one of the account's watches. */
    private List<Integer> mine(Account me, List<Integer> ids) {
        for (int id : ids) if (!me.devices.containsKey(id)) throw fail(404, "Unknown device.");
        return ids;
    }

    /** A copy of a record whose "devices" ids are replaced by the devices (those still there). */
    private JsonObject withDevices(Account me, JsonObject record) {
        JsonObject copy = record.deepCopy();
        JsonArray devices = new JsonArray();
        for (int id : ids(record, "devices")) if (me.devices.containsKey(id)) devices.add(device(me, id));
        copy.add("devices", devices);
        return copy;
    }

    private JsonObject zone(Account me, JsonObject zone) {
        return withDevices(me, zone);
    }

    private JsonObject zoneBody(Req r) {
        JsonObject b = r.json();
        JsonElement devices = b.remove("Devices");
        JsonObject zone = canon(b, G1, SafeZone.class);
        zone.add("devices", tree(mine(r.me(), ids(devices))));
        return zone;
    }

    private JsonObject alarmBody(Req r) {
        EditAlarm e = r.as(G2, EditAlarm.class);
        return obj("type", e.getType(), "title", e.getName(), "message", e.getMessage(), "enabled", e.isEnabled(),
                "time", e.getTime(), "endTime", e.getEndTime(), "weekDays", e.getWeekDays(),
                "devices", mine(r.me(), e.getDevices() != null ? e.getDevices() : new ArrayList<>()), "schoolMode", e.isSchoolMode());
    }

    // ---------------------------------------------------------------- contacts and chats

    private JsonObject contactSaved(Account me, Integer id, JsonObject contact) {
        mine(me, ids(contact, "devices"));
        for (JsonObject other : me.contacts.values()) {
            if (id != null && num(other, "id") == id) continue;
            for (String key : new String[]{"email", "phone"}) {
                String value = str(contact, key);
                if (value != null && !value.isEmpty() && value.equalsIgnoreCase(str(other, key))) {
                    throw new Fail(409, "Contact already exists", key);
                }
            }
        }
        String email = str(contact, "email");
        boolean invite = bool(contact, "guest") && email != null && !email.isEmpty()
                && !email.equalsIgnoreCase(str(me.user, "email"));
        if (id != null) invite &= !bool(get(me.contacts, id), "guest");
        if (invite) contact.addProperty("pendingInvitation", true);
        put(me.contacts, id, contact);
        if (invite) {
            String invitationId = "invitation-" + next++;
            invites.put(invitationId, obj("invitationId", invitationId, "email", email, "inviter", id(me), "contact", num(contact, "id")));
        }
        return ok(obj("id", num(contact, "id"), "account_present", email != null && byEmail(email) != null));
    }

    private boolean member(Account me, JsonObject group) {
        if (num(group, "owner") == id(me)) return true;
        for (JsonElement p : group.getAsJsonArray("participants")) {
            if (num(p.getAsJsonObject(), "type") == 1 && num(p.getAsJsonObject(), "id") == id(me)) return true;
        }
        return false;
    }

    private JsonObject group(Account me, int id) {
        JsonObject g = get(groups, id);
        if (!member(me, g)) throw fail(404, "Not found.");
        return g;
    }

    private static int chatType(String kind) {
        int type = java.util.Arrays.asList("user", "device", "group").indexOf(kind) + 1;
        if (type == 0) throw fail(404, "Not found.");
        return type;
    }

    /** The other side of a chat, checked to be one the account may talk to. */
    private String recipientName(Account me, int type, int id) {
        if (type == 2) {
            if (!me.devices.containsKey(id)) throw fail(404, "Unknown device.");
            return str(watches.get(id).device, "firstName");
        }
        if (type == 3) return str(group(me, id), "name");
        if (!accounts.containsKey(id)) throw fail(404, "Unknown user.");
        return name(accounts.get(id));
    }

    private static JsonObject preset(Req r) {
        return obj("message", required(r.json(), "message"));
    }

    // ---------------------------------------------------------------- tables and JSON

    /** Adds (id null) or replaces a record; new records get the next id. */
    private JsonObject put(Map<Integer, JsonObject> table, Integer id, JsonObject record) {
        if (id == null) id = next++;
        else if (!table.containsKey(id)) throw fail(404, "Not found.");
        record.addProperty("id", id);
        table.put(id, record);
        return record;
    }

    private static JsonObject get(Map<Integer, JsonObject> table, int id) {
        JsonObject record = table.get(id);
        if (record == null) throw fail(404, "Not found.");
        return record;
    }

    private static void del(Map<Integer, JsonObject> table, int id) {
        if (table.remove(id) == null) throw fail(404, "Not found.");
    }

    private static void merge(JsonObject into, JsonObject from, String... skip) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            if (!java.util.Arrays.asList(skip).contains(e.getKey())) into.add(e.getKey(), e.getValue());
        }
    }

    private static JsonElement countries() {
        PhoneNumberUtil phones = PhoneNumberUtil.getInstance();
        TreeMap<String, String> byName = new TreeMap<>();
        // The country list is built locally from libphonenumber's supported regions, sorted by
        // English country name and numbered from 1 in that order, with 1 passed for US and 0 for
        // every other region in the second constructor argument.
        for (String region : phones.getSupportedRegions()) byName.put(new Locale("", region).getDisplayCountry(Locale.ENGLISH), region);
        JsonArray countries = new JsonArray();
        int id = 1;
        for (Map.Entry<String, String> e : byName.entrySet()) {
            countries.add(G1.toJsonTree(new Country(id++, e.getValue().equals("US") ? 1 : 0,
                    phones.getCountryCodeForRegion(e.getValue()), e.getValue(), e.getValue(), e.getKey())));
        }
        return countries;
    }

    private static MockResponse image(JsonObject holder) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(nz(str(holder, "photo")));
            if (bytes.length == 0) throw fail(404, "No image.");
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(bytes));
        } catch (IllegalArgumentException e) {
            throw fail(404, "No image.");
        }
    }

    private static JsonObject ok(Object data) {
        return obj("status", 200, "message", "success", "data", data);
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value != null) o.add((String) keysAndValues[i], value instanceof JsonElement ? (JsonElement) value : G2.toJsonTree(value));
        }
        return o;
    }

    private static JsonObject tree(Object model) {
        return G2.toJsonTree(model).getAsJsonObject();
    }

    private static JsonElement tree(Collection<?> values) {
        return G2.toJsonTree(values);
    }

    private static JsonArray array(Collection<JsonObject> records) {
        JsonArray array = new JsonArray();
        for (JsonObject r : records) array.add(r);
        return array;
    }

    /** Read with the given Gson as the app's model class, kept with retrofit 2 names. */
    private static JsonObject canon(JsonElement json, Gson gson, Class<?> type) {
        return tree(gson.fromJson(json, type));
    }

    /** A kept record as retrofit 1 reads it. */
    private static JsonElement v1(JsonElement record, Class<?> type) {
        return G1.toJsonTree(G2.fromJson(record, type));
    }

    private static JsonArray v1s(Collection<JsonObject> records, Class<?> type) {
        JsonArray array = new JsonArray();
        for (JsonObject r : records) array.add(v1(r, type));
        return array;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static List<Integer> ids(JsonObject o, String key) {
        return ids(o == null ? null : o.get(key));
    }

    private static List<Integer> ids(JsonElement array) {
        List<Integer> ids = new ArrayList<>();
        if (array != null && array.isJsonArray()) for (JsonElement x : array.getAsJsonArray()) ids.add(x.getAsInt());
        return ids;
    }

    private static JsonElement required(JsonObject o, String key) {
        String value = str(o, key);
        if (value == null || value.isEmpty()) throw new Fail(400, "Missing parameter", key);
        return o.get(key);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** Dates go out as the retrofit 1 DateDeserializer reads them (Gson's default reader takes it
     * too); they come in as that, as Gson's default text, or as the epoch seconds of
     * DateToTimestampSerializer. */
    private static final class Dates implements JsonSerializer<Date>, JsonDeserializer<Date> {
        @Override public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(iso(date.getTime()));
        }

        @Override public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            JsonPrimitive p = json.getAsJsonPrimitive();
            return p.isNumber() ? new Date(p.getAsLong() * 1000) : PLAIN.fromJson(p, Date.class);
        }
    }
}
