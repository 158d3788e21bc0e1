/*
 * Collects static entry points. Most methods forward their arguments unchanged to the
 * UtilsDeleagte singleton and return its result. Three are native methods implemented in the
 * loaded native library. Two hand their work to NorvanexEngine.runOnGLThread instead of calling
 * directly. The class keeps no state beyond the log tag, so any required call order is set by the
 * delegate, not by this class.
 */
package org.norvanex.cpp.utils;

import android.os.Bundle;
import android.util.Log;

import org.norvanex.lib.NorvanexEngine;

public class UtilsJniHelper {
    /**
     * Tag for the logcat lines written in doShareText and crashlyticsLog.
     */
    static String TAG = "UtilsJniHelper";

    public static void checkNetworkState() {
        UtilsDeleagte.getInstance().checkNetworkState();
    }

    public static void clearLogFile() {
        UtilsDeleagte.getInstance().clearLogFile();
    }

    public static void doAlert(final String msg) {
        UtilsDeleagte.getInstance().doAlert(msg);
    }

    public static void doRate(final boolean bLogin) {
        UtilsDeleagte.getInstance().doRate(bLogin);
    }

    public static void doShareText(final String title, final String content) {
        // Writes a fixed marker to logcat before forwarding.
        Log.d(TAG, "44444");
        UtilsDeleagte.getInstance().doShareText(title,content);
    }

    /**
     * The delegate receives path first and text second, the reverse of this method's own parameter
     * order, and imagePath stays last.
     */
    public static void doShareImage(final String text, final String path, final String imagePath) {
        UtilsDeleagte.getInstance().doShareImage(path, text, imagePath);
    }

    /**
     * This method and several forwarders below are package-private. JNI calls do not apply Java
     * access checks, so native code can still reach them.
     */
    static String getAppEnvInfo() {
        return UtilsDeleagte.getInstance().getAppEnvInfo();
    }

    static String getAppVersion() {
        return UtilsDeleagte.getInstance().getAppVersion();
    }

    public static String getCurThreadName() {
        return UtilsDeleagte.getInstance().getCurThreadName();
    }

    static int getAppVersionCode() {
        return UtilsDeleagte.getInstance().getAppVersionCode();
    }

    public static String getMemoryInfo() {
        return UtilsDeleagte.getInstance().getMemoryInfo();
    }

    public static int getRemoteInteger(String key) {
        return UtilsDeleagte.getInstance().getRemoteInteger(key);
    }

    public static String getRemoteString(String key) {
        return UtilsDeleagte.getInstance().getRemoteString(key);
    }

    public static float getSafeAreaBottomHeight() {
        return UtilsDeleagte.getInstance().getSafeAreaBottomHeight();
    }

    public static float getSafeAreaTopHeight() {
        return UtilsDeleagte.getInstance().getSafeAreaTopHeight();
    }

    public static double getTotalMemony() {
        return UtilsDeleagte.getInstance().getTotalMemony();
    }

    public static void initRemoteConfig(){
        UtilsDeleagte.getInstance().initRemoteConfig();
    }

    /**
     * Answers with the delegate's isLowDevice result, not a separate ANR check.
     */
    public static boolean isHighANRDevice() {
        return UtilsDeleagte.getInstance().isLowDevice();
    }

    public static boolean isLowEndPhone() {
        return UtilsDeleagte.getInstance().isLowEndPhone();
    }

    public static boolean isNetworkAvailable(){
        return UtilsDeleagte.getInstance().isNetworkAvailable();
    }

    /**
     * Implemented in native code, so calling it before the native library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native boolean isPlantActivityOpen();

    public static boolean isRemoteMode() {
        return UtilsDeleagte.getInstance().isRemoteMode();
    }

    public static void logDebug(String message){
        UtilsDeleagte.getInstance().logDebug(message);
    }

    /**
     * Hands the same Bundle reference to the delegate.
     */
    static void logEvent(String name, Bundle params) {
        UtilsDeleagte.getInstance().logEvent(name, params);
    }

    static void logEventName(String name) {
        UtilsDeleagte.getInstance().logEventName(name);
    }

