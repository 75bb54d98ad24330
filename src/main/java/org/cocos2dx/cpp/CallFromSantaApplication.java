/*
 * Sets up the Zendesk support SDK with an anonymous identity when the application starts. It reads
 * the SDK's URL, app id and client id from manifest meta-data through getMetaData, and
 * attachBaseContext installs MultiDex before any of that runs.
 */
package org.cocos2dx.cpp;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;
import zendesk.support.Support;

public class CallFromSantaApplication extends Application {
    @Override
    public void onCreate() {
        Zendesk.INSTANCE.init(this, getMetaData("zendesk_url"), getMetaData("zendesk_app_id"), getMetaData("zendesk_client_id"));
        AnonymousIdentity identity = new AnonymousIdentity();
        Zendesk.INSTANCE.setIdentity(identity);
        Support.INSTANCE.init(Zendesk.INSTANCE);
        super.onCreate();
    }

    /**
     * Returns "" if the package lookup fails or the manifest has no meta-data bundle (the
     * NullPointerException case). It returns null if the bundle lacks the key, since
     * Bundle.getString gives null for a missing mapping.
     */
    public String getMetaData(String key) {
        String value = "";

        try {
            ApplicationInfo ai = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            value = aBundle.getString(key);
            Log.i("AWESOME", "Retrieved value " + value + " for key " + key);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AWESOME", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e("AWESOME", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return value;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the secondary dex files are loaded before the
        // Zendesk calls.
        MultiDex.install(this);
    }
}
