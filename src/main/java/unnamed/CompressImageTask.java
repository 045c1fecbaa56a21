package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Makes a smaller copy of an image for upload: scaled down by powers of two until its longer side
 * is at most 1280 px, saved as a JPEG (quality 75) in the cache folder. The result is the copy's
 * path, or the original path when the image can't be read or written.
 */
public final class CompressImageTask extends AsyncTask<String, Void, String> {
    private static final int MAX_SIDE = 1280;
    private final File cacheDir;

    public CompressImageTask(Context context) {
        this.cacheDir = context.getCacheDir();
    }

    @Override
    protected String doInBackground(String... paths) {
        String path = paths[0];
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File out = new File(cacheDir, "compressed_" + new File(path).getName());
        try {
            OutputStream stream = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
            } finally {
                stream.close();
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        } finally {
            bitmap.recycle();
        }
    }
}
