package desktop.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The desktop pager; paging is switched off while an icon, a widget or a window is dragged.
 */
public class DesktopViewPager extends ViewPager {
    /**
     * Starts true, so the pager swipes until setPagingEnabled(false).
     */
    private boolean isPagingEnabled = true;

    public DesktopViewPager(Context context) {
        super(context);
    }

    public DesktopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        isPagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuits: while disabled, ViewPager's own handling is never called, so the pager
        // neither intercepts nor scrolls and pages stay put.
        return isPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isPagingEnabled && super.onInterceptTouchEvent(event);
    }
}
