/*
 * Draws the largest circle that fits the view. A 200×120 view gets radius 60, centred at (100,60).
 */
package connect.app.candyselfiecamera.beautylib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle as large as the view allows, drawn with the public paint (callers set its
 * colour and invalidate).
 */
public class M_CircleView extends View {

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public M_CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
