/*
 * Stand-in for the Google Play billing library wrapper: no store can be had here, so it answers
 * unpaid. After connect the listener hears of no purchases and no product details; every purchase,
 * subscribe or upgrade is refused through onBillingError. Only a test's own call may deliver a
 * purchase, by calling the listener itself.
 */
package games.moisoni.google_iab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

import games.moisoni.google_iab.enums.ErrorType;
import games.moisoni.google_iab.enums.ProductType;
import games.moisoni.google_iab.listeners.BillingEventListener;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.PurchaseInfo;

public class BillingConnector {
    private BillingEventListener listener;

    /** The third argument, passed as null by the app, is not used here. */
    public BillingConnector(Context context, String base64Key, Object unused) {
    }

    public BillingConnector autoAcknowledge() {
        return this;
    }

    public BillingConnector enableLogging() {
        return this;
    }

    public BillingConnector setConsumableIds(List<String> ids) {
        return this;
    }

    public BillingConnector setNonConsumableIds(List<String> ids) {
        return this;
    }

    public BillingConnector setSubscriptionIds(List<String> ids) {
        return this;
    }

    public void setBillingEventListener(BillingEventListener listener) {
        this.listener = listener;
    }

    /** No store catalogue and no purchases: the owned lists come back empty for each type. */
    public void connect() {
        post(() -> {
            for (ProductType type : ProductType.values()) {
                listener.onPurchasedProductsFetched(type, Collections.emptyList());
            }
        });
    }

    public void purchase(Activity activity, String productId) {
        refuse(productId);
    }

    public void subscribe(Activity activity, String productId) {
        refuse(productId);
    }

    public void upgradeSubscription(Activity activity, String productId) {
        refuse(productId);
    }

    public void consumePurchase(PurchaseInfo purchaseInfo) {
        post(() -> listener.onPurchaseConsumed(purchaseInfo));
    }

    private void refuse(String productId) {
        post(() -> listener.onBillingError(this, new BillingResponse(ErrorType.BILLING_UNAVAILABLE, "No store to buy " + productId + " from")));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
