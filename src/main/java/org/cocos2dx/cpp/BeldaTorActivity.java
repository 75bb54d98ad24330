/*
 * Reads the version name, version code, debug flag and package name for this activity from the
 * package manager, then passes control to XmasActivity's onCreate.
 */
package org.cocos2dx.cpp;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.garvidex.com.XmasActivity;

public class BeldaTorActivity extends XmasActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Get package information
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mVersionName = pinfo.versionName;
            mVersionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, onCreate throws here and never calls
            // super.
            throw new RuntimeException("Unable to get package information", e);
        }
        mIsDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        mPackageName = getPackageName();
        // Called last, so all four fields already hold values when the base class's onCreate runs.
        super.onCreate(savedInstanceState);
    }
}
