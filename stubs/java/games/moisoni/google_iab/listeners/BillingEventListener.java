/*
 * Stand-in for the Google Play billing library wrapper: no store can be had here, so it answers
 * unpaid. After connect the listener hears of no purchases and no product details; every purchase,
 * subscribe or upgrade is refused through onBillingError. Only a test's own call may deliver a
 * purchase, by calling the listener itself.
 */
package games.moisoni.google_iab.listeners;

import java.util.List;

import games.moisoni.google_iab.BillingConnector;
import games.moisoni.google_iab.enums.ProductType;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.ProductInfo;
import games.moisoni.google_iab.models.PurchaseInfo;

public interface BillingEventListener {
    void onProductsFetched(List<ProductInfo> productDetails);

    void onPurchasedProductsFetched(ProductType productType, List<PurchaseInfo> purchases);

    void onProductsPurchased(List<PurchaseInfo> purchases);

    void onPurchaseAcknowledged(PurchaseInfo purchase);

    void onPurchaseConsumed(PurchaseInfo purchase);

    void onBillingError(BillingConnector billingConnector, BillingResponse response);
}
