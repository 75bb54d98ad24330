/*
 * Stand-in for the Facebook SDK: its sign-in service can't be had here. The login screen is played
 * by whoever runs the app: its result carries the token and the user's profile, a cancel or an
 * error, and the profile is what the Graph API then answers for "me".
 */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
    FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /** Claims only the login screen's result and hands it to the registered callback. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        LoginManager.getInstance().handleLoginResult(resultCode, data, loginCallback);
        return true;
    }
}
