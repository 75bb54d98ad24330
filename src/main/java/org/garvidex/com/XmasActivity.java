/*
 * Bridges a Cocos2d-x game's native side to Android services. The native side sends JSON messages
 * through AndroidNDKHelper, which call the public methods that take a JSONObject, and replies go
 * back as named events through SendMessageWithParameters. Most setup runs once, in delayedInit,
 * when the window attaches, and lifecycle and result callbacks return early until it has run.
 * Billing, consent, ads and help-center work go to awesomeSDK, and sign-in goes to the Facebook
 * and Google clients. Picked photos pass through an optional download or permission step into the
 * crop activity and are saved as scaled files. The activity also streams audio, records audio,
 * uploads files and forwards push extras.
 */
package org.garvidex.com;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.easyndk.classes.AndroidNDKHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.github.lassana.recorder.AudioRecorder;
import com.github.lassana.recorder.AudioRecorderBuilder;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import games.moisoni.google_iab.models.PurchaseInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalrovan.awesome.AwesomeSDK;
import org.zalrovan.awesome.GarviDexActivity;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;

/**
 * The picker fields below carry state between separate calls. The picker openers set the ratios,
 * file name and shape, startCropImageActivity derives mCurrentPhotoAspect from them, and
 * onActivityResult reads all of them when the crop returns.
 */
public class XmasActivity extends GarviDexActivity {
    /**
     * Created in delayedInit and null before then, so any method below that dereferences it throws
     * a NullPointerException if it runs before the window has attached.
     */
    AwesomeSDK awesomeSDK;
    public void initAwesomeSDK(JSONObject json)
    {
    }

    public void setOneSignalTag(JSONObject json)
    {
    }

    /**
     * A labelRes of 0 means the manifest label was given as a literal string, so nonLocalizedLabel
     * is used. Otherwise the label resource is resolved in the current locale.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Request code that onActivityResult matches to send the Google sign-in result to
     * handleGoogleSignIn.
     */
    private static final int RC_SIGN_IN = 1010;
    /**
     * Shared by the crop activity's output setting and the final compress in onActivityResult.
     * Bitmap.compress ignores the quality value for PNG, so it only affects JPEG output.
     */
    private static final int BITMAP_QUALITY = 75;

    /**
     * Request codes matched in onRequestPermissionsResult. The microphone answer goes to the game,
     * and the notification answer goes to awesomeSDK.
     */
    private static final int RECORD_PERMISSION_CODE = 1236;
    private static final int REQUEST_CODE_POST_NOTIFICATIONS = 1242;

    private Uri pickedImageUri;
    /**
     * Holds the picked image while read-storage permission is being requested, so
     * onRequestPermissionsResult can start the crop with it.
     */
    private Uri mCropImageUri;
    /**
     * Set in the Facebook login success callback and read later in the Graph request callback,
     * where it becomes the "accessToken" field.
     */
    private String mFBToken;
    private GoogleSignInClient mGoogleSignInClient;
    private CallbackManager mCallbackManager;

    /**
     * OVAL makes onActivityResult mask the cropped bitmap to a circle. That gives the bitmap
     * alpha, which steers the save to PNG.
     */
    private CropImageView.CropShape mCropShape = CropImageView.CropShape.RECTANGLE;
    /**
     * Milliseconds that onResume waits before handling an intent stored by onNewIntent.
     */
    private static final int INTENT_DELAY_MS = 500;

    /**
     * Width and height ratios for the crop frame, chosen by orientation in startCropImageActivity.
     * An x of 0 means an oval crop with a square 1080 by 1080 target (see makeSizeFromRatio).
     */
    private PointF mRatioPortrait;
    private PointF mRatioLandscape;
    /**
     * File name under the app's external pictures directory that the cropped image is saved to.
     * onActivityResult may append ".png" or ".jpg" to it.
     */
    private String mCurrentlyPickingFilename = "default";
    /**
     * The last consumed sku, which the "consumePurchase" action passes to awesomeSDK again.
     */
    private String mLastConsumableId = "";
    /**
     * Recorded before each purchase starts, so requestReceive without arguments can fetch that
     * purchase's receipt.
     */
    private String mLastPurchaseSku;
    /**
     * When true, wide untagged photos get the landscape ratio, and the final output size follows
     * the cropped bitmap's own proportions instead of the fixed target.
     */
    private boolean mAutoRotateCropField;
    /**
     * Target output size in pixels, for example (763.8, 1080). It is set by startCropImageActivity
     * and used for the crop aspect ratio and the final scaling, and it stays null until a crop has
     * been started.
     */
    private PointF mCurrentPhotoAspect;

    /**
     * Set only at the end of delayedInit. The lifecycle and result callbacks test it before
     * touching objects created there.
     */
    private boolean m_doneInit = false;

