/*
 * Stand-in for the Google Mobile Ads SDK (AdMob): no ad service can be had here. Loading with a
 * unit id succeeds, with an empty id fails; a shown ad is a blank ad the user closes at once.
 * Callbacks are posted to the main thread, as the SDK delivers them.
 */
package com.google.android.gms.ads;

import android.app.Activity;

import java.util.function.Consumer;

/** What AdMob's interstitial and app open ads share: their callback and a blank show. */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        MobileAds.show(callback);
    }

    protected static <T extends FullScreenAd> void load(String adUnitId, T ad, Consumer<T> loaded, Consumer<LoadAdError> failed) {
        LoadAdError error = MobileAds.loadError(adUnitId);
        MobileAds.post(() -> {
            if (error != null) {
                failed.accept(error);
            } else {
                loaded.accept(ad);
            }
        });
    }
}
