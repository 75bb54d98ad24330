/*
 * Bridges a Cocos2d-x game's native layer to Android services: remote config, ads through AppLovin
 * MAX or AdMob, Firebase analytics, Crashlytics and messaging, Zendesk help, local notifications,
 * and Google Play or Amazon billing. Startup runs as a chain. init stores device and meta-data
 * values, and the native initAwesomeSDK action fetches a JSON config on a background task.
 * checkForNewAppUpdate may then show an update dialog, checkConsent starts one ad SDK, and
 * prepareAds loads an optional open ad, then interstitials and a rewarded ad. Each load callback
 * funnels into checkIfCanProceed, which, or a 15 s fallback timer, ends in adNetworksReady and the
 * activity's own callback. State lives in instance fields shared by these callbacks and by
 * nativeMethod, the string-keyed dispatcher the game calls, and values the game reads back are
 * written through Cocos2dxHelper keys.
 */
package org.zalrovan.awesome;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amazon.iap.manager.AmazonIapManager;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.easyndk.classes.AndroidNDKHelper;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import games.moisoni.google_iab.BillingConnector;
import games.moisoni.google_iab.enums.ProductType;
import games.moisoni.google_iab.enums.SkuProductType;
import games.moisoni.google_iab.listeners.BillingEventListener;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.ProductInfo;
import games.moisoni.google_iab.models.PurchaseInfo;
import games.moisoni.google_iab.models.SubscriptionOfferDetails;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;
import zendesk.support.Support;
import zendesk.support.guide.HelpCenterActivity;

/**
 * One object receives both Google Play and Amazon purchase events. init must run before any method
 * that touches appActivity, because almost every method dereferences it.
 */
public class AwesomeSDK implements BillingEventListener, AmazonIapManager.AmazonIapEventListener {

    /**
     * Request code sent with the POST_NOTIFICATIONS prompt, so a permission result handler can
     * tell this request apart from others.
     */
    private static final int REQUEST_CODE_POST_NOTIFICATIONS = 1242;

    /**
     * Static so the static CrashlyticsLog can test it. It stays null until launchOtherFrameworks
     * runs, and until then log lines go only to logcat.
     */
    private static FirebaseApp mFirebaseApp;

    /**
     * Chosen by ordinal from the config's inter_mode and banner_mode, so 0 is AdModeNone, 1
     * Iterate, 2 IterateRandom and 3 Fallback. Reordering the constants would change what stored
     * configs mean. IterateRandom shuffles a network list when it is built. Fallback clears the
     * remaining list after an interstitial closes or banners reset, so loading restarts at the
     * first configured entry.
     */
    enum AdMode {
        AdModeNone,
        AdModeIterate,
        AdModeIterateRandom,
        AdModeFallback,
    }

    /**
     * The config lists ad types as decimal ordinal strings, which getAdNetworksOrder maps through
     * values(). Constants may therefore only be added just before AdTypeLast. For example "1" is
     * AdTypeAppLovinInterstitial, "39" AdTypeAdMobInterstitial, "48" AdTypeAppLovinInterstitialMax
     * and "49" AdTypeAppLovinBannerMax. Only 1, 39 and 48 are dispatched by loadInterstitials.
     */
    enum AdType {
        AdTypeNone,
        AdTypeAppLovinInterstitial,
        AdTypeChartboostInterstitial,
        AdTypeAppNextInterstitial,
        AdTypeAppLiftInterstitial,
        AdTypeChartboostMoreApps,
        AdTypeAppFloodInterstitialFullscreen,
        AdTypeAppFloodInterstitial,
        AdTypeAppFloodMoreAppsPanel,
        AdTypeAppFloodMoreAppsWall,
        AdTypeNativeXInterstitial,
        AdTypeNativeXMoreApps,
        AdTypeTapForTapInterstitial,
        AdTypeTapForTapMoreApps,
        AdTypeAdColonyVideo,
        AdTypeVungleVideo,
        AdTypeUnityAdsVideo,
        AdTypeAppiaInterstitial,
        AdTypeAppiaMoreApps,
        AdTypeCustomAlert,
        AdTypeAppsFireInterstitial,
        AdTypeInMobiInterstitial,
        AdTypeStartAppMoreApps,
        AdTypeStartAppInterstitial,
        AdTypeFlurryInterstitial,
        AdTypeLeadBoltInterstitial,
        AdTypeLeadBoltMoreApps,
        AdTypeTapticaInterstitial,
        AdTypeTapticaVideo,
        AdTypeUpsightInterstitial,
        AdTypeUpsightMoreApps,
        AdTypeAmazonAdsInterstitial,
        AdTypeSuperSonicInterstitial,
        AdTypeAddBuddizInterstitial,
        AdTypeRevMobInterstitial,
        AdTypeFacebookInterstitial,
        AdTypeHeyzapInterstitial,
        AdTypeHeyzapVideo,
        AdTypeCrosspromoInterstitial,
        AdTypeAdMobInterstitial,
        AdTypeAppLovinBanner,
        AdTypeFacebookBanner,
        AdTypeAdMobBanner,
        AdTypeTapJoyInterstitial,
        AdTypeIronSourceInterstitial,
        AdTypeIronSourceBanner,
        AdTypeAmazonAdsBanner,
        AdTypeAdMobRewarded,
        AdTypeAppLovinInterstitialMax,
        AdTypeAppLovinBannerMax,
        AdTypeLast;

        public static final String Null = "";
    }

    /**
     * Sent as the sv query parameter on every config request and written to the init log.
     */
    private int mAwesomeVersion = 52;

    /**
     * Banner type last taken from bannersOrder. initBanners and resetBanners skip their work while
     * it is AdTypeAppLovinBannerMax; destroyBanner and resetBanners set it back to AdTypeNone.
     */
    private AdType currentBanner;

    /**
     * Queues of ad types still to try. loadInterstitials and loadBanners remove the head on each
     * attempt and rebuild the queue from config once it is empty.
     */
    private ArrayList<AdType> adNetworksOrder;
    private ArrayList<AdType> bannersOrder;
    private AdMode mInterstitialMode;
    private AdMode mBannerMode;

    /**
     * The parsed cfg object from the remote config, with nested objects as maps and arrays as
     * lists. Numeric entries are read with (int) casts, so those keys must hold integer values. It
     * is null until RetrieveLoadConfigTask succeeds, and most ad and store-link methods read it
     * without a null check.
     */
    private Map<String, Object> mAppConfig;
    /**
     * Built in init from comma-separated meta-data. An empty meta-data value yields one empty
     * entry, which the price getters skip.
     */
    private ArrayList<String> mConsumablesSku;
    private ArrayList<String> mSubscriptionsSku;
    /**
     * SKU whose purchase removes ads. When it is empty, initBilling returns without setting up any
     * store.
     */
    private String mSku;
    /**
     * Counts failed config fetches. RetrieveLoadConfigTask stops retrying once it reaches 5.
     */
    private int mConfigLoadTries = 0;

    private FirebaseAnalytics mFirebaseAnalytics;
    // Ads
    private com.google.android.gms.ads.interstitial.InterstitialAd ADInterstitialAd;
    private AppOpenAd ADOpenAd;
    private AppLovinAd currentALAd;
    private MaxInterstitialAd currentALMaxAd;
    private MaxAppOpenAd appOpenALMaxAd;
    private MaxRewardedAd rewardedALMaxAd;
    /**
     * Exponent for the MAX interstitial retry back-off: the n-th failure in a row waits 2^n
     * seconds, and a successful load resets it to 0. The config retry path also increments it.
     */
    private int MaxRetryAttempt = 0;
    /**
     * Same back-off exponent for the MAX rewarded ad. It is reset by a successful load and by
     * userGotReward.
     */
    private int rewardedRetryAttempt = 0;

    private AppLovinInterstitialAdDialog ALadDialog;
    /**
     * Game-controlled switch, set by the canShowAds and cannotShowAds actions and reset to true by
     * prepareAds. While false, showInterstitial refuses and showBanner returns before touching any
     * view.
     */
    private boolean canShowAds;
    /**
     * Requests an interstitial on the next onResume. It is set by onPause and after an ad closes,
     * and cleared when a full-screen ad appears.
     */
    private boolean showAdOnFg;
    /**
     * Blocks a second interstitial while one is on screen. It is set when a show starts and
     * cleared on close, on a display failure, or when show throws.
     */
    private boolean isShowingAd;
    /**
     * Becomes true once adNetworksReady runs. prepareAds, loadAdmobOpenAd and checkIfCanProceed
     * stop early on it, and showInterstitial refuses until it is set.
     */
    private boolean awesomeAlreadyInitialized = false;
    /**
     * Per-network ready flags. showInterstitial checks them in a fixed order and clears the one it
     * uses; checkIfCanProceed only counts the AppLovin and AdMob flags.
     */
    private boolean ADhasAd;
    private boolean ALhasAd;
    private boolean ALhasAdMAX;
    private boolean ALuseAlt;
    private boolean FBhasAd;
    private boolean UNhasAd;
    private boolean IRhasAd;
    private boolean TJhasAd;
    private boolean AMhasAd;
    /**
     * Field form of the no-ads state, set from purchases, billing errors and the setOtherPremium
     * action. The isNoAdsVersion() method also requires billingConnector, so callers of the method
     * see false when Google Play billing was never set up.
     */
    private boolean isNoAdsVersion = false;
    private boolean isOtherPremium = false;
    /**
     * Public switches read during startup and when showing ads. interstitialCanBeRewarded lets a
     * loaded AppLovin interstitial stand in for a rewarded video. dontShowOpenAdOnFirstLaunch
     * skips the open ad until awesomeAlreadyUsed is stored. shouldWaitForRewardedAd keeps
     * checkIfCanProceed from releasing startup before a rewarded ad has loaded.
     */
    public boolean interstitialCanBeRewarded = false;
    public boolean dontShowOpenAdOnFirstLaunch = false;
    public boolean shouldWaitForRewardedAd = false;
    /**
     * initRewardedVideo also forces this to true when rewarded ads are off, so the rewarded wait
     * in checkIfCanProceed cannot block startup.
     */
    private boolean rewardedAdReady = false;
    /**
     * Set once the open-ad attempt has finished, whether the ad loaded or not. The re-entrant
     * prepareAds call then skips the open-ad branch.
     */
    private boolean openAdLoaded = false;
    /**
     * While true, checkIfCanProceed holds back adNetworksReady, and the open ad's close callback
     * releases startup instead.
     */
    private boolean isViewingOpenAd = false;
    private boolean nowViewingInterstitialAsRewarded = false;

    /**
     * Epoch seconds of the last interstitial, rewarded or open ad. enoughTimePassed measures the
     * gap from this value.
     */
    private long lastShownTime;

    private GarviDexActivity appActivity;

    private String mPackageName;
    private String mVersionName;
    private int mVersionCode;

    // AdLoading Timeout
    private Timer mAutoStartTimer;
    /**
     * The ad view inside bannerViewHolder. Its type tells showBanner whether to restart refresh on
     * an existing MAX banner or build a new one.
     */
    private ViewGroup bannerView = null;

