/*
 * Connects a native game engine to Android services. It sends analytics events to Firebase, and
 * some of them also to Adjust. It also handles sharing, email, app rating, web links, alerts,
 * network state, device and memory facts, and remote-config lookups. One lazily created instance
 * holds the activity, a Firebase handle, memory figures captured once, and the Adjust token map;
 * initWithActivity fills all of these and must run before most other methods. UI work is posted to
 * the activity's UI thread, and results for native code go out through UtilsJniHelper. Low-end
 * device decisions combine the captured memory figures with thresholds from RemoteConfigDelegate
 * and flags stored by NorvanexEngine.
 */
package org.norvanex.cpp.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.norvanex.cpp.facebook.FacebookShareCallback;
import org.norvanex.lib.NorvanexActivity;
import org.norvanex.lib.NorvanexEngine;

/**
 * Singleton reached through getInstance. The activity reference is static, so every caller shares
 * it, and each call to initWithActivity replaces it.
 */
public class UtilsDeleagte {

	private final String TAG = "UtilsDeleagte";
	/**
	 * Set only by initWithActivity. Every logEventName* helper dereferences it, so calling any of
	 * them before initialisation throws a NullPointerException.
	 */
	private FirebaseAnalytics mFirebaseAnalytics = null;

	private static UtilsDeleagte instance = null;
	/**
	 * Static and assigned in initWithActivity. Intents, dialogs, system services and package
	 * lookups in this class all go through it.
	 */
	private static NorvanexActivity mActivity = null;

	/**
	 * Both memory figures are in MiB, taken once from ActivityManager.MemoryInfo in
	 * initWithActivity and never refreshed afterwards. They are reused by isLowDevice,
	 * isLowEndPhone and the getters.
	 */
	private double mAvaildMem = 0;
	private double mTotaldMem = 0;
	/**
	 * Maps an event name passed to logProductEvent to the Adjust event token to send. Names
	 * missing from the map go to Firebase only.
	 */
	private Map<String, String> mAdjustTokenMap;
	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static UtilsDeleagte getInstance() {
		if (UtilsDeleagte.instance == null) {
			UtilsDeleagte.instance = new UtilsDeleagte();
		}
		return UtilsDeleagte.instance;
	}

	/**
	 * Must be called before the Firebase, memory and Adjust helpers are used, because it creates
	 * the objects they read.
	 */
	public void initWithActivity(NorvanexActivity activity) {
		mActivity = activity;

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

		ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// The byte counts are divided by 1024 twice to get MiB as doubles. For example, an
		// availMem of 2147483648 bytes becomes 2048.0.
		mAvaildMem = mi.availMem;
		mAvaildMem = mAvaildMem / 1024 / 1024;

		mTotaldMem = mi.totalMem;
		mTotaldMem = mTotaldMem / 1024 / 1024;
		logDebug(String.format("mAvaildMem:%.4f, mTotaldMem:%.4f", mAvaildMem, mTotaldMem));

		//ADJUST
		mAdjustTokenMap = new HashMap<>();
		mAdjustTokenMap.put("Retry_after_failure", "ADJUST_EVENT_TOKEN_RETRY_AFTER_FAILURE");
		mAdjustTokenMap.put("Purchase_props", "ADJUST_EVENT_TOKEN_PURCHASE_PROPS");
		mAdjustTokenMap.put("Play_game_50min", "ADJUST_EVENT_TOKEN_PLAY_GAME_50MIN");
		mAdjustTokenMap.put("Play_game_45min", "ADJUST_EVENT_TOKEN_PLAY_GAME_45MIN");
		mAdjustTokenMap.put("Watch_one_reward_video_finish", "ADJUST_EVENT_TOKEN_WATCH_ONE_REWARD_VIDEO");
		mAdjustTokenMap.put("Watch_two_reward_video_finish", "ADJUST_EVENT_TOKEN_WATCH_TWO_REWARD_VIDEO");
	}

	/**
	 * Posts the view intent to the UI thread. Any exception, including no app that can open the
	 * URI, is caught and printed, so callers get no failure signal.
	 */
	public void openWebUrl(final String url) {
		mActivity.runOnUiThread(() -> {
			try {
				Uri webPage = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
				mActivity.startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		});
	}

    private boolean isGooglePlayServicesAvailable()
    {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity) == ConnectionResult.SUCCESS;
    }

