/*
 * Asks the media system to index a path. From KitKat on it uses MediaScannerConnection; on earlier
 * versions it sends the scan-file broadcast with a file URI. The API level is passed in by the
 * caller.
 */
package connect.app.candyselfiecamera.beautyeditor;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import java.io.File;

/**
 * Tells the gallery that a file was written or removed.
 */
public class M_Beauty_ScanFile {

    public void refreshGallery(Context context, String path, int currentapiVersion) {
        if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        }
    }
}
