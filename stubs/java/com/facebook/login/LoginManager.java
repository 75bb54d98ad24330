/*
 * Stand-in for the Facebook SDK: its sign-in service can't be had here. The login screen is played
 * by whoever runs the app: its result carries the token and the user's profile, a cancel or an
 * error, and the profile is what the Graph API then answers for "me".
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    /** The login screen that the run plays: its result extras are access_token and profile (JSON), or error. */
    public static final String LOGIN_ACTIVITY = "com.facebook.FacebookActivity";

    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent().setClassName(activity, LOGIN_ACTIVITY);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void handleLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
        } else if (data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else {
            try {
                AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra("access_token"), new JSONObject(data.getStringExtra("profile"))));
                callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
            } catch (JSONException | NullPointerException e) {
                callback.onError(new FacebookException("Malformed login result: " + e.getMessage()));
            }
        }
    }
}
