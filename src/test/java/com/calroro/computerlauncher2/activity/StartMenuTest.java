/*
 * Exercises the start menu of MainActivity under Robolectric, using two launcher apps registered
 * with the shadow package manager before each activity is built. Every test starts with the menu
 * already open. The helpers lay out RecyclerViews by hand so that view holders exist, pick entries
 * from long-press popups, fill the PIN dialog and read back launched intents. All of them act on
 * the shared activity field. Calling start() again builds a new activity, which is how the tests
 * check that lists, recents, locks and hidden apps persist.
 */
package com.calroro.computerlauncher2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.dialogs.AppPinDialog;
import com.calroro.computerlauncher2.util.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import storage.FolderHelper;

/** The start menu, its app list, pinned and recent apps, driven from the start button. */
@RunWith(RobolectricTestRunner.class)
public class StartMenuTest {
    /**
     * The labels sort Alpha before Zeta, so the first test expects ALPHA at list position 0 and
     * ZETA last.
     */
    private static final String ALPHA = "com.example.alpha", ZETA = "com.example.zeta";
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // ZETA is registered first, so the Alpha-first order the tests expect must come from the
        // activity's own sorting, not from registration order. Both apps must exist before
        // start(), because the activity reads the package list while it is built.
        install(ZETA, "Zeta");
        install(ALPHA, "Alpha");
        start();
    }

    /**
     * Registers the component pkg + ".Main" with a MAIN/LAUNCHER intent filter, so queries for
     * launchable activities return it with the given label. addActivityIfNotPresent keeps a second
     * call for the same component from adding a duplicate.
     */
    private static void install(String pkg, String label) throws Exception {
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(cn).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);
    }

    private void start() {
        // Each call creates a fresh activity, and it only sees state the previous one stored. The
        // looper is idled before the start button is clicked, so that start-up work posted during
        // setup has already run.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.iv_start).performClick();
    }

    private static void idle() {
        // Advances the main looper clock by 100 ms, running every task scheduled inside that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View item(int listId, int position) {
        RecyclerView rv = activity.findViewById(listId);
        // Robolectric does not lay out views by itself. Measuring to an exact 800x2000 and laying
        // out makes the adapter bind its holders. Without this, findViewHolderForAdapterPosition
        // returns null and the itemView access throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses the entry, then taps option of the popup it shows. */
    private void longPress(int listId, int position, int option) {
        item(listId, position).performLongClick();
        // The popup is taken as the latest popup window the application registered. Its option
        // list is measured with 0,0 (unspecified) and then laid out at 400x2000 so that the holder
        // at index option exists.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        RecyclerView options = (RecyclerView) popup.getContentView();
        options.measure(0, 0);
        options.layout(0, 0, 400, 2000);
        options.findViewHolderForAdapterPosition(option).itemView.performClick();
        idle();
    }

    private void enterPin(String pin) {
        // Works on the most recent AlertDialog, so the PIN dialog must be the last one shown.
        // Idling afterwards lets whatever the positive button posts run before the caller asserts.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_userName)).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String launched() {
        // Each call removes one intent from the started-activity queue, so consecutive calls
        // report consecutive launches. The package comes from the component for explicit intents,
        // from getPackage() otherwise, and is null when nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getPackageName()
                : intent.getPackage();
    }

    /** Position of pkg in the app list, -1 when not listed. */
    private int pos(String pkg) {
        // Compares pkg, not label, and returns the first match.
        for (int i = 0; i < activity.appList.size(); i++) if (activity.appList.get(i).pkg.equals(pkg)) return i;
        return -1;
    }

    @Test
    public void listsAppsTapLaunchesAndRecentsSurviveRestart() throws Exception {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_start_menu).getVisibility());
        // The all-apps tab shows the app list and hides the pinned grid.
        activity.findViewById(R.id.tv_all_apps).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spring_layout_apps_list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.spring_layout_pinned_apps).getVisibility());
        assertEquals("Alpha", activity.appList.get(0).label);
        assertEquals("Zeta", activity.appList.get(activity.appList.size() - 1).label);

        View zeta = item(R.id.rv_apps_list, pos(ZETA));
        // Icons load asynchronously, so this waits up to 100 rounds of 50 ms real sleep plus a
        // looper idle, about 5 s, before requiring the drawable.
        for (int i = 0; i < 100 && ((ImageView) zeta.findViewById(R.id.iv_icon)).getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(((ImageView) zeta.findViewById(R.id.iv_icon)).getDrawable());
        // Zeta is launched first and Alpha second, so Alpha, the latest, heads the recent list.
        zeta.performClick();
        assertEquals(ZETA, launched());
        item(R.id.rv_apps_list, 0).performClick();
        assertEquals(ALPHA, launched());
        assertEquals("Alpha", activity.recentAppInfo.get(0).name);

        // After the rebuild the recents grid still holds both launches. Position 1 is the older
        // Zeta launch, which shows that the order survived as well as the entries.
        start();
        GridView recents = activity.findViewById(R.id.gv_recent_apps);
        assertEquals(2, recents.getAdapter().getCount());
        recents.performItemClick(null, 1, 0);
        assertEquals(ZETA, launched());
    }

    @Test
    public void tabsVoiceSearchAndBuiltInRecentsToggleExplorer() {
        RecyclerView apps = activity.findViewById(R.id.rv_apps_list);
        // The app list grid is checked for four columns before any tab is touched.
        assertEquals(4, ((GridLayoutManager) apps.getLayoutManager()).getSpanCount());
        activity.findViewById(R.id.tv_all_apps).performClick();
        activity.findViewById(R.id.tv_pinned_apps).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spring_layout_pinned_apps).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.spring_layout_apps_list).getVisibility());
        // Voice search starts a web-search recognizer intent and closes the start menu, so the
        // start button must be clicked again before the pinned grid is used.
        activity.findViewById(R.id.iv_voice_search_start_menu).performClick();
        assertEquals(RecognizerIntent.ACTION_WEB_SEARCH, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_start_menu).getVisibility());

        activity.findViewById(R.id.iv_start).performClick();
        // The first pinned tile opens the This PC window in frag_container_one, and that window is
        // recorded as the newest recent entry.
        item(R.id.rv_pinned_apps, 0).performClick();
        idle();
        View window = activity.findViewById(R.id.frag_container_one);
        assertEquals(View.VISIBLE, window.getVisibility());
        assertEquals("This PC", activity.recentAppInfo.get(0).name);
        GridView recents = activity.findViewById(R.id.gv_recent_apps);
        // Tapping the recent entry of an open window hides it, and a second tap shows it again.
        recents.performItemClick(null, 0, 0);
        assertEquals(View.GONE, window.getVisibility());
        recents.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, window.getVisibility());
    }

    @Test
    public void lockAsksForPinWrongPinOpensNothing() {
        // Locking and unlocking both require this PIN.
        SettingsHelper.setAppPin(activity, "1234");
        // Option 3 of the app popup toggles the lock. Confirming it adds one row to the Locked
        // Apps folder.
        longPress(R.id.rv_apps_list, 0, 3);
        enterPin("1234");
        assertTrue(activity.appList.get(0).isLocked);
        assertEquals(1, FolderHelper.getAllData("Locked Apps").size());

        // A locked app asks for the PIN on tap. The wrong PIN 1111 shows a toast and starts
        // nothing, and the right PIN launches the app.
        item(R.id.rv_apps_list, 0).performClick();
        enterPin("1111");
        assertEquals("Security pin is incorrect", ShadowToast.getTextOfLatestToast());
        assertNull(launched());
        item(R.id.rv_apps_list, 0).performClick();
        enterPin("1234");
        assertEquals(ALPHA, launched());

        start();
        assertTrue(activity.appList.get(0).isLocked);
        // After the restart the app is still locked. The same option 3 unlocks it and empties the
        // Locked Apps folder.
        longPress(R.id.rv_apps_list, 0, 3);
        enterPin("1234");
        assertFalse(activity.appList.get(0).isLocked);
        assertEquals(0, FolderHelper.getAllData("Locked Apps").size());

        longPress(R.id.rv_apps_list, 0, 3);
        enterPin("1234");
        // Position -1 with the unlock_all_apps mode clears every lock at once. The loop below
        // idles up to 50 times, because the flag is cleared by work that runs later.
        new AppPinDialog(activity, -1, "unlock_all_apps").showDialog();
        enterPin("1234");
        for (int i = 0; i < 50 && activity.appList.get(0).isLocked; i++) idle();
        assertFalse(activity.appList.get(0).isLocked);
        assertEquals(0, activity.lockedAppDAO.getAll().size());
    }

    @Test
    public void pinnedGridSpringsBackAfterOverScroll() {
        View spring = activity.findViewById(R.id.spring_layout_pinned_apps);
        View grid = activity.findViewById(R.id.rv_pinned_apps);
        // The pull starts at y 10 and moves to 200 and then 300, so the spring layout shifts the
        // grid down. After ACTION_UP, one second of looper time lets the spring-back finish at 0
        // within 0.01.
        spring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        spring.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 200, 0));
        spring.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 300, 0));
        assertTrue(grid.getTranslationY() > 0);
        spring.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, grid.getTranslationY(), 0.01f);
    }

    @Test
    public void pinUnpinHideAndAddToDesktop() {
        // New pinned tiles are appended, so the Zeta tile pinned with option 4 lands at index
        // tiles, and the pinned grid holds tiles + 1 after the restart.
        int tiles = activity.lifeAtGlanceList.size();
        longPress(R.id.rv_apps_list, pos(ZETA), 4);
        assertEquals("Zeta", activity.lifeAtGlanceList.get(tiles).name);
        start();
        assertEquals(tiles + 1, ((RecyclerView) activity.findViewById(R.id.rv_pinned_apps)).getAdapter().getItemCount());
        // Option 1 of the pinned-tile popup unpins it, bringing the count back to tiles.
        longPress(R.id.rv_pinned_apps, tiles, 1);
        assertEquals(tiles, activity.lifeAtGlanceList.size());

        // In the app popup, option 1 adds the app to the Desktop folder and option 2 hides it from
        // the list.
        longPress(R.id.rv_apps_list, 0, 1);
        boolean onDesktop = false;
        for (FolderHelper row : FolderHelper.getAllData("Desktop")) onDesktop |= ALPHA.equals(row.item.pkg);
        assertTrue(onDesktop);

        longPress(R.id.rv_apps_list, 0, 2);
        assertEquals(-1, pos(ALPHA));
        start();
        // Hiding persists across a rebuild. Zeta is still listed, just not first.
        assertEquals(-1, pos(ALPHA));
        assertTrue(pos(ZETA) > 0);
    }

    @Test
    public void uninstallRemovesTheAppsIcons() {
        // Alpha is pinned (4), put on the desktop (1) and then uninstalled (5), which starts an
        // intent whose data is package:ALPHA.
        longPress(R.id.rv_apps_list, 0, 4);
        longPress(R.id.rv_apps_list, 0, 1);
        longPress(R.id.rv_apps_list, 0, 5);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("package:" + ALPHA, intent.getDataString());
        // The package is deleted before RESULT_OK is delivered, so the refresh that follows finds
        // it gone and removes the app from the list, the desktop and the tiles. Three tiles are
        // left.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(ALPHA);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(-1, pos(ALPHA));
        for (FolderHelper row : FolderHelper.getAllData("Desktop")) assertFalse(ALPHA.equals(row.item.pkg));
        assertEquals(3, activity.lifeAtGlanceList.size());
    }

    @Test
    public void classicStartMenuShowsListAndLifeAtAGlance() {
        // The setting is stored before start() so the rebuilt menu uses the classic layout. The
        // sectioned list then holds one row more than there are tiles.
        SettingsHelper.setIsClassicStartMenu(activity, true);
        start();
        RecyclerView sections = activity.findViewById(R.id.rv_sectioned);
        assertEquals(activity.lifeAtGlanceList.size() + 1, sections.getAdapter().getItemCount());
        // Row 1 opens the This PC window, which is recorded in recents and sets myFragOne.
        item(R.id.rv_sectioned, 1).performClick();
        idle();
        assertEquals("This PC", activity.recentAppInfo.get(0).name);
        assertTrue(activity.myFragOne != null);
        item(R.id.rv_apps_list, pos(ZETA)).performClick();
        assertEquals(ZETA, launched());
    }
}
