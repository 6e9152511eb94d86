// Stand-in for OpenCV's Android loader org.opencv.android.OpenCVLoader: loads the native library
// bundled in the served org.openpnp:opencv jar.
package org.opencv.android;

public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
