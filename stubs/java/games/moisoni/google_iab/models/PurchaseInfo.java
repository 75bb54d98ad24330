/*
 * Stand-in for the Google Play billing library wrapper: no store can be had here, so it answers
 * unpaid. After connect the listener hears of no purchases and no product details; every purchase,
 * subscribe or upgrade is refused through onBillingError. Only a test's own call may deliver a
 * purchase, by calling the listener itself.
 */
package games.moisoni.google_iab.models;

import games.moisoni.google_iab.enums.SkuProductType;

public class PurchaseInfo {
    private final SkuProductType skuProductType;
    private final String product;
    private final String orderId;
    private final String originalJson;

    public PurchaseInfo(SkuProductType skuProductType, String product, String orderId, String originalJson) {
        this.skuProductType = skuProductType;
        this.product = product;
        this.orderId = orderId;
        this.originalJson = originalJson;
    }

    public SkuProductType getSkuProductType() {
        return skuProductType;
    }

    public String getProduct() {
        return product;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
