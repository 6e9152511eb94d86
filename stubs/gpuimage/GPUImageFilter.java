// Stand-in for GPUImage's GPUImageFilter (jp.co.cyberagent GPUImage library, an OpenGL renderer that can't run
// here). A filter here works on the CPU: apply() draws the source into a new bitmap. This base filter leaves the
// pixels as they are, as GPUImage's plain filter does.
package gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class GPUImageFilter {

    /** Returns a new bitmap holding the source with this filter applied; the source is left untouched. */
    public Bitmap apply(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, 0, 0, null);
        return result;
    }
}
