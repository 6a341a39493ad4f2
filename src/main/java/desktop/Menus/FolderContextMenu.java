/*
 * Menu for an app folder, with Open and Remove entries. Open hides the menu and opens a window for
 * the folder's label. Remove first deletes everything stored under the folder on its page, nested
 * folders included, then the folder item itself. It then notifies the folder window's listener
 * when there is one, or otherwise redraws desktopView.
 */
package desktop.Menus;

import android.content.Context;

import com.al.logic.studio.winx.launcher.zk.R;

import desktop.CustomViews.DesktopView;
import listeners.OnItemClickListener;
import model.DesktopItem;
import storage.FolderHelper;

/**
 * Menu of an app folder, on the desktop or (with a listener) in a folder window: Open, Remove.
 */
public class FolderContextMenu extends ContextMenuBase {

    private final DesktopItem viewItem;
    private final DesktopView desktopView;
    private final OnItemClickListener listener;

    public FolderContextMenu(Context context, DesktopItem viewItem, DesktopView desktopView) {
        this(context, viewItem, desktopView, null);
    }

    public FolderContextMenu(Context context, DesktopItem viewItem, DesktopView desktopView, OnItemClickListener listener) {
        super(context);
        this.viewItem = viewItem;
        this.desktopView = desktopView;
        this.listener = listener;
    }

    public void createMenu() {
        addItems(viewItem.label, new int[]{R.string.open, R.string.remove}, new int[]{R.drawable.folder_icon, R.drawable.remove});
    }

    @Override
    void onMenuItem(int index) {
        if (index == 0) {
            desktopView.hideMenu();
            desktopView.createFolderWindow(viewItem.label);
            return;
        }
        // Contents go first, keyed by the folder's label and page, so no row is left under a
        // removed parent.
        deleteContents(viewItem.label, viewItem.pageNo);
        removeItem(viewItem);
        if (listener != null) listener.onItemClick(0, 0);
        else desktopView.invalidate();
    }

    /**
     * Deletes the rows inside folder label on page and inside the folders it holds (a folder of
     * the same name on another page keeps its items).
     */
    private static void deleteContents(String label, int page) {
        for (FolderHelper row : FolderHelper.getAllPageData(label, "ASC", page)) {
            // Nested folders are emptied before their own row goes, and a child with the parent's
            // label is skipped to stop endless recursion. For folder A holding folder B on page 1,
            // B's rows go, then B, then A's other rows.
            if (row.item.type.equals("AppFolderIcon") && !row.item.label.equals(label)) deleteContents(row.item.label, page);
            FolderHelper.deleteItem(row.item);
        }
    }
}
