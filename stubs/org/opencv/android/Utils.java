// Stand-in for OpenCV's Android helper org.opencv.android.Utils (the served org.openpnp:opencv jar
// lacks the Android part): copies between an ARGB_8888 Bitmap and an RGBA CV_8UC4 Mat.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // getPixels gives unpremultiplied colours, whereas OpenCV's bitmapToMat copies the
        // bitmap's premultiplied bytes unless asked to unpremultiply.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            rgba[i * 4] = (byte) (pixels[i] >> 16);
            rgba[i * 4 + 1] = (byte) (pixels[i] >> 8);
            rgba[i * 4 + 2] = (byte) pixels[i];
            rgba[i * 4 + 3] = (byte) (pixels[i] >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int w = mat.cols(), h = mat.rows();
        // Only four-channel mats are taken, and the failure is an IllegalArgumentException; OpenCV
        // also converts one- and three-channel mats.
        if (mat.type() != CvType.CV_8UC4 || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            throw new IllegalArgumentException("Mat must be CV_8UC4 and the bitmap's size");
        }
        byte[] rgba = new byte[w * h * 4];
        mat.get(0, 0, rgba);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (rgba[i * 4 + 3] & 0xFF) << 24 | (rgba[i * 4] & 0xFF) << 16
                    | (rgba[i * 4 + 1] & 0xFF) << 8 | (rgba[i * 4 + 2] & 0xFF);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
