/*
 * Drives the app's purchase flows under Robolectric. The app is asked for store actions through
 * call and action, store callbacks are fed directly into the activity's SDK object, and the test
 * reads back the messages the app sent to the native side, its shared preferences and its logs.
 * The first case expects every purchase kind to be refused with a billing-unavailable log when no
 * store answers. The other cases feed delivered, owned or already-owned purchases and expect ads
 * to be removed, and purchases restored or reported.
 */
package org.garvidex.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.easyndk.classes.AndroidNDKHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import games.moisoni.google_iab.BillingConnector;
import games.moisoni.google_iab.enums.ErrorType;
import games.moisoni.google_iab.enums.ProductType;
import games.moisoni.google_iab.enums.SkuProductType;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.PurchaseInfo;
import localrun.AppStart;

public class PurchasesTest extends AppTestBase {
    /**
     * One non-consumable remove_ads purchase shared by the tests; its JSON string is what
     * requestReceive is expected to hand back as the receipt once it is delivered.
     */
    private static final PurchaseInfo NO_ADS = new PurchaseInfo(SkuProductType.NON_CONSUMABLE, "remove_ads", "GPA.1", "{\"productId\":\"remove_ads\"}");

    /**
     * Casts the base class's activity to XmasActivity to reach its SDK field, so running these
     * tests with another activity type fails with a ClassCastException.
     */
    private org.zalrovan.awesome.AwesomeSDK sdk() {
        return ((XmasActivity) activity).awesomeSDK;
    }

    /**
     * True once any captured log line equals the billing-unavailable error text exactly; the tests
     * clear ShadowLog between checks so an earlier refusal cannot satisfy a later one.
     */
    private static boolean refused() {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("BILLING ERROR: BILLING_UNAVAILABLE"));
    }

    @Test
    public void theStoreAnswersUnpaid() throws Exception {
        initSdk();
        action("removeAds");
        assertTrue(refused());
        ShadowLog.clear();
        call("purchaseConsumable", "{\"iap_id\":\"extra_calls\"}");
        assertTrue(refused());
        ShadowLog.clear();
        call("subscribeTo", "{\"iap_id\":\"premium_yearly\"}");
        assertTrue(refused());
        ShadowLog.clear();
        call("upgradeSubscription", "{\"iap_id\":\"premium_yearly\"}");
        assertTrue(refused());
        // No ShadowLog.clear after the upgrade check, because the remaining assertions look only
        // at sent messages and not at logs.
        action("restorePurchases");
        assertNull(sent("adsRemoved"));
        assertNull(sent("purchasesRestored"));
        call("requestReceive", null);
        // With nothing bought, the receipt field is expected to be an empty string rather than
        // absent.
        assertEquals("", sent("onReceiveRetrieved").getString("receipt"));
    }

    @Test
    public void aDeliveredNoAdsPurchaseRemovesAdsAndIsRestored() throws Exception {
        initSdk();
        action("showBottomBanner");
        // Purchase and then acknowledgement, in that order, as the store delivers them; adsRemoved
        // is only checked after both have run.
        sdk().onProductsPurchased(Collections.singletonList(NO_ADS));
        sdk().onPurchaseAcknowledged(NO_ADS);
        assertEquals("remove_ads", sent("adsRemoved").getString("iap_id"));
        // Child 1 of the GL view's parent is taken as the banner holder that showBottomBanner put
        // in place; a different child order in that layout would break this lookup.
        View holder = ((ViewGroup) activity.getGLSurfaceView().getParent()).getChildAt(1);
        assertEquals(View.GONE, holder.getVisibility());

        // Clears earlier messages so that the adsRemoved answer to removeAds below can be told
        // apart from the one sent on delivery.
        AndroidNDKHelper.sentMessages.clear();
        action("removeAds");
        // An app that is already ad-free answers removeAds with an empty adsRemoved payload
        // (length 0) instead of starting a purchase.
        assertEquals(0, sent("adsRemoved").length());
        action("restorePurchases");
        assertNotNull(sent("purchasesRestored"));
        call("requestReceive", null);
        assertEquals(NO_ADS.getOriginalJson(), sent("onReceiveRetrieved").getString("receipt"));
    }

    @Test
    public void ownedPurchasesMakeTheAppAdFreeOnThisAndLaterLaunches() throws Exception {
        // Runs without initSdk: the owned-purchase fetch alone must persist isFullVersion, which
        // is the only thing the relaunch below can read.
        sdk().onPurchasedProductsFetched(ProductType.INAPP, Collections.singletonList(NO_ADS));
        assertTrue(activity.getSharedPreferences("Cocos2dxPrefsFile", 0).getBoolean("isFullVersion", false));

        // Tears the activity down and relaunches, so only the stored flag can carry the ad-free
        // state into the new launch.
        controller.pause().stop().destroy();
        AndroidNDKHelper.sentMessages.clear();
        activity = AppStart.launch(null).get();
        initSdk();
        assertTrue(sdk().isNoAdsVersion());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("User purchased full version, no ads will be loaded")));
    }

    @Test
    public void aDeliveredConsumableIsConsumedAndReported() throws Exception {
        initSdk();
        PurchaseInfo calls = new PurchaseInfo(SkuProductType.CONSUMABLE, "extra_calls", "GPA.2", "{}");
        sdk().onProductsPurchased(Collections.singletonList(calls));
        // Consumption is posted to the looper, so 100 ms are idled before the report is checked.
        idle(100);
        // Consumables are reported on the same adsRemoved message, carrying their own product id.
        assertEquals("extra_calls", sent("adsRemoved").getString("iap_id"));
        assertTrue(sdk().isPurchased("extra_calls"));
    }

    @Test
    public void anItemAlreadyOwnedCountsAsBought() throws Exception {
        initSdk();
        // An ITEM_ALREADY_OWNED billing error is handled as a success and reported with an empty
        // id; the connector passed in is only a freshly built instance.
        sdk().onBillingError(new BillingConnector(activity, "", null), new BillingResponse(ErrorType.ITEM_ALREADY_OWNED, "owned"));
        assertEquals("", sent("adsRemoved").getString("iap_id"));
        assertTrue(sdk().isNoAdsVersion());
    }
}
