/*
 * Stand-in for Firebase (Google's cloud services), which can't be reached here. It logs what it is
 * given to Logcat under the tag "Firebase".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics sInstance = new FirebaseAnalytics();

    public enum ConsentType {
        AD_STORAGE,
        ANALYTICS_STORAGE
    }

    public enum ConsentStatus {
        GRANTED,
        DENIED
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return sInstance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        Log.i("Firebase", "analytics collection enabled: " + enabled);
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consent) {
        Log.i("Firebase", "analytics consent: " + consent);
    }

    public void logEvent(String name, Bundle params) {
        Log.i("Firebase", "event: " + name + (params != null ? " " + params : ""));
    }

    public void setUserProperty(String name, String value) {
        Log.i("Firebase", "user property: " + name + "=" + value);
    }
}
