/*
 * Runs MainActivity under Robolectric on a 360x640dp xhdpi screen and checks what long presses,
 * taps and drags on its DesktopView lead to. Each test gets a freshly set-up activity. The helpers
 * feed MotionEvents straight into dv.onDesktopViewTouch, advance the main looper in 100 ms steps
 * so that posted work runs, and click rows of the newest menu added to activity.topViewDrawing.
 * Results are read back from dv.mViews, FolderHelper's stored rows, the activity's started intents
 * and the latest AlertDialog. Every press follows the same order of down, idle,
 * onDesktopViewLongClick, then a move or a release.
 */
package desktop.Menus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.util.LauncherUtils;
import com.calroro.computerlauncher2.util.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.time.Duration;
import java.util.Properties;

import desktop.CustomViews.DesktopView;
import desktop.CustomViews.LongPressWidgetHostView;
import model.DesktopItem;
import storage.FolderHelper;

/** What a long press on MainActivity's desktop opens, and each menu entry's action. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenusTest {
    private MainActivity activity;
    /**
     * Cached from activity; whenever activity is rebuilt it has to be read again, or touches would
     * still go to the old activity's view.
     */
    private DesktopView dv;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, and the following second of
        // looper time lets the work it posted finish before desktopView is read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(10);
        dv = activity.desktopView;
    }

    private void idle(int times) {
        // Each step moves the main looper's clock on by 100 ms and runs whatever is due by then,
        // so idle(8) covers 800 ms and idle(10) a full second.
        for (int i = 0; i < times; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and metaState is 0; the event goes to the handler
        // directly, with no view dispatch or hit testing.
        dv.onDesktopViewTouch(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private DesktopItem find(String label) {
        // Returns the first match in mViews and skips AppEmpty cells; a null result is how the
        // tests see that an item has gone from the page shown.
        for (DesktopItem d : dv.mViews) if (d.label.equals(label) && !d.type.equals("AppEmpty")) return d;
        return null;
    }

    /** Long press (as TopViewDrawing's) on the cell of item, or on an empty cell when null. */
    private void longPress(DesktopItem item) {
        // The loop has no break, so the last AppEmpty cell in mViews wins; if there is none, item
        // stays null and the next line throws NullPointerException.
        if (item == null) for (DesktopItem d : dv.mViews) if (d.type.equals("AppEmpty")) item = d;
        // Offsetting xP and yP by 5 px puts the touch just inside the cell's corner rather than on
        // its edge.
        touch(MotionEvent.ACTION_DOWN, item.xP + 5, item.yP + 5);
        idle(8);
        // The long click is called by hand between down and up instead of being left to the view,
        // after 800 ms of looper time with the finger down.
        dv.onDesktopViewLongClick();
        // Releasing where it pressed leaves the item in place with its menu open; in
        // newFolderDropOpenRemove a move before the up drags the item instead.
        touch(MotionEvent.ACTION_UP, item.xP + 5, item.yP + 5);
    }

    /** Clicks entry i of the menu last added to the overlay; returns its label. */
    private String clickEntry(int i) {
        ViewGroup overlay = activity.topViewDrawing;
        // The newest child of topViewDrawing is taken as the menu, so this must follow the press
        // that opened it with no other overlay added in between.
        ViewGroup entries = overlay.getChildAt(overlay.getChildCount() - 1).findViewById(R.id.menu_container);
        // The label is read before the click, since clicking may take the menu off the overlay.
        String label = ((TextView) entries.getChildAt(i).findViewById(R.id.item_text)).getText().toString();
        entries.getChildAt(i).performClick();
        idle(2);
        return label;
    }

    private DesktopItem addApp(String label, String pkg, String cls) {
        DesktopItem app = new DesktopItem();
        app.type = "AppIcon";
        app.label = label;
        app.pkg = pkg;
        app.infoName = cls;
        // The assertion stops the test at once if addShortcut refuses the item.
        assertTrue(activity.addShortcut(app));
        idle(2);
        return find(label);
    }

    @Test
    public void newFolderDropOpenRemove() {
        // In the tests, the empty-cell menu offers New Folder, Widgets and Refresh as entries 0 to
        // 2.
        longPress(null);
        assertEquals("New Folder", clickEntry(0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_folder_name)).setText("Work");
        // Confirming with Work typed in gives an AppFolderIcon named Work, with the folder_yellow
        // resource and a drawn icon.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(2);
        DesktopItem folder = find("Work");
        assertEquals("AppFolderIcon", folder.type);
        assertEquals("folder_yellow", folder.resIdName);
        assertNotNull(folder.icon);

        DesktopItem app = addApp("Notes", "com.example.notes", "com.example.notes.MainActivity");
        touch(MotionEvent.ACTION_DOWN, app.xP + 5, app.yP + 5);
        idle(8);
        // This uses the same press as longPress, but a MOVE onto the folder's cell comes between
        // the long click and the UP. That drops Notes into Work: it leaves the desktop and becomes
        // Work's only stored row.
        dv.onDesktopViewLongClick();
        touch(MotionEvent.ACTION_MOVE, folder.xP + 5, folder.yP + 5);
        touch(MotionEvent.ACTION_UP, folder.xP + 5, folder.yP + 5);
        idle(2);
        assertNull(find("Notes"));
        assertEquals(1, FolderHelper.getAllData("Work").size());

        // A tap, down then up with no long click, opens the folder in dv.appFolderWindow instead
        // of a menu.
        touch(MotionEvent.ACTION_DOWN, folder.xP + 5, folder.yP + 5);
        touch(MotionEvent.ACTION_UP, folder.xP + 5, folder.yP + 5);
        idle(3);
        android.view.View window = dv.appFolderWindow.getMenu();
        GridView grid = window.findViewById(R.id.gv_window_items);
        assertEquals(1, grid.getCount());
        // The grid's long-click listener is called directly on its first child to open the item
        // menu. Removing the last item through that menu also takes the folder window off
        // topViewDrawing.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        assertEquals("Remove", clickEntry(1));
        assertEquals(0, FolderHelper.getAllData("Work").size());
        assertEquals(-1, activity.topViewDrawing.indexOfChild(window));
    }

    @Test
    public void folderWindowDragsByTitleAndFolderMenusOpenAndRemove() {
        DesktopItem folder = new DesktopItem();
        folder.type = "AppFolderIcon";
        folder.label = "Work";
        // One DesktopItem is added twice, with pageNo 0 and then 1, giving a Work folder on each
        // page. Each of them gets one app written straight to FolderHelper with the matching page.
        for (int page = 0; page < 2; page++) {
            folder.pageNo = page;
            assertTrue(activity.addShortcut(folder));
            DesktopItem app = new DesktopItem();
            app.type = "AppIcon";
            app.label = "App" + page;
            app.pkg = "com.example.a" + page;
            app.parentFolder = "Work";
            app.pageNo = page;
            FolderHelper.insertItem(app);
        }
        // Refreshes dv after storage was changed directly rather than through the activity.
        dv.refreshAppGrid();
        longPress(find("Work"));
        assertEquals("Open", clickEntry(0));
        android.view.View window = dv.appFolderWindow.getMenu(), title = window.findViewById(R.id.ll_title_bar);
        long now = SystemClock.uptimeMillis();
        // During a drag by the title bar, from a down at 10,10 to a move at 300,400,
        // dv.currentWindow holds the window's ll_window.
        title.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300, 400, 0));
        assertSame(window.findViewById(R.id.ll_window), dv.currentWindow);
        // A draw pass onto a bitmap of dv's size comes before the position check. The window is
        // then expected to be centred on the finger's x within 1 px; for example, a 200 px wide
        // window sits at X 200.
        dv.draw(new Canvas(Bitmap.createBitmap(dv.getWidth(), dv.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(300 - dv.currentWindow.getWidth() / 2, dv.currentWindow.getX(), 1);
        // The up ends the drag and clears currentWindow; the close button then takes the window
        // off the overlay.
        title.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 400, 0));
        assertNull(dv.currentWindow);
        window.findViewById(R.id.iv_window_close).performClick();
        assertEquals(-1, activity.topViewDrawing.indexOfChild(window));

        // Entry 1 removes the page-0 folder; find still gives null although page 1 keeps a Work
        // folder, because that one is not in mViews.
        longPress(find("Work"));
        assertEquals("Remove", clickEntry(1));
        assertNull(find("Work"));
        // the folder of the same name on page 1 keeps its app
        assertEquals(1, FolderHelper.getAllData("Work").size());
    }

    @Test
    public void fileFolderShortcutOpensExplorerAndIsRemoved() {
        DesktopItem docs = new DesktopItem();
        docs.type = "FileFolderIcon";
        docs.label = "Docs";
        // For a FileFolderIcon, pkg holds a folder path, and the hidden recycle bin's parent
        // serves as one.
        docs.pkg = LauncherUtils.getHiddenRecycleBin().getParent();
        assertTrue(activity.addShortcut(docs));
        idle(2);
        longPress(find("Docs"));
        // Entry 0 opens the path in the activity's explorer fragment, myFragOne; entry 1 then
        // takes the shortcut off the desktop.
        assertEquals("Open", clickEntry(0));
        idle(2);
        assertNotNull(activity.myFragOne);
        longPress(find("Docs"));
        assertEquals("Remove", clickEntry(1));
        assertNull(find("Docs"));
    }

    @Test
    public void appMenuOpensUninstallsAndPinsToTaskbar() {
        addApp("Notes", "com.example.notes", "com.example.notes.MainActivity");
        // The app menu is read as Open 0, Uninstall 2, Change icon 3 and Pin to taskbar 4. Open
        // starts the activity named by the item's infoName.
        longPress(find("Notes"));
        assertEquals("Open", clickEntry(0));
        assertEquals("com.example.notes.MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        longPress(find("Notes"));
        assertEquals("Pin to taskbar", clickEntry(4));
        // Pinning appends the app to the end of activity.taskbarApps.
        assertEquals("com.example.notes", activity.taskbarApps.get(activity.taskbarApps.size() - 1).pkg);
        longPress(find("Notes"));
        assertEquals("Uninstall", clickEntry(2));
        // Uninstall is started for a result, and the icon is checked only after RESULT_OK is fed
        // back and the looper runs.
        Intent uninstall = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(uninstall, android.app.Activity.RESULT_OK, null);
        idle(2);
        assertNull(find("Notes"));
    }

    @Test
    public void installedAppWidgetIsBoundAndMusicWidgetRemovedFromItsMenu() {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.example.w", "com.example.w.Provider");
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = "com.example.w";
        info.providerInfo.nonLocalizedLabel = "Weather";
        info.providerInfo.applicationInfo = new ApplicationInfo();
        // Registers a provider labelled Weather and allows binding, so binding its widget id can
        // succeed without a permission prompt.
        shadowOf(AppWidgetManager.getInstance(activity)).addInstalledProvider(info);
        shadowOf(AppWidgetManager.getInstance(activity)).setAllowedToBindAppWidgets(true);
        longPress(null);
        // Entry 1 opens the widget list; the tests pick Date and Time at 0, Battery at 1, Music
        // Player at 4 and the installed Weather provider at 5.
        clickEntry(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        idle(2);
        // A bound widget from another package sits in the item's view as its first child, a
        // LongPressWidgetHostView.
        assertTrue(((ViewGroup) find("Weather").view).getChildAt(0) instanceof LongPressWidgetHostView);

        longPress(null);
        clickEntry(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        idle(3);
        DesktopItem music = find("Music Player");
        // The new music widget shows R.string.no_music, and the activity keeps it in mMusicWidget.
        assertEquals(activity.getString(R.string.no_music), ((TextView) music.view.findViewById(R.id.tv_widget_value)).getText().toString());
        assertNotNull(activity.mMusicWidget);
        touch(MotionEvent.ACTION_DOWN, music.xP + 5, music.yP + 5);
        idle(8);
        dv.onDesktopViewLongClick();
        touch(MotionEvent.ACTION_UP, music.xP + 5, music.yP + 5);
        // On a widget the menu's first entry is Remove. Removing clears mMusicWidget and leaves
        // only the Weather widget's row in the Widgets folder.
        assertEquals("Remove", clickEntry(0));
        assertNull(find("Music Player"));
        assertNull(activity.mMusicWidget);
        assertEquals(1, FolderHelper.getAllData("Widgets").size());
    }

    @Test
    public void batteryWidgetShowsLevelAndIsRemovedOverXRemove() {
        // The sticky broadcast is in place before the widget is added, and level 80 of scale 100
        // is shown as 80%.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        longPress(null);
        assertEquals("Widgets", clickEntry(1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle(3);
        DesktopItem widget = find("Battery");
        assertEquals(10002, widget.widgetId);
        assertEquals(360, widget.view.getWidth()); // the layout's 180dp at xhdpi
        assertEquals("80%", ((TextView) widget.view.findViewById(R.id.tv_widget_value)).getText().toString());

        // The press is at the widget's centre. After the long click, a move to the bottom centre
        // 50 px above dv's lower edge and a draw pass, the release there removes the widget,
        // clears batteryWidget and empties the Widgets folder.
        int x = widget.xP + widget.view.getWidth() / 2, y = widget.yP + widget.view.getHeight() / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        idle(8);
        dv.onDesktopViewLongClick();
        touch(MotionEvent.ACTION_MOVE, dv.getWidth() / 2, dv.getHeight() - 50);
        dv.draw(new Canvas(Bitmap.createBitmap(dv.getWidth(), dv.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(MotionEvent.ACTION_UP, dv.getWidth() / 2, dv.getHeight() - 50);
        assertNull(find("Battery"));
        assertNull(activity.batteryWidget);
        assertTrue(FolderHelper.getAllData("Widgets").isEmpty());
    }

    @Test
    public void iconPackThemesIconsAndChangeIconOffersThem() throws Exception {
        Properties config = new Properties();
        // Robolectric's test_config.properties gives the resource apk's path, and iconpack.apk is
        // expected in the same folder.
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        String apk = new File(config.getProperty("android_resource_apk")).getParent() + "/iconpack.apk";
        PackageManager pm = activity.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(apk, 0);
        // The pack is installed with both source dirs pointing at the apk, and its Resources are
        // registered under its package name.
        pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = apk;
        shadowOf(pm).installPackage(pi);
        ShadowPackageManager.resources.put(pi.packageName, activity.createPackageContext(pi.packageName, 0).getResources());
        // Selects this pack with tinting on before two apps are added for it to theme.
        SettingsHelper.setPkgName(activity, pi.packageName);
        SettingsHelper.setIsTintEnabled(activity, true);
        addApp("Notes", "com.example.notes", "com.example.notes.MainActivity");
        addApp("Other", "com.example.other", "com.example.other.Main");

        // loadTheme reads from the pack the background, mask and front panel, an icon size factor
        // of 0.8 and three themed icons, one of which, pack_notes, is matched to Notes.
        activity.loadTheme();
        idle(2);
        assertNotNull(activity.iconBg);
        assertNotNull(activity.icon_mask);
        assertNotNull(activity.front_panel);
        assertEquals(0.8f, activity.launcherParam.icon_size_factor, 0.001);
        assertEquals(3, activity.themeAppIcons.size());
        assertEquals("pack_notes", find("Notes").themeResIdName);

        longPress(find("Notes"));
        assertEquals("Change icon", clickEntry(3));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        GridView icons = findGrid((ViewGroup) dialog.getWindow().getDecorView());
        assertEquals(3, icons.getCount());
        // The chooser lists the pack's three icons, and position 2 gives pack_camera.
        icons.performItemClick(null, 2, 2);
        idle(2);
        assertEquals("pack_camera", find("Notes").themeResIdName);

        DesktopItem other = find("Other");
        // Other is drawn through the mask, and for it entry 4 of the menu is Tint color rather
        // than Pin to taskbar.
        assertTrue(other.useMask);
        longPress(other);
        assertEquals("Tint color", clickEntry(4));
        GridView colors = findGrid((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        // Position 10 of the colour grid is expected to set tintColor to 0xFFE81123.
        colors.performItemClick(null, 10, 10);
        idle(2);
        assertEquals(0xFFE81123, find("Other").tintColor);

        // A fresh start with the pack applied: the masked icon fills only its 90px square (45dp at
        // xhdpi, at 30,0 of its 150px cell), the overlay's frame drawn on all four edges.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(10);
        // dv is read again, since the field still points at the previous activity's view.
        dv = activity.desktopView;
        Bitmap icon = find("Other").icon;
        // The square spans x 30 to 119 (30 + 90 - 1) and y 0 to 89. The left, right and bottom
        // edge points match the frame, the centre 75,45 differs, and 75,90, one row below the
        // square, is fully transparent.
        int frame = icon.getPixel(30, 45);
        assertEquals(frame, icon.getPixel(119, 45));
        assertEquals(frame, icon.getPixel(75, 89));
        assertNotEquals(frame, icon.getPixel(75, 45));
        assertEquals(0, icon.getPixel(75, 90));
    }

    private static GridView findGrid(ViewGroup group) {
        // The search is depth-first in child order, so a grid nested in an earlier child is found
        // before a later direct child; it returns null when the tree has none.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof GridView) return (GridView) group.getChildAt(i);
            if (group.getChildAt(i) instanceof ViewGroup) {
                GridView g = findGrid((ViewGroup) group.getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }

    @Test
    public void recycleBinEmptiesAndRemovedAdStaysAway() throws Exception {
        File bin = LauncherUtils.getHiddenRecycleBin();
        // One file is put in the bin, creating the folder if needed, so that emptying it has
        // something to delete.
        bin.mkdirs();
        assertTrue(new File(bin, "old.txt").createNewFile());
        longPress(find("Recycle Bin"));
        assertEquals("Empty Recycle Bin", clickEntry(1));
        // The positive button of the confirmation deletes the bin's contents within 100 ms of
        // looper time.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals(0, bin.listFiles().length);
        longPress(find("Recycle Bin"));
        assertEquals("Properties", clickEntry(2));
        assertEquals("Total Size: 0.00 MB", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_total_size)).getText().toString());
        longPress(null);
        assertEquals("Refresh", clickEntry(2));
        // Refresh rebuilds the desktop, and the Recycle Bin still has an icon afterwards.
        assertNotNull(find("Recycle Bin").icon);

        activity.addAdIcon();
        idle(2);
        // addAdIcon places an AppAdIcon labelled Promoted App, and its Open starts an intent with
        // a market: URI.
        DesktopItem ad = find("Promoted App");
        assertEquals("AppAdIcon", ad.type);
        longPress(ad);
        assertEquals("Open", clickEntry(0));
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        longPress(ad);
        // Entry 1 removes the ad; a later addAdIcon and refresh do not bring it back.
        clickEntry(1);
        activity.addAdIcon();
        idle(2);
        dv.refreshAppGrid();
        assertNull(find("Promoted App"));
    }

    @Test
    public void clockTapOpensDateSettingsAndLockedAppsAsksPin() {
        longPress(null);
        clickEntry(1);
        // Item 0 of the widget list adds Date and Time, which opens the date settings on a plain
        // tap.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(3);
        DesktopItem clock = find("Date and Time");
        touch(MotionEvent.ACTION_DOWN, clock.xP + 5, clock.yP + 5);
        touch(MotionEvent.ACTION_UP, clock.xP + 5, clock.yP + 5);
        assertEquals(android.provider.Settings.ACTION_DATE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Picking Unlock All on the locked-apps item, found through its string resource, asks for
        // the security PIN.
        longPress(find(activity.getString(R.string.locked_apps)));
        assertEquals("Unlock All", clickEntry(1));
        assertEquals("Enter Security Pin", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
