// Stand-in for the image picker library's camera picker (com.kbeanie.multipicker, not served):
// asks the camera on request code 4222 for a photo written to a file in the app's external cache.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.util.Collections;

public class CameraImagePicker {
    public static final int PICK_CAMERA = 4222;

    private final Activity activity;
    private ImagePickerCallback callback;
    private String outputPath;

    public CameraImagePicker(Activity activity) {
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

    public void setDebugglable(boolean debuggable) {
    }

    /** The stand-in always keeps photos in the app's external cache (or its cache without one). */
    public void setCacheLocation(int location) {
    }

    /** Starts the camera and returns the path the photo will be written to. */
    public String pickImage() {
        File folder = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        File photo = new File(folder, "camera_" + System.currentTimeMillis() + ".jpg");
        outputPath = photo.getAbsolutePath();
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, PICK_CAMERA);
        return outputPath;
    }

    /** Restores the photo path after the screen was recreated. */
    public void reinitialize(String path) {
        outputPath = path;
    }

    /** The photo is in the file the camera was given; data is not needed. */
    public void submit(Intent data) {
        if (outputPath == null || !new File(outputPath).isFile() || new File(outputPath).length() == 0) {
            callback.onError("The camera did not take a photo");
            return;
        }
        callback.onImagesChosen(Collections.singletonList(new ChosenImage(outputPath)));
    }
}
