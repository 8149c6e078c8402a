package com.pelrivo.pelrivo.store;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that leaves a drag starting on one named child (a horizontal row) to that child,
 * so the row scrolls instead of the pager turning the page. setChildId(0) names none.
 */
public class StoreViewPager extends ViewPager {

    private int childId = 0;
    private boolean childDrag = false;

    public StoreViewPager(Context context) {
        super(context);
    }

    public StoreViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildId(int id) {
        childId = id;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The decision is made only at ACTION_DOWN and kept for the rest of the gesture. A drag
        // that starts on the row stays with it even after leaving the row.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // findViewById searches only the pager's own subtree.
            View child = childId == 0 ? null : findViewById(childId);
            Rect bounds = new Rect();
            // A row with no visible part on screen never claims the touch.
            childDrag = child != null && child.getGlobalVisibleRect(bounds)
                    && bounds.contains((int) event.getRawX(), (int) event.getRawY());
        }
        return !childDrag && super.onInterceptTouchEvent(event);
    }
}
