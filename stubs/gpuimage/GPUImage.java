// Stand-in for GPUImage's GPUImage (an OpenGL ES renderer, which can't run here): it keeps the filter and the
// image and applies the filter on the CPU (see GPUImageFilter.apply). There is no surface to render to.
package gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;

    /**
     * The context is ignored, where GPUImage uses it to check for OpenGL ES 2.0 support.
     */
    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    /** No surface is shown, so there is nothing to redraw. */
    public void requestRender() {
    }

    /** Returns a new bitmap: the given one with the current filter applied. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return filter.apply(bitmap);
    }
}
