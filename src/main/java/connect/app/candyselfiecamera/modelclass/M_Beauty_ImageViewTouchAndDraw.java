/*
 * Adds a lasso tracer on top of the zoomable image view. In DRAW mode each single-finger event
 * becomes a point in view pixels, stored in points. onDraw strings those points into a dashed path
 * of quadratic segments. Closing depends on comparepoint matching mfirstpoint with more than 30
 * points; flgPathDraw then turns false and no more points are taken. In IMAGE mode, touches go to
 * the parent's pan and zoom. onBitmapChanged makes a transparent overlay the size of the image;
 * onDrawModeChanged gives the overlay's canvas a matrix that maps view points to bitmap pixels.
 */
package connect.app.candyselfiecamera.modelclass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * In DRAW mode, single-touch points are collected until the trace returns near its first point.
 * The first point is then appended to close the path, and later touches stop adding points.
 */
public class M_Beauty_ImageViewTouchAndDraw extends M_Beauty_ImageViewTouch {

    /**
     * Static, so all instances share one overlay, and it is recycled on every bitmap change.
     */
    public static Bitmap mCopy;
    /**
     * Starts in DRAW, so touches trace the path until setDrawMode switches to IMAGE.
     */
    public TouchMode mTouchMode = TouchMode.DRAW;
    /**
     * Rebuilt by onDrawModeChanged from the current image matrix and set on mCanvas.
     */
    public Matrix mInvertedMatrix = new Matrix();
    public Paint mPaint;
    public Canvas mCanvas;
    /**
     * False until the first traced point has been stored as mfirstpoint.
     */
    public boolean bfirstpoint = false;
    /**
     * Traced points in view pixels, in touch order; once the path closes, the last element is
     * mfirstpoint again.
     */
    public List<Point> points;
    public Point mfirstpoint = null;
    public Point mlastpoint = null;
    public boolean flgPathDraw = true;
    /**
     * Receives the segments onDraw builds from points.
     */
    public Path tmpPath = new Path();

    public M_Beauty_ImageViewTouchAndDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the nine values row by row, to be read by index with the Matrix.M* constants.
     */
    public static float[] getMatrixValues(Matrix matrix) {
        float[] values = new float[9];

        matrix.getValues(values);
        return values;

    } // getMatrixValues()

    /**
     * True when pnt is within 5 px of the first point on both axes (the bounds are strict) and at
     * least 30 points exist. For (100,100), the point (105,94) matches but (106,100) does not.
     */
    private boolean comparepoint(Point firstpoint, Point pnt){
        int margin = 6;
        if((firstpoint.x - margin) < pnt.x && pnt.x < (firstpoint.x + margin)){
            if((firstpoint.y - margin) < pnt.y && pnt.y < (firstpoint.y + margin)){
                // With fewer than 30 points, a point near the start counts as no match, so the
                // caller records it as an ordinary point.
                if (points.size() >= 30) {
                    return true;
                }
            }
        }
        return false;
    }

    public Paint getPaint() {
        return mPaint;
    }

    @Override
    public void init() {
        // The parent constructor calls this, so mPaint and points exist before the first touch or
        // draw.
        super.init();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        // Dashes are 6 px on and 6 px off.
        mPaint.setPathEffect(new DashPathEffect(new float[]{6, 6}, 0));

        mPaint.setStrokeWidth(2);

        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);

        // Clearing the points and the first-point flag starts a new trace.
        points = new ArrayList<Point>();
        bfirstpoint = false;

