/*
 * Wraps one bitmap, which may be null, for onBitmapChanged. Width and height read 0 for a null
 * bitmap, so callers can size from it without a check.
 */
package connect.app.candyselfiecamera.modelclass;

import android.graphics.Bitmap;

/**
 * The bitmap a M_Beauty_ImageViewTouch shows, handed to onBitmapChanged.
 */
public class M_Beauty_RotateBitmap {

    private Bitmap mBitmap;

    public M_Beauty_RotateBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getWidth() {
        return mBitmap == null ? 0 : mBitmap.getWidth();
    }

    public int getHeight() {
        return mBitmap == null ? 0 : mBitmap.getHeight();
    }
}
