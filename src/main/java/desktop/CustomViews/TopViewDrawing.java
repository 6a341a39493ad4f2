/*
 * Draws one bitmap at a stored position over the desktop and passes every touch and long click on
 * to the desktop view and the desktop pager. setParams only stores the bitmap and coordinates
 * without invalidating, so the change shows on the next redraw. clearDrawing drops the bitmap and
 * invalidates straight away.
 */
package desktop.CustomViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calroro.computerlauncher2.activity.MainActivity;

/**
 * Overlay above the desktop that draws a single bitmap at a given position
 * and passes its touches on to the desktop view and the desktop pager.
 */
public class TopViewDrawing extends FrameLayout implements View.OnTouchListener, View.OnLongClickListener {
    Context mContext;
    boolean clear;
    Bitmap icon;
    int x, y;

    public TopViewDrawing(@NonNull Context context) {
        super(context);
        this.mContext = context;
        setOnTouchListener(this);
        setOnLongClickListener(this);
    }

    public TopViewDrawing(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setOnTouchListener(this);
        setOnLongClickListener(this);
    }

    public TopViewDrawing(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        setOnTouchListener(this);
        setOnLongClickListener(this);
    }

    public void clearDrawing() {
        clear = true;
        icon = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing a recycled Bitmap throws, so a bitmap recycled elsewhere is skipped rather than
        // drawn.
        if (icon != null && !icon.isRecycled()) {
            canvas.drawBitmap(icon, x, y, null);
        }
        // The clear flag lasts for a single draw pass and is reset here.
        if (clear) {
            canvas.drawColor(Color.TRANSPARENT);
            clear = false;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        ((MainActivity) mContext).desktopView.onDesktopViewLongClick();
        // Returning false leaves the long click unconsumed.
        return false;
    }

    /**
     * Each event goes to the desktop view and then to both the pager's onTouchEvent and its
     * onInterceptTouchEvent, so the pager can still react to swipes that start on this overlay.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ((MainActivity) mContext).desktopView.onDesktopViewTouch(event);
        ((MainActivity) mContext).view_pager_desktop.onTouchEvent(event);
        ((MainActivity) mContext).view_pager_desktop.onInterceptTouchEvent(event);
        // Returning false lets View carry on with its own touch handling, which is what still
        // detects the long click sent to onLongClick.
        return false;
    }

    public void setParams(Bitmap icon, int x, int y) {
        this.icon = icon;
        this.x = x;
        this.y = y;
    }

}
