/*
 * Checks the intents the activity starts for sharing, for store pages and for settings. Each is
 * read with getNextStartedActivity, which also consumes it, so the next read sees the following
 * start.
 */
package org.garvidex.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;

public class SharingTest extends AppTestBase {

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shareMediaAndShareAppOfferTheTextWithItsLink() throws Exception {
        call("nativeMethod", "{\"action\":\"shareMedia\",\"shareMessage\":\"Listen!\",\"url\":\"https://example.org/call\"}");
        // The started intent is a chooser; the share intent itself is carried in its EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected text puts blank lines before and after the message and before the url.
        assertEquals("\n\nListen!\n\n\n\nhttps://example.org/call", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Sinterklaas", share.getStringExtra(Intent.EXTRA_SUBJECT));

        call("nativeMethod", "{\"action\":\"shareApp\",\"shareMessage\":\"Try this\"}");
        share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        // shareApp appends the app's own link after the message and records alreadyShared in
        // preferences.
        assertEquals("Try this\n\n\nhttps://app-two.example", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.getSharedPreferences("Cocos2dxPrefsFile", 0).getBoolean("alreadyShared", false));
    }

    @Test
    public void storeActionsOpenTheStorePagesWithTheReferrer() throws Exception {
        initSdk();
        // Template for every store link, with %s replaced by the package id.
        String page = "market://details?id=%s&referrer=sinterklaasbellen";
        // All three actions open this app's own store page.
        for (String action : new String[]{"rateAppNow", "shareStory", "openAppstore"}) {
            action(action);
            assertEquals(String.format(page, "nl.beldator.sinterklaasbellen"), started().getDataString());
        }
        action("goToPremiumApp");
        assertEquals(String.format(page, "nl.beldator.sinterklaasbellen.premium"), started().getDataString());
        action("showMoreApps");
        assertEquals(String.format(page, "nl.beldator.moreapps"), started().getDataString());
        call("nativeMethod", "{\"action\":\"showInAppStore\",\"id\":\"org.example.other\"}");
        assertEquals(String.format(page, "org.example.other"), started().getDataString());

        action("goToSettings");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().getAction());
        // launchSettingsApp aims the settings intent at this package through a package: URI.
        call("launchSettingsApp", null);
        assertEquals("package:nl.beldator.sinterklaasbellen", started().getDataString());
    }
}
