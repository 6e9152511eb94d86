/*
 * Declares a pinch-scale detector contract: MotionEvents go into onTouchEvent, then callers read
 * the gesture's focus point, spans and scale factor.
 */
package connect.app.candyselfiecamera.modelclass;

import android.view.MotionEvent;

public interface M_Beauty_IScaleGestureDetector {
    boolean onTouchEvent(MotionEvent event);

    boolean isInProgress();

    float getFocusX();

    float getFocusY();

    float getCurrentSpan();

    float getPreviousSpan();

    float getScaleFactor();
}
