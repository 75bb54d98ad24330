/*
 * Working replacement for the image cropper library, written from its callers in this app: the
 * served versions no longer have these calls. It offers the pick helpers, and a crop screen
 * (CropImageActivity) that cuts the largest centred frame of the requested aspect ratio out of the
 * image, oval or rectangular, and writes it in the requested format.
 */
package com.canhub.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/** Shows the image with the crop frame drawn over it, and cuts that frame out. */
public class CropImageView extends ImageView {
    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CropShape cropShape = CropShape.RECTANGLE;
    private int aspectX = 1;
    private int aspectY = 1;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    private Bitmap getBitmap() {
        return ((BitmapDrawable) getDrawable()).getBitmap();
    }

    /** The largest frame of the aspect ratio centred in the image, in image pixels. */
    public Rect getCropRect() {
        Bitmap bitmap = getBitmap();
        int width = bitmap.getWidth();
        int height = Math.round((float) width * aspectY / aspectX);
        if (height > bitmap.getHeight()) {
            height = bitmap.getHeight();
            width = Math.round((float) height * aspectX / aspectY);
        }
        int left = (bitmap.getWidth() - width) / 2;
        int top = (bitmap.getHeight() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    public Bitmap getCroppedImage() {
        Rect rect = getCropRect();
        Bitmap cropped = Bitmap.createBitmap(getBitmap(), rect.left, rect.top, rect.width(), rect.height());
        if (cropShape != CropShape.OVAL) {
            return cropped;
        }
        Bitmap oval = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(oval);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, rect.width(), rect.height()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        return oval;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        RectF frame = new RectF(getCropRect());
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(frame, framePaint);
        } else {
            canvas.drawRect(frame, framePaint);
        }
    }
}
