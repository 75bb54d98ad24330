/*
 * Stand-in for the AppLovin SDK (MAX mediation): no ad service can be had here. Initialisation
 * completes; loading with a unit id succeeds and with an empty id fails; a shown ad is a blank ad
 * the user closes at once. Callbacks are posted to the main thread, as the SDK delivers them.
 */
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdkUtils;

/** What the MAX interstitial, app open and rewarded ads share. */
public abstract class MaxFullscreenAd implements MaxAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private boolean ready;

    MaxFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AppLovinSdkUtils.runOnUiThread(() -> {
            ready = !adUnitId.isEmpty();
            if (ready) {
                listener.onAdLoaded(this);
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError(-5001, "No ad unit id"));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** A blank ad the user closes at once; a rewarded ad grants its reward before the close. */
    void play() {
        if (!ready) {
            AppLovinSdkUtils.runOnUiThread(() -> listener.onAdDisplayFailed(this, new MaxError(-23, "Ad not ready")));
            return;
        }
        ready = false;
        AppLovinSdkUtils.runOnUiThread(() -> {
            listener.onAdDisplayed(this);
            rewardUser();
            listener.onAdHidden(this);
        });
    }

    void rewardUser() {
    }
}
