/*
 * Single Remove entry for a widget on the desktop. onMenuItem first drops MainActivity's reference
 * for a built-in widget id, releasing the music player before forgetting it. It then deletes the
 * widget's stored row by id, takes its view out of desktopView and its list, and clears drag mode,
 * the current view and the menu.
 */
package desktop.Menus;

import android.content.Context;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.MainActivity;

import desktop.CustomViews.DesktopView;
import model.DesktopItem;
import storage.FolderHelper;

/**
 * Menu of a widget on the desktop: Remove (as a drop over "X Remove" does).
 */
public class SystemWidgetContextMenu extends ContextMenuBase {

    private final DesktopItem viewItem;
    private final DesktopView desktopView;

    public SystemWidgetContextMenu(Context context, DesktopItem viewItem, DesktopView desktopView) {
        super(context);
        this.viewItem = viewItem;
        this.desktopView = desktopView;
    }

    public void createMenu() {
        addItems(viewItem.label, new int[]{R.string.remove}, new int[]{R.drawable.remove});
    }

    @Override
    void onMenuItem(int index) {
        MainActivity activity = (MainActivity) context;
        if (viewItem.widgetId == 10002) activity.batteryWidget = null;
        if (viewItem.widgetId == 10003) activity.storageWidget = null;
        if (viewItem.widgetId == 10005) activity.ramWidget = null;
        if (viewItem.widgetId == 10007 && activity.mMusicWidget != null) {
            // Released before the reference is dropped, since afterwards nothing in MainActivity
            // could reach the player.
            activity.mMusicWidget.releaseMediaPlayer();
            activity.mMusicWidget = null;
        }
        FolderHelper.removeWidget(viewItem.widgetId);
        desktopView.removeView(viewItem.view);
        desktopView.mViews.remove(viewItem);
        desktopView.isInDragMode = false;
        activity.currentView = null;
        desktopView.hideMenu();
    }
}
