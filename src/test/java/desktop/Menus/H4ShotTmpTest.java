package desktop.Menus;

import static org.robolectric.Shadows.shadowOf;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.widgets.DesktopWidgetHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;
import java.time.Duration;
import model.DesktopItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class H4ShotTmpTest {
    void idle() { for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }
    @Test
    public void shot() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        DesktopWidgetHost.addSystemWidget(a.desktopView, 10002, "Battery");
        DesktopWidgetHost.addSystemWidget(a.desktopView, 10007, "Music Player");
        idle();
        a.desktopView.createFolderWindow(a.getString(com.al.logic.studio.winx.launcher.zk.R.string.locked_apps));
        DesktopItem empty = null;
        for (DesktopItem d : a.desktopView.mViews) if (d.type.equals("AppEmpty")) empty = d;
        long now = SystemClock.uptimeMillis();
        a.desktopView.onDesktopViewTouch(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, empty.xP + 5, empty.yP + 5, 0));
        a.desktopView.onDesktopViewLongClick();
        idle();
        View screen = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/h4shot.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
}
