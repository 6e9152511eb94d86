/*
 * Holds one bitmap under a Matrix. onSizeChanged sets the first fit, and onTouchEvent changes the
 * matrix on each move. Each move shifts the image by the change in the fingers' focus point and,
 * with two or more fingers, scales it about that point by the change in their spread. Every touch
 * event stores the current focus and spread, so the next move works from those values.
 */
package connect.app.candyselfiecamera.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap that one finger moves and two fingers zoom. It starts centred, fitted into 60% of the view,
 * so the shape background behind it shows around it.
 */
public class M_SandboxView extends View {
    private final Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * The first fit happens only once, so later size changes keep what the user has moved.
     */
    private boolean placed;
    private float lastX, lastY, lastSpan;

    public M_SandboxView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && w > 0 && h > 0) {
            placed = true;
            // A 1000×800 view and a 2000×1000 bitmap give 0.6 × min(0.5, 0.8) = 0.3. That makes
            // the image 600×300, placed at (200,250).
            float scale = 0.6f * Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing a recycled bitmap throws, so a recycled one is skipped.
        if (!bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = 0, y = 0;
        int count = event.getPointerCount();
        // On ACTION_POINTER_UP the leaving finger is still in the event. It is left out so the
        // focus does not jump to it.
        boolean up = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP;
        int pointers = up ? count - 1 : count;
        // The focus point and finger spread of the fingers that stay down.
        for (int i = 0; i < count; i++) {
            if (up && i == event.getActionIndex()) continue;
            x += event.getX(i) / pointers;
            y += event.getY(i) / pointers;
        }
        // Spread needs two fingers; with one it is 0, and that stops scaling on the next move.
        float span = pointers > 1 ? spread(event, up ? event.getActionIndex() : -1) : 0;
        // Only a move changes the matrix. Other actions just store the new focus and spread, so a
        // finger landing or lifting does not shift the image.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                matrix.postTranslate(x - lastX, y - lastY);
                if (pointers > 1 && lastSpan > 0) {
                    // Scales by the ratio of spreads about the focus; a spread going from 200 to
                    // 220 scales by 1.1.
                    matrix.postScale(span / lastSpan, span / lastSpan, x, y);
                }
                invalidate();
                break;
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        return true;
    }

    /** Distance between the first two pointers other than the one leaving. */
    private static float spread(MotionEvent event, int skip) {
        // With skip 0 the pair is 1 and 2, with skip 1 it is 0 and 2, and with -1 (nobody leaving)
        // it is 0 and 1.
        int a = skip == 0 ? 1 : 0;
        int b = a + 1 == skip ? a + 2 : a + 1;
        // Without a second remaining pointer the spread is 0, and that stops scaling on the next
        // move.
        if (b >= event.getPointerCount()) return 0;
        return (float) Math.hypot(event.getX(a) - event.getX(b), event.getY(a) - event.getY(b));
    }
}
