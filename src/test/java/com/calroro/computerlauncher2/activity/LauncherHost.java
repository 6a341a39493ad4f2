/*
 * Starts MainActivity on a 640 by 360 dp xhdpi screen with native graphics, so drawing produces
 * real pixels. After a second of main-looper work it draws the decor view into a bitmap and saves
 * it as a PNG in the java.io.tmpdir folder. It then prints that path and the label and type of
 * every desktop item that is not an AppEmpty placeholder.
 */
package com.calroro.computerlauncher2.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import model.DesktopItem;

/**
 * The host: starts the launcher as Android would, writes a picture of the screen to the build
 * folder and prints the desktop items it shows. Run it with `mvn -B test -Dtest=LauncherHost`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class LauncherHost {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ten 100 ms steps give posted startup work a full second before the screen is drawn.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View screen = activity.getWindow().getDecorView();
        // setup has already measured and laid out the decor view, so its size follows the
        // configured screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File picture = new File(System.getProperty("java.io.tmpdir"), "launcher.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: " + picture.getAbsolutePath());
        for (DesktopItem item : activity.desktopView.mViews) {
            if (!item.type.equals("AppEmpty")) {
                System.out.println("Desktop item: " + item.label + " (" + item.type + ")");
            }
        }
    }
}
