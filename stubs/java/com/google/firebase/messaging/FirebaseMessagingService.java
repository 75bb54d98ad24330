/*
 * Stand-in for Firebase Cloud Messaging's service base class: a plain Service, since no push
 * service can be reached here.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
