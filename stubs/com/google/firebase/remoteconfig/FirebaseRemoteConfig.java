// Stand-in for Firebase Remote Config (not the real SDK): XML defaults plus values a test publishes, no network.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;
    private static final Map<String, String> publishedValues = new HashMap<>();

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    /** Throws IllegalStateException if FirebaseApp.initializeApp has not been called, as the real SDK does. */
    @NonNull
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Test control, not in the real API: publishes a value as the console would (seen by the getters at once). */
    public static void publishValue(@NonNull String key, @NonNull String value) {
        synchronized (publishedValues) {
            publishedValues.put(key, value);
        }
    }


    /** Test control, not in the real API: clears all published values, leaving only the defaults. */
    public static void resetPublishedValues() {
        synchronized (publishedValues) {
            publishedValues.clear();
        }
    }

    /** Keeps the settings; the returned task is already complete. */
    @NonNull
    public Task<Void> setConfigSettingsAsync(@NonNull FirebaseRemoteConfigSettings settings) {
        synchronized (this) {
            this.settings = settings;
        }
        return completed();
    }

    /**
     * Reads <defaultsMap><entry><key>K</key><value>V</value></entry>...</defaultsMap> from the XML
     * resource (with FirebaseApp's context) and replaces the defaults; the returned task is already complete.
     */
    @NonNull
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) {
                            parsed.put(key, value);
                        } else {
                            Log.w(TAG, "An entry in the defaults XML has no key or no value");
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Could not read the defaults XML; keeping the entries read so far", e);
        } finally {
            parser.close();
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(parsed);
        }
        return completed();
    }

    /** No network: the task completes successfully on the main thread (posted). */
    @NonNull
    public Task<Void> fetch() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(null));
        return source.getTask();
    }

    /** The published value if it parses, else the default if it parses, else 0. */
    public double getDouble(@NonNull String key) {
        for (String value : candidates(key)) {
            try {
                return Double.parseDouble(value.trim());
            } catch (NumberFormatException ignored) {
                // try the next source
            }
        }
        return 0;
    }

    /** The published value if it parses, else the default if it parses, else 0. */
    public long getLong(@NonNull String key) {
        for (String value : candidates(key)) {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException ignored) {
                // try the next source
            }
        }
        return 0;
    }

    /** The published value, else the default, else "". */
    @NonNull
    public String getString(@NonNull String key) {
        String[] values = candidates(key);
        return values.length > 0 ? values[0] : "";
    }

    private String[] candidates(String key) {
        String published;
        synchronized (publishedValues) {
            published = publishedValues.get(key);
        }
        String fallback;
        synchronized (this) {
            fallback = defaults.get(key);
        }
        if (published != null && fallback != null) {
            return new String[] {published, fallback};
        }
        if (published != null) {
            return new String[] {published};
        }
        return fallback != null ? new String[] {fallback} : new String[0];
    }

    private static Task<Void> completed() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
