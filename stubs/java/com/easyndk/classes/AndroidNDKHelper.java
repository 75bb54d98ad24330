/*
 * Stand-in for the C++/Java bridge of the cocos2d-x game. The game calls a public method of the
 * registered receiver by name with a JSONObject (callReceiver), and the Java side answers with
 * SendMessageWithParameters. Here each answer is printed as one line (the name, then the JSON or
 * null) and kept in sentMessages for whoever plays the game's part.
 */
package com.easyndk.classes;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AndroidNDKHelper {
    private static Object sReceiver;
    public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<>());

    public static void SetNDKReceiver(Object receiver) {
        sReceiver = receiver;
    }

    public static void SendMessageWithParameters(String name, JSONObject params) {
        String line = name + " " + params;
        sentMessages.add(line);
        System.out.println(line);
    }

    /** The game's call into Java: runs the receiver's method of that name on the main thread. */
    public static void callReceiver(String method, JSONObject params) {
        Runnable call = () -> {
            try {
                sReceiver.getClass().getMethod(method, JSONObject.class).invoke(sReceiver, params);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("game call " + method + " failed", e);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            new Handler(Looper.getMainLooper()).post(call);
        }
    }
}
