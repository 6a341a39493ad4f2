/*
 * Drives the launcher's file explorer through Robolectric. Each test starts MainActivity, opens an
 * explorer window with openExplorer, and then acts on it only through its views, popups and
 * dialogs. It checks both the shown path and rows and the real files written under the launcher's
 * standard folders. Every helper follows the same pattern: act, then idle the main looper so
 * posted work and listings finish before the next lookup. open returns whichever of the activity's
 * two fragment slots the call filled, so a test can hold two windows at once.
 */
package com.calroro.computerlauncher2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.dialogs.RecycleBinPropertiesDialog;
import com.calroro.computerlauncher2.util.LauncherUtils;
import com.calroro.computerlauncher2.util.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

import model.DesktopItem;
import model.LabelIconItem;

@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {
    private MainActivity activity;

    @Before
    public void start() {
        // setup runs create, start and resume, so the desktop and its views exist before any test
        // opens an explorer.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // Advances the paused main looper's clock by 300 ms in three steps, running every task
        // that falls due, such as delayed posts and results handed back to the main thread.
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private FileListFragment open(String name, String pkg) {
        // Decided before the call: if slot one is empty the new window lands there, otherwise the
        // caller gets slot two.
        boolean first = activity.myFragOne == null;
        activity.openExplorer(name, pkg);
        idle();
        return first ? activity.myFragOne : activity.myFragTwo;
    }

    private static String path(FileListFragment f) {
        // The path box holds the folder's absolute path, or the label This PC at the root, which
        // is how the tests tell where the window is.
        return ((TextView) f.getView().findViewById(R.id.et_path)).getText().toString();
    }

    private static View row(FileListFragment f, String name) {
        RecyclerView rv = f.getView().findViewById(R.id.rv_files);
        // Only rows the RecyclerView has laid out as children are searched, so a name scrolled off
        // screen returns null just like a missing file; the delete check relies on that null.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (((TextView) v.findViewById(R.id.explorer_resName)).getText().toString().equals(name)) return v;
        }
        return null;
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    private static void tile(FileListFragment f, int i) {
        GridView grid = f.getView().findViewById(R.id.gv_this_pc);
        // Builds a fresh tile view from the This PC grid's adapter and clicks it, so the listener
        // set in getView runs without the grid being laid out; index i follows the order
        // Downloads, Pictures, Documents, DCIM checked in the first test.
        click(grid.getAdapter().getView(i, null, grid));
    }

    /** A finger held on the row, then lifted: the popup stays and no click follows. */
    private static void longPress(FileListFragment f, String name, String option) {
        View row = row(f, name);
        long t = SystemClock.uptimeMillis();
        // Down and up share one downTime and are one second apart, and the looper clock advances
        // that second in between, so the view's long-press timeout fires before the up arrives.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        // The context popup is the application's most recent popup window; its content is a
        // GridView of LabelIconItem entries, and any entry whose label equals option is clicked by
        // position, so an unknown option clicks nothing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView grid = (GridView) popup.getContentView();
        for (int i = 0; i < grid.getCount(); i++) {
            if (((LabelIconItem) grid.getItemAtPosition(i)).label.equals(option)) grid.performItemClick(null, i, 0);
        }
        idle();
    }

    private static void more(FileListFragment f, int option) {
        // ll_more opens a popup whose content is a RecyclerView; option is an adapter position,
        // and the tests below use 0 to create a folder, 1 to paste, 6 to tick every row and 7 to
        // flip the list setting.
        click(f.getView().findViewById(R.id.ll_more));
        RecyclerView list = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // would fail here with a NullPointerException.
        click(list.findViewHolderForAdapterPosition(option).itemView);
    }

    private static void answer(String text) {
        // Uses the newest AlertDialog, whose custom view must be the EditText itself for the cast
        // to hold; the positive button then submits the text.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static File write(File dir, String name) throws IOException {
        // mkdirs also creates missing parents and simply returns false when the folder exists, so
        // repeated calls on one folder are harmless.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileWriter w = new FileWriter(file)) {
            // Five bytes, which the listing shows as 5 B in the metadata check.
            w.write("hello");
        }
        return file;
    }

    @Test
    public void thisPcTilesOpenTheirFoldersAndBackGoesUp() {
        FileListFragment f = open("This PC", "");
        assertEquals("This PC", path(f));
        File[] dirs = {LauncherUtils.getDownloadsFolder(), LauncherUtils.getPicturesFolder(),
                LauncherUtils.getDocumentsFolder(), LauncherUtils.getDcimFolder()};
        // Each tile replaces the current folder, so the loop ends in DCIM, and one back step must
        // reach This PC: the standard folders act as children of the root.
        for (int i = 0; i < 4; i++) {
            tile(f, i);
            assertEquals(dirs[i].getAbsolutePath(), path(f));
        }
        click(f.getView().findViewById(R.id.tv_back));
        assertEquals("This PC", path(f));

        // showHideFragment toggles the first container between GONE and VISIBLE; tv_close then
        // removes the fragment and clears myFragOne.
        activity.showHideFragment();
        assertEquals(View.GONE, activity.findViewById(R.id.frag_container_one).getVisibility());
        activity.showHideFragment();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frag_container_one).getVisibility());
        click(f.getView().findViewById(R.id.tv_close));
        assertNull(activity.myFragOne);
    }

    @Test
    public void newFolderCopyDeleteAndRecycleBin() throws IOException {
        File docs = LauncherUtils.getDocumentsFolder();
        File note = write(docs, "note.txt");
        FileListFragment f = open("This PC", "");
        // Tile 2 is Documents, per the order checked in the first test.
        tile(f, 2);
        more(f, 0);
        answer("A");
        assertTrue(new File(docs, "A").isDirectory());
        // Copy marks the file for the next paste; clicking row A enters that folder, and paste
        // then writes the copy there while the original stays.
        longPress(f, "note.txt", "Copy");
        click(row(f, "A"));
        assertEquals(new File(docs, "A").getAbsolutePath(), path(f));
        more(f, 1);
        assertTrue(new File(docs, "A/note.txt").isFile());
        click(f.getView().findViewById(R.id.tv_back));
        assertEquals(docs.getAbsolutePath(), path(f));
        // Delete removes the file from Documents and its row from the list; the bin window and the
        // properties dialog then count it as one file.
        longPress(f, "note.txt", "Delete");
        assertFalse(note.exists());
        assertNull(row(f, "note.txt"));

        // Opened while the Documents window is still open, so it fills the second slot.
        FileListFragment bin = open("Recycle Bin", "");
        assertNotNull(row(bin, "note.txt"));
        new RecycleBinPropertiesDialog(activity).showDialog();
        TextView items = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_total_items);
        assertEquals("Contains: 1 Files, 0 Folders", items.getText().toString());
    }

    @Test
    public void fileOpensWithItsAppRenameAndCutPaste() throws IOException {
        File dir = new File(LauncherUtils.getDownloadsFolder(), "work");
        write(dir, "a.txt");
        new File(dir, "B").mkdirs();
        // Registers txt so the explorer can resolve text/plain for the view Intent asserted below.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        FileListFragment f = open("Folder", dir.getAbsolutePath());
        // The meta line begins with the size, five bytes from write, or with the child count for a
        // folder, here 0 items for the empty B; the text after the separator is not checked.
        assertTrue(((TextView) row(f, "a.txt").findViewById(R.id.explorer_resMeta)).getText().toString().startsWith("5 B | "));
        assertTrue(((TextView) row(f, "B").findViewById(R.id.explorer_resMeta)).getText().toString().startsWith("0 items | "));
        // Clicking a file starts ACTION_VIEW with its resolved type, which Robolectric records
        // instead of launching.
        click(row(f, "a.txt"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("text/plain", intent.getType());

        // The rename happens on disk, so the later Cut must use the new name c.txt.
        longPress(f, "a.txt", "Rename");
        answer("c.txt");
        assertTrue(new File(dir, "c.txt").isFile());
        longPress(f, "B", "Add to Desktop");
        boolean onDesktop = false;
        // Add to Desktop places a FileFolderIcon item on the first desktop page whose pkg is the
        // folder's absolute path; the loop ORs over every item, so its cell does not matter.
        for (DesktopItem item : activity.desktopViewPagerAdapter.views.get(0).mViews) {
            onDesktop |= item.type.equals("FileFolderIcon") && item.pkg.equals(new File(dir, "B").getAbsolutePath());
        }
        assertTrue(onDesktop);
        // Cut, then Open on B, then paste moves the file: it must exist in B and no longer in
        // work.
        longPress(f, "c.txt", "Cut");
        longPress(f, "B", "Open");
        more(f, 1);
        assertTrue(new File(dir, "B/c.txt").isFile());
        assertFalse(new File(dir, "c.txt").exists());
    }

    @Test
    public void selectAllAndGridListSwitchIsRemembered() throws IOException {
        File dir = new File(LauncherUtils.getDownloadsFolder(), "sel");
        write(dir, "1.txt");
        write(dir, "2.txt");
        // Read first because the test expects a flip relative to the current setting, not a fixed
        // value.
        boolean wasList = SettingsHelper.getIsListView(activity);
        FileListFragment f = open("Folder", dir.getAbsolutePath());
        more(f, 6);
        for (String name : new String[]{"1.txt", "2.txt"}) {
            CheckBox box = row(f, name).findViewById(R.id.file_checkbox);
            assertTrue(box.isChecked() && box.getVisibility() == View.VISIBLE);
        }
        // After the flip the stored value is !wasList, so a window opened afterwards uses a
        // GridLayoutManager exactly when wasList was true.
        more(f, 7);
        assertEquals(!wasList, SettingsHelper.getIsListView(activity));
        FileListFragment second = open("Folder", dir.getAbsolutePath());
        RecyclerView rv = second.getView().findViewById(R.id.rv_files);
        assertEquals(wasList, rv.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void aRowRecycledFromAPictureKeepsItsOwnIcon() throws Exception {
        File dir = new File(LauncherUtils.getDownloadsFolder(), "pics");
        // Forty two-digit text names come before z.png, so the picture is the row at adapter
        // position 40 that is bound below, past the first screen.
        for (int i = 10; i < 50; i++) write(dir, i + ".txt");
        write(dir, "z.png");
        FileListFragment f = open("Folder", dir.getAbsolutePath());
        RecyclerView rv = f.getView().findViewById(R.id.rv_files);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(0);
        ImageView icon = holder.itemView.findViewById(R.id.explorer_resIcon);
        // The icon bound for the text file at position 0 is kept for comparison after the
        // rebinding.
        Drawable textIcon = icon.getDrawable();
        // The picture, below the screen, is still loading its thumbnail when the row is bound back.
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(holder, 40);
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(holder, 0);
        // Real sleeps let the background thumbnail load finish, and idle delivers its result to
        // the main thread; a late result for position 40 must not land on the row now showing
        // position 0.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
        // Drawables loaded from the same resource share a constant state, so this compares what is
        // shown rather than object identity.
        assertEquals(textIcon.getConstantState(), icon.getDrawable().getConstantState());
    }
}
