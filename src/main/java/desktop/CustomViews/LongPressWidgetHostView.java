package desktop.CustomViews;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.MotionEvent;

import com.calroro.computerlauncher2.activity.MainActivity;

/**
 * Widget host view that hands a touch held for more than 300 ms on to the desktop view,
 * and consumes the following release.
 */
public class LongPressWidgetHostView extends AppWidgetHostView {

    public long touchDownTime;
    public OnLongClickListener onLongClickListener;
    public OnTouchListener onTouchListener;
    boolean isLongPressCalled = false;
    private Context context;

    public LongPressWidgetHostView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Each new gesture starts without a pending long press.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isLongPressCalled = false;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // After a long press the release goes to the desktop view, and returning true
            // intercepts it so the widget gets no click.
            if (isLongPressCalled) {
                isLongPressCalled = false;
                ((MainActivity) context).desktopView.systemWidgetTouch(LongPressWidgetHostView.this, event);
                return true;
            }
        }

        if (onTouchListener != null) {
            onTouchListener.onTouch(this, event);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a move more than 300 ms after the down counts; from then on every move is
                // forwarded.
                if (System.currentTimeMillis() - touchDownTime > 300) {
                    ((MainActivity) context).desktopView.systemWidgetTouch(LongPressWidgetHostView.this, event);
                    if (!isLongPressCalled) {
                        isLongPressCalled = true;
                    }

                }
                break;
        }
        return false;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Stored rather than registered, so a long click never reaches it; onInterceptTouchEvent
        // hands long presses to the desktop view instead.
        onLongClickListener = l;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        onTouchListener = l;
    }


}
