/*
 * Working replacement for the image cropper library, written from its callers in this app: the
 * served versions no longer have these calls. It offers the pick helpers, and a crop screen
 * (CropImageActivity) that cuts the largest centred frame of the requested aspect ratio out of the
 * image, oval or rectangular, and writes it in the requested format.
 */
package com.canhub.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        Bitmap bitmap = null;
        try (InputStream stream = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        if (bitmap == null) {
            finishWithError(new IOException("Can't read an image from " + source));
            return;
        }

        cropImageView = new CropImageView(this);
        cropImageView.setBackgroundColor(Color.BLACK);
        cropImageView.setImageBitmap(bitmap);
        cropImageView.setAspectRatio(Math.max(1, intent.getIntExtra("aspectX", 1)), Math.max(1, intent.getIntExtra("aspectY", 1)));
        CropImageView.CropShape shape = (CropImageView.CropShape) intent.getSerializableExtra("shape");
        cropImageView.setCropShape(shape != null ? shape : CropImageView.CropShape.RECTANGLE);

        Button cropButton = new Button(this);
        cropButton.setText("Crop");
        cropButton.setOnClickListener(v -> crop());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(cropButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /** The largest centred frame always keeps the minimum result size where the image allows it. */
    private void crop() {
        Bitmap.CompressFormat format = (Bitmap.CompressFormat) getIntent().getSerializableExtra("format");
        if (format == null) {
            format = Bitmap.CompressFormat.JPEG;
        }
        File out = new File(getCacheDir(), "cropped." + (format == Bitmap.CompressFormat.JPEG ? "jpg" : format.name().toLowerCase()));
        try (OutputStream stream = new FileOutputStream(out)) {
            cropImageView.getCroppedImage().compress(format, getIntent().getIntExtra("quality", 90), stream);
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(out)));
        finish();
    }

    private void finishWithError(Exception error) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, error));
        finish();
    }
}
