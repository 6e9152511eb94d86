/*
 * Supplies GPUImage filters to the editor. Applyeffects builds the filter for an effect id and
 * passes it to the caller's listener. For the overlay effect it also keeps the decoded picture in
 * overlayBmp, so the shapes screen can release it. ApplyColorBlending returns a ready whitening
 * filter directly.
 */
package connect.app.candyselfiecamera.beautyeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import gpuimage.GPUImageFilter;
import gpuimage.GPUImageOverlayBlendFilter;
import gpuimage.GPUImageScreenBlendFilter;

/**
 * Builds the GPUImage filters of the editor: the vintage overlay effects of the shapes screen and the
 * whitening blend of the whiten-teeth tool.
 */
public class M_Beauty_GPUImageFilterTools
{
    /** Effect id of the overlay effect: blends the vintage picture M_Beauty_ShapesActivity.overlayid over the photo. */
    public static final int EFFECT_OVERLAY = 24;

    /** The picture the current overlay filter blends; the shapes screen recycles it before the next effect. */
    public static Bitmap overlayBmp;

    /**
     * Hands the listener the filter for the effect id, or null for an id that has no filter.
     */
    public static void Applyeffects(int id, Context context, OnGpuImageFilterChosenListener listener)
    {
        GPUImageFilter filter = null;
        switch (id) {
            case EFFECT_OVERLAY:
                // Decodes a new bitmap on each call and replaces the static reference. The earlier
                // bitmap has to be recycled by the caller before this runs, or no reference to it
                // is left here.
                overlayBmp = BitmapFactory.decodeResource(context.getResources(), M_Beauty_ShapesActivity.overlayid);
                GPUImageOverlayBlendFilter overlay = new GPUImageOverlayBlendFilter();
                overlay.setBitmap(overlayBmp);
                filter = overlay;
                break;
        }
        // Called on the calling thread before Applyeffects returns.
        listener.onGpuImageFilterChosenListener(filter);
    }

    /**
     * A filter that whitens: it screen-blends a light grey over the image, which lifts every channel toward
     * white, the dark (yellow-making) blue channel the most.
     */
    public GPUImageFilter ApplyColorBlending(Context context)
    {
        // A single pixel of one uniform colour, so its size carries no detail. Screen blend gives
        // 1-(1-a)(1-b). With b = 128/255 ≈ 0.5, a channel at 0.2 becomes about 0.60 and one at 0.9
        // becomes about 0.95, so dark channels rise the most.
        Bitmap white = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.rgb(128, 128, 128));
        GPUImageScreenBlendFilter filter = new GPUImageScreenBlendFilter();
        filter.setBitmap(white);
        return filter;
    }

    public interface OnGpuImageFilterChosenListener
    {
        void onGpuImageFilterChosenListener(GPUImageFilter filter);
    }
}
