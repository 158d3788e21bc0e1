// Stand-in for Firebase (not the real SDK): the default Firebase app, set up from a Context.
package com.google.firebase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FirebaseApp {
    private static FirebaseApp instance;

    private volatile Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Returns the default app, creating it on the first call; null only if context is null.
     * Unlike the real SDK, a later call replaces the kept context (so a new test's Application wins).
     */
    @Nullable
    public static synchronized FirebaseApp initializeApp(@NonNull Context context) {
        if (context == null) {
            return null;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null) {
            instance = new FirebaseApp(appContext);
        } else {
            instance.applicationContext = appContext;
        }
        return instance;
    }

    /** Throws IllegalStateException if initializeApp has not been called yet. */
    @NonNull
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return instance;
    }

    @NonNull
    public Context getApplicationContext() {
        return applicationContext;
    }
}
