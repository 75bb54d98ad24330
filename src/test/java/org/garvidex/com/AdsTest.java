/*
 * Robolectric tests of ad and config start-up. They drive the app with AppTestBase's action calls
 * and check the messages sent back to the game, the SharedPreferences written and the log lines
 * emitted. serveConfig points config_url at a local HttpServer on a free port, so a test can serve
 * an edited copy of the shipped config JSON; other tests get their config from the base class's
 * LocalServer. Log assertions compare exact counts, so each one also checks that a step has run no
 * more times than expected so far.
 */
package org.garvidex.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;


public class AdsTest extends AppTestBase {

    private static long logged(String message) {
        // Counts log entries whose message equals the text exactly, not entries that merely
        // contain it.
        return ShadowLog.getLogs().stream().filter(log -> log.msg.equals(message)).count();
    }

    private static JSONObject shippedConfig() throws Exception {
        // Read from the working directory; tests put() single keys into this object so every other
        // setting stays as shipped.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/config/nl.beldator.sinterklaasbellen.json")), StandardCharsets.UTF_8));
    }

    /** Points config_url at a server of this test that answers with the given body. */
    private HttpServer serveConfig(String body) throws Exception {
        // Port 0 lets the OS choose a free port, which is read back through getAddress() to build
        // the URL.
        HttpServer configServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        configServer.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The response length is known before writing, so it is sent as a fixed
            // Content-Length.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        configServer.start();
        // Each caller runs this before starting init, so the config load uses the local server
        // instead of the default URL.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData
                .putString("config_url", "http://localhost:" + configServer.getAddress().getPort() + "/in_app/config.php");
        return configServer;
    }

    @Test
    public void initLoadsTheConfigAndReportsReady() throws Exception {
        initSdk();
        JSONObject ready = sent("adNetworksReady");
        // Every key listed here must be present in the adNetworksReady payload.
        for (String key : new String[]{"time24Format", "price", "micStatus", "timeZone", "storeCountry", "iaps_price", "subs_price"}) {
            assertTrue(key, ready.has(key));
        }
        assertEquals("", ready.getJSONObject("iaps_price").getString("extra_calls"));
        assertTrue(ready.getJSONObject("subs_price").has("premium_yearly"));
        SharedPreferences prefs = activity.getSharedPreferences("Cocos2dxPrefsFile", 0);
        assertEquals("28401", prefs.getString("buildVersion", null));
        assertEquals("US", prefs.getString("userRegion", null));
        // The defaults -1 and 5 differ from the expected values, so these assertions also fail
        // when the key was never written.
        assertEquals(0, prefs.getInt("isMetric", -1));
        assertEquals(-1, prefs.getInt("micStatus", 5));
        assertTrue(prefs.contains("pushEnabled"));
        assertEquals(1, logged("Admob interstitial was loaded."));
    }

    @Test
    public void interstitialsPassEveryGuardInTurn() throws Exception {
        // Before init, the first guard stops the interstitial and logs that the SDK is not
        // initialized.
        action("showInterstitialForMenu");
        assertEquals(1, logged("showInterstitial: Awesome SDK not yet initialized"));
        // An inter_interval of 3 makes the spacing check testable: an ad requested right after one
        // is refused, and the 3100 ms sleeps below are just past it.
        HttpServer configServer = serveConfig("{\"cfg\": " + shippedConfig().put("inter_interval", 3) + "}");
        initSdk();
        configServer.stop(0);

        action("showInterstitialForMenu");
        assertEquals(1, logged("Showing interstitial ad: AdMob"));
        assertEquals(1, logged("Admob interstitial ad was closed."));
        // A second load after the close shows the interstitial is reloaded once it has been shown.
        assertEquals(2, logged("Admob interstitial was loaded."));
        action("rateOrInterstitialForMenu");
        assertEquals(1, logged("Not enough time passed since previous ad"));

        // Waiting past the interval ensures the next refusals come from the disable and premium
        // guards, not from timing.
        Thread.sleep(3100);
        action("cannotShowAds");
        action("showInterstitialForLaunch");
        assertEquals(1, logged("Won't show ad now (temporarily disabled by code)"));
        action("canShowAds");
        action("setOtherPremium");
        action("showInterstitialForLaunch");
        assertEquals(1, logged("User has Other Premium set, no interstitial shown"));
        // Premium is cleared again, or it would also block the launch interstitial checked below.
        action("setNoOtherPremium");

        // back from the background shows the launch interstitial
        Thread.sleep(3100);
        // Pause-stop, then restart-resume, plays a trip to the background and back.
        controller.pause().stop();
        controller.restart().resume();
        idle(300);
        assertEquals(2, logged("Showing interstitial ad: AdMob"));
    }

