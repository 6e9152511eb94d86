// Stand-in for GPUImage's GPUImageScreenBlendFilter (OpenGL renderer, can't run here): screen-blends the second
// bitmap over the photo on the CPU, which lightens every pixel by the second bitmap's brightness.
package gpuimage;

import android.graphics.PorterDuff;

public class GPUImageScreenBlendFilter extends GPUImageTwoInputFilter {
    public GPUImageScreenBlendFilter() {
        super(PorterDuff.Mode.SCREEN);
    }
}
