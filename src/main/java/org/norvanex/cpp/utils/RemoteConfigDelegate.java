package org.norvanex.cpp.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.f_2;
import com.google.firebase.remoteconfig.a_2;
import com.pop.bubbleshooter.gem.classic.games.R;

import t2.k_2;

/**
 * Lazily created singleton. Until init finds a non-null result from f_2.r, isSupport() is false
 * and the getters return 0 or "".
 */
public class RemoteConfigDelegate {
	static private String TAG = "RemoteConfigDelegate";
    private static RemoteConfigDelegate instance = null;
	private a_2 mFirebaseRemoteConfig = null;
	private Activity mActivity = null;
	private boolean mSyncState;
	public static RemoteConfigDelegate getInstance() {
		if (instance == null) {
			instance = new RemoteConfigDelegate();
		}
		return instance;
	}

	public double getDouble(String key) {
		if (isSupport()) {
			return mFirebaseRemoteConfig.k(key);
		}
		return 0;
	}

	public long getLong(String key) {
		if (isSupport()) {
			return mFirebaseRemoteConfig.o(key);
		}
		return 0;
	}

	public String getString(String key) {
		if (isSupport()) {
			return mFirebaseRemoteConfig.p(key);
		}
		return "";
	}

	public void init(Activity activity) {
		this.mActivity = activity;
		// When this check fails, mFirebaseRemoteConfig stays null and updateRemoteConfig must not
		// be called.
		if (f_2.r(activity) != null) {
			mFirebaseRemoteConfig = a_2.m();

			// config settings built with a value of 180 seconds
			k_2 configSettings = new k_2.b_2()
					.e(3600 / 20).c();

			mFirebaseRemoteConfig.x(configSettings);
			mFirebaseRemoteConfig.z(R.xml.remote_config_defaults);
			
			updateRemoteConfig();
		}
	}

	public void updateRemoteConfig() {
		// Cleared before every fetch and set true only by a successful completion, so it never
		// reflects an older fetch.
		mSyncState = false;
		Task<Void> fetchTask;
		// Needs init to have set mFirebaseRemoteConfig; with it still null this line throws
		// NullPointerException.
		fetchTask = mFirebaseRemoteConfig.i();
		// Because the listener is bound to the activity, it is removed if that activity stops
		// first, and mSyncState then stays false.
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
