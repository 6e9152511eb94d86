/*
 * Loads images in builder style. with() makes a new instance, load() and apply() record the source
 * and options, and into() does the work. A non-zero resource id wins over a URL. Each URL is
 * downloaded on its own thread and posted back to the main looper, and the view's tag pairs each
 * result with the newest request for that view.
 */
package loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import options.ImageOptions;

/**
 * Puts an image into an ImageView: the placeholder first, then the image from a URL (downloaded
 * off the main thread) or from a resource id.
 */
public class ImageLoader {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private String url;
    /**
     * 0, the int default, means no resource was given.
     */
    private int resId;
    private ImageOptions options;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader load(int resId) {
        this.resId = resId;
        return this;
    }

    public ImageLoader apply(ImageOptions options) {
        this.options = options;
        return this;
    }

    public void into(final ImageView view) {
        // The placeholder shows at once and stays if the download fails, since a failure posts
        // nothing.
        if (options != null && options.placeholder != 0) {
            view.setImageResource(options.placeholder);
        }
        if (resId != 0) {
            view.setImageResource(resId);
            // Clearing the tag makes any download still running for this view drop its result.
            view.setTag(null);
            return;
        }
        // The tag marks the latest request, so a slow download can't replace a newer image.
        final String wanted = url;
        view.setTag(wanted);
        // An empty or null URL leaves the placeholder showing, and the tag set above still cancels
        // older downloads.
        if (TextUtils.isEmpty(wanted)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(wanted);
                if (bitmap == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Tags are compared as strings, so a newer request for the same URL still
                        // accepts this result.
                        if (wanted.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    static Bitmap download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getInputStream throws on an error status and decodeStream gives null for data that
            // isn't an image, so both cases end with no bitmap.
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
