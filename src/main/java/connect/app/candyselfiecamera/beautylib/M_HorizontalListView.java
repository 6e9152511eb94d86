/*
 * Puts the adapter's views in a row at the list's full height. fillViews requests one child per
 * adapter item, with child i holding item i. onMeasure and onLayout place the children side by
 * side, shifted left by scrollOffset. All touches go to the GestureDetector: a scroll changes
 * scrollOffset and triggers layout again, and a tap on a child reports a click for the item at
 * that index. setAdapter must be called before items appear.
 */
package connect.app.candyselfiecamera.beautylib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A horizontal list of the adapter's views, side by side at the list's height. A drag scrolls it and a tap on
 * an item reports an item click.
 */
public class M_HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Pixels by which the row is shifted left. onLayout keeps it between 0 and the overflow width.
     */
    private int scrollOffset;
    private final GestureDetector gestureDetector;
    /**
     * Rebuilds the children whenever the adapter reports a change.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public M_HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The down must be claimed, or the detector would not report the later scroll and
                // tap.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so the offset grows and the
                // content moves left.
                scrollOffset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Only x is tested, against the child's laid-out edges, which already include
                    // the scroll shift.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // The child index is the adapter position because fillViews keeps child i
                        // for item i.
                        return performItemClick(child, i, adapter.getItemId(i));
                    }
                }
                return false;
            }
        });
        // Every tap is an item click: no tap is held back as the second half of a double tap.
        gestureDetector.setOnDoubleTapListener(null);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unhooks the old adapter, so its changes no longer rebuild this list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // The adapter must not be null, since it is used at once.
        adapter.registerDataSetObserver(observer);
        // Cleared first, so no view from the previous adapter is handed back as a convertView.
        removeAllViewsInLayout();
        fillViews();
    }

    /** Asks the adapter for every item's view again (reusing the ones shown) and lays them out. */
    private void fillViews() {
        for (int i = 0; i < adapter.getCount(); i++) {
            // The child at the same index is offered for reuse.
            View old = i < getChildCount() ? getChildAt(i) : null;
            View view = adapter.getView(i, old, this);
            if (view != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                LayoutParams params = view.getLayoutParams();
                // Without its own params, a view is as wide as it wraps and as tall as the list.
                addViewInLayout(view, i, params != null ? params : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            }
        }
        // Drops surplus children when the adapter has shrunk.
        while (getChildCount() > adapter.getCount()) {
            removeViewInLayout(getChildAt(getChildCount() - 1));
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getLayoutParams().width;
            // A fixed width is measured exactly. WRAP_CONTENT and MATCH_PARENT are negative, so
            // those children get at most the list's height as width. With height 120, a width of
            // 80 stays exactly 80, and a wrapping child can be at most 120 wide.
            child.measure(width >= 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        // Children 500 wide in a 300-wide view allow offsets of 0 to 200. When the children fit,
        // the upper bound is negative and max makes it 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, total - (right - left)));
        int x = -scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is placed right after the previous one, starting at minus the offset.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The children never receive touches; taps on them are resolved by onSingleTapUp.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
