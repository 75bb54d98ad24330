/*
 * Checks the push-notification paths: channel creation, token storage and subscription flags after
 * init depending on the POST_NOTIFICATIONS permission state, the permission prompt and its
 * answers, and local notifications scheduled through nativeMethod. Results are read from the
 * Cocos2dxPrefsFile preferences, from messages sent to the native side, from the shadow alarm and
 * notification managers, and from the intent the activity gets when a notification is opened. The
 * flags are ints where 1 means on and 0 off, and -1 is the test's default for an unset key.
 */
package org.garvidex.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import com.easyndk.classes.AndroidNDKHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import org.zalrovan.awesome.MyFirebaseMessagingService;

public class PushTest extends AppTestBase {

    /**
     * Same file and mode 0 (MODE_PRIVATE) the app writes to, so values the app stores are visible
     * here.
     */
    private SharedPreferences prefs() {
        return activity.getSharedPreferences("Cocos2dxPrefsFile", 0);
    }

    @Test
    public void grantedNotificationsGiveATokenAndSubscribe() throws Exception {
        // The permission is granted before initSdk because init reads it to decide the enabled and
        // subscribed flags.
        shadowOf(activity).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        initSdk();
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("general"));
        assertTrue(prefs().getString("pushToken", "").length() > 0);
        assertEquals(1, prefs().getInt("pushEnabled", -1));
        assertEquals(1, prefs().getInt("pushSubscribed", -1));
        assertNotNull(sent("updatePushStatus"));

        // Clears earlier messages so the next updatePushStatus check proves that unsubscribing
        // sent its own status.
        AndroidNDKHelper.sentMessages.clear();
        action("unsubscribeNotifications");
        assertEquals(0, prefs().getInt("pushSubscribed", -1));
        assertNotNull(sent("updatePushStatus"));
        action("subscribeNotifications");
        assertEquals(1, prefs().getInt("pushSubscribed", -1));
    }

    @Test
    public void deniedNotificationsWithARationaleAreReported() throws Exception {
        // A rationale flag set to true, with the permission not granted, sends init down the
        // denied path, which stores 0 rather than leaving the flag unset.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        initSdk();
        assertEquals(0, prefs().getInt("pushEnabled", -1));
        assertNotNull(sent("updatePushStatus"));
    }

    @Test
    public void promptAsksForNotificationsAndHandlesTheAnswer() throws Exception {
        initSdk();
        // Both actions are expected to open the same permission request and to handle its answer
        // in the same way.
        for (String prompt : new String[]{"promptPushPermission", "showNotificationsPopup"}) {
            action(prompt);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
            // -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED; the same request code is
            // answered twice so both outcomes are checked in turn.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
            idle(100);
            assertEquals(0, prefs().getInt("pushEnabled", -1));
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
            idle(100);
            assertEquals(1, prefs().getInt("pushEnabled", -1));
            // Resets the flag to -1 so the next prompt's results cannot pass on the value left by
            // the previous loop pass.
            prefs().edit().putInt("pushEnabled", -1).commit();
        }
    }

    @Test
    public void localNotificationIsScheduledShownAndOpensItsScene() throws Exception {
        initSdk();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Time read before scheduling: 90 minutes gives 90*60*1000 = 5,400,000 ms later, and the 5
        // s tolerance covers the time spent between reading the clock and setting the alarm.
        long before = System.currentTimeMillis();
        call("nativeMethod", "{\"action\":\"setnotification-\",\"text\":\"Sinterklaas is calling!\",\"id\":\"call-1\",\"afterMinutes\":90}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(before + 90 * 60 * 1000L, alarm.getTriggerAtMs(), 5000);

        // The alarm's PendingIntent is unwrapped and handed to the messaging service by hand,
        // because Robolectric does not fire alarms by itself.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(MyFirebaseMessagingService.class, fired).create().startCommand(0, 1);
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("general", notification.getChannelId());
        assertEquals("Sinterklaas is calling!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // pause, newIntent and resume reproduce tapping the notification while the activity
        // exists; the 800 ms idle gives the work this posts time to run.
        controller.pause();
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        controller.resume();
        idle(800);
        assertNotNull(sent("openSceneOnPush"));
        // The expected push_action and push_info come from the notification's content intent, not
        // from the nativeMethod call.
        assertEquals("other_scene", prefs().getString("push_action", null));
        assertEquals("UpgradeScene", prefs().getString("push_info", null));

        AndroidNDKHelper.sentMessages.clear();
        controller.pause();
        // An intent with only info and no action extra is expected not to open any scene.
        controller.newIntent(new Intent().putExtra("info", "no action"));
        controller.resume();
        idle(800);
        assertNull(sent("openSceneOnPush"));

        call("nativeMethod", "{\"action\":\"setnotification-\",\"text\":\"later\",\"id\":\"call-2\",\"afterMinutes\":5}");
        assertNotNull(alarms.peekNextScheduledAlarm());
        // Cancelling with the same id removes the pending alarm, so none is left scheduled.
        call("nativeMethod", "{\"action\":\"cancelnotification-\",\"id\":\"call-2\"}");
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
