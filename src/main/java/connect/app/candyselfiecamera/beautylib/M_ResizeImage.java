/*
 * Prepares photos for the editor and stores results. getScaledBitamp first reads only the size to
 * pick a power-of-two sample size, then decodes and scales to the exact width. saveBitmap writes a
 * uniquely named PNG and has it scanned into the gallery.
 */
package connect.app.candyselfiecamera.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class M_ResizeImage {

    /**
     * Decodes the photo and scales it to the given width, keeping its aspect ratio. Throws when
     * the file can't be decoded.
     */
    public Bitmap getScaledBitamp(String path, int width) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the dimensions into outWidth, without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Halves while the result stays at least the target width. With outWidth 4000 and width
        // 1000, the size goes 2, then 4, and stops because 4000/8 = 500, so the decode is 1000
        // wide.
        while (options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            throw new IOException("Cannot decode " + path);
        }
        // Keeps the aspect ratio with at least 1 pixel of height. A 1000×750 decode scaled to
        // width 720 gives 540.
        int height = Math.max(1, Math.round(decoded.getHeight() * (float) width / decoded.getWidth()));
        return Bitmap.createScaledBitmap(decoded, width, height, true);
    }

    /**
     * Writes the bitmap as a new PNG in folder (made when missing), lets the gallery know, and
     * returns the file's path.
     */
    public String saveBitmap(Context context, String folder, Bitmap bitmap) throws IOException {
        File dir = new File(folder);
        dir.mkdirs();
        // A unique file name, so no earlier save is overwritten.
        File file = File.createTempFile("img_", ".png", dir);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closed even when compress throws.
            out.close();
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        return file.getPath();
    }
}
