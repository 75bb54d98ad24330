/*
 * Robolectric tests of the game's media calls: call recording, file upload, sound and video
 * streaming, and the microphone permission. Each test issues calls through AppTestBase.call and
 * checks either the activity's audioRecorder field or the reply messages. The controller's
 * lifecycle steps check that recording and streaming pause with the app. Uploads are verified
 * against the files the local server writes under target/uploads.
 */
package org.garvidex.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;

import com.easyndk.classes.AndroidNDKHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

public class MediaTest extends AppTestBase {

    /**
     * The launched activity is returned without a cast, so it already is an XmasActivity; the
     * helper only gives the field accesses a clearer home.
     */
    private XmasActivity xmas() {
        return activity;
    }

    @Test
    public void callRecordingRecordsPausesWithTheAppAndStops() throws Exception {
        // Without a ts value, no recorder is created.
        call("startCallRecording", null);
        assertNull(xmas().audioRecorder);

        call("startCallRecording", "{\"ts\":\"1701600000\"}");
        // The file name comes from ts, under files/rec with an .m4a suffix.
        String path = new File(activity.getFilesDir(), "rec/1701600000.m4a").getPath();
        assertTrue(ShadowLog.getLogsForTag("AudioRecorder").stream().anyMatch(log -> log.msg.equals("recording to " + path)));
        assertTrue(xmas().audioRecorder.isRecording());

        // Moving the app to the background pauses the recorder, and coming back resumes it rather
        // than starting a new one.
        controller.pause().stop();
        assertTrue(xmas().audioRecorder.isPaused());
        controller.restart().resume();
        assertTrue(xmas().audioRecorder.isRecording());

        call("stopCallRecording", null);
        assertNotNull(sent("recordingStopped"));
        assertFalse(xmas().audioRecorder.isRecording());
    }

    @Test
    public void uploadPutsTheFileOrReportsTheFailure() throws Exception {
        File recording = new File(activity.getFilesDir(), "rec/call.m4a");
        // A size of 3 MiB plus 7 bytes is not a whole number of any power-of-two buffer, so a lost
        // tail would show in the byte comparison; seed 1 keeps the content the same on every run.
        byte[] bytes = new byte[3 * 1024 * 1024 + 7];
        new java.util.Random(1).nextBytes(bytes);
        Files.write(recording.toPath(), bytes);
        call("uploadFile", "{\"path\":\"" + recording + "\",\"upload_url\":\"http://localhost:8765/upload/calls/call.m4a?sig=x\","
                + "\"public_url\":\"http://localhost:8765/calls/call.m4a\",\"type\":\"audio/mp4\"}");
        assertNotNull(waitFor("fileUploaded"));
        // The server stores the body at the URL path after /upload/: /upload/calls/call.m4a lands
        // in target/uploads/calls/call.m4a.
        assertArrayEquals(bytes, Files.readAllBytes(new File("target/uploads/calls/call.m4a").toPath()));

        // An upload URL outside /upload/ must end in uploadingFailed.
        call("uploadFile", "{\"path\":\"" + recording + "\",\"upload_url\":\"http://localhost:8765/in_app/config.php\",\"public_url\":\"\",\"type\":\"audio/mp4\"}");
        assertNotNull(waitFor("uploadingFailed"));
        // Cleared so the next wait sees only the failure of the missing source file, not the
        // earlier one.
        AndroidNDKHelper.sentMessages.clear();
        call("uploadFile", "{\"path\":\"/no/such/file.m4a\",\"upload_url\":\"http://localhost:8765/upload/x.m4a\",\"public_url\":\"\",\"type\":\"audio/mp4\"}");
        assertNotNull(waitFor("uploadingFailed"));
    }

    @Test
    public void streamedSoundReportsLoadingAndEndAndPausesWithTheApp() throws Exception {
        call("streamSound", "{\"url\":\"http://localhost:8765/images/pepernoten.png\"}");
        assertNotNull(waitFor("loadingFinished"));
        // Loading has finished but playback has not, so no end is reported yet.
        assertNull(sent("streamingFinished"));
        controller.pause().stop();
        idle(1000);
        // A full second in the background still sends no end, so playback was paused with the app.
        assertNull(sent("streamingFinished"));
        controller.restart().resume();
        assertNotNull(waitFor("streamingFinished"));

        AndroidNDKHelper.sentMessages.clear();
        call("streamSound", "{\"url\":\"http://localhost:8765/images/pepernoten.png\"}");
        // Stopping before the end must suppress streamingFinished.
        call("stopStreamSound", null);
        idle(1000);
        assertNull(sent("streamingFinished"));

        // Every later player gets a 3000 ms track with a 200 ms preparation delay and an IO error
        // at 1000 ms, so playback breaks off partway.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 200);
            info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return info;
        });
        call("streamSound", "{\"url\":\"http://localhost:8765/images/pepernoten.png\"}");
        assertNotNull(waitFor("streamingFinished"));
        idle(500);
        // The extra 500 ms gives a second report time to appear; the error must still yield
        // exactly one.
        assertEquals(1, AndroidNDKHelper.sentMessages.stream().filter(line -> line.startsWith("streamingFinished ")).count());

        call("streamVideo", "{\"url\":\"http://localhost:8765/video.mp4\"}");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
    }

    @Test
    public void micPermissionIsAskedAndItsChangesReported() throws Exception {
        call("requestMicPermission", null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The test delivers the permission result itself, with a granted result.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The reply to the request carries a boolean status, while the resume checks below receive
        // an integer.
        assertEquals(true, sent("recieveMicStatus").get("status"));

        AndroidNDKHelper.sentMessages.clear();
        controller.pause().resume();
        assertEquals(1, sent("recieveMicStatus").get("status"));

        // With 1 stored and the permission granted, resume sends nothing; after the permission is
        // denied, the next resume reports 0.
        activity.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putInt("micStatus", 1).commit();
        AndroidNDKHelper.sentMessages.clear();
        controller.pause().resume();
        assertNull(sent("recieveMicStatus"));
        shadowOf(activity).denyPermissions(Manifest.permission.RECORD_AUDIO);
        controller.pause().resume();
        assertEquals(0, sent("recieveMicStatus").get("status"));
    }
}
