/*
 * A mutable pair with public fields. The colour screens use index as a slot in a 68-entry array,
 * so it must be 0 to 67.
 */
package connect.app.candyselfiecamera.beautylib;

import android.graphics.PointF;

/**
 * One face landmark: its position in the editor's bitmap and its index in dlib's 68-point order
 * (jaw 0-16, brows 17-26, nose 27-35, eyes 36-47, mouth 48-67).
 */
public class M_Landmark {

    public PointF point;
    public int index;

    public M_Landmark(PointF point, int index) {
        this.point = point;
        this.index = index;
    }
}
