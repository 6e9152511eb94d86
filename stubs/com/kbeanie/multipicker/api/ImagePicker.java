// Stand-in for the image picker library's gallery picker (com.kbeanie.multipicker, not served):
// asks the gallery for one image on request code 3111 and turns the answer into a readable file path.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class ImagePicker {
    public static final int PICK_IMAGE = 3111;

    private final Activity activity;
    private ImagePickerCallback callback;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    /** Metadata and thumbnails are not made by this stand-in. */
    public void shouldGenerateMetadata(boolean generate) {
    }

    public void shouldGenerateThumbnails(boolean generate) {
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, PICK_IMAGE);
    }

    /** Hands the callback the picked image's file path, or the reason there is none. */
    public void submit(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            callback.onError("No image was picked");
            return;
        }
        if ("file".equals(uri.getScheme())) {
            chosen(uri.getPath());
            return;
        }
        try {
            chosen(copyToCache(uri));
        } catch (Exception e) {
            callback.onError("Could not read the picked image: " + e.getMessage());
        }
    }

    private void chosen(String path) {
        callback.onImagesChosen(Collections.singletonList(new ChosenImage(path)));
    }

    /** Copies a content URI into the app's cache, keeping the picked file's ending. */
    private String copyToCache(Uri uri) throws Exception {
        String name = uri.getLastPathSegment();
        String type = null;
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            type = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
        } catch (Exception ignore) {
            // A provider that knows no name or type leaves the URI's own.
        }
        String ending = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : type != null ? "." + type : "";
        File out = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ending);
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                os.write(buffer, 0, n);
            }
        }
        return out.getAbsolutePath();
    }
}
