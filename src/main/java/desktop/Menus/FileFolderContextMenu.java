/*
 * Menu for a shortcut to a file folder whose path is in pkg. createMenu keeps the item and builds
 * Open and Remove. Open hides the desktop menu and passes a FileFolderIcon AppAttributes to
 * MainActivity.onItemClickListener. Remove clears the item through removeItem, then tells the
 * listener (0, 0) so its owner can refresh.
 */
package desktop.Menus;

import android.content.Context;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.model.AppAttributes;

import desktop.CustomViews.DesktopView;
import listeners.OnItemClickListener;
import model.DesktopItem;

/**
 * Menu of a file-folder shortcut (path in pkg): Open (explorer window), Remove (the shortcut).
 */
public class FileFolderContextMenu extends ContextMenuBase {

    private final OnItemClickListener listener;
    private final DesktopView desktopView;
    private DesktopItem viewItem;

    public FileFolderContextMenu(Context context, OnItemClickListener listener, DesktopView desktopView) {
        super(context);
        this.listener = listener;
        this.desktopView = desktopView;
    }

    public void createMenu(DesktopItem viewItem) {
        this.viewItem = viewItem;
        addItems(viewItem.label, new int[]{R.string.open, R.string.remove}, new int[]{R.drawable.folder_icon, R.drawable.remove});
    }

    @Override
    void onMenuItem(int index) {
        // Index 0 is Open; any other index is treated as Remove.
        if (index == 0) {
            desktopView.hideMenu();
            ((MainActivity) context).onItemClickListener(new AppAttributes(viewItem.label, "FileFolderIcon", R.drawable.dir_icon, viewItem.pkg), "");
        } else {
            removeItem(viewItem);
            listener.onItemClick(0, 0);
        }
    }
}
