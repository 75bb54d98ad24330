/*
 * Stand-in for the Google Play billing library wrapper: no store can be had here, so it answers
 * unpaid. After connect the listener hears of no purchases and no product details; every purchase,
 * subscribe or upgrade is refused through onBillingError. Only a test's own call may deliver a
 * purchase, by calling the listener itself.
 */
package games.moisoni.google_iab.models;

import java.util.List;

import games.moisoni.google_iab.enums.SkuProductType;

public class ProductInfo {
    private final SkuProductType skuProductType;
    private final String product;
    private final String oneTimePurchaseOfferFormattedPrice;
    private final String oneTimePurchaseOfferPriceCurrencyCode;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    public ProductInfo(SkuProductType skuProductType, String product, String formattedPrice, String currencyCode, List<SubscriptionOfferDetails> subscriptionOfferDetails) {
        this.skuProductType = skuProductType;
        this.product = product;
        this.oneTimePurchaseOfferFormattedPrice = formattedPrice;
        this.oneTimePurchaseOfferPriceCurrencyCode = currencyCode;
        this.subscriptionOfferDetails = subscriptionOfferDetails;
    }

    public SkuProductType getSkuProductType() {
        return skuProductType;
    }

    public String getProduct() {
        return product;
    }

    public String getOneTimePurchaseOfferFormattedPrice() {
        return oneTimePurchaseOfferFormattedPrice;
    }

    public String getOneTimePurchaseOfferPriceCurrencyCode() {
        return oneTimePurchaseOfferPriceCurrencyCode;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }
}
