/*
 * Stand-in for the Facebook SDK: its sign-in service can't be had here. The login screen is played
 * by whoever runs the app: its result carries the token and the user's profile, a cancel or an
 * error, and the profile is what the Graph API then answers for "me".
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    /** "me" answers with the signed-in user's profile; without a token there is no data. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(
                new GraphResponse(accessToken != null && "me".equals(graphPath) ? accessToken.profile : null)));
    }
}
