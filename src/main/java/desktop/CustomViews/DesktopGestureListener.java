/*
 * Turns gestures on the desktop background into launcher actions. A fast downward fling opens the
 * notification panel through a status bar method found by reflection, and a fast upward fling
 * opens the start menu. A long press starts a widget drag, and a single tap clicks the desktop and
 * passes the tap on to the music widget when one exists. The constructor looks up the service and
 * method once. The context must be a MainActivity for the casts to work.
 */
package desktop.CustomViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.util.SettingsHelper;
import com.calroro.computerlauncher2.util.LauncherUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Detects gestures like touching, long touching and flinging on the background of the desktop
 */
class DesktopGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final Context context;
    private final DesktopView desktopView;
    private final float sensitivity;
    private Object statusBarService;
    private Method expandMethod;

    DesktopGestureListener(DesktopView desktopView, Context context) {
        this.desktopView = desktopView;
        this.context = context;

        // Threshold for velocityY, which GestureDetector reports in pixels per second, so one
        // fling speed is needed whatever the screen density.
        sensitivity = LauncherUtils.convertDpToPixel(1500, context);

        try {
            // Statusbar Expanding
            statusBarService = context.getSystemService("statusbar");
            @SuppressLint("PrivateApi") Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");

            // The panel method is named expandNotificationsPanel from API 17, while older releases
            // use expand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                expandMethod = statusbarManager.getMethod("expandNotificationsPanel");
            } else {
                expandMethod = statusbarManager.getMethod("expand");
            }
        } catch (Exception e) {
            // On failure the fields keep whatever was assigned before the exception, possibly
            // null, and onFling checks both before invoking.
            e.printStackTrace();
        }

    }

    // a fast fling down expands the status bar, a fast fling up opens the start menu
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (SettingsHelper.getGestureEnabled(context)) {
            // A positive velocityY means the finger moved down the screen, and a negative one
            // means it moved up.
            if (velocityY > sensitivity) {
                try {
                    if (statusBarService != null && expandMethod != null) {
                        expandMethod.invoke(statusBarService);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } else if (velocityY < -sensitivity) {
                ((MainActivity) context).startMenuClick();
            }
        }
        // Returns true even when gestures are disabled or the speed is below the threshold, so
        // every fling counts as consumed.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        desktopView.startSystemWidgetDrag();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        desktopView.desktopOnClick();
        if (((MainActivity) context).mMusicWidget != null) {
            ((MainActivity) context).mMusicWidget.getViewContainer().dispatchTouchEvent(e);
        }
        // Consumes the tap after both the desktop click and the forwarded touch.
        return true;
    }

}
