/*
 * CoordinatorLayout calls onLayoutChild, which lets the parent lay the view out, keeps a reference
 * to it and positions it by translating it upward by (1 − slideOffset) of its height. setState
 * runs a 250 ms ValueAnimator from the current offset to the target. On every frame it re-places
 * the view and reports onSlide, and on the last frame it reports the new state. A state set before
 * the first layout is stored without animation, and the next layout applies its offset.
 */
package com.pelrivo.pelrivo;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The drawer that slides down from the top of a CoordinatorLayout: collapsed (4) it sits just above
 * the screen, expanded (3) its top meets the parent's top. setState slides it between the two,
 * telling the callback the offset on the way (0 closed, 1 open).
 */
public class TopSheetBehavior extends CoordinatorLayout.Behavior<View> {

    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;

    /**
     * Starts collapsed with offset 0, so the first layout puts the view entirely above the
     * parent's top.
     */
    private int state = STATE_COLLAPSED;
    private float slideOffset = 0;
    private View sheet;
    private TopSheetCallback callback;

    public TopSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Throws unless the view's layout params are CoordinatorLayout params carrying this behavior.
     */
    public static TopSheetBehavior from(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)
                || !(((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof TopSheetBehavior)) {
            throw new IllegalArgumentException("The view has no TopSheetBehavior");
        }
        return (TopSheetBehavior) ((CoordinatorLayout.LayoutParams) params).getBehavior();
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // The parent lays the child out normally first; place() then only changes its translation,
        // not its laid-out position.
        parent.onLayoutChild(child, layoutDirection);
        sheet = child;
        place();
        // Returning true tells CoordinatorLayout the child has been laid out here.
        return true;
    }

    public int getState() {
        return state;
    }

    public void setState(final int newState) {
        if (newState == state) {
            return;
        }
        // Only EXPANDED targets 1; any other value, COLLAPSED included, targets 0.
        final float target = newState == STATE_EXPANDED ? 1 : 0;
        // Before the first layout there is no view to move, so only the fields change;
        // onLayoutChild calls place() later with this offset.
        if (sheet == null) {
            state = newState;
            slideOffset = target;
            return;
        }
        // SETTLING is reported once, before the first frame.
        state = STATE_SETTLING;
        if (callback != null) {
            callback.onStateChanged(sheet, state);
        }
        // The animation starts from the current offset, so a request made mid-slide continues from
        // where the sheet is.
        ValueAnimator animator = ValueAnimator.ofFloat(slideOffset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                slideOffset = (float) animation.getAnimatedValue();
                place();
                if (callback != null) {
                    callback.onSlide(sheet, slideOffset);
                }
                // Only the last frame has an animated fraction of exactly 1, so the final state is
                // set and reported once.
                if (animation.getAnimatedFraction() == 1) {
                    state = newState;
                    if (callback != null) {
                        callback.onStateChanged(sheet, state);
                    }
                }
            }
        });
        animator.start();
    }

    public void setTopSheetCallback(TopSheetCallback callback) {
        this.callback = callback;
    }

    private void place() {
        // Example: a 400 px sheet at offset 0.25 is translated by −(0.75 × 400) = −300, which
        // leaves its bottom 100 px showing.
        sheet.setTranslationY(-(1 - slideOffset) * sheet.getHeight());
    }

    public abstract static class TopSheetCallback {

        public abstract void onStateChanged(@NonNull View topSheet, int newState);

        public abstract void onSlide(@NonNull View topSheet, float slideOffset);
    }
}
