/*
 * Immutable, and built only through placeholderOf. A placeholder of 0 means none, and ImageLoader
 * then shows nothing until the image arrives.
 */
package options;

/**
 * How ImageLoader shows an image: the resource shown until the image is there (and if it fails).
 */
public class ImageOptions {

    public final int placeholder;

    private ImageOptions(int placeholder) {
        this.placeholder = placeholder;
    }

    public static ImageOptions placeholderOf(int resId) {
        return new ImageOptions(resId);
    }
}
