/*
 * Stand-in for the Facebook SDK: its sign-in service can't be had here. The login screen is played
 * by whoever runs the app: its result carries the token and the user's profile, a cancel or an
 * error, and the profile is what the Graph API then answers for "me".
 */
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private static AccessToken sCurrent;

    private final String token;
    final JSONObject profile;

    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public String getToken() {
        return token;
    }
}
