/*
 * Stand-in for Google Sign-In: its sign-in service can't be had here. The account chooser is played
 * by whoever runs the app: its result intent carries the chosen account's fields (idToken,
 * serverAuthCode, email, givenName, familyName, photoUrl) or a status code (status).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    /** The status of a chooser the user backed out of. */
    public static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount sLastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getExtras() == null || data.hasExtra("status")) {
            int status = data != null ? data.getIntExtra("status", SIGN_IN_CANCELLED) : SIGN_IN_CANCELLED;
            return Tasks.forException(new ApiException(new Status(status)));
        }
        sLastAccount = new GoogleSignInAccount(data.getExtras());
        return Tasks.forResult(sLastAccount);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sLastAccount;
    }
}
