/*
 * Starts MainActivity and lets 200 ms of posted startup work run. It then checks the default
 * desktop page and the five default icons, each with a non-null icon. It also checks that the
 * start button shows and hides the start menu on successive clicks.
 */
package com.calroro.computerlauncher2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.al.logic.studio.winx.launcher.zk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.DesktopItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsDefaultDesktopAndStartButtonTogglesStartMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(0, activity.view_pager_desktop.getCurrentItem());
        List<String> labels = new ArrayList<>();
        for (DesktopItem item : activity.desktopView.mViews) {
            // AppEmpty placeholders are skipped; every other item must have an icon, and its label
            // is the message, so a failure names the item.
            if (!item.type.equals("AppEmpty")) {
                labels.add(item.label);
                assertNotNull(item.label, item.icon);
            }
        }
        // containsAll allows extra items and any order, and the collected list is the message, so
        // a failure prints what was found.
        assertTrue(labels.toString(), labels.containsAll(Arrays.asList("This PC", "User", "Recycle Bin", "Network", "Locked Apps")));

        View startMenu = activity.findViewById(R.id.ll_start_menu);
        assertEquals(View.GONE, startMenu.getVisibility());
        activity.findViewById(R.id.iv_start).performClick();
        assertEquals(View.VISIBLE, startMenu.getVisibility());
        assertNotNull(activity.ll_start_menu_main);
        activity.findViewById(R.id.iv_start).performClick();
        assertEquals(View.GONE, startMenu.getVisibility());
    }
}
