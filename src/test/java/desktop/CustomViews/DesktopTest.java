/*
 * Exercises the desktop grid of MainActivity. It adds shortcuts through addShortcut, taps and
 * drags them by feeding MotionEvents to onDesktopViewTouch at item centres, and checks what gets
 * launched, stored in FolderHelper, and kept in place after the activity is rebuilt. Every test
 * calls start() itself, so a setting written before that call applies to the new activity. A drag
 * is a down, a direct long-click call, a move and an up, followed by idling so the drop can
 * finish.
 */
package desktop.CustomViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.MotionEvent;

import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.model.AppAttributes;
import com.calroro.computerlauncher2.util.SettingsHelper;

import graphics.AppDetailConverter;
import model.DesktopItem;
import storage.FolderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DesktopTest {
    MainActivity a;

    void start() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
    }

    static void idle(int ms) {
        // Idles in 50 ms slices so that tasks posted by earlier tasks also run. Because of integer
        // division, 500 gives 10 slices, 200 gives 4, and anything under 50 gives none.
        for (int i = 0; i < ms / 50; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    DesktopItem find(String label) {
        // Returns the first item with that label on the current page, or null.
        for (DesktopItem d : a.desktopView.mViews) if (d.label.equals(label)) return d;
        return null;
    }

    /**
     * Derives every field from the label: Xapp gives pkg com.ex.Xapp and infoName
     * com.ex.Xapp.Main. It returns the item as found in desktopView.mViews after the add, not the
     * object it built.
     */
    DesktopItem add(String type, String label) {
        DesktopItem d = new DesktopItem();
        d.type = type;
        d.label = label;
        d.pkg = "com.ex." + label;
        d.infoName = "com.ex." + label + ".Main";
        d.resIdName = "dir_icon";
        assertTrue(a.addShortcut(d));
        return find(label);
    }

    void touch(int action, DesktopItem at) {
        // mViewSize is a cell's side, so this touches the centre of the item's portrait position.
        int half = a.desktopView.mViewSize / 2;
        touch(action, at.xP + half, at.yP + half);
    }

    void touch(int action, int x, int y) {
        a.desktopView.onDesktopViewTouch(MotionEvent.obtain(0, 10, action, x, y, 0));
    }

    void drag(DesktopItem from, DesktopItem to) {
        touch(MotionEvent.ACTION_DOWN, from);
        // Drag mode is entered by calling the long-click handler directly between the down and the
        // move events.
        a.desktopView.onDesktopViewLongClick();
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
        idle(200);
    }

    @Test
    public void itemsShowAndASwapOfTwoAddedAppsSurvivesARestart() {
        start();
        assertNotNull(find("This PC").icon);
        DesktopItem x = add("AppIcon", "Xapp"), y = add("AppIcon", "Yapp");
        // The two added apps sit in different rows. After the drag they swap yP, and the rebuilt
        // activity reads the swapped positions back.
        int xAt = x.yP, yAt = y.yP;
        assertTrue(xAt != yAt);
        drag(x, y);
        start();
        assertEquals(yAt, find("Xapp").yP);
        assertEquals(xAt, find("Yapp").yP);
        assertNotNull(find("Yapp").icon);
    }

    @Test
    public void tapLaunchesAnAppAndAnEmptyFolderSaysSo() {
        start();
        DesktopItem x = add("AppIcon", "Xapp");
        // A down and an up at the same point count as a tap, which starts the explicit component
        // built by add().
        touch(MotionEvent.ACTION_DOWN, x);
        touch(MotionEvent.ACTION_UP, x);
        assertEquals(new ComponentName("com.ex.Xapp", "com.ex.Xapp.Main"),
                shadowOf(a).getNextStartedActivity().getComponent());
        DesktopItem locked = find(a.getString(com.al.logic.studio.winx.launcher.zk.R.string.locked_apps));
        touch(MotionEvent.ACTION_DOWN, locked);
        touch(MotionEvent.ACTION_UP, locked);
        assertEquals("Locked Apps is Empty", ShadowToast.getTextOfLatestToast());
        touch(MotionEvent.ACTION_DOWN, find("This PC"));
        touch(MotionEvent.ACTION_UP, find("This PC"));
        assertNotNull(a.myFragOne);
    }

    @Test
    public void contactPromotedAndLockedItemsOpenTheirWay() {
        start();
        // Calls the click handler directly. A contact opens its URI. An ad item opens a market
        // link built from its package, not its http link. A locked app shows a dialog and starts
        // nothing.
        a.onItemClickListener(new AppAttributes("Ann", "ContactIcon", 0, "content://com.android.contacts/contacts/7"), "");
        assertEquals("content://com.android.contacts/contacts/7", shadowOf(a).getNextStartedActivity().getDataString());
        a.onItemClickListener(new AppAttributes(0, "Ad", "AppAdIcon", "com.ad", "http://localhost/ad", "", true), "");
        assertEquals("market://details?id=com.ad", shadowOf(a).getNextStartedActivity().getDataString());
        a.onItemClickListener(new AppAttributes(0, "L", "AppIcon", "com.l", "com.l.M", false, true, true), "");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anAppDroppedOnAFolderMovesInUnlessTheFolderIsFull() {
        start();
        add("AppIcon", "Xapp");
        add("AppIcon", "Yapp");
        DesktopItem f = add("AppFolderIcon", "Games"), x = find("Xapp"), y = find("Yapp");
        // Dropping Xapp on Games stores one row for it in the folder and turns the desktop item
        // into an AppEmpty placeholder.
        drag(x, f);
        assertEquals(1, FolderHelper.getItemByLabel("Xapp", "Games", "AppIcon", 0).size());
        assertEquals("AppEmpty", x.type);
        DesktopItem x2 = add("AppIcon", "Xapp");
        // A second Xapp is refused because that label is already in the folder. It keeps its
        // AppIcon type and a toast says so.
        drag(x2, f); // already in the folder: refused
        assertEquals("AppIcon", x2.type);
        assertEquals(a.getString(com.al.logic.studio.winx.launcher.zk.R.string.Shortcut_already_present), ShadowToast.getTextOfLatestToast());
        y = find("Yapp");
        touch(MotionEvent.ACTION_DOWN, f);
        touch(MotionEvent.ACTION_UP, f);
        assertNotNull(a.desktopView.appFolderWindow);
        // The folder already holds Xapp, so 19 blank items make 20. The Yapp drop is then refused
        // and the count stays at 20.
        for (int i = 0; i < 19; i++) AppDetailConverter.addToFolder("Games", new DesktopItem());
        drag(y, f);
        assertEquals("AppIcon", y.type);
        assertEquals(20, AppDetailConverter.getData("Games", "ASC", 0).size());
    }

    @Test
    public void anAppDraggedToTheEdgeMovesToTheNextPage() {
        start();
        DesktopItem x = add("AppIcon", "Xapp");
        touch(MotionEvent.ACTION_DOWN, x);
        a.desktopView.onDesktopViewLongClick();
        // Holding two pixels from the right edge for a second turns the pager to page 1. The drop
        // is then stored on page 1, with no row left on page 0.
        int edgeX = a.desktopView.getWidth() - 2;
        touch(MotionEvent.ACTION_MOVE, edgeX, x.yP);
        idle(1000);
        assertEquals(1, a.view_pager_desktop.getCurrentItem());
        touch(MotionEvent.ACTION_UP, edgeX, x.yP);
        idle(200);
        assertEquals("Xapp", find("Xapp").label);
        assertEquals(1, find("Xapp").pageNo);
        assertEquals(0, FolderHelper.getItemByLabel("Xapp", "Desktop", "AppIcon", 0).size());
        assertEquals(1, FolderHelper.getItemByLabel("Xapp", "Desktop", "AppIcon", 1).size());
    }

    @Test
    public void gridPresetAndLandscapeSetCellsAndPlaces() {
        // The orientation and grid preset are set before start(). The landscape cell is 60 dp in
        // pixels. This PC sits at xL 0 and yL ySpacing, and User is one cell plus one more spacing
        // lower, at 2 * ySpacing + mViewSize, while This PC's portrait x stays -1.
        RuntimeEnvironment.setQualifiers("+land");
        SettingsHelper.setGridPos(RuntimeEnvironment.getApplication(), 2);
        start();
        DesktopView dv = a.desktopView;
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, dv.orientation);
        assertEquals(AppDetailConverter.convertDpToPixel(a, 60), dv.mViewSize);
        DesktopItem pc = find("This PC"), user = find("User");
        assertEquals(0, pc.xL);
        assertEquals(dv.ySpacing, pc.yL);
        assertEquals(dv.ySpacing * 2 + dv.mViewSize, user.yL);
        assertEquals(-1, pc.xP);
    }
}
