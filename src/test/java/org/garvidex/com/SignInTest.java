/*
 * Checks Google and Facebook sign-in, profile photo lookup, log-out and the Crashlytics user id.
 * Each sign-in is started through call, then the screen it started for a result is answered with a
 * crafted result intent, and the test reads the JSON message the app sent to the native side.
 * Every test starts signed out because the @Before hook logs out first.
 */
package org.garvidex.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class SignInTest extends AppTestBase {
    private static final String PROFILE = "{\"email\":\"piet@example.org\",\"first_name\":\"Piet\",\"last_name\":\"Klaas\",\"picture\":{\"data\":{\"url\":\"https://graph.example/piet.jpg\"}}}";

    @Before
    public void signedOut() throws Exception {
        call("logOut", null);
    }

    /** Answers the screen the app started for a result, as the chooser or login screen would. */
    private Intent answer(int resultCode, Intent data) {
        // Takes the most recent start-for-result and replays its request code, so the answer
        // reaches the handler that started it; idling 100 ms lets posted callbacks run before the
        // caller asserts.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).callOnActivityResult(started.requestCode, resultCode, data);
        idle(100);
        return started.intent;
    }

    private void signInWithGoogle() throws Exception {
        call("signInWithGoogle", null);
        // The result intent carries the account fields as extras, and the test expects them in the
        // sent message.
        Intent chooser = answer(Activity.RESULT_OK, new Intent().putExtra("idToken", "id-token").putExtra("serverAuthCode", "auth-code")
                .putExtra("email", "piet@example.org").putExtra("givenName", "Piet").putExtra("familyName", "Klaas")
                .putExtra("photoUrl", "https://photos.example/a/s96-c/photo.jpg"));
        assertEquals(GoogleSignInClient.SIGN_IN_ACTION, chooser.getAction());
    }

    @Test
    public void googleSignInReportsTheAccountOrWhyNot() throws Exception {
        signInWithGoogle();
        JSONObject account = sent("onCredentialsFromGoogleRetrieved");
        assertEquals("id-token", account.getString("idToken"));
        // The server auth code is what the app reports as accessToken.
        assertEquals("auth-code", account.getString("accessToken"));
        assertEquals("piet@example.org", account.getString("email"));
        assertEquals("Piet", account.getString("givenName"));
        assertEquals("Klaas", account.getString("familyName"));
        // The photo url is not passed on at sign-in, so picture stays empty here.
        assertEquals("", account.getString("picture"));

        call("signInWithGoogle", null);
        answer(Activity.RESULT_CANCELED, null);
        assertNotNull(sent("onCredentialsRetrieveCancelled"));
        call("signInWithGoogle", null);
        // A result with a status extra of 7 is reported as an error, with the status turned into a
        // string.
        answer(Activity.RESULT_OK, new Intent().putExtra("status", 7));
        assertEquals("7", sent("onCredentialsRetrieveError").getString("error_string"));
    }

    @Test
    public void facebookSignInReportsTheProfileOrWhyNot() throws Exception {
        call("signInWithFacebook", null);
        Intent login = answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token").putExtra("profile", PROFILE));
        assertEquals(LoginManager.LOGIN_ACTIVITY, login.getComponent().getClassName());
        JSONObject user = sent("onCredentialsFromFacebookRetrieved");
        assertEquals("fb-token", user.getString("accessToken"));
        assertEquals("piet@example.org", user.getString("email"));
        assertEquals("Piet", user.getString("givenName"));
        assertEquals("Klaas", user.getString("familyName"));
        assertEquals("https://graph.example/piet.jpg", user.getString("picture"));

        // signing in again logs out first
        call("signInWithFacebook", null);
        // Starting a second Facebook sign-in clears the current token before the login screen
        // opens.
        assertNull(AccessToken.getCurrentAccessToken());
        answer(Activity.RESULT_CANCELED, null);
        assertNotNull(sent("onCredentialsRetrieveCancelled"));
        call("signInWithFacebook", null);
        // A Facebook error extra is passed through unchanged as error_string.
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "network down"));
        assertEquals("network down", sent("onCredentialsRetrieveError").getString("error_string"));
    }

    @Test
    public void profilePhotoComesFromGoogleThenFacebookElseEmpty() throws Exception {
        // With no account signed in, the photo is reported as empty.
        call("requestProfilePhoto", null);
        assertEquals("", sent("updatePhotoUrl").getString("picture"));

        call("signInWithFacebook", null);
        answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token").putExtra("profile", PROFILE));
        call("requestProfilePhoto", null);
        assertEquals("https://graph.example/piet.jpg", sent("updatePhotoUrl").getString("picture"));

        signInWithGoogle();
        call("requestProfilePhoto", null);
        // Once Google is signed in, its photo is chosen over Facebook's, and the size segment
        // s96-c in the url becomes s320-c.
        assertEquals("https://photos.example/a/s320-c/photo.jpg", sent("updatePhotoUrl").getString("picture"));

        // A single logOut clears both the Google account and the Facebook token.
        call("logOut", null);
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void crashlyticsGetsTheStoredUid() throws Exception {
        // The uid is read from preferences when the call is made, so storing it just before is
        // enough.
        activity.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putString("fbUid", "uid-42").commit();
        call("setUIDToCrashlytics", null);
        assertTrue(ShadowLog.getLogsForTag("Firebase").stream().anyMatch(log -> log.msg.equals("crashlytics user id: uid-42")));
    }
}
