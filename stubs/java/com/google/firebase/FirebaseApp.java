/*
 * Stand-in for Firebase (Google's cloud services), which can't be reached here. It logs what it is
 * given to Logcat under the tag "Firebase".
 */
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static FirebaseApp sInstance;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseApp();
            Log.i("Firebase", "initializeApp " + context.getPackageName());
        }
        return sInstance;
    }
}