    /**
     * Walks every key and recurses into nested objects and arrays, so the result holds only maps,
     * lists and the leaf values org.json returns. For example {"a":[1,{"b":2}]} becomes a -> [1,
     * {b=2}]. Key order is not kept, because the result is a HashMap.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Array counterpart of toMap. The two call each other, so nesting depth is limited only by the
     * stack.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Compares the config's required_build with the installed version code. A version code of 0,
     * or a required build no higher than the installed one, goes straight on to checkConsent. For
     * example, required 120 with 118 installed shows the dialog.
     */
    public void checkForNewAppUpdate() {
        int mainVersionCode = (int) mAppConfig.get("required_build");

        CrashlyticsLog(Log.INFO, "AWESOME", "App build " + mainVersionCode + " required, user has " + mVersionCode);

        if (mVersionCode == 0 || mainVersionCode <= mVersionCode) {
            checkConsent();
            return;
        }

        // Built on the Cocos2dx context, so this must run on the UI thread; RetrieveLoadConfigTask
        // posts it there.
        AlertDialog.Builder adb = new AlertDialog.Builder(Cocos2dxActivity.getContext());
        adb.setTitle("App update available!");
        adb.setMessage("For the best experience, always install the latest app version.");
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setCancelable(true);
        adb.setPositiveButton("Install now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CrashlyticsLog(Log.INFO, "AWESOME", "App update dialog - user clicked install");
                // Opens this app's own store page through goToApp, which needs the config's app
                // value already loaded.
                goToApp(appActivity.getPackageName());
            }
        });
        AlertDialog dialog = adb.create();
        // Continuing from the dismiss listener covers every exit: pressing Install now also
        // dismisses the dialog, as does backing out, so checkConsent runs either way.
        dialog.setOnDismissListener(dialogInterface -> {
            CrashlyticsLog(Log.INFO, "AWESOME", "App update dialog - dismissed");
            checkConsent();
        });
        CrashlyticsLog(Log.INFO, "AWESOME", "App update dialog - showing");
        dialog.show();
    }

    /**
     * Final step of startup. It is reached from checkIfCanProceed, the open-ad close callbacks,
     * loadAdMobInterstitial with no unit id, the 15 s timer, the no-ads path and the config error
     * paths. The timer and the config task call it off the main thread, which is why the activity
     * callback is posted with runOnUiThread.
     */
    public void adNetworksReady() {
        CrashlyticsLog(Log.INFO, "AWESOME", "adNetworksReady");

        awesomeAlreadyInitialized = true;
        // Persisted so later launches no longer count as first use for ads_on_first_launch and
        // dontShowOpenAdOnFirstLaunch.
        Cocos2dxHelper.setBoolForKey("awesomeAlreadyUsed", true);

        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                appActivity.adNetworksReady();
            }
        });
    }

    /**
     * Records locale values for the game, keeps the activity and version data used to build the
     * config URL, and reads SKU lists from manifest meta-data. It starts no network or SDK work;
     * that begins with the initAwesomeSDK action.
     */
    public void init(GarviDexActivity activity, String package_name, String version_name, int version_code) {

        mAndroidVersion = android.os.Build.VERSION.SDK_INT;

        Cocos2dxHelper.setIntegerForKey("androidVersion", mAndroidVersion);
        Cocos2dxHelper.setStringForKey("languageCode", Locale.getDefault().getLanguage());
        Cocos2dxHelper.setStringForKey("countryCode", Locale.getDefault().getCountry());
        // Every country other than US counts as metric (1); US gives 0.
        int isMetric = Locale.getDefault().getCountry().equals("US") ? 0 : 1;
        Cocos2dxHelper.setIntegerForKey("isMetric", isMetric);

        CrashlyticsLog(Log.INFO, "AWESOME", "Init SDK version " + mAwesomeVersion + " on Android " + mAndroidVersion);

        appActivity = activity;
        mDefaultGravity = appActivity.getDefaultBannersGravity();

        mSku = getMetaData("sku_no_ads");
        // Entries keep any spaces around the commas, so the meta-data should list SKUs without
        // them for the price lookups to match.
        mConsumablesSku = new ArrayList<String>(Arrays.asList(getMetaData("sku_consumables").split(",")));
        mSubscriptionsSku = new ArrayList<String>(Arrays.asList(getMetaData("sku_subscriptions").split(",")));

        // Make sure AsyncTask is loaded from this thread
        try {
            // A failure here is ignored. The call only loads the class on the calling thread
            // before RetrieveLoadConfigTask is first executed.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {

        }

        mPackageName = package_name;
        mVersionName = version_name;
        mVersionCode = version_code;
    }

    /**
     * Diagonal in inches at or above which setDeviceParams reports a tablet.
     */
    private final int MIN_TABLET_SIZE = 8;
    private boolean mIsTablet;
    public boolean mIsUserFromEU = false;
    private boolean mPurchaseFromConsent = false;
    /**
     * Store switch read through isKindleFire. It picks Amazon over Google Play for store links,
     * meta-data key suffixes and billing, so it should be set before goToApp, getMetaData and
     * initBilling run.
     */
    public boolean mIsForAmazon = false;
    /**
     * When true, the GL surface is paused while an AppLovin ad object is being built and resumed
     * right after.
     */
    private boolean mShouldPauseGLThread = true;

    /**
     * API level stored by init. setDeviceParams reads it for the notch check.
     */
    public int mAndroidVersion = 0;

    /**
     * pushEnabled is first reset to -1, meaning unknown. It becomes 1 only after an FCM token
     * arrives, and 0 only when the system would show a permission rationale. On Android 13+, with
     * the permission neither granted nor previously refused, it stays -1 here; onResume repeats
     * the same check later.
     */
    public void configurePush() {
        Cocos2dxHelper.setIntegerForKey("pushEnabled", -1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this.appActivity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                handleNotificationPermissionGranted();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(appActivity, Manifest.permission.POST_NOTIFICATIONS)) {
                    handleNotificationPermissionDenied();
                }
            }
        } else {
            // Below Android 13, posting notifications needs no runtime permission, so the token is
            // fetched directly.
            handleNotificationPermissionGranted();
        }

        // Notification channels exist from Android 8 and posting there requires one. Calling this
        // again with the same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "general";
            String channelName = "Default Channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription("This is the default notification channel");

            NotificationManager notificationManager = (NotificationManager) appActivity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Asks Firebase for the registration token asynchronously. On success it stores the token
     * under pushToken, sets pushEnabled to 1 and subscribes to the general topic. On failure it
     * only logs, leaving pushEnabled unchanged. onResume calls this again on every resume while
     * permission is granted.
     */
    public void handleNotificationPermissionGranted() {
        Log.i("Permissions", "Notifications are allowed. Retrieving FCM token.");
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        String token = task.getResult();
                        Log.i("FCM Token", "FCM Token: " + token);
                        Cocos2dxHelper.setStringForKey("pushToken", token);
                        Cocos2dxHelper.setIntegerForKey("pushEnabled", 1);
                        subscribePush();
                    } else {
                        Log.e("FCM Token", "Failed to get FCM token", task.getException());
                    }
                });
    }

    /**
     * Records the refusal and tells the native side through updatePushStatus, so it can re-read
     * pushEnabled.
     */
    public void handleNotificationPermissionDenied() {
        Log.i("Permissions", "Notifications are not allowed. Adjust app behavior accordingly.");
        Cocos2dxHelper.setIntegerForKey("pushEnabled", 0);
        AndroidNDKHelper.SendMessageWithParameters("updatePushStatus", null);
    }

    /**
     * Only shows the system dialog. onResume re-checks the permission, so a grant is picked up on
     * the next resume.
     */
    public void promptPushPermission() {
        ActivityCompat.requestPermissions(appActivity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_POST_NOTIFICATIONS);
    }

    /**
     * Success sets pushSubscribed to 1 and notifies the native side; failure sets it to 0 without
     * a notification.
     */
    public void subscribePush() {
        FirebaseMessaging.getInstance().subscribeToTopic("general").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                String msg = "";
                if (!task.isSuccessful()) {
                    msg = "Push Subscribe failed";
                    Cocos2dxHelper.setIntegerForKey("pushSubscribed", 0);
                } else {
                    msg = "Push Subscribed";
                    Cocos2dxHelper.setIntegerForKey("pushSubscribed", 1);
                    AndroidNDKHelper.SendMessageWithParameters("updatePushStatus", null);
                }
                Log.i("AWESOME",msg);
            }
        });
    }

    /**
     * Failure leaves pushSubscribed unchanged; only success clears it and notifies the native
     * side.
     */
    public void unsubscribePush() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("general").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                String msg = "";
                if (!task.isSuccessful()) {
                    msg = "Push Unsubscribe failed";
                } else {
                    msg = "Push Unsubscribed";
                    Cocos2dxHelper.setIntegerForKey("pushSubscribed", 0);
                    AndroidNDKHelper.SendMessageWithParameters("updatePushStatus", null);
                }
                Log.i("AWESOME",msg);
            }
        });
    }

    /**
     * delayInMillis is used as an absolute wall-clock time with RTC_WAKEUP, and the
     * setnotification action passes now plus the delay. The alarm fires a service intent whose
     * extras carry the title, body, id and data map.
     */
    public void scheduleNotification(String title, String message, Map<String, String> data, String notificationID, long delayInMillis) {
        Intent intent = new Intent(appActivity, MyFirebaseMessagingService.class);
        intent.setAction("SHOW_NOTIFICATION");
        intent.putExtra("title", title);
        intent.putExtra("body", message);
        intent.putExtra("notificationID", notificationID);
        // These extras are added after title, body and notificationID, so a data key with one of
        // those names overwrites it.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_MUTABLE is added
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }

        // The request code is notificationID.hashCode(). Scheduling the same id again therefore
        // reuses this PendingIntent, with FLAG_UPDATE_CURRENT refreshing its extras, and the new
        // alarm replaces the old one. Two ids with the same hash share one slot.
        PendingIntent pendingIntent = PendingIntent.getService(appActivity, notificationID.hashCode(), intent, flags);

        AlarmManager alarmManager = (AlarmManager) appActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // set() is inexact on newer Android versions, so delivery can come somewhat after the
            // given time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, delayInMillis, pendingIntent);
            Log.i("AWESOME", "Scheduled notification \"" + message + "\" with ID: "+notificationID+ " at "+delayInMillis);
        }
    }

    /**
     * Rebuilds a PendingIntent with the same component, action and request code as
     * scheduleNotification. Extras play no part in PendingIntent matching, so this refers to the
     * scheduled one, and cancelling both the alarm and the intent stops delivery.
     */
    public void cancelNotification(String notificationID) {
        Intent intent = new Intent(appActivity, MyFirebaseMessagingService.class);
        intent.setAction("SHOW_NOTIFICATION");
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }

        PendingIntent pendingIntent = PendingIntent.getService(
                appActivity,
                notificationID.hashCode(),
                intent,
                flags
        );

        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) appActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
                Log.i("AWESOME", "Cancelled notification with ID: " + notificationID);
            }
            pendingIntent.cancel();
        }
    }

    /**
     * Runs after the chosen ad SDK reports ready. It creates mFirebaseAnalytics, which logEvent
     * and setUserOrigin dereference, and sets mFirebaseApp so CrashlyticsLog starts forwarding to
     * Crashlytics. Consent, collection and Facebook event flags are switched on only when the user
     * is not age-restricted; otherwise those calls are skipped and the libraries keep their
     * defaults.
     */
    public void launchOtherFrameworks() {
        CrashlyticsLog(Log.INFO, "AWESOME", "launchOtherFrameworks");

        // Firebase
        mFirebaseApp = FirebaseApp.initializeApp(appActivity);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(appActivity);

        // Facebook
        FacebookSdk.sdkInitialize(appActivity.getApplicationContext(), null);

        if (!ageRestricted) {
            // GDPR consents logic
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap = new EnumMap<>(
                    FirebaseAnalytics.ConsentType.class);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            mFirebaseAnalytics.setConsent(consentMap);

            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

            FacebookSdk.setAutoLogAppEventsEnabled(true);
            FacebookSdk.setAdvertiserIDCollectionEnabled(true);
            FacebookSdk.setLimitEventAndDataUsage(appActivity, false);
        }

        zendeskInit();
        configurePush();
    }

    /**
     * Works out phone versus tablet, notch insets and banner height, then writes them to
     * Cocos2dxHelper keys for the game. The diagonal is sqrt((h/ydpi)^2 + (w/xdpi)^2). For
     * example, 1200x1920 px at 240 dpi gives sqrt(25+64) = 9.4 in, a tablet, while 1080x2340 at
     * 420 dpi gives about 6.1 in, a phone.
     */
    public void setDeviceParams(boolean bisKindleFire) {
        DisplayMetrics dm = new DisplayMetrics();
        appActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double y = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double screenInches = Math.sqrt(x + y);
        mIsTablet = (screenInches >= MIN_TABLET_SIZE);

        Display display = appActivity.getWindowManager().getDefaultDisplay();
        android.graphics.Point mScreenSize = new android.graphics.Point();
        display.getSize(mScreenSize);

        // Useful if we don't have a proper Device Width
        if (!mIsTablet && bisKindleFire) {
            int large;
            int small;
            if (mScreenSize.x > mScreenSize.y) {
                large = mScreenSize.x;
                small = mScreenSize.y;
            } else {
                large = mScreenSize.y;
                small = mScreenSize.x;
            }
            // Aspect-ratio fallback for Kindle builds: a long-to-short ratio of 1.45 or less
            // counts as a tablet. For example, 2048x1536 (1.33) qualifies and 1280x800 (1.6) does
            // not.
            if ((float) large / small <= 1.45) {
                mIsTablet = true;
            }
        }

        Cocos2dxHelper.setBoolForKey("is_tablet", mIsTablet);

        // Screen Details
        topOffset = 0;
        bottomOffset = 0;
        hasNotch = false;
        // Display cutouts exist from API 28. getRootWindowInsets returns null while the decor view
        // is not attached, which leaves every offset at 0, so this needs to run once the window is
        // on screen.
        if (mAndroidVersion >= Build.VERSION_CODES.P) {
            // Check for notches.
            WindowInsets wi = appActivity.getWindow().getDecorView().getRootWindowInsets();
            if (wi != null) {
                DisplayCutout dc = wi.getDisplayCutout();
                if (dc != null) {
                    topOffset = dc.getSafeInsetTop();
                    bottomOffset = dc.getSafeInsetBottom();

                    if (topOffset > 0 || bottomOffset > 0) {
                        hasNotch = true;
                    }
                }
            }
        }

        Cocos2dxHelper.setBoolForKey("has_notch", hasNotch);
        Cocos2dxHelper.setFloatForKey("offset_top", topOffset);
        Cocos2dxHelper.setFloatForKey("offset_bottom", bottomOffset);
        // All sizes written here are in pixels.
        Cocos2dxHelper.setFloatForKey("screen_height", mScreenSize.y);

        // Set banner system height
        int bannerHeight = 0;
        // Age-restricted sessions never create MAX banners, so they store 0. Otherwise the
        // adaptive banner height in dp is converted to pixels; for example, 50 dp at density 2.0
        // becomes 100.
        if (!ageRestricted) {
            bannerHeight = MaxAdFormat.BANNER.getAdaptiveSize(appActivity).getHeight();
            bannerHeight = AppLovinSdkUtils.dpToPx(appActivity, bannerHeight);
        }
        Cocos2dxHelper.setFloatForKey("banner_height", bannerHeight);

        CrashlyticsLog(Log.INFO, "AWESOME", (mIsTablet ? "Tablet" : "Phone") + " with notch: " + hasNotch + ", topOffset: " + topOffset + ", bottomOffset: " + bottomOffset + ", banner height: " + bannerHeight + ", screen size: " + mScreenSize.x + "x" + mScreenSize.y + ", screen diagonal: " + screenInches + "\"");
    }

    /**
     * An empty origin is ignored. Otherwise it is stored and set as an analytics user property,
     * which needs launchOtherFrameworks to have run.
     */
    public void setUserOrigin(String origin) {
        if (!origin.equals("")) {
            Cocos2dxHelper.setStringForKey("origin", origin);
            mFirebaseAnalytics.setUserProperty("origin", origin);
        }
    }

    public boolean isKindleFire() {
        return mIsForAmazon;
    }

    /**
     * Opens the store page for a package. It tries the store app scheme first and falls back to
     * the web URL when no activity handles it. Both URLs carry the config's app value as referrer,
     * so mAppConfig must be loaded. The fallback start has no catch of its own.
     */
    public void goToApp(String package_name) {
        String url1 = "market://details?id=";
        String url2 = "https://play.google.com/store/apps/details?id=";

        if (isKindleFire()) {
            url1 = "amzn://apps/android?p=";
            url2 = "http://www.amazon.com/gp/mas/dl/android?p=";
        }

        String p1 = url1 + package_name + "&referrer=" + mAppConfig.get("app").toString();
        String p2 = url2 + package_name + "&referrer=" + mAppConfig.get("app").toString();

        try {
            appActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(p1)));
        } catch (ActivityNotFoundException anfe) {
            appActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(p2)));
        }
    }

    /**
     * Reads a string from the application's manifest meta-data. The keys ad_fb_id, ad_admob_id,
     * ad_am_id, ad_premium and ad_more get a store suffix first, so ad_more becomes
     * ad_more_googleplay, or ad_more_amazon when mIsForAmazon is set. A missing key, a missing
     * meta-data bundle or a failed lookup all return an empty string, never null.
     */
    public String getMetaData(String key) {
        String value = "";

        try {
            ApplicationInfo ai;
            PackageManager pm = appActivity.getPackageManager();
            ai = pm.getApplicationInfo(appActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (key.equals("ad_fb_id") || key.equals("ad_admob_id") || key.equals("ad_am_id") || key.equals("ad_premium") || key.equals("ad_more")) {
                key += isKindleFire() ? "_amazon" : "_googleplay";
            }
            value = bundle.getString(key);
            CrashlyticsLog(Log.INFO, "AWESOME", "Retrieved value " + value + " for key " + key);
        } catch (PackageManager.NameNotFoundException e) {
            CrashlyticsLog(Log.ERROR, "AWESOME", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            CrashlyticsLog(Log.ERROR, "AWESOME", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        return (value != null) ? value : "";
    }

    /**
     * Sign-in notice that cannot be cancelled. The activity is paused right after the dialog is
     * shown and resumed from the Ok handler, the only way out.
     */
    public void showAuthentificationAlert() {
        AlertDialog.Builder adb = new AlertDialog.Builder(Cocos2dxActivity.getContext());
        adb.setMessage("Authentication is required. You need to sign into your Google Account");
        adb.setCancelable(false);
        adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                appActivity.onResume();
            }
        });
        adb.create().show();
        appActivity.onPause();
    }

    private boolean ageRestricted = false;
    private boolean consentResult = false;

    /**
     * Must be called before checkConsent. The stored flag also decides the consent grants in
     * launchOtherFrameworks and the banner height in setDeviceParams.
     */
    public void prepareConsent(boolean isAgeRestricted) {
        ageRestricted = isAgeRestricted;
    }

    /**
     * Starts exactly one ad SDK and, once it is ready, runs prepareAds and then
     * launchOtherFrameworks. Age-restricted users get AdMob with child-directed tagging and
     * needToShowConsent 0. Everyone else gets AppLovin MAX with its terms and privacy flow
     * enabled, and needToShowConsent becomes 1 only when the consent platform reports privacy
     * options as required.
     */
    public void checkConsent() {
        CrashlyticsLog(Log.INFO, "AWESOME", "checkConsent");

        if (ageRestricted) {
            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                    .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                    .setTestDeviceIds(Arrays.asList("TEST_DEVICE_ID"))
                    .build();
            MobileAds.setRequestConfiguration(requestConfiguration);
            MobileAds.initialize(appActivity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    CrashlyticsLog(Log.INFO, "AWESOME", "AdMob onSdkInitialized");
                    Cocos2dxHelper.setIntegerForKey("needToShowConsent", 0);
                    prepareAds();
                    launchOtherFrameworks();
                }
            });
            // Returning here keeps age-restricted sessions off AppLovin entirely, which is why
            // prepareAds picks the AdMob open-ad loader when ageRestricted is set.
            return;
        }

        // Needs the applovin_key entry in mAppConfig; a missing entry throws here.
        AppLovinSdkInitializationConfiguration initConf = AppLovinSdkInitializationConfiguration.builder(mAppConfig.get("applovin_key").toString(), appActivity)
                .setMediationProvider(AppLovinMediationProvider.MAX)
                .build();
        AppLovinSdkSettings appLovinSettings = AppLovinSdk.getInstance(appActivity).getSettings();
        if (!ageRestricted) {
            appLovinSettings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
            String privacyURL = "https://studio.example/privacy.php?name=" + Uri.encode(getApplicationName(appActivity));
            appLovinSettings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse(privacyURL));
        }
        appLovinSettings.setVerboseLogging(false);
        appLovinSettings.setExtraParameter("disable_all_logs", "true");
        AppLovinSdk.getInstance(appActivity).initialize(initConf, new AppLovinSdk.SdkInitializationListener() {
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                CrashlyticsLog(Log.INFO, "AWESOME", "AppLovinSdk onSdkInitialized");
                // consentInformation is first assigned here, so it stays null until AppLovin
                // reports ready.
                consentInformation = UserMessagingPlatform.getConsentInformation(Cocos2dxActivity.getContext());
                Cocos2dxHelper.setIntegerForKey("needToShowConsent", consentInformation.getPrivacyOptionsRequirementStatus() ==
                        ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED ? 1 : 0);
                prepareAds();
                launchOtherFrameworks();
            }
        });
    }

    private ConsentInformation consentInformation;

    public void setConsentStatus() {
    }

    /**
     * Re-opens AppLovin's consent screen for a user who has already answered; the completion error
     * is ignored. Only the non-age-restricted path initializes AppLovin.
     */
    public void showConsent() {
        AppLovinSdk.getInstance(appActivity).getCmpService().showCmpForExistingUser(appActivity, new AppLovinCmpService.OnCompletedListener() {
            @Override
            public void onCompleted(final AppLovinCmpError error) {}
        });
    }

    /**
     * Second stage of startup, re-entered once the open-ad attempt finishes. It stops if startup
     * is already complete or no config is loaded. An open-ad load starts only if open ads are on,
     * not yet attempted, ads are not removed, and this is not an excluded first launch; it then
     * returns. The load callbacks set openAdLoaded and call back here, so the next pass skips that
     * branch. That pass builds the mode and network lists, arms the 15 s fallback timer, resets
     * the ready flags and starts the interstitial and rewarded loads.
     */
    public void prepareAds() {
        CrashlyticsLog(Log.INFO, "AWESOME", "prepareAds()");

        if (awesomeAlreadyInitialized || mAppConfig == null || mAppConfig.isEmpty()) {
            CrashlyticsLog(Log.INFO, "AWESOME", "prepareAds() aborted, already done?");
            return;
        }

        boolean alreadyLaunchedOnce = Cocos2dxHelper.getBoolForKey("awesomeAlreadyUsed", false);

        // Show AppOpen on launch
        if ((int) mAppConfig.get("ads_on_open") == 1 && !openAdLoaded && !isNoAdsVersion && (!dontShowOpenAdOnFirstLaunch || alreadyLaunchedOnce)) {
            CrashlyticsLog(Log.INFO, "AWESOME", "prepareAds: Trying to load App Open Ad");
            if (!ageRestricted) {
                loadAppLovinOpenMax();
            } else {
                loadAdmobOpenAd();
            }
            return;
        } else if ((int) mAppConfig.get("ads_on_open") == 1 && dontShowOpenAdOnFirstLaunch && !alreadyLaunchedOnce) {
            CrashlyticsLog(Log.INFO, "AWESOME", "prepareAds: Not loading App Open Ad because first use of app");
        }

        CrashlyticsLog(Log.INFO, "AWESOME", "prepareAds: continuing");

        // Modes index AdMode by ordinal, so inter_mode 2 means AdModeIterateRandom. An index
        // outside 0..3 throws ArrayIndexOutOfBoundsException.
        mInterstitialMode = AdMode.values()[(int) mAppConfig.get("inter_mode")];
        mBannerMode = AdMode.values()[(int) mAppConfig.get("banner_mode")];
        // The modes are assigned first because getAdNetworksOrder reads them to decide whether to
        // shuffle.
        adNetworksOrder = getAdNetworksOrder("inter_ad_formats");
        bannersOrder = getAdNetworksOrder("banner_ad_formats");
        CrashlyticsLog(Log.INFO, "AWESOME", "Interstitial Mode: " + mInterstitialMode);
        CrashlyticsLog(Log.INFO, "AWESOME", "Banner Mode: " + mBannerMode);

        // Start AutoStartTimer for case where Ad Networks loading hangs
        mAutoStartTimer = new Timer();
        mAutoStartTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                CrashlyticsLog(Log.INFO, "AWESOME", "Ad loading timeout - proceeding anyway");
                mAutoStartTimer = null;
                adNetworksReady();
            }
        }, 15 * 1000);

        isShowingAd = false;
        awesomeAlreadyInitialized = false;
        canShowAds = true;
        showAdOnFg = false;
        ALhasAd = false;
        ALuseAlt = false;
        FBhasAd = false;
        ADhasAd = false;
        UNhasAd = false;
        IRhasAd = false;
        TJhasAd = false;
        AMhasAd = false;

        // If user already bought full version, no ads should be shown
        if (isNoAdsVersion) {
            CrashlyticsLog(Log.INFO, "AWESOME", "User purchased full version, no ads will be loaded");
            awesomeAlreadyInitialized = true;
            if (mAutoStartTimer != null) {
                mAutoStartTimer.cancel();
            }
            adNetworksReady();
        } else {
            // Both loads run in parallel. Each completion calls checkIfCanProceed, which decides
            // when the two together are far enough along.
            loadInterstitials();
            initRewardedVideo();
        }
    }

    // Banner logic
    public void initBanners() {
        if ((int) mAppConfig.get("ads_on_banner") == 0 || bannersOrder.isEmpty()) {
            return;
        }

        if (currentBanner == AdType.AdTypeAppLovinBannerMax) {
            CrashlyticsLog(Log.INFO, "AWESOME", "initBanners: NOT initing, already inited");
            return;
        }

        CrashlyticsLog(Log.INFO, "AWESOME", "initBanners");
        resetBanners();
    }

    /**
     * Restarts banner selection, skipped while a MAX banner is current. In Fallback mode the queue
     * is cleared and rebuilt, so the first configured type is tried again. In the iterate modes
     * the remaining queue is kept and its next entry is used.
     */
    public void resetBanners() {
        if (mAppConfig == null) {
            CrashlyticsLog(Log.WARN, "AWESOME","mAppConfig is null in resetBanners()");
            return;
        }

        if ((int) mAppConfig.get("ads_on_banner") == 0) {
            return;
        }

        if (currentBanner == AdType.AdTypeAppLovinBannerMax) {
            CrashlyticsLog(Log.INFO, "AWESOME", "resetBanners: NOT resetting");
            return;
        }

        CrashlyticsLog(Log.INFO, "AWESOME", "resetBanners: resetting");

        currentBanner = AdType.AdTypeNone;

        if (mBannerMode == AdMode.AdModeFallback) {
            bannersOrder.clear();
        }

        if (bannersOrder.isEmpty()) {
            bannersOrder = getAdNetworksOrder("banner_ad_formats");
        }

        loadBanners();
    }

    private long lastBannersFailedLoadTime = 0;
    /**
     * Throttles loading after a no-fill. Times are in seconds, so a no-fill at 1000 s blocks calls
     * until 1060 s. The starting value of 0 lets the first call through.
     */
    public void loadBanners() {
        // Do not load banners if we recently attempted
        long now = System.currentTimeMillis() / 1000;
        long timeLeft = now - this.lastBannersFailedLoadTime;
        if (timeLeft < 60) {
            CrashlyticsLog(Log.INFO, "AWESOME", timeLeft + " sec since last banners load try - 60 sec min.");
            return;
        }

        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isNoAdsVersion) {
                    CrashlyticsLog(Log.INFO, "AWESOME", "User purchased full version, no banners should be shown");
                    return;
                }

                if ((int) mAppConfig.get("ads_on_banner") == 0) {
                    CrashlyticsLog(Log.INFO, "AWESOME", "Banners are disabled in manifest");
                    return;
                }

                if (bannersOrder.isEmpty()) {
                    CrashlyticsLog(Log.WARN, "AWESOME", "No Banner Ads available");
                    logEvent("sdk_banners_no_fill");
                    lastBannersFailedLoadTime = System.currentTimeMillis() / 1000;
                    destroyBanner();
                    return;
                }

                // The type taken is recorded in currentBanner, but showBanner builds a MAX banner
                // whatever type this is.
                currentBanner = bannersOrder.remove(0);

                CrashlyticsLog(Log.INFO, "AWESOME", "Load " + String.valueOf(currentBanner) + " banner");
                // pendingBaner is the gravity of the last show request, or -1 after hideBanner,
                // and it is passed on as it stands.
                showBanner(pendingBaner);
            }
        });
    }

    /**
     * Removes the holder from the GL view's parent and drops both references, so the next
     * showBanner builds a fresh holder and ad view.
     */
    public void destroyBanner() {
        if (bannerViewHolder == null) {
            return;
        }
        CrashlyticsLog(Log.INFO, "AWESOME", "Destroying current banner");
        ViewGroup vg = (ViewGroup) ((Cocos2dxActivity)Cocos2dxActivity.getContext()).getGLSurfaceView().getParent();
        vg.removeView(bannerViewHolder);
        currentBanner = AdType.AdTypeNone;
        bannerView = null;
        bannerViewHolder = null;
    }

    private ViewGroup bannerViewHolder = null;
    /**
     * Hides the holder without destroying it and stops MAX refresh. Setting pendingBaner to -1
     * keeps a later load callback from making the banner visible again.
     */
    public void hideBanner() {
        CrashlyticsLog(Log.INFO, "AWESOME", "hide banner");
        if (bannerViewHolder != null) {
            bannerViewHolder.setVisibility(View.GONE);
        }
        // Stop refreshing while hidden
        if (bannerView instanceof MaxAdView) {
            CrashlyticsLog(Log.INFO, "AWESOME", "MAX Banner stopAutoRefresh");
            ((MaxAdView)bannerView).stopAutoRefresh();
        }
        pendingBaner = -1;
    }

    private float bottomOffset = 0;
    private float topOffset = 0;
    private boolean hasNotch = false;
    /**
     * Gravity of the pending show request. Gravity.BOTTOM is 80 and Gravity.TOP is 48, both above
     * 0, so the > 0 checks mean a show was requested; -1 means hidden.
     */
    private int pendingBaner = -1;
    /**
     * Remembers the gravity, creates a hidden holder on first use, or reveals an existing holder
     * at that gravity. After the first call the holder stays GONE; when the MAX banner loads, its
     * callback calls here again, finds the holder and shows it. An existing MAX view only resumes
     * auto-refresh; anything else leads to createAppLovinBannerMax. The no-ads and canShowAds
     * checks come after the gravity is stored.
     */
    public void showBanner(int aligment) {
        if ((int) mAppConfig.get("ads_on_banner") == 0) {
            CrashlyticsLog(Log.INFO, "AWESOME", "Banner disabled in config");
            return;
        }

        pendingBaner = aligment;

        if (isNoAdsVersion() || !canShowAds) {
            return;
        }

        //Create Banner View
        if (bannerViewHolder == null) {
            bannerViewHolder = new RelativeLayout(appActivity);
            bannerViewHolder.setVisibility(View.GONE);
            bannerViewHolder.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT ,
                    FrameLayout.LayoutParams.WRAP_CONTENT, aligment));

            ViewGroup vg = (ViewGroup) ((Cocos2dxActivity)Cocos2dxActivity.getContext()).getGLSurfaceView().getParent();
            vg.addView(bannerViewHolder);
        } else  {
            if (pendingBaner > 0) {
                CrashlyticsLog(Log.INFO, "AWESOME", "Banner exists move position to: " + aligment);
                bannerViewHolder.setVisibility(View.VISIBLE);

                bannerViewHolder.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT ,
                        FrameLayout.LayoutParams.WRAP_CONTENT, aligment));
            }
        }

        if (bannerView instanceof MaxAdView) {
            CrashlyticsLog(Log.INFO, "AWESOME", "MAX Banner startAutoRefresh");
            ((MaxAdView)bannerView).startAutoRefresh();
        } else {
            createAppLovinBannerMax();
        }
    }

    /**
     * Default banner gravity; init overwrites it with the activity's choice.
     */
    private int mDefaultGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private boolean mIronSourceInited = false;

    public void createAmazonBanner() {
    }

    public void createAdMobBanner() {
    }

    public void createFacebookBanner() {
    }

    /**
     * Classic AppLovin banner. Unlike the MAX one, it is added straight to the GL view's parent
     * rather than to the holder, and tablets use leaderboard height. A failed load moves on to the
     * next queued type through loadBanners, and a click resets the banners.
     */
    public void createAppLovinBanner() {

        AppLovinAdView bVw = new AppLovinAdView(AppLovinAdSize.BANNER, appActivity);
        ViewGroup vg = (ViewGroup) ((Cocos2dxActivity)Cocos2dxActivity.getContext()).getGLSurfaceView().getParent();

        bVw.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                AppLovinSdkUtils.dpToPx(appActivity, mIsTablet ? AppLovinAdSize.LEADER.getHeight() : AppLovinAdSize.BANNER.getHeight())));

        vg.addView(bVw);
        bVw.setVisibility(View.GONE);

        bVw.setAdLoadListener(new AppLovinAdLoadListener() {
            public void adReceived(AppLovinAd ad) {
                Log.d("AWESOME", "appLovin banner loaded");
                if (pendingBaner > 0) {
                    showBanner(pendingBaner);
                }
            }

            public void failedToReceiveAd(int errorCode) {
                Log.e("AWESOME", "appLovin banner not loaded, error: " + errorCode);
                loadBanners();
            }
        });

        bVw.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                Log.d("AWESOME", "appLovin banner clicked");
                resetBanners();
            }
        });

        bVw.setAdDisplayListener(new AppLovinAdDisplayListener() {
            public void adDisplayed(AppLovinAd ad) {
                Log.d("AWESOME", "appLovin banner displayed");
            }

            public void adHidden(AppLovinAd ad) {
                Log.d("AWESOME", "appLovin banner hidden");
            }
        });

        bVw.loadNextAd();
        bannerView = bVw;
    }

    /**
     * Builds the MAX adaptive banner inside bannerViewHolder, so showBanner must have created the
     * holder first. It returns early when a MAX view already exists or the config has no banner
     * unit id. A successful load re-enters showBanner with the pending gravity, which reveals the
     * holder; load failures are only logged.
     */
    public void createAppLovinBannerMax() {

        if (AppLovinSdk.getInstance(appActivity) == null) {
            CrashlyticsLog(Log.WARN, "AWESOME", "createAppLovinBannerMax aborted - applovin SDK not yet ready");
            return;
        }

        if (bannerView instanceof MaxAdView) {
            CrashlyticsLog(Log.INFO, "AWESOME", "createAppLovinBannerMax aborted - banner already exists");
            return;
        }

        if (mAppConfig.get("applovin_max_banner_id").toString().equals("")) {
            CrashlyticsLog(Log.INFO, "AWESOME", "createAppLovinBannerMax aborted - no ad unit ID in config");
            return;
        }

        CrashlyticsLog(Log.INFO, "AWESOME", "createAppLovinBannerMax setting up");

        // Pause GLThread so AppLovin video player doesn't flash
        if (mShouldPauseGLThread) {
            appActivity.getGLSurfaceView().onPause();
        }

        MaxAdView bVw = new MaxAdView(mAppConfig.get("applovin_max_banner_id").toString(), appActivity);

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The adaptive height comes in dp and is converted to pixels for the layout.
        int height = MaxAdFormat.BANNER.getAdaptiveSize(appActivity).getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx(appActivity, height);

        bVw.setLayoutParams(new FrameLayout.LayoutParams(width, heightPx));
        // Requests an adaptive banner to match the adaptive height used for the layout.
        bVw.setExtraParameter("adaptive_banner", "true");
        bVw.setGravity(Gravity.CENTER);

        bannerViewHolder.addView(bVw);

        bVw.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                CrashlyticsLog(Log.INFO, "AWESOME", "appLovinMAX banner loaded");
                if (pendingBaner > 0) {
                    showBanner(pendingBaner);
                }
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                CrashlyticsLog(Log.ERROR, "AWESOME", "appLovinMAX banner not loaded, error: " + maxError.getCode());
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                CrashlyticsLog(Log.INFO, "AWESOME", "appLovinMAX banner onAdHidden");
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                CrashlyticsLog(Log.ERROR, "AWESOME", "appLovinMAX banner onAdDisplayFailed");
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                CrashlyticsLog(Log.INFO, "AWESOME", "appLovinMAX banner onAdDisplayed");
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                CrashlyticsLog(Log.INFO, "AWESOME", "appLovinMAX banner onAdClicked");
            }

            @Override
            public void onAdExpanded(MaxAd maxAd) {
                CrashlyticsLog(Log.INFO, "AWESOME", "appLovinMAX banner onAdExpanded");
            }

            @Override
            public void onAdCollapsed(MaxAd maxAd) {
                CrashlyticsLog(Log.INFO, "AWESOME", "appLovinMAX banner onAdCollapsed");
            }
        });


        if (mShouldPauseGLThread) {
            appActivity.getGLSurfaceView().onResume();
        }

        bVw.loadAd();
        bannerView = bVw;
    }

    void initAmazonAds() {
    }

    // Interstitials
    private ArrayList<AdType> getAdNetworksOrder(String key) {
        ArrayList<AdType> networksOrder = new ArrayList<>();
        ArrayList<String> adFormats = (ArrayList<String>)mAppConfig.get(key);
        for (String formatIdx : adFormats) {
            int idx = Integer.parseInt(formatIdx.trim());
            networksOrder.add(AdType.values()[idx]);
        }

        // Shuffles only the list whose mode is IterateRandom.
        if (key == "inter_ad_formats" && mInterstitialMode == AdMode.AdModeIterateRandom ||
                key == "banner_ad_formats" && mBannerMode == AdMode.AdModeIterateRandom) {
            Collections.shuffle(networksOrder);
        }

        return networksOrder;
    }

    /**
     * Loads one interstitial per call from the head of adNetworksOrder, rebuilding the queue from
     * config when it is empty. Only the AdMob, AppLovin and AppLovin MAX types are dispatched. Any
     * other type is removed from the queue without a load or a callback.
     */
    public void loadInterstitials() {
        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("AWESOME", "loadInterstitials()");

                if (adNetworksOrder.isEmpty()) {
                    adNetworksOrder = getAdNetworksOrder("inter_ad_formats");
                }

                if (adNetworksOrder.isEmpty()) {
                    Log.d("AWESOME", "adNetworksOrder isEmpty");
                    // Fallback to show nothing and proceed
                    checkIfCanProceed();
                    return;
                }

                // Removing the head means the next call tries the following network. With order
                // [48, 39], the first call loads 48 and the next one loads 39.
                AdType networkToLoad = adNetworksOrder.remove(0);

                CrashlyticsLog(Log.INFO, "AWESOME", "networkToLoad: " + networkToLoad);
                switch (networkToLoad) {
                    case AdTypeAdMobInterstitial:
                        loadAdMobInterstitial();
                        break;
                    case AdTypeAppLovinInterstitial: {
                        loadAppLovinInterstitial(false);
                        break;
                    }
                    case AdTypeAppLovinInterstitialMax: {
                        loadAppLovinInterstitial(true);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    public void loadIronSourceInterstitial() {
    }

    public void loadAmazonInterstitial() {
    }

    /**
     * Clears the previous ad first so a stale one cannot be shown. The load result sets ADhasAd
     * and ADInterstitialAd together, and both outcomes go through checkIfCanProceed.
     */
    public void loadAdMobInterstitial() {
        ADInterstitialAd = null;
        Log.d("AWESOME", "loadAdMobInterstitial");
        String id = mAppConfig.get("admob_id").toString();
        // With no AdMob unit id, startup is released directly rather than through
        // checkIfCanProceed, after cancelling the 15 s fallback as checkIfCanProceed does.
        if (id.equals("")) {
            Log.d("AWESOME", "loadAdMobInterstitial BLERGHHH");
            // Fallback to show nothing and proceed
            if (mAutoStartTimer != null) {
                mAutoStartTimer.cancel();
            }
            adNetworksReady();
            return;
        }
        com.google.android.gms.ads.interstitial.InterstitialAd.load(appActivity, id, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                Log.d("AWESOME", "Admob interstitial was loaded.");
                ADInterstitialAd = interstitialAd;
                ADhasAd = true;
                checkIfCanProceed();
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("AWESOME", "Admob interstitial error: " + loadAdError.getMessage());
                ADhasAd = false;
                ADInterstitialAd = null;
                checkIfCanProceed();
            }
        });
    }

    /**
     * Open-ad loader for the age-restricted path. Every outcome sets openAdLoaded and re-enters
     * prepareAds so startup continues; an empty unit id or finished startup counts as done without
     * a load. On success prepareAds runs before the ad is shown, so interstitials load behind the
     * open ad.
     */
    public void loadAdmobOpenAd() {
        ADOpenAd = null;
        Log.d("AWESOME", "loadAdMobOpenAd");
        String id = mAppConfig.get("admob_open_id").toString();
        if (id.equals("") || awesomeAlreadyInitialized) {
            openAdLoaded = true;
            prepareAds();
            return;
        }
        AppOpenAd.load(appActivity, id, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                Log.d("AWESOME", "Admob open ad was loaded.");
                ADOpenAd = appOpenAd;
                openAdLoaded = true;
                prepareAds();

                showAdmobOpenAd();
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("AWESOME", "Admob open ad error: " + loadAdError.getMessage());
                ADOpenAd = null;
                openAdLoaded = true;
                prepareAds();
            }
        });
    }

    /**
     * In debug builds the ad is not shown, and the close path is imitated by saving the time and
     * checking startup. Otherwise the callbacks mark the ad as on screen. On close they record the
     * time, re-arm showAdOnFg and release startup. A show failure starts a reload, which returns
     * at once if startup is complete.
     */
    public void showAdmobOpenAd() {
        if (appActivity.mIsDebug) {
            CrashlyticsLog(Log.WARN, "AWESOME", "DEBUG mode - Admob Open Ad is normally displayed at this point");
            isViewingOpenAd = false;
            saveNewTime();
            checkIfCanProceed();
            return;
        }
        Log.d("AWESOME", "Showing Admob open ad.");
        ADOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("AWESOME", "Admob open ad was closed.");
                // The onResume that follows finds showAdOnFg set, but saveNewTime has just run, so
                // enoughTimePassed fails and no interstitial follows the open ad.
                showAdOnFg = true;
                isViewingOpenAd = false;
                saveNewTime();
                if (awesomeAlreadyInitialized) {
                    adNetworksReady();
                } else {
                    checkIfCanProceed();
                }
            }
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d("AWESOME", adError.getMessage());
                ADOpenAd = null;
                openAdLoaded = false;
                isViewingOpenAd = false;
                loadAdmobOpenAd();
            }
            @Override
            public void onAdShowedFullScreenContent() {
                Log.d("AWESOME", "Admob open ad was shown.");
                isViewingOpenAd = true;
                showAdOnFg = false;
            }
        });
        ADOpenAd.show(appActivity);
    }

    public void loadFacebookInterstitial() {
    }

    public void loadUnityAdsInterstitial() {
    }

    /**
     * Checks the AppLovin singleton, then routes to the classic or the MAX loader.
     */
    public void loadAppLovinInterstitial(boolean bMax) {
        CrashlyticsLog(Log.INFO, "AWESOME", "loadAppLovinInterstitial (MAX: " + bMax + ")");
        if (AppLovinSdk.getInstance(appActivity) == null) {
            // This should not happen since it's initialized on start
            CrashlyticsLog(Log.ERROR, "AWESOME", "appLovinSdk is null - this shouldn't happen because it's initialized on start");
            return;
        }

        // Normal mode
        if (!bMax) {
            loadAppLovinInterstitialNormal();
            return;
        }

        //Max
        loadAppLovinInterstitialMax();
    }

    public void loadAppLovinInterstitialNormal() {
    }

    /**
     * Creates the MAX interstitial and its listener once, then requests a load on every call; all
     * later loads share that listener. A successful load sets both AppLovin flags and resets the
     * back-off. A failure clears ALhasAd, lets checkIfCanProceed run, and retries after 2^n
     * seconds, so three failures in a row wait 2 s, 4 s, then 8 s.
     */
    public void loadAppLovinInterstitialMax() {
        CrashlyticsLog(Log.INFO, "AWESOME", "loadAppLovinInterstitialMax");
        if (currentALMaxAd == null) {
            // Pause GLThread so AppLovin video player doesn't flash
            if (mShouldPauseGLThread) {
                appActivity.getGLSurfaceView().onPause();
            }
            currentALMaxAd = new MaxInterstitialAd(mAppConfig.get("applovin_max_inter_id").toString());
            currentALMaxAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    CrashlyticsLog(Log.INFO, "AWESOME", "AppLovinMAX: onAdLoaded MaxInterstitialAd");

                    ALhasAd = true;
                    ALhasAdMAX = true;
                    MaxRetryAttempt = 0;
                    checkIfCanProceed();
                }

                @Override
                public void onAdLoadFailed(String s, MaxError maxError) {
                    CrashlyticsLog(Log.ERROR, "AWESOME", "AppLovinMAX: failedToReceiveAd MaxInterstitialAd, error #" + maxError.getCode());

                    ALhasAd = false;
                    checkIfCanProceed();

                    MaxRetryAttempt++;
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, MaxRetryAttempt));

                    CrashlyticsLog(Log.ERROR, "AWESOME", "AppLovinMAX: retry loading MaxInterstitialAd in " + delayMillis + "ms");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentALMaxAd.loadAd();
                        }
                    }, delayMillis);
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                    CrashlyticsLog(Log.ERROR, "AWESOME", "AppLovinMAX: onAdDisplayFailed #" + maxError.getCode());
                    isShowingAd = false;
                    // A display failure clears isShowingAd so the next request is not refused,
                    // then reloads.
                    currentALMaxAd.loadAd();
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    CrashlyticsLog(Log.INFO, "AWESOME", "AppLovinMAX: onAdDisplayed");
                    showAdOnFg = false;
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    CrashlyticsLog(Log.INFO, "AWESOME", "AppLovinMAX: onAdHidden");
                    // Closing goes through interstitialClosed, which records the time and loads
                    // the next queued network.
                    interstitialClosed();
                }

                @Override
                public void onAdClicked(MaxAd maxAd) {}
            });

            if (mShouldPauseGLThread) {
                appActivity.getGLSurfaceView().onResume();
            }
        }
        currentALMaxAd.loadAd();
    }

    /**
     * Open ad for sessions that are not age-restricted. A successful load before startup completes
     * shows the ad, except in debug builds, and re-enters prepareAds; a load after startup does
     * nothing. A failed load also marks the attempt done and continues startup. While the ad is
     * displayed, isViewingOpenAd holds back adNetworksReady.
     */
    public void loadAppLovinOpenMax() {
        CrashlyticsLog(Log.INFO, "AWESOME", "loadAppLovinOpenMax");
        if (appOpenALMaxAd == null) {
            // Pause GLThread so AppLovin video player doesn't flash
            if (mShouldPauseGLThread) {
                appActivity.getGLSurfaceView().onPause();
            }
            appOpenALMaxAd = new MaxAppOpenAd(mAppConfig.get("applovin_max_open_id").toString());
            appOpenALMaxAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    CrashlyticsLog(Log.INFO, "AWESOME", "AppLovinMAX: onAdLoaded OpenAd");
                    if (!awesomeAlreadyInitialized) {
                        if (appActivity.mIsDebug) {
                            CrashlyticsLog(Log.WARN, "AWESOME", "DEBUG mode - Applovin Open Ad is normally displayed at this point");
                        } else {
                            appOpenALMaxAd.showAd();
                        }
                        openAdLoaded = true;
                        prepareAds();
                    }
                }

                @Override
                public void onAdLoadFailed(String s, MaxError maxError) {
                    CrashlyticsLog(Log.ERROR, "AWESOME", "AppLovinMAX: failedToReceiveAd OpenAd, error #" + maxError.getCode());
                    openAdLoaded = true;
                    prepareAds();
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                    CrashlyticsLog(Log.ERROR, "AWESOME", "AppLovinMAX: OpenAd DisplayFailed #" + maxError.getCode());
                    appOpenALMaxAd.loadAd();
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    CrashlyticsLog(Log.INFO, "AWESOME", "AppLovinMAX: OpenAd Displayed");
                    isViewingOpenAd = true;
                }

                @Override
                public void onAdClicked(MaxAd maxAd) {
                    CrashlyticsLog(Log.INFO, "AWESOME", "AppLovinMAX: OpenAd Clicked");
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    CrashlyticsLog(Log.INFO, "AWESOME", "AppLovinMAX: OpenAd Hidden");
                    isViewingOpenAd = false;
                    saveNewTime();
                    // If startup was marked complete while the ad was up, for example by the 15 s
                    // timer, adNetworksReady runs again here. Otherwise checkIfCanProceed decides.
                    if (awesomeAlreadyInitialized) {
                        adNetworksReady();
                    } else {
                        checkIfCanProceed();
                    }
                }
            });
            if (mShouldPauseGLThread) {
                appActivity.getGLSurfaceView().onResume();
            }
        }
        appOpenALMaxAd.loadAd();
    }

    /**
     * Same create-once pattern as the MAX interstitial, with its own back-off counter. Each hide
     * reloads so a new rewarded ad is ready next time. The reward itself arrives through
     * onUserRewarded, apart from the hide.
     */
    public void loadAppLovinRewardedMax() {
        CrashlyticsLog(Log.INFO, "AWESOME", "loadAppLovinRewardedMax");
        if (rewardedALMaxAd == null) {
            // Pause GLThread so AppLovin rewarded player doesn't flash
            if (mShouldPauseGLThread) {
                appActivity.getGLSurfaceView().onPause();
            }
            rewardedALMaxAd = MaxRewardedAd.getInstance(mAppConfig.get("applovin_max_rewarded_id").toString());
            rewardedALMaxAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    CrashlyticsLog(Log.INFO, "AWESOME", "AppLovinMAX: onAdLoaded MaxRewardedAd");

                    rewardedAdReady = true;
                    rewardedRetryAttempt = 0;
                    checkIfCanProceed();
                }

                @Override
                public void onAdLoadFailed(String s, MaxError maxError) {
                    CrashlyticsLog(Log.ERROR, "AWESOME", "AppLovinMAX: failedToReceiveAd MaxRewardedAd, error #" + maxError.getCode());

                    rewardedAdReady = false;
                    checkIfCanProceed();

                    rewardedRetryAttempt++;
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, rewardedRetryAttempt));

                    CrashlyticsLog(Log.ERROR, "AWESOME", "AppLovinMAX: retry loading MaxRewardedAd in " + delayMillis + "ms");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rewardedALMaxAd.loadAd();
                        }
                    }, delayMillis);
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                    CrashlyticsLog(Log.ERROR, "AWESOME", "AppLovinMAX: onRewardedAdDisplayFailed #" + maxError.getCode());
                    rewardedALMaxAd.loadAd();
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    CrashlyticsLog(Log.INFO, "AWESOME", "AppLovinMAX: RewardedAdDisplayed");
                    showAdOnFg = false;
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    CrashlyticsLog(Log.INFO, "AWESOME", "AppLovinMAX: RewardedAdHidden");
                    saveNewTime();
                    rewardedALMaxAd.loadAd();
                }

                @Override
                public void onAdClicked(MaxAd maxAd) {
                }
                @Override
                public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                    CrashlyticsLog(Log.INFO, "AWESOME", "AppLovinMAX: UserRewarded");
                    userGotReward();
                }
            });

            if (mShouldPauseGLThread) {
                appActivity.getGLSurfaceView().onResume();
            }
        }
        rewardedALMaxAd.loadAd();
    }

    /**
     * Releases startup once interstitials are far enough along: either launch and menu ads are
     * both off, or an AppLovin or AdMob interstitial is ready. A failed load alone never meets
     * this, so unless those ads are off, startup then waits for a later success or the 15 s timer.
     * It also waits for an open ad on screen, whose close callback calls here again.
     */
    public void checkIfCanProceed() {
        CrashlyticsLog(Log.INFO, "AWESOME", "checkIfCanProceed ");

        if (((int) mAppConfig.get("ads_on_launch") == 0 && (int) mAppConfig.get("ads_on_menu") == 0) ||
                ALhasAd || ADhasAd) {
            if (awesomeAlreadyInitialized) {
                CrashlyticsLog(Log.INFO, "AWESOME", "Already was done with ads init");
                return;
            }

            CrashlyticsLog(Log.INFO, "AWESOME", "Finished loading interstitials");

            // If rewarded is enabled and we want to wait for it, do not continue until the rewarded ad has loaded
            if (rewardedVideoEnabled() && shouldWaitForRewardedAd && !rewardedAdReady) {
                CrashlyticsLog(Log.INFO, "AWESOME", "Waiting for rewarded ad to load...");
                return;
            }

            // Cancelling only after the rewarded wait keeps the 15 s timer as the way out when the
            // rewarded ad never loads.
            if (mAutoStartTimer != null) {
                mAutoStartTimer.cancel();
            }

            if (isViewingOpenAd) {
                CrashlyticsLog(Log.INFO, "AWESOME", "Ready but waiting for open ad to close");
            } else {
                CrashlyticsLog(Log.INFO, "AWESOME", "Ready - calling adNetworksReady");
                adNetworksReady();
            }
        }
    }

    /**
     * Compares the seconds since lastShownTime with inter_interval, where 0 means 31 s. For
     * example, an ad shown at 1000 s and a request at 1020 s gives 20 < 31, so false. Before any
     * ad lastShownTime is 0, so the gap is the whole epoch time and the check passes.
     */
    public boolean enoughTimePassed() {
        long now = System.currentTimeMillis() / 1000;
        long timeLeft = now - this.lastShownTime;
        int minInterval = (int) mAppConfig.get("inter_interval");
        minInterval = minInterval == 0 ? 31 : minInterval;
        CrashlyticsLog(Log.INFO, "AWESOME", timeLeft + " seconds passed since previous ad - min. interval: " + minInterval);
        return (timeLeft >= minInterval);
    }

    public void saveNewTime() {
        lastShownTime = System.currentTimeMillis() / 1000;
    }

    public void interstitialClosed() {
        saveNewTime();

        isShowingAd = false;
        showAdOnFg = true;
        if (nowViewingInterstitialAsRewarded) {
            nowViewingInterstitialAsRewarded = false;
            userGotReward();
        }
        if (mInterstitialMode == AdMode.AdModeFallback) {
            adNetworksOrder.clear();
        }
        loadInterstitials();
    }

    /**
     * Single entry point for interstitials. The guards run in order and the first that fails logs
     * and shows nothing: startup incomplete, other premium, ads removed, already showing, disabled
     * by the game, interval, launch or menu disabled, first launch excluded. isLaunch picks
     * between ads_on_launch and ads_on_menu and turns on the first-launch rule. Debug builds stop
     * before showing. Otherwise the first ready flag, in the order below, is used and cleared, so
     * the next show needs a new load.
     */
    public void showInterstitial(boolean isLaunch) {
        CrashlyticsLog(Log.INFO, "AWESOME", "appActivity.mIsDebug value is: " + appActivity.mIsDebug);

        boolean alreadyLaunchedOnce = Cocos2dxHelper.getBoolForKey("awesomeAlreadyUsed", false);
        if (!awesomeAlreadyInitialized) {
            CrashlyticsLog(Log.WARN, "AWESOME", "showInterstitial: Awesome SDK not yet initialized");
        } else if (isOtherPremium) {
            CrashlyticsLog(Log.INFO, "AWESOME", "User has Other Premium set, no interstitial shown");
        } else if (isNoAdsVersion) {
            CrashlyticsLog(Log.INFO, "AWESOME", "User purchased Remove Ads, no interstitial shown");
        } else if (isShowingAd) {
            CrashlyticsLog(Log.WARN, "AWESOME", "Already showing ad");
        } else if (!canShowAds) {
            CrashlyticsLog(Log.INFO, "AWESOME", "Won't show ad now (temporarily disabled by code)");
        } else if (!enoughTimePassed()) {
            CrashlyticsLog(Log.INFO, "AWESOME", "Not enough time passed since previous ad");
        } else if ((int) mAppConfig.get("ads_on_launch") == 0 && isLaunch) {
            CrashlyticsLog(Log.INFO, "AWESOME", "Showing ads on launch is disabled in config");
        } else if ((int) mAppConfig.get("ads_on_menu") == 0 && !isLaunch) {
            CrashlyticsLog(Log.WARN, "AWESOME", "Showing ads on menu is disabled in config");
        } else if (isLaunch && !alreadyLaunchedOnce && (int) mAppConfig.get("ads_on_first_launch") == 0) {
            CrashlyticsLog(Log.INFO, "AWESOME", "Showing ads on first use launch is disabled in config");
        } else {
            if (appActivity.mIsDebug) {
                CrashlyticsLog(Log.WARN, "AWESOME", "DEBUG mode - interstitial is normally displayed at this point");
            } else {
                if (FBhasAd) {
                    Log.i("AWESOME", "Showing ad: Facebook");
                    isShowingAd = true;
                    FBhasAd = false;
                    saveNewTime();
                } else if (ALhasAd) {
                    isShowingAd = true;
                    ALhasAd = false;

                    // MAX is used only when its ad object reports ready. If showAd throws,
                    // isShowingAd is reset so later calls are not blocked.
                    if(ALhasAdMAX && currentALMaxAd.isReady()) {
                        CrashlyticsLog(Log.INFO, "AWESOME", "Showing ad: AppLovinMAX Interstitial");
                        try {
                            saveNewTime();
                            currentALMaxAd.showAd(appActivity);

                        } catch (Throwable t) {
                            isShowingAd = false;
                        }
                    } else if (currentALAd != null && !ALuseAlt) {
                        CrashlyticsLog(Log.INFO, "AWESOME", "Showing ad: AppLovin");
                        try {
                            saveNewTime();
                            ALadDialog.showAndRender(currentALAd);
                        } catch (Throwable t) {
                            isShowingAd = false;
                        }
                    } else {
                        CrashlyticsLog(Log.INFO, "AWESOME", "Showing ad: AppLovin ALT");
                        saveNewTime();
                    }
                } else if (ADhasAd) {
                    Log.i("AWESOME", "Showing interstitial ad: AdMob");
                    isShowingAd = true;
                    ADhasAd = false;

                    // The time is saved before show, so the interval counts from the start of the
                    // ad.
                    saveNewTime();
                    ADInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.d("AWESOME", "Admob interstitial ad was closed.");
                            interstitialClosed();
                        }
                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d("AWESOME", "Admob interstitial ad was shown.");
                            showAdOnFg = false;
                        }
                    });
                    ADInterstitialAd.show(appActivity);
                } else if (UNhasAd) {
                } else if (IRhasAd) {
                } else if (TJhasAd) {
                } else if (AMhasAd) {
                } else {
                    // No-fill: clearing the queue makes the next loadInterstitials call rebuild it
                    // from config.
                    CrashlyticsLog(Log.WARN, "AWESOME", "Can't show, no interstitial ads loaded yet.");
                    logEvent("sdk_interstitials_no_fill");
                    adNetworksOrder.clear();
                }
            }
        }
    }

    /**
     * Sends a parameterless event to Firebase Analytics. mFirebaseAnalytics exists only after
     * launchOtherFrameworks.
     */
    public void logEvent(String name) {
        CrashlyticsLog(Log.INFO, "AWESOME", "logEvent: " + name);
        mFirebaseAnalytics.logEvent(name, null);
    }

    /**
     * Dispatcher for messages from the native layer. The action string selects one branch by exact
     * match; unknown actions do nothing, and a null params object is ignored. Branches that read
     * extra fields (event, id, text, afterMinutes, shareMessage) throw JSONException when a field
     * is missing. That exception is caught and printed, and the call has no effect.
     */
    public void nativeMethod(JSONObject params) {
        if (params != null) {
            try {
                String action = params.getString("action");

                if (action.equals("showInterstitialForLaunch")) {
                    showInterstitial(true);
                } else if (action.equals("showInterstitialForMenu")) {
                    showInterstitial(false);
                } else if (action.equals("rateOrInterstitialForMenu")) {
                    showInterstitial(false);
                } else if (action.equals("fixButtons")) {
                    JSONObject top = new JSONObject();
                    try {
                        String extra = getMetaData("ad_more");
                        // More apps counts as enabled whenever the store-suffixed ad_more
                        // meta-data is non-empty.
                        int moreAppsEnabled = (!extra.equals("")) ? 1 : 0;

                        // The value sent is !isNoAdsVersion, so it is true while ads are still
                        // active.
                        top.put("hasRemovedAds", !isNoAdsVersion);
                        top.put("isMoreAppsEnabled", moreAppsEnabled);
                        top.put("isOffline", 0);
                        top.put("canRate", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AndroidNDKHelper.SendMessageWithParameters("fixButtonsNow", top);
                } else if (action.equals("idleTimerOn")) {
                    // Allow the device to go to sleep
                    appActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else if (action.equals("idleTimerOff")) {
                    // Keep screen ON
                    appActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else if (action.equals("initAwesomeSDK")) {
                    initAwesome();
                } else if (action.equals("goToPremiumApp")) {
                    goToApp(getMetaData("ad_premium"));
                } else if (action.equals("showMoreApps")) {
                    goToApp(getMetaData("ad_more"));
                } else if (action.equals("logEvent")) {
                    String eventName = params.getString("event");

                    CrashlyticsLog(Log.INFO, "Event received", eventName);

                    logEvent(eventName);
                } else if (action.equals("canShowAds")) {
                    canShowAds = true;
                } else if (action.equals("cannotShowAds")) {
                    canShowAds = false;
                } else if (action.equals("showStatusBar")) {

                } else if (action.equals("hideStatusBar")) {

                } else if (action.equals("removeAds")) {
                    removeAds();
                } else if (action.equals("removeAdsMenu")) {
                    removeAds();
                } else if (action.equals("restorePurchases")) {
                    // Reports only when the billing-aware isNoAdsVersion() is true, and passes an
                    // empty product id.
                    if (isNoAdsVersion()) {
                        adsRemoved("");
                    }
                } else if (action.equals("rateAppNow")) {
                    goToApp(appActivity.getPackageName());
                } else if (action.equals("shareApp")) {
                    String packageName = appActivity.getPackageName();
                    // Two package names swap in their own share link; every other package uses its
                    // Play Store page.
                    String directLink = "https://play.google.com/store/apps/details?id=" + packageName;
                    if (packageName.equals("org.zalrovan.CallSanta")) {
                        directLink = "https://app-one.example";
                    } else if (packageName.equals("nl.beldator.sinterklaasbellen")) {
                        directLink = "https://app-two.example";
                    }

                    shareText(params.getString("shareMessage") + "\n", getApplicationName(appActivity), null, directLink);

                    // Stored as soon as the chooser opens, whether or not anything is actually
                    // shared.
                    Cocos2dxHelper.setBoolForKey("alreadyShared", true);
                } else if (action.equals("shareStory")) {
                    goToApp(appActivity.getPackageName());
                } else if (action.equals("showBottomBanner")) {
                    showBanner(Gravity.BOTTOM);
                } else if (action.equals("showTopBanner")) {
                    showBanner(Gravity.TOP);
                } else if (action.equals("hideBanner")) {
                    hideBanner();
                } else if (action.equals("showNotificationsPopup")) {
                    promptPushPermission();
                } else if (action.equals("promptPushPermission")) {
                    promptPushPermission();
                } else if (action.equals("subscribeNotifications")) {
                    subscribePush();
                } else if ("cancelnotification-".equals(action)) {
                    String notificationID = params.getString("id");

                    cancelNotification(notificationID);
                } else if ("setnotification-".equals(action)) {
                    String message = params.getString("text");
                    String notificationID = params.getString("id");
                    int delayInMinutes = params.getInt("afterMinutes");

                    Map<String, String> data = new HashMap<>();
                    data.put("action", "other_scene");
                    data.put("info", "UpgradeScene");

                    // afterMinutes becomes an absolute alarm time: 30 minutes gives now +
                    // 1,800,000 ms. The 1000L makes the final multiplication long. The title is
                    // empty, and the action and info entries travel as intent extras.
                    scheduleNotification("", message, data, notificationID, System.currentTimeMillis() + delayInMinutes * 60 * 1000L);
                } else if (action.equals("unsubscribeNotifications")) {
                    unsubscribePush();
                } else if (action.equals("setOtherPremium")) {
                    // Other premium also sets the no-ads field, and setNoOtherPremium clears both
                    // fields, even when a purchase had set isNoAdsVersion.
                    isOtherPremium = true;
                    isNoAdsVersion = true;
                } else if (action.equals("setNoOtherPremium")) {
                    isOtherPremium = false;
                    isNoAdsVersion = false;
                } else if (action.equals("showConsent")) {
                    showConsent();
                } else if (action.equals("showInAppStore")) {
                    String appId = params.getString("id");
                    goToApp(appId);
                } else if (action.equals("logme")) {
                    String str = params.getString("event");
                    // Debug builds log straight to logcat; release builds go through
                    // CrashlyticsLog, so the line also reaches Crashlytics.
                    if (appActivity.mIsDebug) {
                        Log.i("AWESOME", str);
                    } else {
                        CrashlyticsLog(Log.INFO, "AWESOME", str);
                    }
                } else if (action.equals("goToSettings")) {
                    launchSettingsApp();
                } else if (action.equals("sendFeedback")) {
                    zendeskTicket();
                } else if (action.equals("updateConsent")) {
                    setConsentStatus();
                } else if (action.equals("checkRewardedVideo")) {
                    // Only the negative case is reported back; a ready ad sends nothing.
                    if (!rewardedVideoReady()) {
                        AndroidNDKHelper.SendMessageWithParameters("noAdAvailable", null);
                    }
                } else if (action.equals("showRewardedVideo")) {
                    showRewardedVideo();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ready means rewarded ads are enabled and either the MAX rewarded ad is loaded or, when
     * interstitialCanBeRewarded is set, an AppLovin interstitial is. The enabled check comes first
     * because rewardedALMaxAd is created only when rewarded ads are enabled.
     */
    public boolean rewardedVideoReady() {
        if (rewardedVideoEnabled()) {
            if (rewardedALMaxAd.isReady()) {
                return true;
            } else if (interstitialCanBeRewarded && ALhasAd) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prefers the real rewarded ad and falls back to an AppLovin interstitial when that is
     * allowed.
     */
    public void showRewardedVideo() {
        if(rewardedALMaxAd.isReady()) {
            rewardedALMaxAd.showAd(appActivity);
        } else if (interstitialCanBeRewarded && ALhasAd) {
            // This flag makes interstitialClosed grant the reward when the interstitial closes.
            // It is cleared again when a guard refuses the interstitial.
            nowViewingInterstitialAsRewarded = true;
            showInterstitial(false);
            if (!isShowingAd) {
                nowViewingInterstitialAsRewarded = false;
            }
        }
    }

    /**
     * Notifies the activity, then saves the time so a foreground interstitial does not follow
     * straight after the reward.
     */
    public void userGotReward() {
        appActivity.onRewardReceived();
        saveNewTime();
        rewardedRetryAttempt = 0;
    }

    /**
     * With rewarded ads off, the ready flag is forced to true so checkIfCanProceed does not wait
     * for it.
     */
    public void initRewardedVideo() {
        if (rewardedVideoEnabled()) {
            loadAppLovinRewardedMax();
        } else {
            rewardedAdReady = true;
            checkIfCanProceed();
        }
    }

    /**
     * Needs ads_on_rewarded above 0 and no ads purchase. It reads the no-ads field rather than the
     * billing-aware method.
     */
    public boolean rewardedVideoEnabled() {
        return (int) mAppConfig.get("ads_on_rewarded") > 0 && !isNoAdsVersion;
    }

    /**
     * Static logger used throughout, even before init. Empty messages are dropped. Every other
     * line goes to logcat at info level under a CL/ tag, whatever logType is, and also to
     * Crashlytics once mFirebaseApp is set.
     */
    public static void CrashlyticsLog(int logType, String tag, String message) {
        if (!message.equals("") && message != "") {
            if (mFirebaseApp != null) {
                FirebaseCrashlytics.getInstance().log(tag+ ": " + message);
            }
            Log.i("CL/"+tag, message);
        }
    }

    /**
     * Opens the full help center, the same screen zendeskHelpCenter shows for id 0.
     */
    public void zendeskTicket() {
        HelpCenterActivity.builder().show(appActivity);
    }

    /**
     * id 0 opens the whole help center. A non-zero id filters by category for type 1 or by section
     * for type 2, and any other type shows nothing.
     */
    public void zendeskHelpCenter(long id, int type) {
        if (id != 0) {
            if (type == 1) {
                HelpCenterActivity.builder().withArticlesForCategoryIds(id).show(appActivity);
            } else if (type == 2) {
                HelpCenterActivity.builder().withArticlesForSectionIds(id).show(appActivity);
            }
        } else {
            HelpCenterActivity.builder().show(appActivity);
        }
    }

    /**
     * Zendesk starts only when zendesk_app_id meta-data is present, and users are anonymous.
     */
    private void zendeskInit() {
        String zendeskAppID = getMetaData("zendesk_app_id");
        if (!zendeskAppID.equals("")) {
            Zendesk.INSTANCE.init(appActivity,
                    getMetaData("zendesk_url"), zendeskAppID, getMetaData("zendesk_client_id"));

            Identity identity = new AnonymousIdentity();
            Zendesk.INSTANCE.setIdentity(identity);

            Support.INSTANCE.init(Zendesk.INSTANCE);
        }
    }

    /**
     * Reads one char at a time until end of stream. The caller wraps the reader in a
     * BufferedReader, so each read does not go to the network.
     */
    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    /**
     * Blocking HTTP fetch, so it must run off the main thread, as RetrieveLoadConfigTask does. The
     * body must be a JSON object with a cfg member, and only that member is returned as a map.
     * Without cfg a JSONException is thrown, which the task answers by releasing startup without a
     * config.
     */
    public static Map<String, Object> readJsonFromUrl(String url) throws IOException, JSONException {
        Map<String, Object> rc = new HashMap<>();
        URL realUrl = new URL(url);
        URLConnection urlConnection = realUrl.openConnection();
        String jsonText;
        try (BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
            jsonText = readAll(rd);
        }
        CrashlyticsLog(Log.INFO, "AWESOME", "Finished loading config:\n" + jsonText);
        JSONObject json = new JSONObject(jsonText);
        if (json.has("cfg")) {
            rc = toMap(json.getJSONObject("cfg"));
        } else {
            throw new JSONException("missing param");
        }
        return rc;
    }

    /**
     * Schedules one config fetch: 1 ms on the first try and 1000 ms after a failure. The retry
     * path reaches here through runOnUiThread, so the Handler is created on the UI thread.
     */
    private void initAwesome() {
        // Wait a second before retrying the config load
        long delay = 1;
        if (mConfigLoadTries >= 1) {
            delay = TimeUnit.SECONDS.toMillis(1);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new RetrieveLoadConfigTask().execute("");
            }
        }, delay);
    }

    /**
     * Background part of the config load. On success it stores the map and hands off to
     * checkForNewAppUpdate on the UI thread. IO failures retry through initAwesome until the retry
     * limit, then release startup without a config. A JSON error releases it at once.
     */
    class RetrieveLoadConfigTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                String packageName = AwesomeSDK.this.mPackageName;
                // The request carries the store, the app version, the package name and this
                // class's version as query parameters on the config_url meta-data.
                String strUrl = getMetaData("config_url") + "?store=play&av="+AwesomeSDK.this.mVersionName+"&b="+packageName+"&sv="+AwesomeSDK.this.mAwesomeVersion;
                CrashlyticsLog(Log.INFO, "AWESOME", "Start loading config from URL " + strUrl);
                AwesomeSDK.this.mAppConfig = AwesomeSDK.readJsonFromUrl(strUrl);
                appActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkForNewAppUpdate();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                CrashlyticsLog(Log.INFO, "AWESOME", "Error loading config - probably no network or server down");
                // Failures one to five raise the count from 0 to 5; the sixth finds 5 and stops,
                // so at most six fetches are made.
                if (mConfigLoadTries == 5) {
                    CrashlyticsLog(Log.INFO, "AWESOME", "Config load keeps failing, giving up");
                    // Give up and start anyway
                    adNetworksReady();
                } else {
                    // Retry a few times
                    mConfigLoadTries++;
                    CrashlyticsLog(Log.INFO, "AWESOME", "Retrying config load, attempt #" + mConfigLoadTries);

                    // Also raises the MAX interstitial back-off exponent, so later interstitial
                    // retries wait longer after config retries.
                    MaxRetryAttempt++;
                    appActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initAwesome();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                adNetworksReady();
            }
            return null;
        }
    }

    /**
     * Shared by purchase, restore and acknowledgement paths. It hides any banner and tells the
     * activity which product was bought.
     */
    private void adsRemoved(String prodID) {
        hideBanner();
        appActivity.onProductPurchased(prodID);
    }

    private void consumablePurchased(String prodID) {
        appActivity.onConsumablePurchased(prodID);
    }


    /**
     * Opens this app's system settings page, where notification and other permissions can be
     * changed.
     */
    public void launchSettingsApp() {
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        final Uri uri = Uri.fromParts("package", appActivity.getPackageName(), null);
        intent.setData(uri);
        appActivity.startActivity(intent);
    }


    /**
     * Uses the label resource when there is one, and otherwise the plain label from the manifest.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Builds a plain-text share. The body is the message, a blank line, then the link when textUrl
     * is given; the subject is added only when non-null.
     */
    private void shareText(String shareBody, String subject, Uri uri, String textUrl) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        String body = (textUrl == null ? shareBody : shareBody + "\n\n" + textUrl);
        if (uri != null) {
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        if (subject != null) {
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, textUrl);

        sharingIntent.setType("text/plain");
        appActivity.startActivity(Intent.createChooser(sharingIntent, "Share"));
    }

    /**
     * Reads the device owner's profile display name. No row, no column, a null value, or any
     * exception, including one from a null cursor, all yield an empty string.
     */
    public String getName() {
        String name = "";

        // should return our user's name
        try {
            ContentResolver cr = appActivity.getContentResolver();
            Cursor cursor = cr.query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);
            if (cursor.getCount() > 0) {
                // if count is more than 0 then move cursor to first position and fetch the data.
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                if (index >= 0) {
                    name = cursor.getString(index);
                }
                if (name == null) {
                    name = "";
                }
            }
            cursor.close();
        } catch (Exception e) {}

        return name;
    }

    public void onDestroy() {
    }

    /**
     * Repeats configurePush's permission check, so a grant made in the system dialog or in
     * settings is picked up on return. A pending showAdOnFg asks for a launch-type interstitial.
     * Before startup completes that request fails its first guard and reads no config. After
     * startup, banners are also reset.
     */
    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this.appActivity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                handleNotificationPermissionGranted();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(appActivity, Manifest.permission.POST_NOTIFICATIONS)) {
                    handleNotificationPermissionDenied();
                }
            }
        }

        if (showAdOnFg) {
            CrashlyticsLog(Log.INFO, "AWESOME", "App went to foreground");
            showInterstitial(true);
        }

        if (awesomeAlreadyInitialized) {
            resetBanners();
        }
    }

    /**
     * Any trip to the background arms an interstitial for the next onResume.
     */
    public void onPause() {
        showAdOnFg = true;
        CrashlyticsLog(Log.INFO, "AWESOME", "App went to background");
    }

    /**
     * Nothing here consumes an activity result; returning false leaves the request to the caller.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    // ###########################################
    // ###   BILLING
    // ############################################
    BillingConnector billingConnector;
    /**
     * Cached product details and owned purchases for Google Play. initBilling creates them on the
     * Google path, and the lookup methods need that to have happened.
     */
    List<ProductInfo> mSkuProducts;
    List<PurchaseInfo> mPurchasedSkuProducts;
    private AmazonIapManager mAmazonIapManager;

    /**
     * Does nothing without a no-ads SKU. Amazon builds hand the SKU to AmazonIapManager. Google
     * Play builds create the caches and a BillingConnector that acknowledges purchases
     * automatically. Each id list is split on commas with any surrounding spaces, so "a , b" gives
     * [a, b], and an empty string skips that product type.
     */
    public void initBilling(GarviDexActivity activity, String str1, String str2, String str3) {

        if (mSku.equals("")) {
            return;
        }

        if (mIsForAmazon) {
            mAmazonIapManager = new AmazonIapManager(activity.getBaseContext(), this, mSku);
        } else { // GooglePlay
            mSkuProducts = new ArrayList<>();
            mPurchasedSkuProducts = new ArrayList<>();

            billingConnector = new BillingConnector(activity, getMetaData("com.google.app.key"),null)
                    .autoAcknowledge()
                    .enableLogging();
            if (!str1.isEmpty()) {
                billingConnector.setConsumableIds(Arrays.asList(str1.split("\\s*,\\s*")));
            }

            if (!str2.isEmpty()) {
                billingConnector.setNonConsumableIds(Arrays.asList(str2.split("\\s*,\\s*")));
            }

            if (!str3.isEmpty()) {
                billingConnector.setSubscriptionIds(Arrays.asList(str3.split("\\s*,\\s*")));
            }

            billingConnector.connect();
            billingConnector.setBillingEventListener(this);
        }
    }

    /**
     * Linear search of the cached products; returns null when the product has not been fetched.
     */
    public ProductInfo getProductInfo(String sku) {
        for (int i=0; i<mSkuProducts.size(); i++) {
            ProductInfo skuProduct = mSkuProducts.get(i);
            if (skuProduct.getProduct().equals(sku)) {
                return mSkuProducts.get(i);
            }
        }
        return null;
    }

    /**
     * Same lookup over owned purchases; isPurchased and consumePurchase rely on it.
     */
    public PurchaseInfo getPurchaseInfo(String sku) {
        for (int i=0; i<mPurchasedSkuProducts.size(); i++) {
            PurchaseInfo skuProduct = mPurchasedSkuProducts.get(i);
            if (skuProduct.getProduct().equals(sku)) {
                return mPurchasedSkuProducts.get(i);
            }
        }
        return null;
    }

    public boolean isPurchased(String sku) {
        return (getPurchaseInfo(sku) != null);
    }

    /**
     * Consumes only a purchase that is already in the cache; the result comes back through
     * onPurchaseConsumed.
     */
    public void consumePurchase(String sku) {
        PurchaseInfo purchaseInfo = getPurchaseInfo(sku);
        if (purchaseInfo == null) {
            CrashlyticsLog(Log.INFO, "AWESOME", "tried to consume unexistant puchase");
            return;
        }

        billingConnector.consumePurchase(purchaseInfo);
    }

    public void purchaseSubscription(String sku) {
        billingConnector.subscribe(appActivity,sku);
    }

    public void upgradeToSubscription(String sku) {
        billingConnector.upgradeSubscription(appActivity,sku);
    }

    /**
     * Requires billingConnector, so on Amazon builds or before initBilling this returns false even
     * when the field is true.
     */
    public boolean isNoAdsVersion() {
        return billingConnector != null && isNoAdsVersion;
    }

    public void removeAds() {
        logEvent("removeads_iap_buy");
        purchase(mSku);
    }

    /**
     * Routes to the store in use. When that store's client is missing, the call does nothing.
     */
    public void purchase(String sku) {
        if (!mIsForAmazon) {
            if(billingConnector != null) {
                billingConnector.purchase(appActivity,sku);
            }
        } else {
            if (mAmazonIapManager != null){
                mAmazonIapManager.purchase(sku);
            }
        }
    }

    public void purchaseConsumable(String sku) {
        logEvent("purchaseConsumable_" + sku);
        purchase(sku);
    }

    public void subscribeTo(String sku) {
        logEvent("subscribeTo_" + sku);
        purchaseSubscription(sku);
    }

    public void upgradeTo(String sku) {
        logEvent("upgradeTo_" + sku);
        upgradeToSubscription(sku);
    }

    /**
     * Empty until product details arrive, because getPriceForSku reads the cache.
     */
    public String getIapPrice() {
        String price = "";
        if (!mSku.isEmpty()) {
            price = getPriceForSku(mSku);
        }
        return price;
    }

    public String getSubscrPrice() {
        String price = "";
        String subSKU = getMetaData("sku_premium");
        if (!subSKU.isEmpty()) {
            price = getPriceForSku(subSKU);
        }
        return price;
    }

    /**
     * Maps each non-empty consumable SKU to its formatted price, for example {"sku_a": "$0.99"}.
     * SKUs without fetched details map to an empty string.
     */
    public JSONObject getConsumableIapPrices() {
        JSONObject price = new JSONObject();
        if (mConsumablesSku != null && !mConsumablesSku.isEmpty()) {
            for (String sku : mConsumablesSku) {
                if (!sku.isEmpty()) {
                    try {
                        // Key: SKU, value: its price
                        String skuPrice = getPriceForSku(sku);
                        CrashlyticsLog(Log.INFO, "AWESOME", "retrieved consumable price " + skuPrice + " for SKU " + sku);
                        price.put(sku, skuPrice);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return price;
    }

    public JSONObject getSubscriptionPrices() {
        JSONObject price = new JSONObject();
        if (mSubscriptionsSku != null && !mSubscriptionsSku.isEmpty()) {
            for (String sku : mSubscriptionsSku) {
                if (!sku.isEmpty()) {
                    try {
                        // Key: SKU, value: its price
                        String skuPrice = getPriceForSku(sku);
                        CrashlyticsLog(Log.INFO, "AWESOME", "retrieved subscription price " + skuPrice + " for SKU " + sku);
                        price.put(sku, skuPrice);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return price;
    }

    /**
     * One-time products use the one-time offer price. Subscriptions use the first pricing phase of
     * the first offer, so an offer that starts with an introductory phase reports that phase's
     * price. Other types, or missing offers, give an empty string.
     */
    private String getFormattedPrice(ProductInfo productInfo) {
        if (productInfo == null) {
            return "";
        }

        if (productInfo.getSkuProductType() == SkuProductType.CONSUMABLE || productInfo.getSkuProductType() == SkuProductType.NON_CONSUMABLE) {
            return productInfo.getOneTimePurchaseOfferFormattedPrice();
        } else if (productInfo.getSkuProductType() == SkuProductType.SUBSCRIPTION) {
            List<SubscriptionOfferDetails> offerDetails = productInfo.getSubscriptionOfferDetails();
            if (offerDetails != null && !offerDetails.isEmpty()) {
                List<SubscriptionOfferDetails.PricingPhases> pricingPhases = offerDetails.get(0).getPricingPhases();
                if (pricingPhases != null && !pricingPhases.isEmpty()) {
                    return pricingPhases.get(0).getFormattedPrice();
                }
            }
        }

        return "";
    }

    /**
     * Mirrors getFormattedPrice so the currency matches the price that is shown.
     */
    private String getCurrencyCode(ProductInfo productInfo) {
        if (productInfo == null) {
            return "";
        }

        if (productInfo.getSkuProductType() == SkuProductType.CONSUMABLE || productInfo.getSkuProductType() == SkuProductType.NON_CONSUMABLE) {
            return productInfo.getOneTimePurchaseOfferPriceCurrencyCode();
        } else if (productInfo.getSkuProductType() == SkuProductType.SUBSCRIPTION) {
            List<SubscriptionOfferDetails> offerDetails = productInfo.getSubscriptionOfferDetails();
            if (offerDetails != null && !offerDetails.isEmpty()) {
                List<SubscriptionOfferDetails.PricingPhases> pricingPhases = offerDetails.get(0).getPricingPhases();
                if (pricingPhases != null && !pricingPhases.isEmpty()) {
                    return pricingPhases.get(0).getPriceCurrencyCode();
                }
            }
        }

        return "";
    }

    /**
     * Google Play reads the cache, logging and returning an empty string for an unknown SKU.
     * Amazon asks AmazonIapManager, which must already exist.
     */
    String getPriceForSku(String sku) {
        String price = "";
        if (!mIsForAmazon) {
            ProductInfo productInfo = getProductInfo(sku);

            if (productInfo != null) {
                price = getFormattedPrice(productInfo);
            } else {
                CrashlyticsLog(Log.ERROR, "AWESOME", "getProductInfo returned null for SKU " + sku);
            }
        } else {
            price = mAmazonIapManager.getPrice(sku);
        }
        return price;
    }

    @Override
    public void onBillingInitialized() {

    }

    /**
     * Caches products that have a currency code, skipping ones already cached. Each such product
     * also rewrites currencySymbol with its local symbol, so the last product in the list wins; an
     * unknown code is only logged.
     */
    @Override
    public void onProductsFetched(@NonNull List<ProductInfo> productDetails) {
        for (int i=0; i<productDetails.size(); i++) {
            ProductInfo productInfo = productDetails.get(i);

            String currencyCode = getCurrencyCode(productInfo);
            if (currencyCode != null && !currencyCode.isEmpty()) {
                try {
                    Cocos2dxHelper.setStringForKey("currencySymbol", Currency.getInstance(currencyCode).getSymbol(Locale.getDefault()));
                } catch (Exception ex) {
                    CrashlyticsLog(Log.ERROR, "AWESOME","Failed to get currency symbol for: "+currencyCode);
                }

                if (getProductInfo(productInfo.getProduct()) == null) {
                    mSkuProducts.add(productInfo);
                }
            }

        }
    }

    /**
     * Adds newly seen purchases, then recomputes the no-ads state from the no-ads SKU, the premium
     * SKU or the stored isFullVersion flag. Once true it is persisted, so later fetches keep it
     * true even if the store list lacks the purchase.
     */
    @Override
    public void onPurchasedProductsFetched(@NonNull ProductType productType, @NonNull List<PurchaseInfo> purchases) {
        for (int i=0; i<purchases.size(); i++) {
            PurchaseInfo purchaseInfo = purchases.get(i);
            
            if(getPurchaseInfo(purchaseInfo.getProduct()) == null) {
                mPurchasedSkuProducts.add(purchaseInfo);
            }
        }

        this.isNoAdsVersion = isPurchased(mSku) || isPurchased(getMetaData("sku_premium")) || Cocos2dxHelper.getBoolForKey("isFullVersion", false);
        if (this.isNoAdsVersion) {
            Cocos2dxHelper.setBoolForKey("isFullVersion", true);
            Cocos2dxHelper.setBoolForKey("adsPurchased", true);
        }
    }

    /**
     * Records each new purchase. A consumable is added again only when its order id matches the
     * cached entry. Every purchase is logged. Consumables go to the activity's consumable handler,
     * and every other type, subscriptions included, goes to adsRemoved; isNoAdsVersion is not set
     * here.
     */
    @Override
    public void onProductsPurchased(@NonNull List<PurchaseInfo> purchases) {
        for (int i=0; i<purchases.size(); i++) {
            PurchaseInfo purchase = purchases.get(i);

            PurchaseInfo oldProduct = getPurchaseInfo(purchase.getProduct());
            boolean isConsumable = purchase.getSkuProductType() == SkuProductType.CONSUMABLE;
    
            if (oldProduct == null || (isConsumable && purchase.getOrderId().equals(oldProduct.getOrderId()))) {
                mPurchasedSkuProducts.add(purchase);
            }

            logEvent("new_purchased_" + purchase.getProduct());
            if(isConsumable) {
                CrashlyticsLog(Log.INFO, "AWESOME", "CONSUMABLE PURCHASED");
                consumablePurchased(purchase.getProduct());
            } else {
                CrashlyticsLog(Log.INFO, "AWESOME", "PRODUCT PURCHASED");
                adsRemoved(purchase.getProduct());
            }
        }
    }

    /**
     * Treats any acknowledged purchase as removing ads. With autoAcknowledge, a non-consumable can
     * therefore reach adsRemoved both here and from onProductsPurchased.
     */
    @Override
    public void onPurchaseAcknowledged(@NonNull PurchaseInfo purchase) {
        String str = purchase.getProduct();
        CrashlyticsLog(Log.INFO, "AWESOME", str + " IS PURCHASED!");

        logEvent("new_purchased_" + str);
        this.isNoAdsVersion = true;
        CrashlyticsLog(Log.INFO, "AWESOME", "ADS REMOVED");
        adsRemoved(str);
    }

    @Override
    public void onPurchaseConsumed(@NonNull PurchaseInfo purchase) {
    }

    @Override
    public void onBillingError() {
    }

    /**
     * Only ITEM_ALREADY_OWNED has an effect. It counts as the no-ads product being owned: the
     * field is set, not persisted, and an empty product id is passed on.
     */
    @Override
    public void onBillingError(@NonNull BillingConnector billingConnector, @NonNull BillingResponse response) {
        CrashlyticsLog(Log.INFO, "AWESOME", "BILLING ERROR: " + response.getErrorType());

        switch (response.getErrorType()) {
            case ITEM_ALREADY_OWNED:
                this.isNoAdsVersion = true;
                appActivity.onProductPurchased("");
                break;
        }
    }

    @Override
    public void onProductPurchased(@androidx.annotation.Nullable String purchaseInfo) {

    }
}
