/*
 * The start: launches the app under Robolectric (the Android host here) as a device does, with the
 * local server running, and plays the game's part. Standard input holds one JSON message a line:
 *   {"method": "nativeMethod", "params": {"action": "fixButtons"}}  the game calls the receiver
 *   {"launch": {"action": "other_scene"}}   (first line only) extras of the launch intent
 *   {"result": {"code": -1, "data": "...", "extras": {...}}}  answers the oldest screen started for
 *        a result (account choosers, the Facebook login, the photo chooser)
 *   {"screen": {"search": "term", "pick": 0}} / {"screen": {"crop": true}} / {"screen": {"back": true}}
 *        runs the app's own screen started for a result (web image search from the chooser, crop)
 *   {"permission": {"grant": true}}   answers the last permission request
 *   {"lifecycle": "background"} / {"lifecycle": "foreground"}
 *   {"alarm": true}    lets time run to each alarm set and fires it
 *   {"notification": true}   taps the latest notification
 *   {"prefs": true}    prints the game's stored keys
 * Every message the app sends to the game is printed as it comes (name, then JSON or null); lines
 * of the start's own begin with "# ".
 */
package localrun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.test.myassignment.MainActivity;
import app.test.myassignment.R;

import com.easyndk.classes.AndroidNDKHelper;

