/*
 * Stand-in for the Amazon Appstore purchase wrapper: no store can be had here, so it answers
 * unpaid. A purchase is refused through onBillingError and no price is known.
 */
package com.amazon.iap.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AmazonIapManager {
    private final AmazonIapEventListener listener;

    public interface AmazonIapEventListener {
        void onBillingInitialized();

        void onBillingError();

        void onProductPurchased(String sku);
    }

    public AmazonIapManager(Context context, AmazonIapEventListener listener, String sku) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(listener::onBillingInitialized);
    }

    public void purchase(String sku) {
        new Handler(Looper.getMainLooper()).post(listener::onBillingError);
    }

    public String getPrice(String sku) {
        return "";
    }
}
