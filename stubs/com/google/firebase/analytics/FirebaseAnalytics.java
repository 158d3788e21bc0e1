// Stand-in for Firebase Analytics (not the real SDK): logs events with android.util.Log and keeps them in memory.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private static final List<LoggedEvent> loggedEvents = new ArrayList<>();

    public static class Param {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
        public static final String AD_FORMAT = "ad_format";
    }

    /** Test control, not in the real API: one logged event, its name and a copy of its parameters. */
    public static final class LoggedEvent {
        public final String name;
        /** A copy of the Bundle passed to logEvent; an empty Bundle when null was passed. */
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private FirebaseAnalytics() {
    }

    @NonNull
    public static synchronized FirebaseAnalytics getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    @SuppressWarnings("deprecation") // Bundle.get, only to print the values
    public void logEvent(@NonNull String name, @Nullable Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        StringBuilder text = new StringBuilder("logEvent: ").append(name).append(" {");
        String separator = "";
        for (String key : new TreeSet<>(copy.keySet())) {
            text.append(separator).append(key).append('=').append(copy.get(key));
            separator = ", ";
        }
        Log.i(TAG, text.append('}').toString());
        synchronized (loggedEvents) {
            loggedEvents.add(new LoggedEvent(name, copy));
        }
    }

    /** Test control, not in the real API: the events logged so far, oldest first (a snapshot). */
    public static List<LoggedEvent> getLoggedEvents() {
        synchronized (loggedEvents) {
            return Collections.unmodifiableList(new ArrayList<>(loggedEvents));
        }
    }

    /** Test control, not in the real API: forgets the logged events. */
    public static void clearLoggedEvents() {
        synchronized (loggedEvents) {
            loggedEvents.clear();
        }
    }
}
