/*
 * Both paths are fixed when the class is loaded, from the external storage root. Callers append
 * file names straight onto them.
 */
package connect.app.candyselfiecamera.beautylib;

import android.os.Environment;

/**
 * Folders the editor writes into, both under external storage and ending in "/": FOLDER_NAME for
 * saved pictures, TEMP_FOLDER_NAME for the working copies the tools hand each other.
 */
public class M_AppUtils {

    public static final String FOLDER_NAME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BeautyEditor/";
    public static final String TEMP_FOLDER_NAME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.BeautyEditorTemp/";
}
