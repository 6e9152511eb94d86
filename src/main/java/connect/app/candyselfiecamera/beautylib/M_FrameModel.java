/*
 * An immutable holder for one drawable resource id, read by M_EffectAdapter to show a thumbnail.
 */
package connect.app.candyselfiecamera.beautylib;

/** One thumbnail of the shapes screen's effect and shape lists: the drawable it shows. */
public class M_FrameModel {
    private final int drawableId;

    public M_FrameModel(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
