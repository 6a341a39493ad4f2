/*
 * Reaches settings, colour, hidden-apps and themes screens the way a user would from the desktop,
 * then returns to MainActivity and checks that each choice reached the taskbar, desktop or start
 * menu. openSetting clicks the desktop menu entry, pauses MainActivity and builds the settings
 * screen from the recorded Intent. back tears that screen down and resumes MainActivity, and that
 * resume is where saved choices are expected to take effect. settingsScreen is shared by those two
 * helpers, so back only works after an openSetting. The themes tests point SettingsHelper at a
 * local server process or at a port with nothing listening.
 */
package com.calroro.computerlauncher2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.adapters.ThemesPagerAdapter;
import com.calroro.computerlauncher2.model.AppDetail;
import com.calroro.computerlauncher2.util.SettingsHelper;
import com.calroro.computerlauncher2.widgets.DesktopWidgetHost;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import desktop.CustomViews.DesktopView;
import desktop.Menus.DesktopContextMenu2;
import model.DesktopItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Passed to SettingsHelper to read stored values directly, and to the shadow package manager
     * to add apps.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ActivityController<LauncherSettingsActivity> settingsScreen;

    private static void idle() {
        // One 100 ms step of the paused main looper, running the posts that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The screen that the desktop menu's item (3 Themes, 4 Settings) starts. */
    private Intent fromDesktopMenu(MainActivity main, int item) {
        // A new menu is built on each call; createMenu must run before getMenu has a container,
        // and item is the index of the child clicked in it.
        DesktopContextMenu2 menu = new DesktopContextMenu2(main, main.desktopView);
        menu.createMenu();
        ((ViewGroup) menu.getMenu().findViewById(R.id.menu_container)).getChildAt(item).performClick();
        // Robolectric removes the Intent from its record when it is read, so a second call returns
        // the next started one or null.
        return nextStarted();
    }

    /** Leaves MainActivity for Settings (desktop menu) and taps the settings row. */
    private LauncherSettingsActivity openSetting(ActivityController<MainActivity> main, int row) {
        Intent intent = fromDesktopMenu(main.get(), 4);
        // Paused as Android would when another screen covers it, so the later resume runs the
        // desktop's resume-time updates.
        main.pause();
        settingsScreen = Robolectric.buildActivity(LauncherSettingsActivity.class, intent).setup();
        return tap(settingsScreen.get(), row);
    }

    /** Back from Settings to the desktop. */
    private void back(ActivityController<MainActivity> main) {
        // Destroys the settings screen built by the last openSetting before MainActivity resumes.
        settingsScreen.pause().stop().destroy();
        main.resume();
        idle();
    }

    private static LauncherSettingsActivity tap(LauncherSettingsActivity settings, int row) {
        ((ListView) settings.findViewById(R.id.lv_settings)).performItemClick(null, row, row);
        return settings;
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system choose a free port, which is read and released when the socket
        // closes, so it is only likely to stay free.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void pickInLatestDialog(int position) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void dateFormatPickedShowsInTaskbarClock() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // A clock widget with id 10001 is placed on the desktop so the test can check that it also
        // follows the new format.
        DesktopWidgetHost.addSystemWidget(main.get().desktopView, 10001, "Clock");
        LauncherSettingsActivity settings = openSetting(main, 0);
        // Option 1 of the date format dialog stores dd/MM/yyyy and marks the settings screen as
        // changed.
        pickInLatestDialog(1);
        assertEquals("dd/MM/yyyy", SettingsHelper.getDateFormat(ctx));
        assertTrue(settings.isDateFormatChanged);
        back(main);
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
        TextView clock = main.get().findViewById(R.id.tv_clock);
        assertTrue(clock.getText().toString(), clock.getText().toString().contains(today));
        View clockWidget = null;
        // The widget is found by id among the desktop items; if none matched, clockWidget stays
        // null and the next line throws.
        for (DesktopItem item : main.get().desktopView.mViews) if (item.widgetId == 10001) clockWidget = item.view;
        assertEquals(today, ((TextView) clockWidget.findViewById(R.id.tv_widget_value)).getText().toString());
    }

    @Test
    public void gridSizeRedrawsDesktopAndPinNeedsFourDigits() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Captured before Settings opens, because the resume below recomputes it.
        int before = main.get().desktopView.mViewSize;
        LauncherSettingsActivity settings = openSetting(main, 5);
        pickInLatestDialog(2);
        // Each PIN goes through a new dialog: 12 is too short and 12a is not all digits, so only
        // 1234 is stored, and the later invalid entry must not replace it.
        for (String pin : new String[]{"12", "1234", "12a"}) {
            tap(settings, 10);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) shadowOf(dialog).getView()).setText(pin);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals("1234", SettingsHelper.getAppPin(ctx));
        // Resuming applies the smaller grid from option 2 and clears the refresh flag the size
        // choice set.
        main.resume();
        idle();
        assertTrue(main.get().desktopView.mViewSize < before);
        assertFalse(SettingsHelper.getRefreshGrid(ctx));
    }

    @Test
    public void classicMenuAndColourPickedShowInStartMenu() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Rows 9 then 8 on the same settings screen: the first turns on the classic menu, checked
        // through legacyStartMenuView, and the second starts ColorsActivity, built here from the
        // recorded Intent.
        tap(openSetting(main, 9), 8);
        ColorsActivity colors = Robolectric.buildActivity(ColorsActivity.class, nextStarted()).setup().get();
        GridView grid = colors.findViewById(R.id.gv_colors);
        // Clicking a colour tile stores the choice and finishes the picker.
        grid.getAdapter().getView(3, null, grid).performClick();
        assertTrue(colors.isFinishing());
        // A fresh picker shows tile 3 as selected, so the choice was stored and not just held by
        // the first instance.
        GridView again = Robolectric.buildActivity(ColorsActivity.class).setup().get().findViewById(R.id.gv_colors);
        assertEquals(View.VISIBLE, again.getAdapter().getView(3, null, again).findViewById(R.id.iv_selected_color).getVisibility());
        main.resume();
        // The colors array entries have no leading #, so one is added before parsing entry 3.
        int expected = Color.parseColor("#" + ctx.getResources().getStringArray(R.array.colors)[3]);
        assertTrue(main.get().legacyStartMenuView != null);
        assertEquals(expected, ((ColorDrawable) main.get().ll_start_menu_main.getBackground()).getColor());
    }

    /** Mail, a launcher app the start menu lists. */
    private void addMailApp() {
        // Registers an activity for the launcher MAIN intent, with a fixed label so the app can be
        // found by name in appList and in list rows.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.example.mail";
        ri.activityInfo.name = "com.example.mail.Main";
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = "com.example.mail";
        ri.nonLocalizedLabel = "Mail";
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    @Test
    public void hiddenAppLeavesStartMenu() throws Exception {
        addMailApp();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(hasApp(main.get(), "Mail"));
        // Hide from the start menu's popup, then untick in Hidden Apps: listed again.
        for (AppDetail app : main.get().appList) {
            if (app.label.equals("Mail")) {
                // The popup action is called directly rather than through a long press; afterwards
                // Mail must be gone from appList.
                main.get().listLongClickShowPopup(app, 2, main.get().appList.indexOf(app));
                break;
            }
        }
        assertFalse(hasApp(main.get(), "Mail"));
        // Each visit to Hidden Apps toggles the row, so the first visit lists Mail again and the
        // second hides it.
        tickInHiddenApps(main, "Mail");
        assertTrue(hasApp(main.get(), "Mail"));
        tickInHiddenApps(main, "Mail");
        assertFalse(hasApp(main.get(), "Mail"));
        ActivityController<AppsListActivity> apps = Robolectric.buildActivity(AppsListActivity.class).setup();
        idle();
        RecyclerView list = apps.get().findViewById(R.id.rv_apps_list);
        // Mail is hidden at this point, and its box reads checked.
        assertTrue(((CheckBox) row(list, "Mail").findViewById(R.id.cb_apps)).isChecked());
        // Leaving the screen ends its icon loader and the loader's threads.
        Object icons = field(field(apps.get(), "adapter"), "mPicasso");
        apps.pause().stop().destroy();
        // Fields are reached by their declared names through reflection, so renaming adapter,
        // mPicasso or shutdown breaks this test at run time.
        assertTrue((Boolean) field(icons, "shutdown"));
    }

    /** Settings -> Hidden Apps, taps the app's row, back to the desktop. */
    private void tickInHiddenApps(ActivityController<MainActivity> main, String label) {
        // Row 11 is Hidden Apps; its started Intent builds the list screen.
        openSetting(main, 11);
        ActivityController<AppsListActivity> apps = Robolectric.buildActivity(AppsListActivity.class, nextStarted()).setup();
        idle();
        // Clicking the whole row toggles the app's hidden state.
        row(apps.get().findViewById(R.id.rv_apps_list), label).performClick();
        apps.pause().stop().destroy();
        main.resume();
    }

    private static void flingUp(DesktopView desktop) {
        long t = SystemClock.uptimeMillis();
        // A 20 ms swipe from y 600 up to 100, fed straight to the desktop's touch handler, which
        // shows the start menu before the settings below and must not after them.
        desktop.onDesktopViewTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 600, 0));
        desktop.onDesktopViewTouch(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 350, 0));
        desktop.onDesktopViewTouch(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, 100, 0));
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared by the object's own class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void otherEntriesShowOnDesktopAndStartMenuAfterReturning() throws Exception {
        // Brightness is seeded at 100 before any screen starts.
        Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        addMailApp();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        View startMenu = main.get().findViewById(R.id.ll_start_menu);
        flingUp(main.get().desktopView);
        assertEquals(View.VISIBLE, startMenu.getVisibility());
        // Closed so the second fling starts from a hidden menu.
        main.get().hideStartMenu();
        LauncherSettingsActivity settings = openSetting(main, 1);
        AlertDialog brightness = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((CheckBox) brightness.findViewById(androidx.appcompat.R.id.checkbox)).setChecked(true);
        brightness.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(settings.isCalibrateBrightness);
        // Rows 2, 3, 4, 6 and 7 change the settings whose effects are checked after back: hidden
        // system bars, no start menu on swipe, desktop tint and shadow colour, and start menu text
        // colour.
        tap(settings, 2);
        pickInLatestDialog(0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // tap returns its activity, so rows 3 and 4 are tapped one after the other.
        tap(tap(settings, 3), 4);
        tap(settings, 6);
        pickInLatestDialog(10);
        tap(settings, 7);
        pickInLatestDialog(10);
        // Five stars plus OK starts a store page for this package, checked by the end of the
        // Intent's data.
        tap(settings, 12);
        AlertDialog rating = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.dialog_rating_rating_bar)).setRating(5);
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(nextStarted().getDataString().endsWith("details?id=" + ctx.getPackageName()));
        back(main);

        // Both flags must be set in the decor view's visibility; the mask ignores any others.
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        assertEquals(hidden, main.get().getWindow().getDecorView().getSystemUiVisibility() & hidden);
        flingUp(main.get().desktopView);
        assertEquals(View.GONE, startMenu.getVisibility());
        assertEquals(true, field(main.get().desktopView, "isTintEnabled"));
        assertEquals(0xFFE81123, ((Paint) field(main.get().desktopView, "shadowPaint")).getColor());
        main.get().findViewById(R.id.iv_notification).performClick();
        assertEquals(100, ((SeekBar) main.get().findViewById(R.id.sb_brightness)).getMax());
        RecyclerView apps = startMenu.findViewById(R.id.rv_apps_list);
        // The list is measured and laid out by hand so that its rows exist as children for row to
        // find.
        apps.measure(1000, 1000);
        apps.layout(0, 0, 1000, 1000);
        assertEquals(0xFFE81123, ((TextView) row(apps, "Mail").findViewById(R.id.tv_app_name)).getCurrentTextColor());
    }

    private static View row(RecyclerView list, String label) {
        // Only laid-out children are searched; a missing label throws with the label as its
        // message.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.contentEquals(((TextView) row.findViewById(R.id.tv_app_name)).getText())) return row;
        }
        throw new AssertionError(label);
    }

    private static boolean hasApp(MainActivity main, String label) {
        for (AppDetail app : main.appList) if (app.label.equals(label)) return true;
        return false;
    }

    private static GridView marketGrid(Fragment page) throws InterruptedException {
        // Polls up to 100 times, idling and sleeping 20 ms, because the page sets its adapter only
        // when its off-thread catalogue load returns; that is at least two seconds of real time
        // before the error.
        for (int i = 0; i < 100; i++) {
            idle();
            if (page.getView() != null) {
                GridView grid = page.getView().findViewById(R.id.gv_market);
                if (grid.getAdapter() != null) return grid;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("market page not loaded");
    }

    @Test
    public void themesPagesFollowBottomBarAndListStandInCatalogues() throws Exception {
        int port = freePort();
        // Runs the server source file with the current JDK's java launcher, passing the port and
        // the catalogue folder, both relative to the working directory of the test run.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/market/MarketServer.java", "" + port, "stubs/market").redirectErrorStream(true).start();
        try {
            // Blocks until the server prints its first line, taken as the sign that it is ready
            // before the address is saved.
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            SettingsHelper.setMarketAddress(ctx, "http://127.0.0.1:" + port);
            ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class,
                    new Intent(ctx, ThemesActivity.class).putExtra("tab_pos", 2)).setup().get();
            ViewPager pager = themes.findViewById(R.id.pager);
            BottomNavigationView nav = themes.findViewById(R.id.navigation);
            assertEquals(4, pager.getAdapter().getCount());
            assertEquals(2, pager.getCurrentItem());
            assertTrue(nav.getMenu().findItem(R.id.app_menu).isChecked());
            int[] ids = {R.id.theme_menu, R.id.lock_screen_menu, R.id.app_menu, R.id.games_menu};
            // Expected catalogue sizes per page, walked from page 3 down to 0 so every selection
            // moves the pager.
            int[] sizes = {2, 2, 3, 2};
            for (int i = 3; i >= 0; i--) {
                nav.setSelectedItemId(ids[i]);
                assertEquals(i, pager.getCurrentItem());
                GridView grid = marketGrid(((ThemesPagerAdapter) pager.getAdapter()).getItem(i));
                assertEquals(sizes[i], grid.getAdapter().getCount());
            }
            pager.setCurrentItem(3);
            assertTrue(nav.getMenu().findItem(R.id.games_menu).isChecked());
            pager.setCurrentItem(0);
            assertTrue(nav.getMenu().findItem(R.id.theme_menu).isChecked());

            PackageInfo pack = new PackageInfo();
            pack.packageName = "com.calroro.iconpack.standin";
            pack.applicationInfo = new ApplicationInfo();
            pack.applicationInfo.packageName = pack.packageName;
            // With this package installed, clicking entry 0 stores it as the package name and asks
            // for a grid refresh, while entry 1 opens its market page.
            shadowOf(ctx.getPackageManager()).installPackage(pack);
            GridView grid = marketGrid(((ThemesPagerAdapter) pager.getAdapter()).getItem(0));
            grid.performItemClick(null, 0, 0);
            assertEquals("com.calroro.iconpack.standin", SettingsHelper.getPkgName(ctx));
            assertTrue(SettingsHelper.getRefreshGrid(ctx));
            grid.performItemClick(null, 1, 1);
            assertEquals("market://details?id=com.example.theme.blueglass", nextStarted().getDataString());

            themes.onBackPressed();
            assertTrue(themes.isFinishing());
            // Back finishes the screen with the left-in transition.
            assertEquals(R.anim.anim_left_in, shadowOf(themes).getPendingTransitionEnterAnimationResourceId());
        } finally {
            // The server process is destroyed even when an assertion fails.
            server.destroy();
        }
    }

    @Test
    public void marketPageSaysSoWhenServerIsDown() throws Exception {
        // A freshly released port with nothing listening, so the catalogue request fails.
        SettingsHelper.setMarketAddress(ctx, "http://127.0.0.1:" + freePort());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Themes is reached through item 3 of the desktop menu.
        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class, fromDesktopMenu(main, 3)).setup().get();
        ViewPager pager = themes.findViewById(R.id.pager);
        Fragment page = ((ThemesPagerAdapter) pager.getAdapter()).getItem(0);
        // A failed load still sets an empty adapter, so marketGrid returns, and the error text is
        // shown.
        assertEquals(0, marketGrid(page).getAdapter().getCount());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.tv_market_error).getVisibility());
    }
}
