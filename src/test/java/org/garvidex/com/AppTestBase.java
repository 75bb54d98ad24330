package org.garvidex.com;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.easyndk.classes.AndroidNDKHelper;

import org.cocos2dx.cpp.BeldaTorActivity;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import localrun.AppStart;
import localrun.LocalServer;

/** Launches the app as the start does, with the local server, and plays the game's calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected LocalServer server;
    protected ActivityController<BeldaTorActivity> controller;
    protected BeldaTorActivity activity;

    @Before
    public void launchApp() throws Exception {
        server = new LocalServer(LocalServer.PORT);
        AndroidNDKHelper.sentMessages.clear();
        AppStart.prepareDevice();
        controller = AppStart.launch(null);
        activity = controller.get();
        idle(200);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The game's call of a receiver method, then the main thread runs a while. */
    protected void call(String method, String json) throws JSONException {
        AndroidNDKHelper.callReceiver(method, json != null ? new JSONObject(json) : null);
        idle(300);
    }

    protected void action(String action) throws JSONException {
        call("nativeMethod", "{\"action\":\"" + action + "\"}");
    }

    protected void initSdk() throws Exception {
        action("initAwesomeSDK");
        waitFor("adNetworksReady");
        idle(300);
    }

    /** Runs the main thread for about that many real milliseconds, letting simulated time pass too. */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main thread until the app sends that message (10 s at most), and gives its JSON. */
    protected static JSONObject waitFor(String name) throws JSONException {
        for (int i = 0; i < 500 && sent(name) == null; i++) {
            idle(20);
        }
        return sent(name);
    }

    /** The JSON of the last message of that name ("{}" for null), or null if none was sent. */
    protected static JSONObject sent(String name) throws JSONException {
        JSONObject found = null;
        synchronized (AndroidNDKHelper.sentMessages) {
            for (String line : AndroidNDKHelper.sentMessages) {
                if (line.startsWith(name + " ")) {
                    String json = line.substring(name.length() + 1);
                    found = json.equals("null") ? new JSONObject() : new JSONObject(json);
                }
            }
        }
        return found;
    }
}