    static void logEventNameII(String name, String param1, int value1, String param2, int value2) {
        UtilsDeleagte.getInstance().logEventNameII(name, param1, value1, param2, value2);
    }

    static void logEventNameIII(String name, String param1, int value1, String param2, int value2,
                                String param3, int value3) {
        UtilsDeleagte.getInstance().logEventNameIII(name, param1, value1, param2, value2, param3, value3);
    }

    static void logEventNameIIII(String name, String param1, int value1, String param2, int value2,
                                 String param3, int value3, String param4, int value4) {
        UtilsDeleagte.getInstance().logEventNameIIII(name, param1, value1, param2, value2, param3, value3, param4, value4);
    }

    static void logEventNameIIIII(String name, String param1, int value1, String param2, int value2,
                                  String param3, int value3, String param4, int value4,
                                  String param5, int value5) {
        UtilsDeleagte.getInstance().logEventNameIIIII(name, param1, value1, param2, value2, param3, value3, param4, value4, param5, value5);
    }

    static void logEventNameIIIIII(String name, String param1, int value1, String param2, int value2,
                                   String param3, int value3, String param4, int value4,
                                   String param5, int value5, String param6, int value6) {
        UtilsDeleagte.getInstance().logEventNameIIIIII(name, param1, value1, param2, value2, param3, value3, param4, value4, param5, value5, param6, value6);
    }

    static void logEventNameIISS(String name, String param1, int value1, String param2, int value2,
                                 String param3, String value3, String param4, String value4) {
        UtilsDeleagte.getInstance().logEventNameIISS(name, param1, value1, param2, value2, param3, value3, param4, value4);
    }

    static void logEventNameIS(String name, String param1, int value1, String param2, String value2) {
        UtilsDeleagte.getInstance().logEventNameIS(name, param1, value1, param2, value2);
    }

    static void logEventNameISSS(String name, String param1, int value1, String param2, String value2,
                                 String param3, String value3, String param4, String value4) {
        UtilsDeleagte.getInstance().logEventNameISSS(name, param1, value1, param2, value2, param3, value3, param4, value4);
    }

    static void logEventNameValue(String key, int value) {
        UtilsDeleagte.getInstance().logEventNameValue(key, value);
    }

    static void logProductEvent(String productId) {
        UtilsDeleagte.getInstance().logProductEvent(productId);
    }

    /**
     * Writes the message to logcat here as well as handing it to the delegate.
     */
    static void crashlyticsLog(String message) {
        Log.d(TAG, "crashlyticsLog 1: "+message);
        UtilsDeleagte.getInstance().crashlyticsLog(message);
    }

    public static void logSystemInfo(boolean readyInfo){
        UtilsDeleagte.getInstance().logSystemInfo(readyInfo);
    }

    /**
     * Implemented in the native library, and Java callers pass the share result code and text into
     * native code through it.
     */
    public static native void onShareImageFinish(int result, String text);

    /**
     * In this class it is called only from updateNetworkState below, which runs it on the GL
     * thread.
     */
    public static native void onUpdateNetworkState(boolean isAvailable, boolean hasWifi);

    public static void openWebUrl(final String url) {
        UtilsDeleagte.getInstance().openWebUrl(url);
    }

    public static void sendEmail(final String addr, final String subject, final String body) {
        UtilsDeleagte.getInstance().sendEmail(addr, subject, body);
    }

    /**
     * Posts the share to the GL thread and returns at once, so the share runs after this call
     * returns, with imagePath captured by the Runnable.
     */
    public static void shareImageToFacebook(final String imagePath) {
        NorvanexEngine.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                UtilsDeleagte.getInstance().shareImageToFacebook(imagePath);
            }
        });
    }

    /**
     * The flags are captured and delivered to the native callback on the GL thread, so native code
     * receives network updates on that thread rather than on the caller's.
     */
    public static void updateNetworkState(final boolean isAvailable, final boolean hasWifi) {
        NorvanexEngine.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onUpdateNetworkState(isAvailable, hasWifi);
            }
        });
    }

}
