/*
 * Wraps a GoogleApiClient for the Play Games API and reports connection outcomes through one
 * OnGameAPIConnectedListener. The owning activity calls onStart and onStop to connect and
 * disconnect, and routes its onActivityResult here. Ordinary failures just report false. After
 * connectForcely sets mIsGameResolutionApplyed, a failure that has a resolution launches the
 * sign-in UI with RC_SIGN_IN; its result either reconnects or clears the flag and reports false.
 */
package org.norvanex.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class GameAPIConnect {

    private GoogleApiClient mGoogleApiClient = null;
    private Activity mActivity = null;

    /**
     * Set by connectForcely; while true, connection failures that have a resolution show the
     * sign-in UI instead of only reporting false. Cleared when that UI is cancelled or when any
     * other request code's result arrives.
     */
    private boolean mIsGameResolutionApplyed = false;

    /**
     * Only one listener is kept, and setting another replaces it; null is allowed because every
     * call to it is guarded.
     */
    private OnGameAPIConnectedListener mGameAPIConnectListener = null;

    /**
     * Request code for the resolution activity; onActivityResult matches on it.
     */
    private static final int RC_SIGN_IN = 1000;

    /**
     * 实现ConnectionCallBacks接口
     */
    private GoogleApiClient.ConnectionCallbacks mCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        /**
         * 连接成功
         */
        @Override
        public void onConnected(Bundle connectionHint) {
            if (mGameAPIConnectListener != null) {
                mGameAPIConnectListener.onConnected(true);
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // Reconnects straight away after a suspension, without telling the listener about the
            // suspension.
            mGoogleApiClient.connect();
        }
    };

    /**
     * 实现OnConnectionFailedListener接口
     */
    private GoogleApiClient.OnConnectionFailedListener mFailListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // Without the forced flag, or without a resolution, the failure is reported as false
            // directly.
            if (mIsGameResolutionApplyed && result.hasResolution()) {
                try {
                    result.startResolutionForResult(mActivity, RC_SIGN_IN);
                } catch (IntentSender.SendIntentException e) {
                    // A resolution that cannot be launched counts as a failed connection.
                    if (mGameAPIConnectListener != null) {
                        mGameAPIConnectListener.onConnected(false);
                    }
                }
            } else {
                if (mGameAPIConnectListener != null) {
                    mGameAPIConnectListener.onConnected(false);
                }
            }
        }
    };


    public GameAPIConnect(Activity activity) {
        mActivity = activity;

        // 创建GoogleApiClient
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(mCallbacks)  //注册连接回调函数
                .addOnConnectionFailedListener(mFailListener)//注册连接失败回调函数
                .addApi(Games.API)//将Games API接口添加到客户端里面
                .addScope(Games.SCOPE_GAMES)
                .build();
    }

    /**
     * Game Service强制に接続する
     */
    public void connectForcely() {
        // The flag is set before connecting, so a failure from this attempt can open the sign-in
        // UI.
        mIsGameResolutionApplyed = true;
        this.onStart();
    }

    /**
     * 是否已连接Game Service
     */
    public boolean isConnected() {
        if (mGoogleApiClient != null) {
            return mGoogleApiClient.isConnected();
        }

        return false;
    }

    /**
     * check if google plays services are enabled
     * 是否GooglePlayServices正常
     */
    public boolean isGooglePlayServicesAvailable() {
        if (mActivity == null) {
            return false;
        }
        // Any result other than SUCCESS, such as missing or outdated services, yields false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity) == ConnectionResult.SUCCESS;
    }


    /**
     * 网络状态的判断(是否有网络。有的话是否连接上了)
     *
     * @return true:有网络 false:没有网络
     */
    public boolean isNetworkConnected() {
        if (mActivity != null) {
            try {
                // Exceptions from the service lookup are logged and treated as no network.
                ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    // Checks availability rather than an established connection; with no active
                    // network the method returns false.
                    return networkInfo.isAvailable();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 登录完成之后的后续处理
     *
     * @param request  启动时的请求ID
     * @param response 结果码
     * @param data     附带数据
     */
    public void onActivityResult(int request, int response, Intent data) {
        try {
            if (request == RC_SIGN_IN) {
                if (response == Activity.RESULT_OK) {
                    // Skips connect when an attempt is already in progress, so only one attempt
                    // runs at a time.
                    if (!mGoogleApiClient.isConnecting()) {
                        mGoogleApiClient.connect();
                    }
                } else if (response == Activity.RESULT_CANCELED) {
                    mIsGameResolutionApplyed = false;
                    if (mGameAPIConnectListener != null) {
                        mGameAPIConnectListener.onConnected(false);
                    }
                }
            } else {
                // Any other request code also clears the forced flag, so later failures stop
                // prompting for sign-in.
                mIsGameResolutionApplyed = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStart() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    public void onStop() {
        // Disconnects only when connected; an attempt still in progress is left running.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * Reports the forced flag, not the connection state.
     */
    public boolean getIsConnectForcely() {
        return mIsGameResolutionApplyed;
    }

    public interface OnGameAPIConnectedListener {
        /**
         * コールバック
         *
         * @param isConnected 状態
         */
        public void onConnected(boolean isConnected);
    }

    /**
     * コールバックメソッドの登録
     *
     * @param listener コールバック
     */
    public void setOnGameServiceConnectedListener(OnGameAPIConnectedListener listener) {
        mGameAPIConnectListener = listener;
    }

}
