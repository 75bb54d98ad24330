/*
 * Checks what the activity does on launch and for small native requests: package version fields,
 * the layout around the GL surface, the anonymous support identity, device parameters stored in
 * preferences, launch intents from pushes, the Play Services dialog when those services are
 * missing, answers that arrive before init, and screen, audio, logging and premium actions. Most
 * cases use the activity the base class launched. Some tear it down or build a new one to control
 * how the app starts.
 */
package org.garvidex.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.canhub.cropper.CropImage;

import org.cocos2dx.cpp.BeldaTorActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

import localrun.AppStart;
import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;

public class StartTest extends AppTestBase {

    @Test
    public void launchReadsThePackageShowsTheEngineAndStoresDeviceParams() throws Exception {
        assertEquals("2.8.4", activity.mVersionName);
        assertEquals(28401, activity.mVersionCode);
        assertEquals("nl.beldator.sinterklaasbellen", activity.mPackageName);
        assertTrue(activity.getGLSurfaceView().getParent() instanceof FrameLayout);
        assertTrue(Zendesk.INSTANCE.getIdentity() instanceof AnonymousIdentity);

        SharedPreferences prefs = activity.getSharedPreferences("Cocos2dxPrefsFile", 0);
        assertEquals(Locale.getDefault().getLanguage(), prefs.getString("languageCode", null));
        assertEquals(Locale.getDefault().getCountry(), prefs.getString("countryCode", null));
        // Defaults are the opposite of the expected values, so a missing key fails the test
        // instead of passing.
        assertFalse(prefs.getBoolean("is_tablet", true));
        assertFalse(prefs.getBoolean("has_notch", true));
        // The -1 default tells a stored 0 offset apart from an absent key.
        assertEquals(0f, prefs.getFloat("offset_top", -1), 0);
        assertEquals(0f, prefs.getFloat("offset_bottom", -1), 0);
        assertTrue(prefs.getFloat("screen_height", 0) > 0);
        // init asks for the age-restricted path, which keeps the banner height at 0
        assertEquals(0f, prefs.getFloat("banner_height", -1), 0);

        action("fixButtons");
        JSONObject buttons = sent("fixButtonsNow");
        // hasRemovedAds is a boolean while the other fields are ints 1 or 0; equals against a
        // boxed Integer fails if a type changes.
        assertEquals(true, buttons.get("hasRemovedAds"));
        assertEquals(1, buttons.get("isMoreAppsEnabled"));
        assertEquals(0, buttons.get("isOffline"));
        assertEquals(0, buttons.get("canRate"));
    }

    @Test
    public void pushExtrasOfTheLaunchIntentOpenTheirScene() throws Exception {
        // Relaunches with push extras on the start intent, the path taken when a notification
        // starts the app.
        controller.pause().stop().destroy();
        activity = AppStart.launch(new Intent().putExtra("action", "other_scene").putExtra("info", "UpgradeScene").putExtra("origin", "push")).get();
        idle(100);
        assertNotNull(sent("openSceneOnPush"));
        SharedPreferences prefs = activity.getSharedPreferences("Cocos2dxPrefsFile", 0);
        assertEquals("other_scene", prefs.getString("push_action", null));
        assertEquals("UpgradeScene", prefs.getString("push_info", null));
        assertEquals("push", prefs.getString("origin", null));
    }

    @Test
    @Config(qualifiers = "nl")
    public void missingPlayServicesShowsTheBlockingDialogInTheDeviceLanguage() {
        controller.pause().stop().destroy();
        // Deleting the Play Services package makes the availability check fail at launch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.google.android.gms");
        // The result is unused; the dialog is found through ShadowDialog instead.
        AppStart.launch(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Downloaden", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Google Play Services-fout", shadowOf(dialog).getTitle().toString());
    }

    /** After the process was recreated, answers of screens and dialogs opened before come back before init runs. */
    @Test
    public void answersThatArriveBeforeInitAreDropped() throws Exception {
        // Built and started but not resumed, so init has not run when the image-chooser result and
        // permission grant are delivered.
        ActivityController<BeldaTorActivity> recreated = Robolectric.buildActivity(BeldaTorActivity.class).create().start();
        recreated.get().onActivityResult(CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/photo.jpg")));
        recreated.get().onRequestPermissionsResult(1242, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        recreated.resume().visible();
        idle(100);
        // Expects nothing started for a result after resume, meaning neither early answer was
        // acted on.
        assertNull(shadowOf(recreated.get()).getNextStartedActivityForResult());
    }

    @Test
    public void smallActionsReachTheDevice() throws Exception {
        action("idleTimerOff");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        action("idleTimerOn");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AudioManager audio = activity.getSystemService(AudioManager.class);
        // A third of the maximum volume is expected to count as muted and full volume as not.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3, 0);
        call("checkIsMuted", null);
        assertEquals(true, sent("setIsMuted").get("isMuted"));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        call("checkIsMuted", null);
        assertEquals(false, sent("setIsMuted").get("isMuted"));

        // initSdk comes after the audio checks, which do not need it, and before the logging and
        // premium actions.
        initSdk();
        call("nativeMethod", "{\"action\":\"logEvent\",\"event\":\"letter_sent\"}");
        assertTrue(ShadowLog.getLogsForTag("Firebase").stream().anyMatch(log -> log.msg.equals("event: letter_sent")));
        call("nativeMethod", "{\"action\":\"logme\",\"event\":\"hello from the game\"}");
        assertTrue(ShadowLog.getLogsForTag("CL/AWESOME").stream().anyMatch(log -> log.msg.equals("hello from the game")));

        // setOtherPremium makes fixButtons report ads as not removed; setNoOtherPremium followed
        // by showConsent brings it back to true.
        action("setOtherPremium");
        action("fixButtons");
        assertEquals(false, sent("fixButtonsNow").get("hasRemovedAds"));
        action("setNoOtherPremium");
        action("showConsent");
        action("fixButtons");
        assertEquals(true, sent("fixButtonsNow").get("hasRemovedAds"));
    }
}
