// Stand-in for nguyenhoanglam's ImagePicker: opens the system's image picker, copies each picked
// image into the app's files (folder Config.savePath) so it has a file path, and returns them as
// Image objects under Config.EXTRA_IMAGES. A pick of more than Config.maxSize images keeps the
// first ones and shows the limit message.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.widget.Toast;

import com.nguyenhoanglam.imagepicker.model.Config;
import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's own activity, which shows its own grid of the device's images, this one
 * only hands off to the system chooser and works on what comes back. The chooser is opened only
 * when savedInstanceState is null, so a recreated activity doesn't open a second one. A missing
 * config falls back to the defaults.
 */
public class ImagePickerActivity extends Activity {
    private static final int RC_SYSTEM_PICKER = 1;
    private Config config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = getIntent().getParcelableExtra(Config.EXTRA_CONFIG);
        if (config == null) {
            config = new Config();
        }
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.multipleMode);
            startActivityForResult(Intent.createChooser(pick, config.imageTitle), RC_SYSTEM_PICKER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_SYSTEM_PICKER) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int max = config.multipleMode ? config.maxSize : 1;
        if (uris.size() > max) {
            uris = uris.subList(0, max);
            if (config.limitMessage != null) {
                Toast.makeText(this, config.limitMessage, Toast.LENGTH_SHORT).show();
            }
        }
        ArrayList<Image> images = new ArrayList<>();
        for (Uri uri : uris) {
            try {
                // An image whose copy fails is left out, and the pick still returns RESULT_OK with
                // the rest.
                images.add(copy(uri, images.size()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra(Config.EXTRA_IMAGES, images);
        setResult(RESULT_OK, result);
        finish();
    }

    private Image copy(Uri uri, int index) throws IOException {
        String name = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // The id is the current time plus the image's place in the pick, not a media-store id as
        // in the library, so the images of one pick get distinct ids and file names.
        long id = System.currentTimeMillis() + index;
        if (name == null) {
            name = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "image_" + id + ".jpg";
        }
        File folder = new File(getFilesDir(), config.savePath);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Can't create " + folder);
        }
        File file = new File(folder, id + "_" + name);
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Can't read " + uri);
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return new Image(id, name, file.getAbsolutePath());
    }
}
