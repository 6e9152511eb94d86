/*
 * Image view for the blemish tool. In IMAGE mode it passes touches to ImageViewTouch for zoom and
 * pan. In DRAW mode a tap, meaning a release within the touch slop of the press, is mapped through
 * the inverse image matrix to bitmap coordinates and passed to onTap. removeBlemish supplies the
 * patches and isBeforeAndAfter switches to the original bitmap. onDraw paints either one over the
 * image using the image's own transform.
 */
package connect.app.candyselfiecamera.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;

/**
 * The blemish tool's image view. In IMAGE mode it zooms and pans; in DRAW mode a tap is turned
 * into bitmap coordinates and handed to onTap with the brush size. It draws the blemish patches
 * centred where they were tapped, and shows the original bitmap while before/after is held.
 */
public class M_ImageViewSpotSingleTap extends ImageViewTouch {

    public enum TouchMode {
        IMAGE, DRAW
    }

    public interface OnTapListener {
        void onTap(float[] touchPoint, float size);
    }

    /**
     * Starts in DRAW mode, so taps are reported until setDrawMode switches.
     */
    private TouchMode mTouchMode = TouchMode.DRAW;
    private OnTapListener mTapListener;
    private float mBrushSize;
    /**
     * The press position, used to tell a tap from a drag.
     */
    private float mDownX, mDownY;
    /**
     * Paired by index with mSpots.
     */
    private ArrayList<Path> mPaths = new ArrayList<Path>();
    private ArrayList<Bitmap> mSpots = new ArrayList<Bitmap>();
    private boolean mShowOriginal;
    private Bitmap mOriginal;

    public M_ImageViewSpotSingleTap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchMode getDrawMode() {
        return mTouchMode;
    }

    public void setDrawMode(TouchMode mode) {
        mTouchMode = mode;
    }

    public void setOnTapListener(OnTapListener listener) {
        mTapListener = listener;
    }

    public void setBrushSize(float size) {
        mBrushSize = size;
    }

    /**
     * Takes the patches to draw: spots.get(i) is centred on the start of paths.get(i), in bitmap
     * coordinates.
     */
    public void removeBlemish(boolean isDone, ArrayList<Path> paths, ArrayList<Point> coPoints,
                              ArrayList<Bitmap> spots, ArrayList<Integer> brushSizes) {
        // Copies are kept, so the caller's later changes to its lists show only after the next
        // call.
        mPaths = new ArrayList<Path>(paths);
        mSpots = new ArrayList<Bitmap>(spots);
        invalidate();
    }

    public void isBeforeAndAfter(boolean showOriginal, Bitmap original) {
        mShowOriginal = showOriginal;
        mOriginal = original;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchMode == TouchMode.IMAGE) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && mTapListener != null
                && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            Matrix inverse = new Matrix();
            getImageMatrix().invert(inverse);
            // The image matrix maps the bitmap into the padded content area, so padding is removed
            // before inverting. With scale 2, translate (10,0) and no padding, a tap at (110,50)
            // maps to bitmap point (50,25).
            float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
            inverse.mapPoints(point);
            mTapListener.onTap(point, mBrushSize);
        }
        // Every event is consumed in DRAW mode, so zoom and pan stay off.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // Uses the same transform as the image, so patches given in bitmap coordinates line up
        // with it.
        canvas.concat(getImageMatrix());
        if (mShowOriginal && mOriginal != null) {
            // The original is drawn over the edited image and hides the patches while before/after
            // is shown.
            canvas.drawBitmap(mOriginal, 0, 0, null);
        } else {
            RectF bounds = new RectF();
            // Stops at the shorter list if the two differ in length.
            for (int i = 0; i < mSpots.size() && i < mPaths.size(); i++) {
                Bitmap spot = mSpots.get(i);
                mPaths.get(i).computeBounds(bounds, true);
                // The bounds' top-left is taken as the point, which is the path's start when the
                // path holds a single point. A 40×40 spot at (100,80) is drawn from (80,60).
                canvas.drawBitmap(spot, bounds.left - spot.getWidth() / 2f, bounds.top - spot.getHeight() / 2f, null);
            }
        }
        canvas.restore();
    }
}
