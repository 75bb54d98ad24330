/*
 * Stand-in for Google's User Messaging Platform (consent): no consent service can be had here. It
 * reports that privacy options are not required.
 */
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform {
    private static final ConsentInformation sConsentInformation = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return sConsentInformation;
    }
}
