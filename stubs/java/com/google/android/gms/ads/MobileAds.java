/*
 * Stand-in for the Google Mobile Ads SDK (AdMob): no ad service can be had here. Loading with a
 * unit id succeeds, with an empty id fails; a shown ad is a blank ad the user closes at once.
 * Callbacks are posted to the main thread, as the SDK delivers them.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static RequestConfiguration sRequestConfiguration;

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        sRequestConfiguration = requestConfiguration;
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Loads as the service would: an empty unit id is an invalid request (code 1). */
    static LoadAdError loadError(String adUnitId) {
        return adUnitId == null || adUnitId.isEmpty() ? new LoadAdError(1, "Invalid request: empty ad unit id") : null;
    }

    /** Plays a blank ad that the user closes at once. */
    static void show(FullScreenContentCallback callback) {
        post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
