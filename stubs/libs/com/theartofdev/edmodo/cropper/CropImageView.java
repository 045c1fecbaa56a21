// Stand-in for Android-Image-Cropper's CropImageView, which no registry here serves: a small working
// crop view. It shows the image fitted and centred with a crop rectangle over it (at first a centred
// square of 90% of the image's shorter side); dragging inside the rectangle moves it, dragging a
// corner resizes it. getCroppedImage returns the pixels of the image under the rectangle, scaled
// down to fit inside the requested size.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends AppCompatImageView {
    private static final int MAX_DECODE_SIZE = 2048;
    private static final int NONE = 0, MOVE = 1, LEFT_TOP = 2, RIGHT_TOP = 3, LEFT_BOTTOM = 4, RIGHT_BOTTOM = 5;

    private Bitmap bitmap;
    /** The crop rectangle in the bitmap's pixels. */
    private final RectF cropRect = new RectF();
    private final Matrix toView = new Matrix();
    private float scale = 1f;

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private final float minCropSize;

    private int dragMode = NONE;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minCropSize = 32 * density;
        dimPaint.setColor(Color.argb(119, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        handlePaint.setColor(Color.WHITE);
        setScaleType(ScaleType.MATRIX);
    }

    /** Loads the image of the uri off the main thread, then shows it with a fresh crop rectangle. */
    public void setImageUriAsync(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The image is decoded as stored, with no EXIF orientation applied, unlike
                // Android-Image-Cropper, which rotates the loaded bitmap by its EXIF tag.
                final Bitmap loaded = decode(uri);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load is dropped without telling anyone, unlike
                        // Android-Image-Cropper, which hands the result or the error to its
                        // set-image-uri-complete listener.
                        if (loaded != null) {
                            setImageBitmap(loaded);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        resetCropRect();
        updateMatrix();
    }

    /**
     * The part of the image under the crop rectangle, scaled down (keeping its proportions) to fit
     * inside reqWidth x reqHeight; null while no image is set.
     */
    public Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(cropRect.left));
        int top = Math.max(0, Math.round(cropRect.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(cropRect.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(cropRect.height()));
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
        if (reqWidth > 0 && reqHeight > 0 && (cropped.getWidth() > reqWidth || cropped.getHeight() > reqHeight)) {
            float ratio = Math.min((float) reqWidth / cropped.getWidth(), (float) reqHeight / cropped.getHeight());
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * ratio)),
                    Math.max(1, Math.round(cropped.getHeight() * ratio)), true);
        }
        return cropped;
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
                options.inSampleSize *= 2;
            }
            in = getContext().getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap result = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return result;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void resetCropRect() {
        if (bitmap == null) {
            cropRect.setEmpty();
            return;
        }
        float side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.9f;
        float left = (bitmap.getWidth() - side) / 2f;
        float top = (bitmap.getHeight() - side) / 2f;
        cropRect.set(left, top, left + side, top + side);
    }

    /** Fits the bitmap inside the view, centred. */
    private void updateMatrix() {
        toView.reset();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        toView.postScale(scale, scale);
        toView.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        setImageMatrix(toView);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF crop = new RectF(cropRect);
        toView.mapRect(image);
        toView.mapRect(crop);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(image, Path.Direction.CW);
        outside.addRect(crop, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        canvas.drawRect(crop, borderPaint);
        float r = touchRadius / 4;
        canvas.drawCircle(crop.left, crop.top, r, handlePaint);
        canvas.drawCircle(crop.right, crop.top, r, handlePaint);
        canvas.drawCircle(crop.left, crop.bottom, r, handlePaint);
        canvas.drawCircle(crop.right, crop.bottom, r, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = modeAt(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                if (dragMode != NONE && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragMode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == NONE) {
                    return false;
                }
                drag((event.getX() - lastX) / scale, (event.getY() - lastY) / scale);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int modeAt(float x, float y) {
        RectF crop = new RectF(cropRect);
        toView.mapRect(crop);
        if (near(x, y, crop.left, crop.top)) return LEFT_TOP;
        if (near(x, y, crop.right, crop.top)) return RIGHT_TOP;
        if (near(x, y, crop.left, crop.bottom)) return LEFT_BOTTOM;
        if (near(x, y, crop.right, crop.bottom)) return RIGHT_BOTTOM;
        return crop.contains(x, y) ? MOVE : NONE;
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.abs(x - px) <= touchRadius && Math.abs(y - py) <= touchRadius;
    }

    /** Moves the rectangle or one corner by (dx, dy) bitmap pixels, kept inside the bitmap. */
    private void drag(float dx, float dy) {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float min = Math.min(minCropSize / scale, Math.min(w, h));
        switch (dragMode) {
            case MOVE:
                dx = Math.max(-cropRect.left, Math.min(w - cropRect.right, dx));
                dy = Math.max(-cropRect.top, Math.min(h - cropRect.bottom, dy));
                cropRect.offset(dx, dy);
                break;
            case LEFT_TOP:
                cropRect.left = Math.max(0, Math.min(cropRect.right - min, cropRect.left + dx));
                cropRect.top = Math.max(0, Math.min(cropRect.bottom - min, cropRect.top + dy));
                break;
            case RIGHT_TOP:
                cropRect.right = Math.min(w, Math.max(cropRect.left + min, cropRect.right + dx));
                cropRect.top = Math.max(0, Math.min(cropRect.bottom - min, cropRect.top + dy));
                break;
            case LEFT_BOTTOM:
                cropRect.left = Math.max(0, Math.min(cropRect.right - min, cropRect.left + dx));
                cropRect.bottom = Math.min(h, Math.max(cropRect.top + min, cropRect.bottom + dy));
                break;
            case RIGHT_BOTTOM:
                cropRect.right = Math.min(w, Math.max(cropRect.left + min, cropRect.right + dx));
                cropRect.bottom = Math.min(h, Math.max(cropRect.top + min, cropRect.bottom + dy));
                break;
            default:
                break;
        }
    }
}
