// Stand-in for the Crashlytics class Crashlytics: Fabric Crashlytics is shut down and not served
// to this build; this keeps log lines, keys, user data and exceptions in memory.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics extends Kit {

    /** Only the newest log lines are kept, so a long-running app does not grow without end. */
    private static final int MAX_LOG_LINES = 500;
    private static final Deque<String> LOG = new ArrayDeque<>();
    private static final List<Throwable> EXCEPTIONS = new ArrayList<>();
    private static final Map<String, String> KEYS = new HashMap<>();
    private static volatile String userIdentifier;
    private static volatile String userEmail;
    private static volatile String userName;

    private final CrashlyticsCore core;

    public Crashlytics() {
        this(new CrashlyticsCore.Builder().build());
    }

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static void log(int priority, String tag, String msg) {
        synchronized (LOG) {
            LOG.addLast(priority + "/" + tag + ": " + msg);
            while (LOG.size() > MAX_LOG_LINES) {
                LOG.removeFirst();
            }
        }
    }

    public static void logException(Throwable throwable) {
        synchronized (EXCEPTIONS) {
            EXCEPTIONS.add(throwable);
        }
    }

    public static void setString(String key, String value) {
        synchronized (KEYS) {
            KEYS.put(key, value);
        }
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static class Builder {

        private CrashlyticsCore core;

        public Builder() {
        }

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return core == null ? new Crashlytics() : new Crashlytics(core);
        }
    }
}
