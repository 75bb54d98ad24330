/*
 * Stand-in for the AppLovin SDK (MAX mediation): no ad service can be had here. Initialisation
 * completes; loading with a unit id succeeds and with an empty id fails; a shown ad is a blank ad
 * the user closes at once. Callbacks are posted to the main thread, as the SDK delivers them.
 */
package com.applovin.mediation;

public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayFailed(MaxAd ad, MaxError error);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);
}