    @Test
    public void bannersShowAtTheBottomOrTopAndHide() throws Exception {
        initSdk();
        action("showBottomBanner");
        // The banner holder is the second child of the frame that holds the GL surface view.
        FrameLayout frame = (FrameLayout) activity.getGLSurfaceView().getParent();
        RelativeLayout holder = (RelativeLayout) frame.getChildAt(1);
        assertTrue(holder.getChildAt(0) instanceof MaxAdView);
        assertEquals(View.VISIBLE, holder.getVisibility());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) holder.getLayoutParams()).gravity);

        action("showTopBanner");
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) holder.getLayoutParams()).gravity);
        float density = activity.getResources().getDisplayMetrics().density;
        // The banner height is 50 dp rounded up to whole pixels; at density 1.5 that is 75.
        assertEquals((int) Math.ceil(50 * density), holder.getChildAt(0).getLayoutParams().height);

        action("hideBanner");
        assertEquals(View.GONE, holder.getVisibility());
    }

    @Test
    public void rewardedVideoRewardsOrReportsNoAd() throws Exception {
        initSdk();
        action("checkRewardedVideo");
        // While an ad is available, the check sends nothing back.
        assertNull(sent("noAdAvailable"));
        action("showRewardedVideo");
        assertNotNull(sent("adWatched"));

        action("setOtherPremium");
        action("checkRewardedVideo");
        assertNotNull(sent("noAdAvailable"));
    }

    @Test
    public void configServerDownRetriesThenStartsAnyway() throws Exception {
        // With the base server stopped, every config load fails; init still reports ready after
        // the fifth retry and the give-up log.
        server.stop();
        initSdk();
        assertNotNull(sent("adNetworksReady"));
        assertEquals(1, logged("Config load keeps failing, giving up"));
        assertEquals(1, logged("Retrying config load, attempt #5"));
    }

    @Test
    public void malformedConfigStartsWithoutAds() throws Exception {
        // A body without a cfg object still lets init finish, but the consent step is never
        // reached.
        HttpServer configServer = serveConfig("{\"settings\": {}}");
        initSdk();
        configServer.stop(0);
        assertNotNull(sent("adNetworksReady"));
        assertEquals(0, logged("checkConsent"));
    }

    @Test
    public void requiredBuildAboveOursShowsTheUpdateDialogThenGoesOn() throws Exception {
        // 28402 is one above the buildVersion 28401 that the first test reads from prefs, so the
        // app sees a required update.
        HttpServer configServer = serveConfig("{\"cfg\": " + shippedConfig().put("required_build", 28402) + "}");
        // initSdk is not used because adNetworksReady must not arrive while the dialog is open;
        // the loop polls about 4 s for it.
        action("initAwesomeSDK");
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            idle(20);
        }
        configServer.stop(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("App update available!", shadowOf(dialog).getTitle().toString());
        assertNull(sent("adNetworksReady"));
        dialog.dismiss();
        assertNotNull(waitFor("adNetworksReady"));
    }

    @Test
    public void startupGateReleasesWithoutAFillWhenAdsAreOffOrUnconfigured() throws Exception {
        // An empty admob_id leaves no ad unit to load, yet ready must still be sent.
        JSONObject noUnit = shippedConfig().put("admob_id", "");
        HttpServer configServer = serveConfig("{\"cfg\": " + noUnit + "}");
        initSdk();
        assertEquals(1, logged("loadAdMobInterstitial BLERGHHH"));
        assertNotNull(sent("adNetworksReady"));
        configServer.stop(0);
    }

    @Test
    public void laterLaunchesShowTheOpenAdBeforeReleasing() throws Exception {
        // commit() writes synchronously, so the flag marking a later launch is set before init
        // reads prefs.
        activity.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putBoolean("awesomeAlreadyUsed", true).commit();
        initSdk();
        assertEquals(1, logged("Admob open ad was shown."));
        assertEquals(1, logged("Admob open ad was closed."));
        assertNotNull(sent("adNetworksReady"));
    }
}
