/*
 * Stand-in for the AppLovin SDK (MAX mediation): no ad service can be had here. Initialisation
 * completes; loading with a unit id succeeds and with an empty id fails; a shown ad is a blank ad
 * the user closes at once. Callbacks are posted to the main thread, as the SDK delivers them.
 */
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdkUtils;

/** A blank banner of the older AppLovin API that reports itself loaded. */
public class AppLovinAdView extends FrameLayout implements AppLovinAd {
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void loadNextAd() {
        AppLovinSdkUtils.runOnUiThread(() -> loadListener.adReceived(this));
    }
}
