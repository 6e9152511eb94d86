/*
 * Shows a bitmap through a two-part image matrix. mBaseMatrix fits the drawable into the view and
 * is rebuilt from scratch on every applyMatrix call. mSuppMatrix builds up the user's pinch zoom
 * and one-finger pan. Each touch event goes to the ScaleGestureDetector first; a single-pointer
 * move then translates by the distance since the previous event. Bitmap and size changes both
 * re-run applyMatrix, so the fit follows the current view size while the user's zoom and pan are
 * kept.
 */
package connect.app.candyselfiecamera.modelclass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that shows its bitmap fitted to the view (centred, aspect kept) through its image
 * matrix, so view points map back to bitmap points by inverting getImageMatrix(). One finger pans
 * and two fingers zoom. Subclasses hook in through init() and onBitmapChanged().
 */
public class M_Beauty_ImageViewTouch extends ImageView {

    /**
     * Holds no user input; applyMatrix resets it and derives it only from the drawable and view
     * sizes.
     */
    protected Matrix mBaseMatrix = new Matrix();
    /**
     * Zoom and pan in view coordinates, applied after the base fit, so a 10 px pan moves the image
     * 10 screen px whatever the fit scale.
     */
    protected Matrix mSuppMatrix = new Matrix();
    private ScaleGestureDetector mScaleDetector;
    /**
     * Position of the previous event, from which the pan delta is measured.
     */
    private float mLastX, mLastY;

    public M_Beauty_ImageViewTouch(Context context) {
        this(context, null);
    }

    public M_Beauty_ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init can be overridden, so a subclass override runs here before that subclass's own
        // field initializers; such an override must not rely on fields assigned in declarations.
        init();
    }

    public void init() {
        // MATRIX makes the view draw with the matrix set in applyMatrix instead of scaling the
        // drawable itself.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the focus keeps the point between the fingers fixed on screen.
                // Factors multiply across callbacks, so two steps of 1.1 give about 1.21.
                mSuppMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Shows the bitmap fitted to the view. reset drops any zoom and pan (then matrix, when given,
     * becomes the new zoom and pan); onBitmapChanged follows a reset.
     */
    public void setImageBitmapReset(Bitmap bitmap, boolean reset, Matrix matrix) {
        setImageBitmap(bitmap);
        if (reset) {
            // Copying keeps later changes to the caller's matrix out of this view.
            mSuppMatrix = matrix == null ? new Matrix() : new Matrix(matrix);
            applyMatrix();
            onBitmapChanged(new M_Beauty_RotateBitmap(bitmap));
        }
    }

    public void onBitmapChanged(M_Beauty_RotateBitmap bitmap) {
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    /**
     * Image matrix = fit-centre base matrix for the current view size, then the user's zoom/pan.
     */
    protected void applyMatrix() {
        mBaseMatrix.reset();
        // With no drawable, or before layout gives the view a size, the base stays identity and
        // only the user's matrix applies.
        if (getDrawable() != null && getWidth() > 0 && getHeight() > 0) {
            RectF src = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            // For a 400x200 bitmap in a 200x200 view, CENTER scales by 0.5 and shifts down 50 px,
            // giving a 200x100 image centred vertically.
            mBaseMatrix.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        Matrix m = new Matrix(mBaseMatrix);
        // postConcat makes the base run first and the user's zoom and pan second, in screen space.
        m.postConcat(mSuppMatrix);
        setImageMatrix(m);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event so it can follow pointers going down and up.
        mScaleDetector.onTouchEvent(event);
        // Skipped during a pinch, so the moving focus of two fingers doesn't also pan the image.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
            mSuppMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
            applyMatrix();
        }
        // Updated on every event, DOWN included, so the first move of a new gesture is measured
        // from the touch-down point and not from where the last gesture ended.
        mLastX = event.getX();
        mLastY = event.getY();
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
