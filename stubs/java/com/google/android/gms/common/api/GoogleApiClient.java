package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' client: it signs in the device's Google account (an AccountManager
 * account of type "com.google"), the first one or the one named by setAccountName. With none, the
 * connection fails with SIGN_IN_REQUIRED, resolved by the screen where the user adds an account.
 */
public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private String accountName;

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

        public Builder addApi(Object api) {
            // The API is ignored, so build accepts a client with none, where Play services' build
            // throws IllegalStateException.
            return this;
        }

        public Builder addScope(Object scope) {
            return this;
        }

        public Builder setAccountName(String name) {
            accountName = name;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder settings;
    private String player;

    private GoogleApiClient(Builder settings) {
        this.settings = settings;
    }

    public void connect(int signInMode) {
        // signInMode is ignored.
        connect();
    }

    public void connect() {
        if (isConnected()) {
            return;
        }
        for (Account account : AccountManager.get(settings.context).getAccountsByType("com.google")) {
            if (settings.accountName == null || settings.accountName.equals(account.name)) {
                player = account.name;
                break;
            }
        }
        if (isConnected()) {
            // The callbacks run before connect returns, where Play services calls them later.
            for (ConnectionCallbacks listener : settings.callbacks) {
                listener.onConnected(null);
            }
            return;
        }
        Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT)
                .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {"com.google"});
        ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                PendingIntent.getActivity(settings.context, 0, addAccount, PendingIntent.FLAG_IMMUTABLE));
        for (OnConnectionFailedListener listener : settings.failedListeners) {
            listener.onConnectionFailed(result);
        }
    }

    public boolean isConnected() {
        return player != null;
    }

    /** The signed-in player's id, which the stand-in's services go by. */
    public String getPlayerId() {
        return player;
    }
}
