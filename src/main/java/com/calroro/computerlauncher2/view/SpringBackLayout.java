/*
 * Adds rubber-band over-scroll to its first child. onInterceptTouchEvent watches each move and
 * takes over the gesture only once the finger has passed the touch slop in a direction the child
 * can no longer scroll. From then on onTouchEvent moves the child by the damped finger distance
 * and, on release or cancel, animates it back with an overshoot. downY and dragging are shared by
 * the two handlers, and downY is reset at the point of takeover.
 */
package com.calroro.computerlauncher2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

/**
 * Holds one scrolling view. Dragging past its top or bottom end moves the content with the finger
 * (damped); on release it springs back into place.
 */
public class SpringBackLayout extends FrameLayout {
    /**
     * The content moves this fraction of the finger's travel, e.g. a 100 px pull moves it 40 px.
     */
    private static final float DAMPING = 0.4f;
    /**
     * The minimum finger travel before a move counts as a drag, so taps and small jitters still
     * reach the child.
     */
    private final int touchSlop;
    private float downY;
    private boolean dragging;

    public SpringBackLayout(Context context) {
        this(context, null);
    }

    public SpringBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View content() {
        // Only the first child is moved; any others stay where they are.
        return getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Over-scroll: pulling down at the top, or up at the bottom.
                if (Math.abs(dy) > touchSlop && ((dy > 0 && !content.canScrollVertically(-1))
                        || (dy < 0 && !content.canScrollVertically(1)))) {
                    dragging = true;
                    // Restarts the measurement where the takeover happens, so the translation
                    // grows from zero instead of jumping by the slop already travelled.
                    downY = ev.getY();
                }
                break;
            default:
                break;
        }
        // Once this returns true, the framework cancels the child's gesture and sends the rest of
        // it to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down event; returning true keeps the rest of the
                // gesture coming here.
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Stops a spring-back still running, so it does not fight the finger.
                content.animate().cancel();
                // Translation is measured from downY with no limit, in either direction.
                content.setTranslationY((ev.getY() - downY) * DAMPING);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the flag so the next gesture starts with intercepting off.
                dragging = false;
                springBack();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * Animates the content back to where it sits without over-scroll.
     */
    private void springBack() {
        View content = content();
        if (content != null) {
            content.animate().translationY(0).setDuration(300).setInterpolator(new OvershootInterpolator()).start();
        }
    }
}
