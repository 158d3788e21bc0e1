// Stand-in for the maker's SDK (not the real one): sets up the Firebase app.
package com.shxy.gamesdk.Firebase;

import android.app.Activity;

import com.google.firebase.FirebaseApp;

public class FirebaseSdk {
    public static void init(Activity activity) {
        FirebaseApp.initializeApp(activity);
    }
}
