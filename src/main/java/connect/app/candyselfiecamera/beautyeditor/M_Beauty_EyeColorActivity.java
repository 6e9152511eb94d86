/*
 * Reuses the whole colour screen of M_Beauty_LipColorActivity and changes only two things: the
 * region drawn, which is both eye outlines as two closed subpaths, and the result code, 100
 * instead of 200.
 */
package connect.app.candyselfiecamera.beautyeditor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

/**
 * The colour screen for both eyes (landmarks 36-41 and 42-47); it answers with its own code.
 */
public class M_Beauty_EyeColorActivity extends M_Beauty_LipColorActivity {
    private int EYE_RESULT_CODE = 100;

    @Override
    public int getResultCode() {
        return EYE_RESULT_CODE;
    }

    @Override
    public void drawRegion(Canvas canvas, Paint paint, PointF[] face) {
        // No fill type is set, so both eye outlines are filled in full.
        Path path = new Path();
        addOutline(path, face, 36, 41);
        addOutline(path, face, 42, 47);
        canvas.drawPath(path, paint);
    }
}