    /**
     * The ACTION_SEND intent carries the address, subject, body and optional attachment. Its
     * selector is an empty mailto ACTION_SENDTO intent, which limits the chooser to apps that
     * handle mailto links.
     */
    private void sendEmailNow(String email, String subject, String body) {
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT,body);

        // Attach the dumped log file when one exists
        File logFile = LogDumpHelper.getInstance().getLogFile();
        if (logFile != null && logFile.exists()) {

            String packageName = mActivity.getPackageName();
            Log.d("UtilsDeleagte", "packageName:" + packageName);
            // The log file is shared as a FileProvider content URI rather than a file path.
            // getSharedFileUri throws if the file lies outside the configured paths.
            intent.putExtra(Intent.EXTRA_STREAM, getSharedFileUri(logFile));
        }

        intent.setSelector( emailIntent );
        mActivity.startActivity( Intent.createChooser(intent, "Send Email") );
    }

	/**
	 * A content URI for a file under the paths in res/xml/file_paths.xml. The authority must match
	 * the FileProvider declared in the manifest as package name plus ".provider", or
	 * getUriForFile throws.
	 */
	private Uri getSharedFileUri(File file) {
		return FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", file);
	}

	/**
	 * Logs all three arguments, then does the intent work on the UI thread. The method itself
	 * returns right away.
	 */
	public void sendEmail(String email, String subject, String body) {
		Log.d("UtilsDeleagte", "sendEmail:" + email + "|" + subject + "|" + body);
		mActivity.runOnUiThread(() -> {
            sendEmailNow(email, subject, body);
        });
	}

	/**
	 * Both values go into the bundle as strings. If key and key2 are equal, the second put
	 * replaces the first.
	 */
	public void logEventNameSS(String event_name, String key, String value, String key2, String value2) {
		logDebug(String.format("logEventNameIS(%s, %s, %s, %s, %s)",event_name,key,value, key2, value2));
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		bundle.putString(key2, value2);
		mFirebaseAnalytics.logEvent(event_name, bundle);
	}

    /**
     * The int values are turned into strings with String.valueOf before they are added, so
     * Firebase receives text parameters, not numbers. The wider II…II variants below follow the
     * same pattern.
     */
    public void logEventNameIII(String name, String param1, int value1, String param2, int value2, String param3, int value3) {
        logDebug(String.format("logEventNameIII(%s, %s, %d, %s, %d, %s, %d)",name,param1,value1,param2,value2, param3, value3));
        Bundle bundle = new Bundle();
        bundle.putString(param1, String.valueOf(value1));
        bundle.putString(param2, String.valueOf(value2));
        bundle.putString(param3, String.valueOf(value3));
        mFirebaseAnalytics.logEvent(name, bundle);
    }

    void logEventNameIIII(String name, String param1, int value1, String param2, int value2, String param3, int value3, String param4, int value4) {
        logDebug(String.format("logEventNameIII(%s, %s, %d, %s, %d, %s, %d, %s, %d)",name,param1,value1,param2,value2, param3, value3, param4, value4));
        Bundle bundle = new Bundle();
        bundle.putString(param1, String.valueOf(value1));
        bundle.putString(param2, String.valueOf(value2));
        bundle.putString(param3, String.valueOf(value3));
        bundle.putString(param4, String.valueOf(value4));
        mFirebaseAnalytics.logEvent(name, bundle);
    }

    void logEventNameIIIII(String name, String param1, int value1, String param2, int value2, String param3, int value3, String param4, int value4, String param5, int value5) {
        logDebug(String.format("logEventNameIIIII(%s, %s, %d, %s, %d, %s, %d, %s, %d, %s, %d)",name,param1,value1,param2,value2, param3, value3, param4, value4, param5, value5));
        Bundle bundle = new Bundle();
        bundle.putString(param1, String.valueOf(value1));
        bundle.putString(param2, String.valueOf(value2));
        bundle.putString(param3, String.valueOf(value3));
        bundle.putString(param4, String.valueOf(value4));
        bundle.putString(param5, String.valueOf(value5));
        mFirebaseAnalytics.logEvent(name, bundle);
    }

    void logEventNameIIIIII(String name, String param1, int value1, String param2, int value2, String param3, int value3, String param4, int value4, String param5, int value5, String param6, int value6) {
        logDebug(String.format("logEventNameIIIIII(%s, %s, %d, %s, %d, %s, %d, %s, %d, %s, %d, %s, %d)",name,param1,value1,param2,value2, param3, value3, param4, value4, param5, value5, param6, value6));
        Bundle bundle = new Bundle();
        bundle.putString(param1, String.valueOf(value1));
        bundle.putString(param2, String.valueOf(value2));
        bundle.putString(param3, String.valueOf(value3));
        bundle.putString(param4, String.valueOf(value4));
        bundle.putString(param5, String.valueOf(value5));
        bundle.putString(param6, String.valueOf(value6));
        mFirebaseAnalytics.logEvent(name, bundle);
    }

	/**
	 * Sends a single parameter named "value", holding the int as text.
	 */
	public void logEventNameValue(String name, int value) {
		Log.d("UtilsDeleagte", "logEventNameValue:" + name + " value:" + value);
		Bundle bundle = new Bundle();
		bundle.putString("value", String.valueOf(value));
		mFirebaseAnalytics.logEvent(name, bundle);
	}

	/**
	 * Adds a parameter "name" that repeats the event name itself.
	 */
	public void logEventName(String name) {
		Log.d("UtilsDeleagte", "logEventName:" + name);
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		mFirebaseAnalytics.logEvent(name, bundle);
	}

	public void logEventNameII(String name,  String param1, int value1, String param2, int value2) {
		logDebug(String.format("logEventNameII(%s, %s, %d, %s, %d)",name,param1,value1,param2,value2));
		Bundle bundle = new Bundle();
		bundle.putString(param1, String.valueOf(value1));
		bundle.putString(param2, String.valueOf(value2));
		mFirebaseAnalytics.logEvent(name, bundle);
	}

	/**
	 * value2 also goes through String.valueOf, so a null string is sent as the text "null" rather
	 * than being left out.
	 */
	public void logEventNameIS(String name,  String param1, int value1, String param2, String value2) {
		logDebug(String.format("logEventNameIS(%s, %s, %d, %s, %s)",name,param1,value1,param2,value2));
		Bundle bundle = new Bundle();
		bundle.putString(param1, String.valueOf(value1));
		bundle.putString(param2, String.valueOf(value2));
		mFirebaseAnalytics.logEvent(name, bundle);
	}

    public void logEventNameS(String name,  String param1, String value1) {
        logDebug(String.format("logEventNameS(%s, %s, %s)",name,param1,value1));
        Bundle bundle = new Bundle();
        bundle.putString(param1, value1);
        mFirebaseAnalytics.logEvent(name, bundle);
    }


	public void logEventNameIISS(String name,  String param1, int value1, String param2, int value2, String param3, String value3, String param4, String value4) {
		logDebug(String.format("logEventNameIISS(%s, %s, %d, %s, %d, %s, %s, %s, %s)",name,param1,value1,param2,value2, param3, value3, param4, value4));
		Bundle bundle = new Bundle();
		bundle.putString(param1, String.valueOf(value1));
		bundle.putString(param2, String.valueOf(value2));
		bundle.putString(param3, value3);
		bundle.putString(param4, value4);
		mFirebaseAnalytics.logEvent(name, bundle);
	}

	/**
	 * Passes the caller's bundle as it is, but gets FirebaseAnalytics again from the activity
	 * instead of using the cached field. The bundle is dereferenced for the log line, so a null
	 * bundle throws.
	 */
	public void logEvent(String event_name, Bundle param) {
		Log.d("UtilsDeleagte", "logEvent:name:" + event_name + ",bundle:" + param.toString());
		FirebaseAnalytics.getInstance(mActivity).logEvent(event_name, param);
	}

	/**
	 * The event always goes to Firebase with no parameters. It goes to Adjust only when mapped in
	 * mAdjustTokenMap.
	 */
	public void logProductEvent(String event_name) {
		Log.d("UtilsDeleagte", "logProductEvent:" + event_name);

		Bundle bundle = new Bundle();
		// The event goes to Firebase first, before the token lookup. A missing Adjust mapping
		// cannot stop the Firebase event.
		mFirebaseAnalytics.logEvent(event_name, bundle);

		String eventToken = mAdjustTokenMap.get(event_name);
		if (eventToken != null) {
			Log.d("UtilsDeleagte", "logProductEvent Adjusttaken:" + eventToken);
			AdjustEvent adjustEvent = new AdjustEvent(eventToken);
			Adjust.trackEvent(adjustEvent);
		}
	}

	/**
	 * Sends one "usr_phone_info" event built from Build fields. VERSION_CODE goes in as an int and
	 * supportAstc as a boolean; the rest are strings.
	 */
	public void logSystemInfo(boolean supportAstc) {
		Bundle b = new Bundle();
		b.putString("MODEL", Build.MODEL);
		b.putString("ID", Build.ID);
		b.putString("VERSION", Build.VERSION.RELEASE);
		b.putInt("VERSION_CODE", Build.VERSION.SDK_INT);
		b.putString("DEVICE", Build.DEVICE);
		b.putString("BOARD", Build.BOARD);
		b.putString("BRAND", Build.BRAND);
		b.putString("PRODUCT", Build.PRODUCT);
		b.putString("MANUFACTURER", Build.MANUFACTURER);
		b.putBoolean("supportAstc", supportAstc);
		mFirebaseAnalytics.logEvent("usr_phone_info", b);
	}

	void initRemoteConfig() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

			}
		});
	}

	public float getSafeAreaTopHeight() {
		return 0;
	}

	public float getSafeAreaBottomHeight() {
		return 0;
	}

	/**
	 * Reports to native code whether the network is available and whether it is Wi-Fi.
	 */
	public void checkNetworkState() {
		UtilsJniHelper.updateNetworkState(isNetworkAvailable(), isWifiNetwork());
	}

	/**
	 * On API 23 and later, the active network's capabilities are checked for the Wi-Fi transport.
	 * Older releases compare the legacy NetworkInfo type. With no active network, both paths
	 * return false.
	 */
	private boolean isWifiNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Network network = cm.getActiveNetwork();
			NetworkCapabilities capabilities = network == null ? null : cm.getNetworkCapabilities(network);
			return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
		}
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Counts as available when the active network reports the INTERNET capability, or on older
	 * releases when NetworkInfo says it is connected. It does not test whether the internet can
	 * actually be reached.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Network network = cm.getActiveNetwork();
			if (network == null) {
				return false;
			}
			NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
			return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		}
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public void clearLogFile() {
		LogDumpHelper.getInstance().clearLogFile();
	}

	/**
	 * The long from remote config is cast to int, so values outside the int range lose their high
	 * bits.
	 */
	public int getRemoteInteger(String key) {
            return (int)RemoteConfigDelegate.getInstance().getLong(key);
	}

	public String getRemoteString(String key) {
            return RemoteConfigDelegate.getInstance().getString(key);
	}

	public void crashlyticsLog(String msg) {

	}

	/**
	 * reqGlEsVersion packs the major version in the upper 16 bits and the minor version in the
	 * lower 16. For example, 0x00030002 means 3.2.
	 */
	public int getGLESVersion() {
		ActivityManager am = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getDeviceConfigurationInfo().reqGlEsVersion;
	}

	/**
	 * Formats each byte as two lowercase hex digits; a byte of -1 gives "ff". A 20-byte SHA-1
	 * digest therefore gives 40 characters. The result is also logged.
	 */
	private String bytesToHex(byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : data)
		{
			sb.append(String.format("%02x", b));
		}
		Log.i(TAG, "getSignatureSHA1.bytesToHex:" + sb.toString());
		return sb.toString();
	}

	/**
	 * Hashes only the first signing certificate. Returns null when the package lookup or digest
	 * setup fails, or when there is no signature.
	 */
	public String getSignatureSHA1(Context context) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                context.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] signatures = info.signatures;

                MessageDigest md = MessageDigest.getInstance("SHA-1");
                if (signatures.length > 0) {
                    md.update(signatures[0].toByteArray());
                    return bytesToHex(md.digest());
				}
			} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			return null;
	}

	public void doRate(boolean isAppstore) {
		mActivity.runOnUiThread(() -> {
			doRateByAppStore();
		});
	}

    /**
     * Opens the store app's market URI when Google Play services is available, and otherwise the
     * web listing URL built from the same package name.
     */
    private void doRateByAppStore() {
        logDebug("doRateByAppStore");
        final String appPackageName = mActivity.getPackageName(); // getPackageName() from Context or Activity object
        if (isGooglePlayServicesAvailable()) {
            logDebug("doRateByAppStore 111");
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        }
        else {
            logDebug("doRateByAppStore 222");
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="  + appPackageName)));
        }
    }

	/**
	 * Hands the image to the Facebook app to share. The result reaches native code through
	 * onShareImageFinish: 0 when the Facebook app took it, 1 when it is not installed.
	 */
	public void shareImageToFacebook(String imagePath) {
		// The callback moves the result onto the GL thread, so onShareImageFinish always runs
		// there, even though the share itself happens on the UI thread.
		FacebookShareCallback callback = (code, message) -> NorvanexEngine.runOnGLThread(() -> {
			UtilsJniHelper.onShareImageFinish(code, message);
		});
		mActivity.runOnUiThread(() -> {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setPackage(FACEBOOK_PACKAGE);
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, getSharedFileUri(new File(imagePath)));
			// The read grant lets the receiving app open the content URI. Without it, the content
			// URI built above could not be read by the target app.
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if (shareIntent.resolveActivity(mActivity.getPackageManager()) == null) {
				callback.onFinish(1, "facebook_not_installed");
				return;
			}
			mActivity.startActivity(shareIntent);
			// Code 0 is reported as soon as startActivity returns. It means the share screen was
			// launched, not that the user finished sharing.
			callback.onFinish(0, "ok");
		});
	}

	/**
	 * A path containing "/" is taken as a full file path and copied into the external cache as
	 * share.png, so each share overwrites the previous copy. Any other value is taken as a file
	 * name under DCIM/Screenshots on external storage. filePath becomes the share subject and txt
	 * the share text.
	 */
	public void doShareImage(String path, String txt, String filePath) {
		String string_file_path = null;
		if (path != null && path.contains("/")) {
			// Copy the image into the external cache before sharing it
			File sdCard = NorvanexActivity.getContext().getExternalCacheDir();
			File file = new File(sdCard, "share.png");
			Log.d("share file type is", file.getAbsolutePath());
			try (FileInputStream fis = new FileInputStream(path);
				 FileOutputStream fos = new FileOutputStream(file)) {
				byte[] buffer = new byte[1024];
				int isize = -1;
				// Copies in 1024-byte chunks until read returns -1. The try-with-resources closes
				// both streams even when the copy fails.
				while ((isize = fis.read(buffer, 0, 1024)) != -1) {
					fos.write(buffer, 0, isize);
				}
				fos.flush();
			} catch (Exception e) {
				Log.e("ERROR", String.valueOf(e.getMessage()));
			}

			string_file_path = file.getPath();
		}
		else {
			// When external storage is not mounted, string_file_path stays null and nothing is
			// shared.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
				if (sdCard.isEmpty()) {
					return;
				}
				String devDir = sdCard + "/DCIM/Screenshots/";
				string_file_path = devDir + path;
			}
		}

		// Runs only when one of the branches above produced a non-empty path. Any failure to build
		// the URI or start the chooser is only logged.
		if (string_file_path != null && string_file_path.isEmpty() == false) {
			try {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shareIntent.putExtra(Intent.EXTRA_STREAM, getSharedFileUri(new File(string_file_path))).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				shareIntent.putExtra(Intent.EXTRA_TEXT, txt);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, filePath);
				shareIntent.setType("image/*");
				mActivity.startActivity(Intent.createChooser(shareIntent, "Share"));
			} catch (Exception e) {
				Log.e("ERROR", String.valueOf(e.getMessage()));
			}
		}
	}

	/**
	 * Shares plain text through the system chooser. Any exception is swallowed without logging.
	 */
	public void doShareText(String title, String content) {
		Log.d("UtilsDeleagte", "55555");
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.putExtra(Intent.EXTRA_TEXT, content);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			shareIntent.setType("text/plain");
			mActivity.startActivity(Intent.createChooser(shareIntent, "Share"));
		} catch (Exception e) {

		}
	}

	/**
	 * Builds and shows the dialog on the UI thread. The OK button has no listener, so it only
	 * dismisses the dialog.
	 */
	public void doAlert(String txt) {
		mActivity.runOnUiThread(() -> {
			new AlertDialog.Builder(mActivity)
					.setMessage(txt)
					.setPositiveButton(android.R.string.ok, null)
					.show();
		});
	}

	/**
	 * Heap still available to this process: maxMemory minus used, where used is totalMemory minus
	 * freeMemory, in whole MiB. For example, max 256, total 64 and free 16 give used 48 and a
	 * result of 208.
	 */
	public long getAvailableHeapSizeInMB() {
		final Runtime rt = Runtime.getRuntime();
                long used = (rt.totalMemory() - rt.freeMemory());
		return (rt.maxMemory() - used) / (1024 * 1024);
	}

	/**
	 * Returns 0 on any exception during the package lookup.
	 */
	public int getAppVersionCode() {
		try {
                    String appPackageName = mActivity.getPackageName(); // getPackageName() from Context or Activity object
                    PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(appPackageName, 0);
                    return pInfo.versionCode;

		}
		catch (Exception e) {
            return 0;
		}
	}

	/**
	 * Falls back to "1.0" when the package lookup fails.
	 */
	public String getAppVersion() {
		try {
                    String appPackageName = mActivity.getPackageName(); // getPackageName() from Context or Activity object
                    PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(appPackageName, 0);
                    return pInfo.versionName;
         }
		catch (Exception e)
		{
            return "1.0";
        }
    }

	/**
	 * Formats the first-install and last-update times with "MM-dd hh:mm" (12-hour clock) and logs
	 * them. On both paths the method returns an empty string.
	 */
	public String getAppInstallTime() {
		try {
            PackageInfo packageInfo = mActivity.getApplicationContext().getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			long firstInstallTime = packageInfo.firstInstallTime; 
			long lastUpdateTime = packageInfo.lastUpdateTime;

			Log.d(TAG, "getAppInstallTime firstInstallTime:" + firstInstallTime);
			Log.d(TAG, "getAppInstallTime lastUpdateTime:" + lastUpdateTime);

			SimpleDateFormat formatter = new SimpleDateFormat("MM-dd hh:mm");
			String strFirstInstallTime = formatter.format(new Date(firstInstallTime));
			String strLastUpdateTime = formatter.format(new Date(lastUpdateTime));

			Log.d(TAG, "getAppInstallTime strFirstInstallTime:" + strFirstInstallTime);
			Log.d(TAG, "getAppInstallTime strLastUpdateTime:" + strLastUpdateTime);
			return "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}

	}
	public String getCurThreadName()
	{
		return Thread.currentThread().getName();
	}
	public String getManufactureDate()
	{
		// Stays "Unknown" when the reflective lookup fails or returns null. The method is static,
		// so it is invoked with a null receiver.
		String date = "Unknown";
		try {
			// Reads the hidden Build.getString("ro.build.date") via reflection
			final Method method = Build.class.getDeclaredMethod("getString", String.class);
			method.setAccessible(true);
			Object return_date = method.invoke(null, "ro.build.date");
			if (return_date != null) {
                date = (String) return_date;
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
		return date;
	}

	/**
	 * Logs the runtime heap's max, total, free, used and remaining figures in MiB under the tag
	 * "==tag==", then returns an empty string.
	 */
	public String getMemoryInfo() {
        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();
        Log.d("==tag==", "最大可用内存:" + maxMemory / (1024 * 1024) + "M");
        long totalMemory = rt.totalMemory();
        Log.d("==tag==", "当前可用内存:" + totalMemory / (1024 * 1024) + "M");
        long freeMemory = rt.freeMemory();
        Log.d("==tag==", "当前空闲内存:" + freeMemory / (1024 * 1024) + "M");
        Log.d("==tag==", "当前已使用内存:" + (totalMemory - freeMemory) / (1024 * 1024) + "M");
        Log.i("==tag==", "剩余可用内存: " + (rt.maxMemory() - (rt.totalMemory() - rt.freeMemory())) / (1024 * 1024));
        getAvailMemory();
        return "";
    }

	public String getAvailMemory() {
		return "";
	}

	/**
	 * Returns true only when the remote flag "device_native_open" equals 1 and an entry in
	 * lowDevices matches. A match needs Build.BRAND and Build.DEVICE to be exactly equal
	 * (case-sensitive) and mTotaldMem to be at or below the entry's limit. For example, 980 MiB
	 * against a limit of 1000 matches.
	 */
	public boolean isLowDevice() {
		long enableNativeOpen = RemoteConfigDelegate.getInstance().getLong("device_native_open");
		if (enableNativeOpen != 1) {
			return false;
		}
		else {
			for (LowDeviceSpec spec : lowDevices) {
				if (Build.BRAND.equals(spec.brand) && Build.DEVICE.equals(spec.model) && mTotaldMem <= spec.memoryLimit) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Inner class with one entry per device. model is compared against Build.DEVICE, not
	 * Build.MODEL, and memoryLimit is in MiB, the same unit as mTotaldMem.
	 */
	private class LowDeviceSpec {

        public LowDeviceSpec(String devBrand, String devModel, int memLimit) {
        	brand = devBrand;
        	model = devModel;
        	memoryLimit = memLimit;
		}

        public String brand;
        public String model;
        public int memoryLimit;
	}

	/**
	 * Fixed-size list built when the instance is constructed. isLowDevice scans it in order and
	 * stops at the first match.
	 */
	private final List<LowDeviceSpec> lowDevices = Arrays.asList(
			new LowDeviceSpec("TECNO", "TECNO-BB2", 1000),
			new LowDeviceSpec("Alcatel", "Macau", 1000),
			new LowDeviceSpec("lge", "dh0lm", 3038),
			new LowDeviceSpec("Infinix", "Infinix-X653", 1000),
			new LowDeviceSpec("TECNO", "TECNO-LC6", 1000),
			new LowDeviceSpec("Nokia", "WVR_sprout", 3000),
                new LowDeviceSpec("VILLAON", "V20", 2033),
			new LowDeviceSpec("TECNO", "TECNO-BE6-R2", 1000),
			new LowDeviceSpec("TECNO", "TECNO-BC3", 1000),
                new LowDeviceSpec("TECNO", "TECNO-LC6a", 1000),
				new LowDeviceSpec("Lenovo", "8505X", 3000),
			new LowDeviceSpec("Symphony", "G26", 1000)
			);

	/**
	 * Produces "(brand model, Android release, Version versionName, Language code)" from Build,
	 * getAppVersion and the default locale's language, and logs it before returning.
	 */
	public String getAppEnvInfo() {
		String language = Locale.getDefault().getLanguage();
		String androidVersion = Build.VERSION.RELEASE;
		String model = Build.MODEL;

		String env = String.format("(%s %s, Android %s, Version %s, Language %s)",
				Build.BRAND, model, androidVersion, getAppVersion(), language);
		logDebug(env);
		return env;
	}

	/**
	 * Remote mode is set by whether a file named "remote" exists in the app's internal files
	 * directory. Each call also writes the result to the engine key "remote_mode".
	 */
	boolean isRemoteMode() {
		File dir = NorvanexActivity.getContext().getFilesDir();
		boolean remoteModeFileExist = (new File(dir, "remote")).exists();
		if (remoteModeFileExist) {
			NorvanexEngine.setBoolForKey("remote_mode", true);
			return true;
		}
		else {
			NorvanexEngine.setBoolForKey("remote_mode", false);
			return false;
		}
	}

	boolean isLowEndPhone() {
		// The RAM buckets are reported once per install. The "first_perf_ram" key is cleared
		// before logging, so later calls skip this block.
		if (NorvanexEngine.getBoolForKey("first_perf_ram", true)) {
			NorvanexEngine.setBoolForKey("first_perf_ram", false);
			// Rounds total MiB divided by 1000 to the nearest whole number. For 3800 MiB, 3.8 +
			// 0.5 = 4.3, which floors to 4. The checks below are not exclusive, so that device
			// logs perf_ram_4G, perf_ram_3G and perf_ram_2G.
			int ram = (int)Math.floor(mTotaldMem / 1000.0 + 0.5);
			if (ram >= 8) {
				logEventNameValue("perf_ram_8G", (int)mTotaldMem);
			}
			if (ram >= 6) {
				logEventNameValue("perf_ram_6G", (int)mTotaldMem);
			}
			if (ram >= 4) {
				logEventNameValue("perf_ram_4G", (int)mTotaldMem);
			}
			if (ram >= 3) {
				logEventNameValue("perf_ram_3G", (int)mTotaldMem);
			}
			if (ram >= 2) {
				logEventNameValue("perf_ram_2G", (int)mTotaldMem);
			}
		}

		// A stored "480_mode" flag forces the low-end result. Otherwise the device counts as
		// low-end only when both available and total memory fall below their remote-config
		// thresholds.
		boolean is480Mode = NorvanexEngine.getBoolForKey("480_mode", false);
		if (is480Mode) {
			return true;
		}
		else {
			double lowestValidMem = RemoteConfigDelegate.getInstance().getDouble("low_valid_mem");
			double lowestTotalMem = RemoteConfigDelegate.getInstance().getDouble("low_total_mem");
			logDebug(String.format("isLowEndPhone: mAvaildMem:%.4f, mTotaldMem:%.4f, lowValidMem:%.4f, lowTotalMem:%.4f", mAvaildMem, mTotaldMem, lowestValidMem, lowestTotalMem));
			if (mAvaildMem < lowestValidMem && mTotaldMem < lowestTotalMem) {
				return true;
			}
			else {
				return false;
			}
		}
	}

	public double getAvaildMemony()
	{
		Log.i(TAG, "getAvaildMemony" + mAvaildMem);
		return mAvaildMem;
	}

	public double getTotalMemony()
	{
		Log.i(TAG, "getTotalMemony" + mTotaldMem);
		return mTotaldMem;
	}

	public void logEventNameISSS(String name,  String param1, int value1, String param2, String value2, String param3, String value3, String param4, String value4) {
		logDebug(String.format("logEventNameIISS(%s, %s, %d, %s, %s, %s, %s, %s, %s)",name,param1,value1,param2,value2, param3, value3, param4, value4));
		Bundle bundle = new Bundle();
		bundle.putString(param1, String.valueOf(value1));
		bundle.putString(param2, value2);
		bundle.putString(param3, value3);
		bundle.putString(param4, value4);
		mFirebaseAnalytics.logEvent(name, bundle);
	}

	/**
	 * Unlike the other helpers, this one keeps numeric types: value1 goes in as an int and value4
	 * and value5 as doubles. It also fetches FirebaseAnalytics again instead of using the cached
	 * field.
	 */
	public void logEventNameISSDD(String name,  String param1, int value1, String param2, String value2, String param3, String value3, String param4, double value4, String param5, double value5) {
		Log.i(TAG, String.format("logEventNameISSDD(%s, %s, %d, %s, %s, %s, %s, %s, %f, %s, %f)",name,param1,value1,param2,value2, param3, value3, param4, value4, param5, value5));
		Bundle bundle = new Bundle();
		bundle.putInt(param1, value1);
		bundle.putString(param2, value2);
		bundle.putString(param3, value3);
		bundle.putDouble(param4, value4);
		bundle.putDouble(param5, value5);
		FirebaseAnalytics.getInstance(mActivity).logEvent(name, bundle);
	}

	public boolean isPlantActivityOpen() {
		return UtilsJniHelper.isPlantActivityOpen();
	}

	public void logDebug(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * Estimates total CPU load from two readings of the first line of /proc/stat, taken 360 ms
	 * apart. It blocks the calling thread for that time and returns 0 if the file cannot be read.
	 */
	public float getCurrentCpuUsage()
	{
		RandomAccessFile reader = null;
		String load = null;
		long totalTime = -1;
		long busyTime = 0;
		long idleTime = 0;
		float ret = 0;
		try {
			reader = new RandomAccessFile("/proc/stat", "r");
			load = reader.readLine();
			// After the "cpu" label, fields 1 to 7 are user, nice, system, idle, iowait, irq and
			// softirq. Idle is field 4, and busy time is the sum of the other six.
			String[] toks = load.split(" +"); // Split on one or more spaces
			idleTime = Long.parseLong(toks[4]);
			busyTime = Long.parseLong(toks[1])
					+ Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[5])
					+ Long.parseLong(toks[6]) + Long.parseLong(toks[7]);
			try {
				Thread.sleep(360);
			} catch (Exception e) {}
			reader.seek(0);
			load = reader.readLine();
			reader.close();
			toks = load.split(" +");

			long nowIdleTime = Long.parseLong(toks[4]);
			long nowBusyTime = Long.parseLong(toks[1])
					+ Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[5])
					+ Long.parseLong(toks[6]) + Long.parseLong(toks[7]);

			totalTime = (nowBusyTime + nowIdleTime) - (busyTime + idleTime);
			// Busy delta over total delta. For example, 90 busy and 270 idle jiffies give a total
			// of 360 and a result of 0.25.
			ret = (float)(nowBusyTime - busyTime) / totalTime;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return ret;
	}

}
