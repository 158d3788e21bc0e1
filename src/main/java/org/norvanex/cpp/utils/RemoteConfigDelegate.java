/*
 * Wraps Firebase Remote Config in a singleton for typed lookups by key. init stores the activity,
 * applies a minimum fetch interval and the bundled XML defaults, and then starts a fetch through
 * updateRemoteConfig. The getters read whatever values the Remote Config instance currently holds.
 */
package org.norvanex.cpp.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.pop.bubbleshooter.gem.classic.games.R;

/**
 * Lazily created singleton. Until init finds a non-null result from FirebaseApp.initializeApp,
 * isSupport() is false and the getters return 0 or "".
 */
public class RemoteConfigDelegate {
	static private String TAG = "RemoteConfigDelegate";
    private static RemoteConfigDelegate instance = null;
	private FirebaseRemoteConfig mFirebaseRemoteConfig = null;
	private Activity mActivity = null;
	/**
	 * Cleared when a fetch starts and set true only when that fetch completes successfully, so a
	 * failed fetch leaves it false.
	 */
	private boolean mSyncState;
	public static RemoteConfigDelegate getInstance() {
		if (instance == null) {
			instance = new RemoteConfigDelegate();
		}
		return instance;
	}

	public double getDouble(String key) {
		if (isSupport()) {
			return mFirebaseRemoteConfig.getDouble(key);
		}
		return 0;
	}

	public long getLong(String key) {
		if (isSupport()) {
			return mFirebaseRemoteConfig.getLong(key);
		}
		return 0;
	}

	public String getString(String key) {
		if (isSupport()) {
			return mFirebaseRemoteConfig.getString(key);
		}
		return "";
	}

	public void init(Activity activity) {
		this.mActivity = activity;
		// When initializeApp returns null, nothing else is set up, so isSupport stays false and no
		// fetch is started.
		if (FirebaseApp.initializeApp(activity) != null) {
			mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

			// config settings built with a value of 180 seconds
			FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
					.setMinimumFetchIntervalInSeconds(3600 / 20).build();

			mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
			// Defaults come from the bundled remote_config_defaults XML resource.
			mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
			
			updateRemoteConfig();
		}
	}

	/**
	 * Dereferences mFirebaseRemoteConfig without checking isSupport, so call it only after init
	 * has obtained an instance.
	 */
	public void updateRemoteConfig() {
		mSyncState = false;
		Task<Void> fetchTask = mFirebaseRemoteConfig.fetch();
		// The listener is registered against mActivity, which ties its lifetime to that activity.
		fetchTask.addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				if (task.isSuccessful()) {
					Log.d(TAG, "updateRemoteConfig: ok");
					mSyncState = true;
				} else {
					Log.d(TAG, "updateRemoteConfig: fail");
				}
			}
		});
	}

	public boolean isSupport() {
		return mFirebaseRemoteConfig != null;
	}

}