import org.cocos2dx.cpp.BeldaTorActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final long SETTLE_MS = Long.getLong("settle.ms", 1500);

    private Application app;
    private ActivityController<BeldaTorActivity> controller;
    private BeldaTorActivity activity;
    private Dialog lastDialog;
    private int notificationsSeen;

    public static void main(String[] args) {
        int failures = 0;
        for (Failure failure : new JUnitCore().run(AppStart.class).getFailures()) {
            System.err.println(failure.getTrace());
            failures++;
        }
        System.exit(failures == 0 ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        LocalServer server = new LocalServer(LocalServer.PORT);
        try {
            play(new BufferedReader(new InputStreamReader(System.in)));
        } finally {
            server.stop();
        }
    }

    /** The device has Google Play services, and its media player streams any source in 3 s. */
    public static void prepareDevice() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Only a package entry is added so that a check for Google Play services finds it; no Play
        // services code is installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        // Real playback takes its length from the media; here every source is reported as 3000 ms
        // long, ready 200 ms after prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 200));
    }

    /** Launches the app as the launcher does, with the game's rec/ and temp/ folders in place. */
    public static ActivityController<BeldaTorActivity> launch(Intent extras) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extras != null) {
            launch.putExtras(extras);
        }
        new File(app.getFilesDir(), "rec").mkdirs();
        new File(app.getFilesDir(), "temp").mkdirs();
        return Robolectric.buildActivity(BeldaTorActivity.class, launch).setup();
    }

    private void play(BufferedReader in) throws Exception {
        app = RuntimeEnvironment.getApplication();
        prepareDevice();
        String line = in.readLine();
        JSONObject message = line != null && !line.isBlank() ? new JSONObject(line) : null;
        Intent extras = new Intent();
        if (message != null && message.has("launch")) {
            JSONObject launchExtras = message.getJSONObject("launch");
            for (Iterator<String> keys = launchExtras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extras.putExtra(key, launchExtras.getString(key));
            }
            message = null;
        }
        controller = launch(extras);
        activity = controller.get();
        settle(SETTLE_MS);
        while (true) {
            if (message != null) {
                handle(message);
                settle(SETTLE_MS);
            }
            line = in.readLine();
            if (line == null) {
                break;
            }
            message = line.isBlank() ? null : new JSONObject(line);
        }
        settle(SETTLE_MS);
    }

    private void handle(JSONObject message) throws Exception {
        if (message.has("method")) {
            AndroidNDKHelper.callReceiver(message.getString("method"), message.optJSONObject("params"));
        } else if (message.has("result")) {
            JSONObject result = message.getJSONObject("result");
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            Intent data = new Intent();
            if (result.has("data")) {
                data.setData(Uri.parse(result.getString("data")));
            }
            JSONObject resultExtras = result.optJSONObject("extras");
            // With no "extras" an empty iterator is used. Integer values stay ints and all else
            // becomes text, so {"n": 2, "ok": true} gives an int 2 and the string "true".
            for (Iterator<String> keys = resultExtras != null ? resultExtras.keys() : new JSONObject().keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = resultExtras.get(key);
                if (value instanceof Integer) {
                    data.putExtra(key, (int) (Integer) value);
                } else {
                    data.putExtra(key, String.valueOf(value));
                }
            }
            shadowOf(activity).callOnActivityResult(started.requestCode, result.optInt("code", Activity.RESULT_OK), data);
        } else if (message.has("screen")) {
            runScreen(message.getJSONObject("screen"));
        } else if (message.has("permission")) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            boolean grant = message.getJSONObject("permission").getBoolean("grant");
            int[] results = new int[request.requestedPermissions.length];
            if (grant) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
            } else {
                shadowOf(app).denyPermissions(request.requestedPermissions);
                // A granted request keeps the zeros of a fresh array, which is PERMISSION_GRANTED;
                // a denial fills in -1, which is PERMISSION_DENIED, one entry per permission asked
                // for.
                java.util.Arrays.fill(results, -1);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (message.has("lifecycle")) {
            if (message.getString("lifecycle").equals("background")) {
                controller.pause().stop();
            } else {
                controller.restart().resume();
            }
        } else if (message.has("alarm")) {
            fireAlarms();
        } else if (message.has("notification")) {
            Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
            controller.pause();
            // A real tap sends the notification's PendingIntent; here the intent it holds goes
            // straight to the running activity as a new intent, between pause and resume, as
            // Android does for an activity already on top.
            controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
            controller.resume();
        } else if (message.has("prefs")) {
            System.out.println("# prefs " + new JSONObject(app.getSharedPreferences("Cocos2dxPrefsFile", 0).getAll()));
        }
    }

    /** Runs the app's own screen that was started for a result, and hands its result back. */
    private void runScreen(JSONObject screen) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent intent = started.intent;
        Class<? extends Activity> screenClass;
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = null;
            for (Parcelable initial : started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
                Intent offered = (Intent) initial;
                if (offered.getComponent() != null && offered.getComponent().getClassName().equals("intent.bing_image_search")) {
                    intent = offered;
                }
            }
            if (intent == null) {
                System.out.println("# screen: the chooser offers no web image search");
                return;
            }
            screenClass = MainActivity.class;
        } else {
            screenClass = com.canhub.cropper.CropImageActivity.class;
        }
        Activity screenActivity = Robolectric.buildActivity(screenClass, intent).setup().get();
        if (screen.has("search")) {
            EditText term = screenActivity.findViewById(R.id.edt_search_term);
            term.setText(screen.getString("search"));
            term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            settle(SETTLE_MS);
            RecyclerView results = screenActivity.findViewById(R.id.recycler_view);
            System.out.println("# screen: " + results.getAdapter().getItemCount() + " images found for \"" + screen.getString("search") + "\"");
            if (screen.has("pick")) {
                results.findViewHolderForAdapterPosition(screen.getInt("pick")).itemView.performClick();
            }
        }
        if (screen.optBoolean("crop")) {
            findButton(screenActivity.getWindow().getDecorView()).performClick();
        }
        if (screen.optBoolean("back")) {
            screenActivity.onBackPressed();
        }
        if (screenActivity.isFinishing()) {
            shadowOf(activity).callOnActivityResult(started.requestCode, shadowOf(screenActivity).getResultCode(), shadowOf(screenActivity).getResultIntent());
        }
    }

    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /** Lets time run to each alarm that is set and fires it; its service shows the notification. */
    private void fireAlarms() throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
            // Robolectric's clock runs on to the trigger time. Then the alarm is cancelled and the
            // service it would start is built and started directly, instead of AlarmManager
            // sending the PendingIntent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, wait)));
            app.getSystemService(AlarmManager.class).cancel(alarm.operation);
            Intent service = shadowOf(alarm.operation).getSavedIntent();
            System.out.println("# alarm fired: " + service.getStringExtra("body"));
            Robolectric.buildService(org.zalrovan.awesome.MyFirebaseMessagingService.class, service).create().startCommand(0, 1);
        }
    }

    /** Keeps the main thread running for a while: posted and delayed work, background tasks. */
    private void settle(long millis) throws InterruptedException {
        long end = System.nanoTime() + millis * 1_000_000;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
            report();
        }
    }

    /** Prints what the device shows: screens started, dialogs, toasts and notifications. */
    private void report() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("# started: " + started + (started.getExtras() != null ? " " + started.getExtras() : ""));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog) {
            lastDialog = dialog;
            TextView messageView = dialog.findViewById(android.R.id.message);
            System.out.println("# dialog: " + (messageView != null ? messageView.getText() : dialog));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("# toast: " + ShadowToast.getTextOfLatestToast());
            // Resetting clears the latest toast, so each toast is printed once.
            ShadowToast.reset();
        }
        java.util.List<Notification> notifications = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        for (int i = notificationsSeen; i < notifications.size(); i++) {
            System.out.println("# notification: " + notifications.get(i).extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // Only notifications past this count are new at the next report, so each is printed once.
        notificationsSeen = notifications.size();
    }
}
