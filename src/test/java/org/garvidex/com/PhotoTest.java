/*
 * Robolectric tests of the photo picking flow. A picker call starts a chooser; pick answers it
 * with a generated image and returns the crop request that follows. crop then runs the cropper's
 * activity and hands its result back, after which the tests read imageCropped or imagePickCanceled
 * and inspect the saved file. photo writes a solid red bitmap of a given size and format to the
 * cache, optionally tagged with an EXIF orientation, so the aspect choices can be checked. The
 * last test runs MainActivity's web image search against the local server and follows the picked
 * URL through download to the crop request.
 */
package org.garvidex.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import app.test.myassignment.MainActivity;
import app.test.myassignment.R;

public class PhotoTest extends AppTestBase {

    private Uri photo(int width, int height, Bitmap.CompressFormat format, int exifOrientation) throws Exception {
        // The file name encodes size and format, so photos that differ in either do not overwrite
        // each other.
        File file = new File(activity.getCacheDir(), "photo-" + width + "x" + height + "." + format.name().toLowerCase());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A uniform colour lets the oval test expect red at the centre and transparency only where
        // the mask cut.
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 matters only for JPEG; PNG is lossless and ignores it.
            bitmap.compress(format, 90, out);
        }
        // Passing 0 writes no tag at all; ORIENTATION_NORMAL is 1, so a file tagged NORMAL differs
        // from an untagged one.
        if (exifOrientation != 0) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
        }
        return Uri.fromFile(file);
    }

    /** The photo chooser, answered with the picked image; gives the crop screen it starts. */
    private ShadowActivity.IntentForResult pick(Uri picked) {
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // A null pick stands for the user backing out: RESULT_CANCELED with no data.
        Intent data = picked != null ? new Intent().setData(picked) : null;
        shadowOf(activity).callOnActivityResult(chooser.requestCode, picked != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        idle(100);
        // Returns the crop request, or null if the app started nothing after the pick.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Runs the crop screen, presses its crop button and hands its result back to the app. */
    private void crop(ShadowActivity.IntentForResult cropRequest) {
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, cropRequest.requestCode);
        CropImageActivity screen = Robolectric.buildActivity(CropImageActivity.class, cropRequest.intent).setup().get();
        // A crop screen that already finished during setup has no button to press; its result is
        // passed on as it is.
        if (!screen.isFinishing()) {
            android.view.ViewGroup content = screen.findViewById(android.R.id.content);
            // The button is found by its position in the layout: the second child of the content's
            // first child.
            Button cropButton = (Button) ((LinearLayout) content.getChildAt(0)).getChildAt(1);
            assertEquals("Crop", cropButton.getText().toString());
            cropButton.performClick();
        }
        // The crop screen's result code and intent are forwarded to the app, as the system would
        // for a result request.
        shadowOf(activity).callOnActivityResult(cropRequest.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle(100);
    }

    @Test
    public void birthdayPhotoIsPickedCroppedScaledAndSavedAsJpeg() throws Exception {
        call("openBirthdayPhotoPicker", null);
        Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("Choose a photo", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps ACTION_GET_CONTENT and offers a single ACTION_PICK as an extra choice.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Parcelable[] offered = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, offered.length);
        assertEquals(Intent.ACTION_PICK, ((Intent) offered[0]).getAction());

        ShadowActivity.IntentForResult cropRequest = pick(photo(1600, 1200, Bitmap.CompressFormat.JPEG, 0));
        assertEquals(1449, cropRequest.intent.getIntExtra("aspectX", 0));
        assertEquals(1080, cropRequest.intent.getIntExtra("aspectY", 0));
        crop(cropRequest);

        String path = sent("imageCropped").getString("path");
        // This picker always saves under Pictures as scaled_image.jpg, whatever the picked format.
        assertTrue(path.endsWith("/Pictures/scaled_image.jpg"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        assertEquals(1080, size.outHeight);
        // The saved image is scaled to 1080 high; its width may differ from 1448 by 1 to allow for
        // rounding.
        assertEquals(1448, size.outWidth, 1);
        assertEquals("image/jpeg", size.outMimeType);
    }

    @Test
    public void ovalCropIsSavedAsPngWithTransparentCorners() throws Exception {
        // With these values the saved crop is square, as the checks below show.
        call("openCustomPicker", "{\"saveTo\":\"avatar\",\"p_w\":0,\"p_h\":1,\"l_w\":0,\"l_h\":1,\"searchWeb\":false}");
        crop(pick(photo(300, 200, Bitmap.CompressFormat.PNG, 0)));
        String path = sent("imageCropped").getString("path");
        assertTrue(path.endsWith("/Pictures/avatar.png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // the square crop of the 300x200 image is kept at its size, never scaled up
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
        // The corner is fully transparent and the centre still red, which the PNG format keeps and
        // JPEG, having no alpha, could not.
        assertEquals(0, Color.alpha(saved.getPixel(2, 2)));
        assertEquals(Color.RED, saved.getPixel(100, 100));
    }

    @Test
    public void cropAspectFollowsExifOrientationElseTheImageSize() throws Exception {
        call("openLetterPhotoPicker", null);
        // The untagged portrait 1200x1600 gives 763. The landscape file tagged ROTATE_90 counts as
        // portrait and gets the same 763. The portrait file tagged NORMAL gets 1527, so a present
        // tag decides over the pixel size.
        ShadowActivity.IntentForResult cropRequest = pick(photo(1200, 1600, Bitmap.CompressFormat.JPEG, 0));
        assertEquals(763, cropRequest.intent.getIntExtra("aspectX", 0));
        call("openLetterPhotoPicker", null);
        cropRequest = pick(photo(1600, 1200, Bitmap.CompressFormat.JPEG, ExifInterface.ORIENTATION_ROTATE_90));
        assertEquals(763, cropRequest.intent.getIntExtra("aspectX", 0));
        call("openLetterPhotoPicker", null);
        cropRequest = pick(photo(1200, 1600, Bitmap.CompressFormat.JPEG, ExifInterface.ORIENTATION_NORMAL));
        assertEquals(1527, cropRequest.intent.getIntExtra("aspectX", 0));
    }

    @Test
    public void cancelledPickOrFailedCropIsReportedAndAMissingKeyOpensNothing() throws Exception {
        call("openBirthdayPhotoPicker", null);
        // A cancelled chooser starts no crop and reports imagePickCanceled.
        assertNull(pick(null));
        assertNotNull(sent("imagePickCanceled"));

        call("openBirthdayPhotoPicker", null);
        Uri picked = photo(1600, 1200, Bitmap.CompressFormat.JPEG, 0);
        ShadowActivity.IntentForResult cropRequest = pick(picked);
        // Deleting the source after the pick makes the crop fail; messages are cleared so only the
        // crop's outcome is checked.
        new File(picked.getPath()).delete();
        com.easyndk.classes.AndroidNDKHelper.sentMessages.clear();
        crop(cropRequest);
        assertNotNull(sent("imagePickCanceled"));
        assertNull(sent("imageCropped"));

        com.easyndk.classes.AndroidNDKHelper.sentMessages.clear();
        call("openCustomPicker", "{\"saveTo\":\"avatar\",\"p_w\":0,\"p_h\":1,\"l_w\":0,\"l_h\":1,\"searchWeb\":true}");
        // A web URL the server cannot supply starts no crop, and the cancel arrives only after the
        // failed download, hence waitFor.
        assertNull(pick(Uri.parse("http://localhost:8765/go/no-such-image.png")));
        assertNotNull(waitFor("imagePickCanceled"));

        // Without p_w, the call opens no picker at all.
        call("openCustomPicker", "{\"saveTo\":\"avatar\",\"p_h\":1,\"l_w\":0,\"l_h\":1,\"searchWeb\":false}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void webImageSearchFindsPicksDownloadsAndCrops() throws Exception {
        call("openCustomPicker", "{\"saveTo\":\"scaled_image.jpg\",\"p_w\":1,\"p_h\":1.414,\"l_w\":1.414,\"l_h\":1,\"searchWeb\":true}");
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // With searchWeb true, the chooser's initial intents include the app's own search entry,
        // found here by its component.
        Intent search = (Intent) Arrays.stream(chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))
                .filter(offer -> new ComponentName(activity, "intent.bing_image_search").equals(((Intent) offer).getComponent()))
                .findFirst().get();

        // The search screen is built from the intent the chooser offered, so it gets the same
        // extras a real choice would.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, search).setup().get();
        EditText term = screen.findViewById(R.id.edt_search_term);
        RecyclerView results = screen.findViewById(R.id.recycler_view);
        // A blank term must not search, so no toast may appear even after 500 ms.
        term.setText("  ");
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(500);
        assertNull(ShadowToast.getLatestToast());
        term.setText("zwarte");
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            idle(20);
        }
        // A term with no results ends with a toast carrying the failure message.
        assertEquals("No images found", ShadowToast.getTextOfLatestToast());
        term.setText("SINTERKLAAS");
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Polls for about 2 s until the results reach the adapter.
        for (int i = 0; i < 100 && results.getAdapter().getItemCount() == 0; i++) {
            idle(20);
        }
        assertEquals(2, results.getAdapter().getItemCount());
        // Gives layout and thumbnail loads time to run, so the first holder exists before it is
        // clicked.
        idle(200);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(screen.isFinishing());
        Uri picked = shadowOf(screen).getResultIntent().getData();
        // The result carries the content URL of the first result, not its thumbnail URL.
        assertEquals("http://localhost:8765/go/sinterklaas-mitre.png", picked.toString());

        // The search screen's result is delivered as the chooser's result, as if the user had
        // chosen the search entry.
        shadowOf(activity).callOnActivityResult(chooser.requestCode, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        ShadowActivity.IntentForResult cropRequest = null;
        // The download runs off the main thread, so the crop request is polled for about 4 s.
        for (int i = 0; i < 200 && cropRequest == null; i++) {
            idle(20);
            cropRequest = shadowOf(activity).getNextStartedActivityForResult();
        }
        File downloaded = new File(activity.getFilesDir(), "temp/foundByBing.png");
        // A decodable 120-pixel-wide image in the file shows that the real bytes were downloaded,
        // not just a file created; the crop then reads from that local copy.
        assertEquals(120, BitmapFactory.decodeFile(downloaded.getPath()).getWidth());
        assertEquals(Uri.fromFile(downloaded), cropRequest.intent.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE"));
    }
}
