/*
 * Stand-in for Firebase (Google's cloud services), which can't be reached here. It logs what it is
 * given to Logcat under the tag "Firebase".
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public void setUserId(String userId) {
        Log.i("Firebase", "crashlytics user id: " + userId);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Log.i("Firebase", "crashlytics collection enabled: " + enabled);
    }

    public void log(String message) {
        Log.i("Firebase", "crashlytics log: " + message);
    }
}
