/*
 * Stand-in for the Google Mobile Ads SDK (AdMob): no ad service can be had here. Loading with a
 * unit id succeeds, with an empty id fails; a shown ad is a blank ad the user closes at once.
 * Callbacks are posted to the main thread, as the SDK delivers them.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
