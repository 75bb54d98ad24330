/*
 * Stand-in for the AppLovin SDK (MAX mediation): no ad service can be had here. Initialisation
 * completes; loading with a unit id succeeds and with an empty id fails; a shown ad is a blank ad
 * the user closes at once. Callbacks are posted to the main thread, as the SDK delivers them.
 */
package com.applovin.sdk;

import android.app.Activity;

public class AppLovinCmpService {
    public interface OnCompletedListener {
        void onCompleted(AppLovinCmpError error);
    }

    /** The consent flow completes without an error. */
    public void showCmpForExistingUser(Activity activity, OnCompletedListener listener) {
        AppLovinSdkUtils.runOnUiThread(() -> listener.onCompleted(null));
    }
}
