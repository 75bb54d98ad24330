/*
 * Stand-in for the AppLovin SDK (MAX mediation): no ad service can be had here. Initialisation
 * completes; loading with a unit id succeeds and with an empty id fails; a shown ad is a blank ad
 * the user closes at once. Callbacks are posted to the main thread, as the SDK delivers them.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.HashMap;
import java.util.Map;

/** A blank banner: a plain grey strip that reports itself loaded. */
public class MaxAdView extends RelativeLayout implements MaxAd {
    private final String adUnitId;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        setBackgroundColor(Color.LTGRAY);
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AppLovinSdkUtils.runOnUiThread(() -> {
            if (adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-5001, "No ad unit id"));
            } else {
                listener.onAdLoaded(this);
            }
        });
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }
}
