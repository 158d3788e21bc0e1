// Stand-in for Google Play services (not the real SDK): a client that connects locally, no network.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;

/**
 * connect() answers on the main thread: Play services not installed gives onConnectionFailed
 * with SERVICE_MISSING (no resolution); installed but Games.isSignedIn() false gives
 * onConnectionFailed with SIGN_IN_REQUIRED and a sign-in Intent as resolution; otherwise the
 * client connects and onConnected(null) is called.
 */
public abstract class GoogleApiClient {

    /** Stand-in only: action of the sign-in Intent that a SIGN_IN_REQUIRED result resolves with. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * The API is ignored in this stub, while the real Builder adds it to the client it builds.
         */
        public Builder addApi(Api<? extends Api.ApiOptions> api) {
            return this;
        }

        /**
         * The scope is ignored here too, while the real Builder adds it to the scopes the client
         * asks for at sign-in.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new LocalClient(context, callbacks, failedListeners);
        }
    }

    private static final class LocalClient extends GoogleApiClient {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks;
        private final List<OnConnectionFailedListener> failedListeners;
        private boolean connected;
        private boolean connecting;

        LocalClient(Context context, List<ConnectionCallbacks> callbacks,
                List<OnConnectionFailedListener> failedListeners) {
            this.context = context;
            this.callbacks = new ArrayList<>(callbacks);
            this.failedListeners = new ArrayList<>(failedListeners);
        }

        @Override
        public void connect() {
            if (connected || connecting) {
                return;
            }
            connecting = true;
            new Handler(Looper.getMainLooper()).post(this::answer);
        }

        private void answer() {
            if (!connecting) {
                return; // disconnected before the answer came
            }
            connecting = false;
            // The answer comes from local checks only: whether the Play services package is
            // installed and the Games.isSignedIn() flag at the moment this runs. The real client
            // asks Play services and can fail for other reasons.
            int available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            ConnectionResult failure = null;
            if (available != ConnectionResult.SUCCESS) {
                failure = new ConnectionResult(available);
            } else if (!Games.isSignedIn()) {
                Intent signIn = new Intent(ACTION_SIGN_IN)
                        .setPackage(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE);
                failure = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn);
            }
            if (failure == null) {
                connected = true;
                for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
                    c.onConnected(null);
                }
            } else {
                for (OnConnectionFailedListener l : new ArrayList<>(failedListeners)) {
                    l.onConnectionFailed(failure);
                }
            }
        }

        @Override
        public void disconnect() {
            connected = false;
            connecting = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return connecting;
        }
    }
}
