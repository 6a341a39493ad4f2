/*
 * Menu for a system icon, its entries chosen by label and type in createMenu. onMenuItem reads the
 * index against that set. 0 is always Open. In the locked folder every other index means Unlock
 * All, through a PIN dialog. Otherwise 1 empties the hidden recycle bin after confirmation, and
 * anything else shows its properties.
 */
package desktop.Menus;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.appcompat.view.ContextThemeWrapper;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.dialogs.AppPinDialog;
import com.calroro.computerlauncher2.dialogs.RecycleBinPropertiesDialog;
import com.calroro.computerlauncher2.model.AppAttributes;
import com.calroro.computerlauncher2.util.LauncherUtils;

import desktop.CustomViews.DesktopView;
import model.DesktopItem;

import java.io.File;

/**
 * Menu of a system icon. Recycle Bin: Open, Empty Recycle Bin, Properties. Locked Apps folder:
 * Open, Unlock All. Other system icons: Open.
 */
public class SystemContextMenu extends ContextMenuBase {

    private final DesktopView desktopView;
    private DesktopItem viewItem;

    public SystemContextMenu(Activity context, DesktopView desktopView) {
        super(context);
        this.desktopView = desktopView;
    }

    public void createMenu(DesktopItem viewItem) {
        this.viewItem = viewItem;
        if (viewItem.label.equals("Recycle Bin")) {
            addItems(viewItem.label, new int[]{R.string.open, R.string.empty_recycle_bin, R.string.properties},
                    new int[]{R.drawable.folder_icon, R.drawable.empty_bin_icon, R.drawable.properties_icon});
        } else if (viewItem.type.equals("LockedAppFolderIcon")) {
            addItems(viewItem.label, new int[]{R.string.open, R.string.unlock_all}, new int[]{R.drawable.folder_icon, R.drawable.unlocked_icon});
        } else {
            addItems(viewItem.label, new int[]{R.string.open}, new int[]{R.drawable.folder_icon});
        }
    }

    @Override
    void onMenuItem(int index) {
        boolean lockedFolder = viewItem.type.equals("LockedAppFolderIcon");
        if (index == 0) {
            desktopView.hideMenu();
            // The locked folder opens as a folder window; every other system icon goes through
            // MainActivity.onItemClickListener as a SystemIcon.
            if (lockedFolder) desktopView.createFolderWindow(viewItem.label);
            else ((MainActivity) context).onItemClickListener(new AppAttributes(viewItem.label, "SystemIcon", R.drawable.transparent, viewItem.pkg), "");
        } else if (lockedFolder) {
            new AppPinDialog((Activity) context, -1, "unlock_all_apps").showDialog();
        } else if (index == 1) {
            new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                    .setTitle(R.string.empty_recycle_bin)
                    .setMessage(R.string.empty_recycle_bin_msg)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> delete(LauncherUtils.getHiddenRecycleBin(), false))
                    .show();
        } else {
            new RecycleBinPropertiesDialog(context).showDialog();
        }
    }

    /** Deletes what file holds, and file itself when self. */
    private static void delete(File file, boolean self) {
        // Depth first, because a directory must be empty before File.delete can remove it.
        // listFiles is null for a plain file, which is then deleted directly. For bin/a/b.txt,
        // b.txt goes, then a, and bin stays.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child, true);
        if (self) file.delete();
    }
}