        tmpPath = new Path();
    }

    @Override
    public void onBitmapChanged(M_Beauty_RotateBitmap bitmap) {
        super.onBitmapChanged(bitmap);

        if (mCopy != null) {
            mCopy.recycle();
            mCopy = null;
        }

        // For a null bitmap no overlay is made and mCopy stays null.
        if (bitmap != null && bitmap.getBitmap() != null) {

            // The overlay has the bitmap's pixel size, not the view's, which is why its canvas
            // needs the inverted matrix.
            mCopy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);

            mCanvas = new Canvas(mCopy);
            // Colour 0 has zero alpha, so the overlay starts transparent.
            mCanvas.drawColor(0);
            // Must run after mCanvas exists, because onDrawModeChanged dereferences it.
            onDrawModeChanged();
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        // The image is drawn first, so the traced path lies on top of it.
        super.onDraw(canvas);
        boolean firstpnt = true;
        // The even index is the control point and the next index is the end point. A last even
        // point with no partner is joined with a straight line.
        for (int i = 0; i < points.size(); i+=2) {
            Point p = points.get(i);

            // With 5 points, the loop makes moveTo p0, quadTo with control p2 and end p3, then
            // lineTo p4; p1 is passed over.
            if(firstpnt){
                tmpPath.moveTo(p.x,p.y);
                firstpnt = false;
            } else if(i < points.size() -1) {
                Point lastpntquad = points.get(i + 1);
                tmpPath.quadTo(p.x, p.y, lastpntquad.x, lastpntquad.y);
            }else {
                mlastpoint = points.get(i);
                tmpPath.lineTo(p.x, p.y);
            }
        }

        canvas.drawPath(tmpPath, mPaint);

    }

    public void onDrawModeChanged() {

        if (mTouchMode == TouchMode.DRAW) {

            // Copied so that inverting it leaves the view's own matrix untouched.
            Matrix currentMatrix = new Matrix(getImageMatrix());
            // Reset first, because the matrix is built only from post operations that add to what
            // is there.
            mInvertedMatrix.reset();

            // Read before invert overwrites currentMatrix in place.
            float[] values = getMatrixValues(currentMatrix);

            // On success currentMatrix becomes its inverse. If it can't be inverted, it keeps its
            // values and the original scale is read below.
            currentMatrix.invert(currentMatrix);

            float[] invertValues = getMatrixValues(currentMatrix);

            // Only translation and scale are inverted, so rotation is dropped. With scale 2 and
            // translation (10,20), the view point (30,40) maps to (10,10).
            mInvertedMatrix.postTranslate(-values[Matrix.MTRANS_X],
                    -values[Matrix.MTRANS_Y]);

            mInvertedMatrix.postScale(invertValues[Matrix.MSCALE_X],
                    invertValues[Matrix.MSCALE_Y]);

            // From here on, drawing on mCanvas in view coordinates lands on the matching bitmap
            // pixels.
            mCanvas.setMatrix(mInvertedMatrix);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // With more than one pointer in DRAW mode, the event is not consumed.
        if (mTouchMode == TouchMode.DRAW && event.getPointerCount() == 1) {
            Point pnt = new Point();
            // Truncated to whole view pixels, so 10.7 becomes 10.
            pnt.x = (int) event.getX();
            pnt.y = (int) event.getY();


            // Once the path is closed, touches add no points but are still consumed below.
            if(flgPathDraw){
                if (bfirstpoint) {
                    // With exactly 30 points, a point near the start is neither recorded nor
                    // closes the path.
                    if(comparepoint(mfirstpoint,pnt)){
                        if(points.size() > 30){
                            points.add(mfirstpoint);
                            flgPathDraw = false;
                        }
                    }else{
                        points.add(pnt);
                    }
                } else {
                    // The very first touch is always kept and becomes mfirstpoint just below.
                    points.add(pnt);
                }

                if(!bfirstpoint){
                    mfirstpoint = pnt;
                    bfirstpoint = true;
                }
            }


            // Every action records the touch as mlastpoint. With one pointer, getAction equals the
            // masked action, so these cases match.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mlastpoint = pnt;
                    if(flgPathDraw){
                        if (points.size() > 30){
                            if(comparepoint(mfirstpoint,mlastpoint)){
                                flgPathDraw = false;
                                points.add(mfirstpoint);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mlastpoint = pnt;
                    if(flgPathDraw){
                        if(points.size() > 30){
                            if(comparepoint(mfirstpoint,mlastpoint)){
                                flgPathDraw = false;
                                points.add(mfirstpoint);

                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    mlastpoint = pnt;
                    if(flgPathDraw){
                        if(points.size() > 30){
                            if(comparepoint(mfirstpoint,mlastpoint)){
                                flgPathDraw = false;
                                points.add(mfirstpoint);
                            }
                        }
                    }
                    break;
            }
            // Consumed in DRAW mode even after the path closes, so the image can't be panned until
            // the mode changes to IMAGE.
            return true;
        } else if (mTouchMode == TouchMode.IMAGE) {
            return super.onTouchEvent(event);
        }
        return false;

    }

    public void setDrawMode(TouchMode mode) {
        // Setting the same mode does nothing. The matrix is rebuilt only when an overlay canvas
        // exists, because onDrawModeChanged draws on it.
        if (mode != mTouchMode) {
            mTouchMode = mode;
            if (mCanvas != null) {
                onDrawModeChanged();
            }
        }
    }

    public void setPaint(Paint paint) {
        // Copies attributes into the existing paint, so later changes to the argument have no
        // effect.
        mPaint.set(paint);
    }


    /**
     * IMAGE hands touches to pan and zoom; DRAW traces the lasso.
     */
    public enum TouchMode {
        IMAGE, DRAW
    }

}
