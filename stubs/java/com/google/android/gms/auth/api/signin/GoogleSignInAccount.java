/*
 * Stand-in for Google Sign-In: its sign-in service can't be had here. The account chooser is played
 * by whoever runs the app: its result intent carries the chosen account's fields (idToken,
 * serverAuthCode, email, givenName, familyName, photoUrl) or a status code (status).
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

public class GoogleSignInAccount {
    private final Bundle fields;

    GoogleSignInAccount(Bundle fields) {
        this.fields = fields;
    }

    public String getIdToken() {
        return fields.getString("idToken");
    }

    public String getServerAuthCode() {
        return fields.getString("serverAuthCode");
    }

    public String getEmail() {
        return fields.getString("email");
    }

    public String getGivenName() {
        return fields.getString("givenName");
    }

    public String getFamilyName() {
        return fields.getString("familyName");
    }

    public Uri getPhotoUrl() {
        String photoUrl = fields.getString("photoUrl");
        return photoUrl != null ? Uri.parse(photoUrl) : null;
    }
}
