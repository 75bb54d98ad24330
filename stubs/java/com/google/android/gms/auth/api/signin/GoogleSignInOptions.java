/*
 * Stand-in for Google Sign-In: its sign-in service can't be had here. The account chooser is played
 * by whoever runs the app: its result intent carries the chosen account's fields (idToken,
 * serverAuthCode, email, givenName, familyName, photoUrl) or a status code (status).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false, null);

    final String idTokenClientId;
    final boolean email;
    final String serverClientId;

    GoogleSignInOptions(String idTokenClientId, boolean email, String serverClientId) {
        this.idTokenClientId = idTokenClientId;
        this.email = email;
        this.serverClientId = serverClientId;
    }

    public static class Builder {
        private String idTokenClientId;
        private boolean email;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            idTokenClientId = options.idTokenClientId;
            email = options.email;
            serverClientId = options.serverClientId;
        }

        public Builder requestIdToken(String clientId) {
            idTokenClientId = clientId;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestServerAuthCode(String clientId) {
            serverClientId = clientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenClientId, email, serverClientId);
        }
    }
}
