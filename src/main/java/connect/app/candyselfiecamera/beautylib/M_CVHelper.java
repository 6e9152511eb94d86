/*
 * A failure to load is only logged. init returns normally either way, so callers cannot tell the
 * outcome from it.
 */
package connect.app.candyselfiecamera.beautylib;

import android.content.Context;
import android.util.Log;

import org.opencv.android.OpenCVLoader;

/**
 * Loads OpenCV's native library once, before the first Mat is made.
 */
public class M_CVHelper {

    public static void init(Context context) {
        if (!OpenCVLoader.initDebug()) {
            Log.e("M_CVHelper", "OpenCV could not be loaded");
        }
    }
}
