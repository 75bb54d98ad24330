/*
 * Stand-in for the Facebook SDK: its sign-in service can't be had here. The login screen is played
 * by whoever runs the app: its result carries the token and the user's profile, a cancel or an
 * error, and the profile is what the Graph API then answers for "me".
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    public interface InitializeCallback {
        void onInitialized();
    }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        Log.i("Facebook", "sdkInitialize");
        if (callback != null) {
            callback.onInitialized();
        }
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        Log.i("Facebook", "auto log app events: " + enabled);
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        Log.i("Facebook", "advertiser id collection: " + enabled);
    }

    public static void setLimitEventAndDataUsage(Context context, boolean limit) {
        Log.i("Facebook", "limit event and data usage: " + limit);
    }
}
