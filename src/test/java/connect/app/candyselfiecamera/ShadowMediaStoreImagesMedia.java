/*
 * Replaces Robolectric's shadow for MediaStore.Images.Media.getBitmap, so code that loads a
 * picture by Uri gets the real decoded pixels of whatever stream the content resolver opens for
 * it.
 */
package connect.app.candyselfiecamera;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's own shadow answers MediaStore.Images.Media.getBitmap with a blank bitmap; this one
 * opens the Uri through the content resolver and decodes it, as Android does. Listed in
 * robolectric.properties, so every run uses it.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaStoreImagesMedia {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        // try-with-resources closes the stream even when decoding throws; decodeStream returns
        // null for bytes it cannot decode, and that null goes back to the caller unchanged.
        try (InputStream in = cr.openInputStream(url)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