    /**
     * Called when ad networks are ready. It stores the user's region for the native side and then
     * sends one "adNetworksReady" payload with format, price and permission details.
     */
    @Override
    public void adNetworksReady() {
        // The SDK's EU flag wins over the locale. An EU-flagged user whose locale country is US is
        // still stored as "EU", and any country other than US becomes "OTHER".
        if(awesomeSDK.mIsUserFromEU) {
            Cocos2dxHelper.setStringForKey("userRegion", "EU");
        }
        else if(Locale.getDefault().getCountry().equals("US")) {
            Cocos2dxHelper.setStringForKey("userRegion", "US");
        }
        else {
            Cocos2dxHelper.setStringForKey("userRegion", "OTHER");
        }

        boolean is24Hour = DateFormat.is24HourFormat(this);

        JSONObject returnInfo = new JSONObject();
        try {
            returnInfo.put("time24Format", is24Hour);
            returnInfo.put("price", awesomeSDK.getSubscrPrice());
            // One of -1, 0 or 1, as computed by getMicStatus.
            returnInfo.put("micStatus", getMicStatus());
            returnInfo.put("timeZone", TimeZone.getDefault().getID());
            returnInfo.put("storeCountry", "");
            returnInfo.put("iaps_price", awesomeSDK.getConsumableIapPrices());
            returnInfo.put("subs_price", awesomeSDK.getSubscriptionPrices());
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        // Sent even if a put threw, carrying whichever keys were added before the failure.
        AndroidNDKHelper.SendMessageWithParameters("adNetworksReady", returnInfo);
    }

    @Override
    public void onProductPurchased(String sku) {
        Log.i("AWESOME","onProductPurchased: " + sku);
        if(sku != "")
        {
            mLastPurchaseSku = sku;
        }
        try {
            JSONObject jsParam = new JSONObject();
            jsParam.put("iap_id", sku);
            AndroidNDKHelper.SendMessageWithParameters("adsRemoved", jsParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConsumablePurchased(String sku) {
        Log.i("AWESOME","onConsumablePurchased: " + sku);
        if(sku != "")
        {
            mLastPurchaseSku = sku;
        }
        try {
            if(sku != "") {
                mLastConsumableId = sku;
            }
            awesomeSDK.consumePurchase(sku);
            JSONObject jsParam = new JSONObject();
            jsParam.put("iap_id", sku);
            AndroidNDKHelper.SendMessageWithParameters("adsRemoved", jsParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The launch intent is handled at once, so push data that started the activity reaches the
     * game. The rest of the setup waits for onAttachedToWindow.
     */
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    /**
     * Runs once, because m_doneInit returns early on repeat calls. The SDK is created and
     * initialized before billing and the NDK receiver are set up, since the message handlers
     * reached through that receiver use awesomeSDK.
     */
    private void delayedInit() {
        if(m_doneInit)
            return;

        awesomeSDK = new AwesomeSDK();
        awesomeSDK.dontShowOpenAdOnFirstLaunch = true;
        awesomeSDK.prepareConsent(true);
        awesomeSDK.init(this, mPackageName, mVersionName, mVersionCode);

        // Subscription skus are appended after the premium sku as one comma-separated list. For
        // example, premium "p1" with subscriptions "s1,s2" gives "p1,s1,s2".
        String subscriptions = "";
        if(awesomeSDK.getMetaData("sku_subscriptions") != "")
        {
            subscriptions = "," + awesomeSDK.getMetaData("sku_subscriptions");
        }
        awesomeSDK.initBilling(this, awesomeSDK.getMetaData("sku_consumables"), awesomeSDK.getMetaData("sku_no_ads"), awesomeSDK.getMetaData("sku_premium") + subscriptions);

        AndroidNDKHelper.SetNDKReceiver(this);

        // The same web client id is used for the ID token and the server auth code.
        // handleGoogleSignIn later sends the auth code under "accessToken".
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(awesomeSDK.getMetaData("web_client_id"))
                .requestEmail()
                .requestServerAuthCode(awesomeSDK.getMetaData("web_client_id"))
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // The Facebook callback below only fires when onActivityResult passes results to this
        // manager.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        mFBToken = loginResult.getAccessToken().getToken();
                        Bundle parameters = new Bundle();
                        // The picture is requested at a height of 300, and the callback reads its
                        // URL from picture.data.url.
                        parameters.putString("fields", "email, first_name, last_name, picture.height(300)");
                        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me", parameters, HttpMethod.GET,
                                new GraphRequest.Callback() {
                                    @Override
                                    public void onCompleted(GraphResponse response) {
                                        // A null response sends nothing, so the game gets neither
                                        // credentials nor an error for this login.
                                        if (response != null) {
                                            try {
                                                Log.d("Auth", "From facebook read responce");
                                                JSONObject data = response.getJSONObject();
                                                JSONObject informationValue = new JSONObject();
                                                informationValue.put("accessToken", mFBToken);
                                                // Email is optional and falls back to "". A missing
                                                // name or picture field, or a failed request with no
                                                // data, throws and is reported as a login error.
                                                informationValue.put("email", data.has("email") ? data.getString("email") : "");
                                                informationValue.put("givenName", data.getString("first_name"));
                                                informationValue.put("familyName", data.getString("last_name"));
                                                String imageUrl = data.getJSONObject("picture").getJSONObject("data").getString("url");
                                                informationValue.put("picture", imageUrl);
                                                AndroidNDKHelper.SendMessageWithParameters("onCredentialsFromFacebookRetrieved", informationValue);
                                                Log.d("Auth", "From facebook finished");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // Parsing failures go through this callback's own
                                                // onError, so the game gets
                                                // "onCredentialsRetrieveError" with the exception
                                                // message.
                                                onError(new FacebookException(e.getLocalizedMessage()));
                                            }
                                        }
                                    }
                                });
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled login is reported with no parameters.
                        AndroidNDKHelper.SendMessageWithParameters("onCredentialsRetrieveCancelled", null);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        JSONObject informationValue = new JSONObject();
                        try {
                            informationValue.put("error_string", exception.getLocalizedMessage());
                            Log.d("Auth", "From facebook finished");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AndroidNDKHelper.SendMessageWithParameters("onCredentialsRetrieveError", informationValue);
                    }
                });

        // A missing or broken Play services install shows a dialog whose handlers end the process.
        // Initialization goes on below while the dialog is up.
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if(result != ConnectionResult.SUCCESS) {
            Dialog dialog = getPlayServicesDialog(result);
            dialog.show();
            onPause();
        }

        setLanguage();
        awesomeSDK.setDeviceParams(true);

        // Set last, so if any step above throws, the next call to delayedInit runs the whole setup
        // again.
        m_doneInit = true;
    }

    /**
     * Builds, but does not show, a localized dialog for a Play services error. Text keys take the
     * form "<kind>_<lang>", and any language other than en, nl or es falls back to en. For
     * example, a French locale reads "title_en" and "descr_upd_en".
     */
    private Dialog getPlayServicesDialog(int errorCode) {
        Map<String, String> translations = new HashMap<String, String>() {
            {
                put("descr_upd_en", "The installed version of Google Play services on this device is missing, invalid, or out of date.");
                put("descr_upd_es", "La versi\u00f3n instalada de los servicios de Google Play en este dispositivo falta, no es v\u00e1lida o est\u00e1 desactualizada.");
                put("descr_upd_nl", "De ge\u00efnstalleerde versie van Google Play-services op dit apparaat ontbreekt, is ongeldig of is verouderd.");

                put("descr_err_en", "The installed version of Google Play services on this device is currently being updated or is misconfigured.");
                put("descr_err_es", "La versi\u00f3n instalada de los servicios de Google Play en este dispositivo se est\u00e1 actualizando o est\u00e1 mal configurada.");
                put("descr_err_nl", "De ge\u00efnstalleerde versie van Google Play-services op dit apparaat wordt momenteel bijgewerkt of is verkeerd geconfigureerd.");

                put("ok_err_en", "Settings");
                put("ok_err_es", "Configuraci\u00f3n");
                put("ok_err_nl", "Instellingen");

                put("ok_upd_en", "Download");
                put("ok_upd_es", "Descargar");
                put("ok_upd_nl", "Downloaden");

                put("title_en", "Google Play Services Error");
                put("title_es", "Error de Google Play Services");
                put("title_nl", "Google Play Services-fout");
            }
        };
        String lang = Locale.getDefault().getLanguage();
        if(!lang.equals("en") && !lang.equals("nl") && !lang.equals("es"))
            lang = "en";
        String title = translations.get("title_" + lang);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String btnTitle;
        String description;
        Runnable runnable;
        // Missing, outdated and invalid services take the download path, whose text describes
        // them. All other codes open the services' app settings.
        if(errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || errorCode == ConnectionResult.SERVICE_INVALID)
        {
            btnTitle =  translations.get("ok_upd_"+lang);
            description = translations.get("descr_upd_"+lang);
            runnable = new Runnable() {
                public void run() {
                    try {
                        // The store app is tried first. If no activity handles the market scheme,
                        // the web page for the same package is opened instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
                    }
                    // The process ends right after the store or web page is launched, so the app
                    // does not carry on without services.
                    java.lang.System.exit(0);
                }
            };
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() { // if user cancels without pressing our button
                        @Override
                        public void onCancel(DialogInterface arg0) { runnable.run(); }
                    }).setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           runnable.run();
                        }
                   });
        } else {
            btnTitle =  translations.get("ok_err_"+lang);
            description = translations.get("descr_err_"+lang);
            runnable = new Runnable() {
                public void run() {
                    // Opens the system details page for the Play services package, then ends the
                    // process the same way.
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", "com.google.android.gms", null)));
                    java.lang.System.exit(0);
                }
            };
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() { // if user cancels without pressing our button
                        @Override
                        public void onCancel(DialogInterface arg0) { runnable.run(); }
                    }).setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           runnable.run();
                        }
                   });
        }
        builder.setTitle(title)
                .setMessage(description);
        // The caller is responsible for showing the dialog.
        return builder.create();
    }

    /**
     * Copies the device locale's language and country codes into the Cocos2dxPrefsFile
     * preferences. apply() writes them asynchronously.
     */
    void setLanguage()
    {
        SharedPreferences sp = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("languageCode", Locale.getDefault().getLanguage());
        editor.putString("countryCode", Locale.getDefault().getCountry());
        editor.apply();
    }

    /**
     * Seconds since the epoch, as a decimal string. Integer division drops the milliseconds, so
     * 12345678 ms gives "12345".
     */
    String getTimestamp()
    {
        long timestamp = System.currentTimeMillis()/1000;
        return Long.toString(timestamp);
    }

    /**
     * Uses the stored "fbUid", or an empty id if it was never set. The json argument is ignored.
     */
    public void setUIDToCrashlytics(JSONObject json)
    {
        String userId = Cocos2dxHelper.getStringForKey("fbUid","");
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(userId);
    }

    /**
     * An empty "iap_id" does nothing. A missing key throws JSONException, which is logged, and no
     * purchase starts.
     */
    public void purchaseConsumable(JSONObject json) {
        try {
            String sku = json.getString("iap_id");
            if(!sku.equals("")) {
                mLastPurchaseSku = sku;
                awesomeSDK.purchaseConsumable(sku);
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same rules as purchaseConsumable, but starts a subscription.
     */
    public void subscribeTo(JSONObject json) {
        try {
            String sku = json.getString("iap_id");
            if(!sku.equals("")) {
                mLastPurchaseSku = sku;
                awesomeSDK.subscribeTo(sku);
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same rules as purchaseConsumable, but asks awesomeSDK to upgrade to the given
     * subscription.
     */
    public void upgradeSubscription(JSONObject json) {
        try {
            String sku = json.getString("iap_id");
            if(!sku.equals("")) {
                mLastPurchaseSku = sku;
                awesomeSDK.upgradeTo(sku);
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Picks which purchase's receipt to send, in this order: the sku in the json, then the last
     * purchased sku, then the no-ads sku if it is owned, otherwise premium.
     */
    public void requestReceive(JSONObject json)
    {
        try {
            String sku = "";
            PurchaseInfo pi = null;
            if(json != null) {
                // Only this branch fills "sku", so a call with null json replies with an empty
                // "sku" even when a receipt is found.
                sku = json.getString("sku");
                Log.i("LOGME", "requestReceive: attempting to get receipt for " + sku);
                pi = awesomeSDK.getPurchaseInfo(sku);
            }
            else if(mLastPurchaseSku != null && mLastPurchaseSku != "") {
                Log.i("LOGME", "requestReceive: attempting to get receipt for last purchase " + mLastPurchaseSku);
                pi = awesomeSDK.getPurchaseInfo(mLastPurchaseSku);
            }
            else {
                if(awesomeSDK.isPurchased(awesomeSDK.getMetaData("sku_no_ads"))) {
                    pi = awesomeSDK.getPurchaseInfo(awesomeSDK.getMetaData("sku_no_ads"));
                }
                else {
                    pi = awesomeSDK.getPurchaseInfo(awesomeSDK.getMetaData("sku_premium"));
                }
            }
        
            JSONObject jsonParams = new JSONObject();
            // When no purchase info exists, the receipt is sent as an empty string.
            jsonParams.put("receipt", (pi != null) ? pi.getOriginalJson() : "");
            jsonParams.put("sku", sku);
        
            AndroidNDKHelper.SendMessageWithParameters("onReceiveRetrieved", jsonParams);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Recorder for the current recording. onPause pauses it and onResume starts it again if it is
     * paused.
     */
    AudioRecorder audioRecorder;
    private String mCurrentRecName;
    /**
     * Records to <writable path>/rec/<ts>.m4a, so "ts" = "123" gives ".../rec/123.m4a". A start
     * failure is only written to the Crashlytics log, and the game is not told.
     */
    public void startCallRecording(JSONObject json)
    {
        if(json == null)
            return;
        try {
            mCurrentRecName = json.getString("ts");
            final String recPath = Cocos2dxHelper.getCocos2dxWritablePath()+"/rec/" + mCurrentRecName + ".m4a";
            audioRecorder = AudioRecorderBuilder.with(this).fileName(recPath).config(AudioRecorder.MediaRecorderConfig.DEFAULT).loggable().build();
            audioRecorder.start(new AudioRecorder.OnStartListener() {
                        @Override
                        public void onStarted() {
                            Log.d("LOGME", "startCallRecording");
                        }

                        @Override
                        public void onException(Exception e) {
                            String expStr = e.getMessage();
                            AwesomeSDK.CrashlyticsLog(Log.VERBOSE, "", (expStr == null || expStr.equals("")) ? "startCallRecording emptyException" : expStr);
                        }
                    });

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses instead of stopping, and sends "recordingStopped" only once the pause succeeds. If
     * nothing is recording, no message is sent.
     */
    public void stopCallRecording(JSONObject json)
    {
        if(audioRecorder != null && audioRecorder.isRecording()) {
                    audioRecorder.pause(new AudioRecorder.OnPauseListener() {
                        @Override
                        public void onPaused(String activeRecordFileName) {
                            AndroidNDKHelper.SendMessageWithParameters("recordingStopped", null);
                        }

                        @Override
                        public void onException(Exception e) {
                            String expStr = e.getMessage();
                            AwesomeSDK.CrashlyticsLog(Log.VERBOSE, "", (expStr == null || expStr.equals("")) ? "stopCallRecording emptyException" : expStr);
                        }
                    });
        }
    }

    /**
     * Blocking PUT upload, so it has to run off the main thread, where Android throws on network
     * access. Only HTTP 200 counts as success, so a 201 or 204 runs the error callback. Both
     * callbacks are posted to the UI thread. The return value is the response code, or 0 if an
     * exception came before a response.
     */
    public int uploadFile(String sourceFileUri, URL url, String type, Runnable success, Runnable error) {

        File sourceFile = new File(sourceFileUri);

        int timeoutInMS = 60000;
        int responseCode = 0;
        final String fileName;

        int bytesRead, bufferSize;
        byte[] buffer;
        int maxBufferSize = 1 * 1024*1024;

        String localPathParts[] = sourceFileUri.split("/");
        fileName = localPathParts[localPathParts.length - 1];
        try {
            FileInputStream fileInputStream = new FileInputStream(sourceFile);
            HttpURLConnection connection  = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);//Allow Inputs
            connection.setDoOutput(true);//Allow Outputs
            connection.setUseCaches(false);//Don't use a cached Copy)
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Content-Type", type);
            connection.setConnectTimeout(timeoutInMS);
            connection.setReadTimeout(timeoutInMS);

            OutputStream outputStream = connection.getOutputStream();
            // The file is streamed through a single 1 MiB buffer, so large files are never loaded
            // whole.
            bufferSize = maxBufferSize;
            buffer = new byte[bufferSize];//read file and write it into the request body
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            while (bytesRead != -1)
            {
                outputStream.write(buffer, 0, bytesRead);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }

            outputStream.close();
            fileInputStream.close();

            // The request is sent and completed here, after both streams are closed.
            responseCode = connection.getResponseCode();
            String responseMsg = connection.getResponseMessage();

            // the query string of the upload URL carries its authorization, so it is left out of the log
            Log.i("AWESOME", "Upload auth URL is: " + url.getProtocol() + "://" + url.getHost() + url.getPath());
            Log.i("AWESOME", "Server Response is: " + responseMsg + ": " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        success.run();
                    }
                });
            }
            else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        error.run();
                    }
                });
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a missing file or a 60-second connect or read timeout, takes
            // the error path.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    error.run();
                }
            });
        }

        return responseCode;
    }

    /**
     * All four keys are read, and the URL parsed, before the thread starts. A missing key or a
     * malformed URL only logs, and no upload event reaches the game.
     */
    public void uploadFile(JSONObject json) {
        try {
            final String filePath = json.getString("path");
            final URL url = new URL (json.getString("upload_url"));
            final String fileUrl = json.getString("public_url");
            final String type = json.getString("type");
            new Thread(new Runnable() {
                public void run() {
                    uploadFile(filePath, url, type,
                            new Runnable() {
                                @Override
                                public void run()
                                {
                                    AndroidNDKHelper.SendMessageWithParameters("fileUploaded", null);
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run()
                                {
                                    AndroidNDKHelper.SendMessageWithParameters("uploadingFailed", null);
                                }
                            }
                    );
                }
            }).start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only one stream player exists at a time. onPause pauses it and onResume starts it again.
     */
    private MediaPlayer myStreamer;
    /**
     * Returns at once when no player exists, so it can be called repeatedly. Otherwise it stops
     * and releases the player and clears the field.
     */
    public void stopStreamSound(JSONObject json)
    {
        if(myStreamer == null)
            return;
        myStreamer.stop();
        myStreamer.release();
        myStreamer = null;
    }
    public void streamVideo(JSONObject json)
    {
        String url = "";
        try {
            Log.d("LOGME", "stream");
            url = json.getString("url");
        } catch (Exception e) {
            Log.d("LOGME", "" + e);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        startActivity(intent);
    }

    /**
     * Any earlier stream is stopped first. Preparation is asynchronous: playback starts and
     * "loadingFinished" is sent in the prepared callback.
     */
    public void streamSound(JSONObject json)
    {
        try {
            Log.d("LOGME", "stream");
            String url = json.getString("url");
            stopStreamSound(null);
            myStreamer = new MediaPlayer();
            myStreamer.setDataSource(url);
            myStreamer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            myStreamer.prepareAsync();
            myStreamer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    Log.d("LOGME", "prepared");
                    myStreamer.start();
                    AndroidNDKHelper.SendMessageWithParameters("loadingFinished", null);
                }
            });
            myStreamer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d("LOGME", "completed streaming");
                    AndroidNDKHelper.SendMessageWithParameters("streamingFinished", null);
                    // After completion the player is released and the field cleared, so a later
                    // onResume does not restart it.
                    stopStreamSound(null);
                }
            });
            // The errored player can't be stopped, so it is released here, and returning true
            // keeps MediaPlayer from also calling the completion listener, which would stop it.
            myStreamer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d("LOGME", "error while streaming");
                    AndroidNDKHelper.SendMessageWithParameters("streamingFinished", null);
                    myStreamer.release();
                    myStreamer = null;
                    return true;
                }
            });
        } catch (Exception e) {
            Log.d("LOGME", "" + e);
        }
    }

    /**
     * Signs out of both providers, whichever one was used. mGoogleSignInClient only exists after
     * delayedInit.
     */
    public void logOut(JSONObject json)
    {
        LoginManager.getInstance().logOut();
        mGoogleSignInClient.signOut();
    }

    public void signInWithFacebook(JSONObject json)
    {
        // logout to check with another account
        logOut(null);

        // The login result comes back through onActivityResult, into mCallbackManager, and then to
        // the callback registered in delayedInit.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    /**
     * A signed-in Google account takes precedence, and its photo URL has "s96-c" replaced with
     * "s320-c". Without one, the Facebook Graph picture is fetched. Every failure path sends an
     * empty picture.
     */
    public void requestProfilePhoto(JSONObject json)
    {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if(account != null)
        {
            Uri photoUrl = account.getPhotoUrl();
            updateProfilePicture(photoUrl != null ? photoUrl.toString().replace("s96-c", "s320-c") : "");
        }
        else {
            Bundle parameters = new Bundle();
            parameters.putString("fields", "picture.height(300)");
            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me", parameters, HttpMethod.GET,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            if (response != null) {
                                try {
                                    JSONObject data = response.getJSONObject();
                                    String imageUrl = data.getJSONObject("picture").getJSONObject("data").getString("url");
                                    updateProfilePicture(imageUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    updateProfilePicture("");
                                }
                            } else {
                                updateProfilePicture("");
                            }
                        }
                    });
            request.executeAsync();
        }
    }

    /**
     * A null picture becomes "", so the "picture" key is always present in "updatePhotoUrl".
     */
    private void updateProfilePicture(String picture)
    {
        if(picture == null)
            picture = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("picture", picture);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNDKHelper.SendMessageWithParameters("updatePhotoUrl", jsonObject);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        delayedInit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Order matters: the SDK gets first claim on every result, then the Facebook callback
        // manager, then this activity's own request codes. Both handlers are created in
        // delayedInit, so a result that arrives before that has run, as when the process was
        // recreated while a picker or sign-in screen was open, is dropped.
        if(!m_doneInit)
            return;

        if(awesomeSDK.handleActivityResult(requestCode, resultCode, data))
            return;

        if(mCallbackManager.onActivityResult(requestCode, resultCode, data))
            return;

        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignIn(task);
        }
        else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
            // A non-OK result, including a user cancel, sends "imagePickCanceled".
            if (resultCode == Activity.RESULT_OK)
            {
                Uri imageUri = CropImage.getPickImageResultUri(this, data);

                Log.i("PHOTO","PICK_IMAGE_CHOOSER_REQUEST_CODE: "+imageUri);
                // A URI whose text contains "http" anywhere, ignoring case, is downloaded first.
                // Others go straight to the permission check and the crop.
                if(imageUri.toString().toLowerCase().contains("http"))
                    downloadImage(imageUri);
                else {
                    handlePickedImage(imageUri);
                }
            }
            else {
                AndroidNDKHelper.SendMessageWithParameters("imagePickCanceled", null);
            }
        }
        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();

                Log.i("PHOTO","crop result URI: "+resultUri);
                try {
                    Bitmap bitmap;
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                    } else {
                        ImageDecoder.Source source = ImageDecoder.createSource(this.getContentResolver(), resultUri);
                        bitmap = ImageDecoder.decodeBitmap(source);
                    }

                    // The default output size is the crop target truncated to whole pixels.
                    PointF newResultSize = new PointF((int)mCurrentPhotoAspect.x, (int)mCurrentPhotoAspect.y);

                    // k = min(target height / bitmap height, 1) scales both sides alike, so the
                    // output keeps the crop's proportions and is never enlarged. With a portrait
                    // target (804.8, 1080) and a 1000x1342 crop, k is about 0.8048, giving
                    // 804x1080. With a landscape target (1449.36, 1080) and a 2684x2000 crop, k =
                    // 0.54, giving 1449x1080.
                    if(mAutoRotateCropField) {
                        if (bitmap.getWidth() < bitmap.getHeight()) {
                            float k = Math.min(mCurrentPhotoAspect.y / bitmap.getHeight(), 1);
                            newResultSize = new PointF(Math.min(bitmap.getWidth(), bitmap.getHeight()) * k,
                                    Math.max(bitmap.getWidth(), bitmap.getHeight()) * k);
                        } else {
                            float k = Math.min(mCurrentPhotoAspect.y / bitmap.getHeight(), 1);
                            newResultSize = new PointF(Math.max(bitmap.getWidth(), bitmap.getHeight()) * k,
                                    Math.min(bitmap.getWidth(), bitmap.getHeight()) * k);
                        }
                    }

                    // The last argument is false, so scaling uses no filtering.
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int)newResultSize.x, (int)newResultSize.y, false);

                    if(mCropShape == CropImageView.CropShape.OVAL)
                    {
                        // The circular mask adds transparency, which the format choice below then
                        // sees through hasAlpha.
                        bitmap = getCircularBitmap(bitmap);
                    }

                    String pathName = this.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/"+ mCurrentlyPickingFilename;
                    Bitmap.CompressFormat compressFormat;
                    // A bitmap with alpha is saved as PNG unless the name mentions ".jpg" or
                    // ".jpeg", and anything else is saved as JPEG. So "avatar" with an oval crop
                    // becomes "avatar.png", and "scaled_image.jpg" stays JPEG with its name
                    // unchanged.
                    if(bitmap.hasAlpha() && !(pathName.contains(".jpg") || pathName.contains(".jpeg"))) {
                        compressFormat = Bitmap.CompressFormat.PNG;
                        if(!pathName.contains(".png"))
                            pathName+=".png";
                    } else {
                        compressFormat = Bitmap.CompressFormat.JPEG;
                        if(!pathName.contains(".jpg"))
                            pathName+=".jpg";
                    }
                    File newFile = new File(pathName);
                    // createNewFile returns false if the file exists, and the stream below then
                    // overwrites the file's contents.
                    newFile.createNewFile();
                    FileOutputStream ostream = new FileOutputStream(newFile);
                    bitmap.compress(compressFormat, BITMAP_QUALITY, ostream);
                    ostream.flush();
                    ostream.close();
                    Log.i("PHOTO","crop result written to: "+pathName);
                    JSONObject param = new JSONObject();
                    try {
                        param.put("path", pathName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AndroidNDKHelper.SendMessageWithParameters("imageCropped", param);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                AndroidNDKHelper.SendMessageWithParameters("imagePickCanceled", null);
            }
        }
    }

    /**
     * When the crop library reports that read permission is needed for this URI, the URI is saved
     * and permission requested, and the crop resumes in onRequestPermissionsResult. Otherwise the
     * crop starts at once.
     */
    private void handlePickedImage(Uri imageUri)
    {
        if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
            mCropImageUri = imageUri;
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
        }
        else {
            Log.i("PHOTO", "starting crop activity with imageUri " + imageUri);
            startCropImageActivity(imageUri);
        }
    }

    /**
     * The download runs on the AsyncTask background thread, and onPostExecute continues the flow
     * on the main thread.
     */
    private void downloadImage(Uri imageUri)
    {
        new DownloadImage().execute(imageUri);
    }

    /**
     * Draws an opaque circle, then draws the bitmap with SRC_IN, which keeps source pixels only
     * where the circle is. Everything outside becomes transparent. The radius is half the shorter
     * side, so a 300x200 bitmap gets a circle of radius 100 centred at (150, 100). The ARGB_8888
     * copy lets a source of any config be drawn.
     */
    public static Bitmap getCircularBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Bitmap workingBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Rect rect = new Rect(0, 0, workingBitmap.getWidth(), workingBitmap.getHeight());

        Canvas canvas = new Canvas(output);

        int halfWidth = workingBitmap.getWidth()/2;
        int halfHeight = workingBitmap.getHeight()/2;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawCircle(halfWidth, halfHeight, Math.min(halfWidth, halfHeight), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(workingBitmap, rect, rect, paint);

        return output;
    }

    /**
     * Opens this app's own system details page, where the user can change its permissions. The
     * json argument is ignored.
     */
    public void launchSettingsApp(JSONObject json) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(i);
    }

    /**
     * getResult throws ApiException on failure. Status 12501 is reported as a cancellation, and
     * any other status is sent as its number in text under "error_string". On success the server
     * auth code goes out as "accessToken", and "picture" is always empty.
     */
    private void handleGoogleSignIn(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            JSONObject json = new JSONObject();
            try {
                json.put("idToken", account.getIdToken());
                json.put("accessToken", account.getServerAuthCode());
                json.put("email", account.getEmail());
                json.put("givenName", account.getGivenName());
                json.put("familyName", account.getFamilyName());
                json.put("picture", ""); // photo is not available
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AndroidNDKHelper.SendMessageWithParameters("onCredentialsFromGoogleRetrieved", json);
        } catch (ApiException e) {
            if (e.getStatusCode() == 12501) {
                AndroidNDKHelper.SendMessageWithParameters("onCredentialsRetrieveCancelled", null);
            }
            else {
                JSONObject json = new JSONObject();
                try {
                    json.put("error_string", "" + e.getStatusCode());
                } catch (Exception exc) {
                    e.printStackTrace();
                }
                AndroidNDKHelper.SendMessageWithParameters("onCredentialsRetrieveError", json);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(pendingIntent != null) {
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                handleIntent(pendingIntent);
            }, INTENT_DELAY_MS);
        }

        if(!m_doneInit)
            return;

        awesomeSDK.onResume();

        // Resumes the stream and any paused recording that onPause stopped, then reports a changed
        // microphone status.
        if(myStreamer != null)
        {
            myStreamer.start();
        }
        if(audioRecorder != null && audioRecorder.isPaused()) {
            audioRecorder.start(new AudioRecorder.OnStartListener() {
                        @Override
                        public void onStarted() {
                            Log.d("LOGME", "resume recording");
                        }

                        @Override
                        public void onException(Exception e) {
                            String expStr = e.getMessage();
                            AwesomeSDK.CrashlyticsLog(Log.VERBOSE, "", (expStr == null || expStr.equals("")) ? "resumeCallRecording emptyException" : expStr);
                        }
                    });
        }
        checkMicPermission();
    }

    @Override
    public void onPause() {
        super.onPause();

        if(!m_doneInit)
            return;

        awesomeSDK.onPause();

        if(myStreamer != null)
        {
            myStreamer.pause();
        }
        if(audioRecorder != null && audioRecorder.isRecording()) {
            audioRecorder.pause(new AudioRecorder.OnPauseListener() {
                        @Override
                        public void onPaused(String activeRecordFileName) {
                            Log.d("LOGME", "pause recording");
                        }

                        @Override
                        public void onException(Exception e) {
                            String expStr = e.getMessage();
                            AwesomeSDK.CrashlyticsLog(Log.VERBOSE, "", (expStr == null || expStr.equals("")) ? "pauseCallRecording emptyException" : expStr);
                        }
                    });
        }
    }



    /**
     * The result returns to onActivityResult under RC_SIGN_IN.
     */
    public void signInWithGoogle(JSONObject json) {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Sets an anonymous Zendesk identity from "name" and "email". Both keys are required: a
     * missing one is logged, and no identity is set.
     */
    public void setUserData(JSONObject json)
    {
        if(json != null)
        {
            try {
                String name = json.getString("name");
                String email = json.getString("email");
                // set the user's external id value
                Identity identity = new AnonymousIdentity.Builder()
                        .withNameIdentifier(name)
                        .withEmailIdentifier(email)
                        .build();
                        Zendesk.INSTANCE.setIdentity(identity);

            } catch ( JSONException e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 1 when recording permission is granted, -1 when it is not granted and has never been
     * asked for, and 0 when it was asked for and is still not granted. The "asked" flag is set in
     * onRequestPermissionsResult.
     */
    int getMicStatus() {
        int status = 0;
        int recordPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (recordPermission != PackageManager.PERMISSION_GRANTED) {
            if (!Cocos2dxHelper.getBoolForKey("micPermissionAlreadyAsked", false)) {
                status = -1;
            }
        } else if (recordPermission == PackageManager.PERMISSION_GRANTED) {
            status = 1;
        }
        return status;
    }

    /**
     * Compares the current status with the "micStatus" stored by the initAwesomeSDK action, where
     * -1 is the default. It sends "recieveMicStatus" only when the two differ.
     */
    public void checkMicPermission(){

        // get the status
        int status = getMicStatus();

        if(Cocos2dxHelper.getIntegerForKey("micStatus", -1) != status)
        {
            JSONObject json = new JSONObject();
            try {
                json.put("status", getMicStatus());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AndroidNDKHelper.SendMessageWithParameters("recieveMicStatus", json);
        }
    }

    /**
     * The answer arrives in onRequestPermissionsResult under RECORD_PERMISSION_CODE.
     */
    public void requestMicPermission(JSONObject json) {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.RECORD_AUDIO},
                RECORD_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // As in onActivityResult, an answer that arrives before delayedInit has run is dropped.
        if(!m_doneInit)
            return;

        switch (requestCode) {
            case CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE:
                // The crop starts with the saved URI whatever the answer was, because grant
                // results are not read in this case.
                startCropImageActivity(mCropImageUri);
                break;
                
           case RECORD_PERMISSION_CODE: {
		    // Once marked as asked, getMicStatus reports a denial as 0 rather than -1.
		    Cocos2dxHelper.setBoolForKey("micPermissionAlreadyAsked", true);
                JSONObject json = new JSONObject();
                try {
                    // An empty result array, which Android returns for an interrupted request, is
                    // reported as false.
                    json.put("status", (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AndroidNDKHelper.SendMessageWithParameters("recieveMicStatus", json);
            }
            break;
            case REQUEST_CODE_POST_NOTIFICATIONS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    awesomeSDK.handleNotificationPermissionGranted();
                }
                else {
                    awesomeSDK.handleNotificationPermissionDenied();
                }
                break;
            }
        }
    }

    @Override
    public void onRewardReceived() {
        // A reward from an ad reaches the game as "adWatched", with no parameters.
        AndroidNDKHelper.SendMessageWithParameters("adWatched", null);
    }

    /**
     * Dispatches on the "action" field. The actions handled here run locally, and every other
     * action is forwarded to awesomeSDK.nativeMethod. Help-center actions use "preferredLanguage",
     * which is forced to "nl" when the application label equals one specific name.
     */
    public void nativeMethod(JSONObject json) {
        if(json == null) {
            return;
        }

        try {
            String message = json.getString("action");

            String lang = Cocos2dxHelper.getStringForKey("preferredLanguage", "en");

            if (getApplicationName(this).equals("Sinterklaas")) {
                lang = "nl";
            }

            if(!message.equals("logme")) {
                Log.i("AWESOME", "Message from C++: " + message);
            }


            if(message.equals("initAwesomeSDK")) {
                // Records the baseline values the native side reads, including the mic status that
                // checkMicPermission later compares with, before the SDK handles the same message.
                // isMetric is 0 only for a US locale.
                Cocos2dxHelper.setStringForKey("buildVersion",""+mVersionCode);
                Cocos2dxHelper.setIntegerForKey("isMetric", (Locale.getDefault().getCountry().equals("US") ? 0 : 1));
                Cocos2dxHelper.setIntegerForKey("micStatus", getMicStatus());
                Cocos2dxHelper.setIntegerForKey("pushEnabled", 1);
                awesomeSDK.nativeMethod(json);
            }
            else if(message.equals("removeAds")) {
                // A no-ads install is told at once. Otherwise the event is logged and a premium
                // subscription purchase starts.
                if(awesomeSDK.isNoAdsVersion()) {
                    AndroidNDKHelper.SendMessageWithParameters("adsRemoved", null);
                }
                else {
                        awesomeSDK.logEvent("subscription_buy");
                        awesomeSDK.purchaseSubscription(awesomeSDK.getMetaData("sku_premium"));
                }
            }
            else if (message.equals("consumePurchase")) {
                // Consumes the last consumable again. It does nothing if no consumable has been
                // bought in this session.
                if(mLastConsumableId != "") {
                    awesomeSDK.consumePurchase(mLastConsumableId);
                }
            }
            else if(message.equals("restorePurchases")) {
                // restore
                if(awesomeSDK.isNoAdsVersion()) {
                    // Sends "purchasesRestored" only for a no-ads install. Otherwise no reply is
                    // sent.
                    AndroidNDKHelper.SendMessageWithParameters("purchasesRestored", null);
                }
            }
            else if(message.equals("shareMedia")) {
                // The message is wrapped in blank lines, and shareText appends the URL after
                // another blank line. The subject is the application name.
                String msg = "\n\n"+json.getString("shareMessage")+"\n\n";
                String url = json.getString("url");
                shareText(msg,getApplicationName(this),null, url);
            }
            else if(message.equals("helpCenter")) {
                // The help-center section is chosen by language, with the "nl" branch passing 0.
                // The second argument to zendeskHelpCenter differs between these actions.
                long sectionId = 0;
                if(lang.equals("es")) {
                    sectionId = 201778885;
                }
                else if(lang.equals("nl")) {
                    sectionId = 0;
                }
                else {
                    sectionId = 201691345;
                }
                awesomeSDK.zendeskHelpCenter(sectionId, 1);
            }
            else if(message.equals("helpCenterNames")) {
                long sectionId = 0;
                if(lang.equals("es")) {
                    sectionId = 115000003645L;
                }
                else if(lang.equals("nl")) {
                    sectionId = 360002203634L;
                }
                else {
                    sectionId = 203040169L;
                }
                awesomeSDK.zendeskHelpCenter(sectionId, 2);
            }
            else if(message.equals("helpCenterMainVideo")) {
                long sectionId = 360003027539L;
                awesomeSDK.zendeskHelpCenter(sectionId, 2);
            }
            else if (message.equals("sendFeedback")) {
                awesomeSDK.zendeskTicket();
            }
            else if (message.equals("openAppstore")) {
                awesomeSDK.goToApp(getApplicationContext().getPackageName());
            }
            else
            {
                awesomeSDK.nativeMethod(json);
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the device as muted when music volume is below 40% of the maximum. Five of 15 gives
     * 0.333, which is muted, and 6 of 15 gives 0.4, which is not.
     */
    public void checkIsMuted(JSONObject json) {
        AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        boolean isMute = (float)currentVolume / maxVolume < 0.4f;

        JSONObject informationValue = new JSONObject();
        try {
            informationValue.put("isMuted", isMute);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNDKHelper.SendMessageWithParameters("setIsMuted", informationValue);
    }


    /**
     * Presets a fixed file name and a 1 by 1.342 portrait rectangle, turned for landscape, then
     * opens the picker without web search.
     */
    public void openBirthdayPhotoPicker(JSONObject json)
    {
        mCurrentlyPickingFilename = "scaled_image.jpg";
        mRatioPortrait = new PointF(1.0f, 1.342f);
        mRatioLandscape = new PointF(1.342f, 1.0f);
        mAutoRotateCropField = true;
        mCropShape = CropImageView.CropShape.RECTANGLE;

        openCustomPicker(false);
    }

    /**
     * Works like the birthday picker, but with a 1 by 1.414 ratio.
     */
    public void openLetterPhotoPicker(JSONObject json)
    {
        mCurrentlyPickingFilename = "scaled_image.jpg";
        mRatioPortrait = new PointF(1.0f, 1.414f);
        mRatioLandscape = new PointF(1.414f, 1.0f);
        mAutoRotateCropField = true;
        mCropShape = CropImageView.CropShape.RECTANGLE;

        openCustomPicker(false);
    }

    /**
     * Builds the image chooser. The gallery intent is added last, so it becomes the chooser
     * target, and the pick intent, any camera intents and the optional web search go in as extra
     * entries. Two intents are always added, so the empty branch is never taken here.
     */
    public void openCustomPicker(boolean searchWeb)
    {
        List<Intent> allIntents = new ArrayList<>();
        PackageManager packageManager = getPackageManager();

        // Targets a component named inside this package, and is only offered when searchWeb is
        // true.
        Intent bingIntent = new Intent("com.intent.action.BING_SEARCH");
        bingIntent.setComponent(new ComponentName(this, "intent.bing_image_search"));
        if(searchWeb) {
            allIntents.add(bingIntent);
        }

	// Camera entries are only offered below Android 11, and only when the crop library reports
	// that no explicit camera permission is needed.
	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        	if (!CropImage.isExplicitCameraPermissionRequired(this)) {
            	List<Intent> listCam = CropImage.getCameraIntents(this, packageManager);
            	allIntents.addAll(listCam);
        	}
	}

        Intent intentGallery = new Intent(Intent.ACTION_GET_CONTENT);
        intentGallery.setType("image/*");
        Intent intentPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentPick.setType("image/*");

        allIntents.add(intentPick);
        allIntents.add(intentGallery);

        Intent target;
        if (allIntents.isEmpty()) {
            target = new Intent();
        } else {
            target = allIntents.get(allIntents.size() - 1);
            allIntents.remove(allIntents.size() - 1);
        }

        // Create a chooser from the main  Intent
        Intent chooserIntent = Intent.createChooser(target, awesomeSDK.getMetaData("picker_title"));
        // Add all other intents
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,  allIntents.toArray(new Parcelable[allIntents.size()]));

        startActivityForResult(chooserIntent, CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    /**
     * Reads "saveTo", the portrait ratio "p_w"/"p_h", the landscape ratio "l_w"/"l_h" and
     * "searchWeb". All of them are required, so one missing key logs and opens nothing. A "p_w" of
     * 0 selects the oval crop.
     */
    public void openCustomPicker(JSONObject json)
    {
        if(json == null)
            return;
        try {
            Log.i("PHOTO","openCustomPicker "+json);
            mCurrentlyPickingFilename = json.getString("saveTo");
            mRatioPortrait = new PointF((float)json.getDouble("p_w"), (float)json.getDouble("p_h"));
            mRatioLandscape = new PointF((float)json.getDouble("l_w"), (float)json.getDouble("l_h"));
            mAutoRotateCropField = true;
            if(mRatioPortrait.x == 0) {
                mCropShape = CropImageView.CropShape.OVAL;
            }
            else {
                mCropShape = CropImageView.CropShape.RECTANGLE;
            }

            boolean doSearchWeb = json.getBoolean("searchWeb");

            openCustomPicker(doSearchWeb);
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }


    /**
     * Turns a ratio into a target size with a 1080 base. A ratio with x = 0 gives 1080x1080. A
     * ratio with y above 1 fixes the height at 1080 and ignores x, so (1, 1.414) gives (763.8,
     * 1080). Any other ratio is scaled by 1080, so (1.414, 1) gives (1527.1, 1080).
     */
    public PointF makeSizeFromRatio(PointF ratio) {
        PointF photoAspect;
        if(ratio.x == 0) {
            photoAspect = new PointF(1080, 1080);
        }
        else {
            if(ratio.y > 1) {
                photoAspect = new PointF(1080/ratio.y, 1080);
            }
            else {
                photoAspect = new PointF(1080 * ratio.x, 1080 * ratio.y);
            }
        }
        return photoAspect;
    }

    @SuppressLint("NewApi")
    private void startCropImageActivity(Uri imageUri) {
        try {
            Log.i("PHOTO", "startCropImageActivity " + imageUri);
            int ori = 0;
            try (InputStream input = this.getContentResolver().openInputStream(imageUri)) {
                ExifInterface ei;
                ei = new ExifInterface(input);

                ori = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Bitmap bitmap;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
            } else {
                ImageDecoder.Source source = ImageDecoder.createSource(this.getContentResolver(), imageUri);
                bitmap = ImageDecoder.decodeBitmap(source);
            }


            // Only untagged images are measured. NORMAL and ROTATE_180 always get the landscape
            // ratio, and every other tag gets the portrait ratio.
            switch (ori) {
                case ExifInterface.ORIENTATION_UNDEFINED:
                    if(mAutoRotateCropField && bitmap.getWidth() > bitmap.getHeight())
                        mCurrentPhotoAspect = makeSizeFromRatio(mRatioLandscape);
                    else
                        mCurrentPhotoAspect = makeSizeFromRatio(mRatioPortrait);
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                case ExifInterface.ORIENTATION_ROTATE_180:
                    mCurrentPhotoAspect = makeSizeFromRatio(mRatioLandscape);
                    break;
                default:
                    mCurrentPhotoAspect = makeSizeFromRatio(mRatioPortrait);
            }
            Bitmap.CompressFormat ext = Bitmap.CompressFormat.PNG;

            // start picker to get image for cropping and then use the image in cropping activity
            CropImage.activity(imageUri)
                    .setAllowFlipping(false)
                    .setMinCropResultSize(1080,1080)
                    .setAspectRatio((int)mCurrentPhotoAspect.x, (int)mCurrentPhotoAspect.y)
                    .setCropShape(mCropShape)
                    .setOutputCompressFormat(ext)
                    .setOutputCompressQuality(BITMAP_QUALITY)
                    .start(this);
        } catch (IOException e) {
            // A failure to open or decode the image is only logged, and no crop screen or message
            // follows.
            e.printStackTrace();
        }
    }

    private void shareText(String standardStringEN, String file_title, Uri fileUri, String url) {
        Intent share = new Intent(Intent.ACTION_SEND);
        if(url != null) {
            standardStringEN += "\n\n"+url;
        }

        if (fileUri != null) {
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
        }
        if (file_title != null) {
            share.putExtra(Intent.EXTRA_SUBJECT, file_title);
        }
        share.putExtra(Intent.EXTRA_TEXT, standardStringEN);

        if (fileUri != null) {
            share.setType("image/*");
        }
        else
        {
            share.setType("text/plain");
        }
        String lang = Cocos2dxHelper.getStringForKey("preferredLanguage", "en");
        String msgLang = "Share";
        if(lang.equals("es")) {
            msgLang = "Compartir";
        }
        if(lang.equals("nl")) {
            msgLang = "Doorsturen";
        }

        startActivity(Intent.createChooser(share, msgLang));
    }

    /**
     * Downloads a picked web image and saves it as a local file, then hands that file to the same
     * permission-and-crop path as local picks.
     */
    private class DownloadImage extends AsyncTask<Uri, Void, Uri> {

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        // follows 301/302/303 redirects until a final response is reached
        private HttpURLConnection openConnection(String address) throws IOException {
            HttpURLConnection con = null;
            boolean moved = false;
            do {
                URL url = new URL(address);
                con = (HttpURLConnection) url.openConnection();
                // Asking for the response code makes the request. Each redirect closes that
                // connection and opens a new one to the Location header, and the final connection
                // is returned still open.
                int responsecode = con.getResponseCode();
                moved = responsecode == HttpURLConnection.HTTP_MOVED_PERM || responsecode == HttpURLConnection.HTTP_MOVED_TEMP ||  responsecode == HttpURLConnection.HTTP_SEE_OTHER;
                if(moved)
                {
                    address = con.getHeaderField("Location");
                    con.disconnect();
                }
            }
            while(moved);
            return con;
        }

        @Override
        protected Uri doInBackground(Uri... uris) {
            // On any failure this returns null, and onPostExecute reports the pick as cancelled.
            Uri imageUri = null;
            try {
                HttpURLConnection connection = openConnection(uris[0].toString());
                InputStream stream = connection.getInputStream();
                Bitmap bmp = BitmapFactory.decodeStream(stream);
                stream.close();
                connection.disconnect();

                // Each download overwrites the same temporary PNG. A body that doesn't decode as
                // an image leaves bmp null, so compress throws and the catch below returns null.
                String tempFilePath = Cocos2dxHelper.getCocos2dxWritablePath() + "/temp/foundByBing.png";
                File newFile = new File(tempFilePath);
                newFile.createNewFile();
                try (FileOutputStream ostream = new FileOutputStream(newFile)) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                    ostream.flush();
                }

                imageUri = Uri.fromFile(newFile);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return imageUri;
        }

        @Override
        protected void onPostExecute(Uri result) {
            if(result == null) {
                AndroidNDKHelper.SendMessageWithParameters("imagePickCanceled", null);
                return;
            }
            handlePickedImage(result);
        }
    }

    /**
     * Stored by onNewIntent, handled by onResume after a delay, and cleared by handleIntent.
     */
    private Intent pendingIntent;

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // The intent is only stored here. onResume handles it once the activity is visible again.
        pendingIntent = intent;
    }

    /**
     * Only extras containing "action" count as push data. Their action, id, info and origin
     * strings are stored in Cocos2dx preferences on the GL thread, and then "openSceneOnPush" is
     * sent. The lambda holds its own intent reference, so clearing pendingIntent right away does
     * not affect it.
     */
    private void handleIntent(Intent intent) {
        Log.i("PUSH", "handleIntent called");
        if (intent != null && intent.getExtras() != null) {
            Cocos2dxHelper.runOnGLThread(() -> {
                Bundle bundle = intent.getExtras();
                if (bundle.containsKey("action")) {
                    Log.i("PUSH", "Handling FCM notification data.");
                    String action = bundle.getString("action");
                    String info = bundle.getString("info");
                    String id = bundle.getString("id");
                    String origin = bundle.getString("origin");

                    Cocos2dxHelper.setStringForKey("push_action", action);
                    Cocos2dxHelper.setStringForKey("push_id", id);
                    Cocos2dxHelper.setStringForKey("push_info", info);
                    Cocos2dxHelper.setStringForKey("origin", origin);
                    AndroidNDKHelper.SendMessageWithParameters("openSceneOnPush", null);
                } else {
                    Log.i("PUSH", "This intent does not contain FCM notification data.");
                }
            });
        }
        pendingIntent = null;
    }
}
