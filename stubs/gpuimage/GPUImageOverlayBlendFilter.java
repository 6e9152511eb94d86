// Stand-in for GPUImage's GPUImageOverlayBlendFilter (OpenGL renderer, can't run here): overlay-blends the second
// bitmap over the photo on the CPU.
package gpuimage;

import android.graphics.PorterDuff;

public class GPUImageOverlayBlendFilter extends GPUImageTwoInputFilter {
    public GPUImageOverlayBlendFilter() {
        super(PorterDuff.Mode.OVERLAY);
    }
}
