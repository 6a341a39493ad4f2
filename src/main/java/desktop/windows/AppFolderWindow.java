/*
 * Floating window listing a folder's items in a grid. A tap opens an item, and a long press opens
 * the matching menu at the cell, passing reloadListener. reloadListener re-reads the items into
 * the adapter's list and closes the window when none remain. Dragging the title bar only writes
 * currentWindow and the finger position into desktopView; DesktopView does the moving. Closing
 * just reports (-1, 0) to the listener given to setOnViewClickListener, so the owner removes the
 * window.
 */
package desktop.windows;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.model.AppAttributes;
import com.calroro.computerlauncher2.util.LauncherUtils;

import desktop.CustomViews.DesktopView;
import desktop.Menus.AppContextMenu;
import graphics.AppDetailConverter;
import listeners.OnItemClickListener;
import model.DesktopItem;

import java.util.ArrayList;

/**
 * A window with a folder's items in a grid: a tap opens an item, a long press opens its menu, the
 * close control calls the listener, and dragging the title bar moves the window (DesktopView
 * places desktopView.currentWindow at the finger).
 */
public class AppFolderWindow {

    private final MainActivity activity;
    private final DesktopView desktopView;
    /**
     * True when the title equals the localized locked_apps string; it chooses the reload source
     * and the mode passed to AppContextMenu.
     */
    private final boolean isLockedAppsFolder;
    private final View viewContainer;
    /**
     * Null until set, and close does nothing while it is null.
     */
    private OnItemClickListener onViewClickListener;
    /** Reloads the items after a menu changed them; an emptied window closes. */
    private final OnItemClickListener reloadListener;

    public AppFolderWindow(Context context, ArrayList<DesktopItem> items, String title, DesktopView desktopView) {
        activity = (MainActivity) context;
        this.desktopView = desktopView;
        isLockedAppsFolder = title.equals(context.getString(R.string.locked_apps));
        viewContainer = LayoutInflater.from(context).inflate(R.layout.app_folder_window, null, false);
        View window = viewContainer.findViewById(R.id.ll_window);
        ((TextView) viewContainer.findViewById(R.id.tv_window_title)).setText(title);
        viewContainer.findViewById(R.id.iv_window_close).setOnClickListener(v -> close());
        viewContainer.findViewById(R.id.ll_title_bar).setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            // Lift or cancel ends the drag; any other action keeps or starts it.
            boolean up = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
            int[] origin = new int[2];
            desktopView.getLocationOnScreen(origin);
            // A non-null currentWindow tells DesktopView to move this window's frame, and null
            // stops it.
            desktopView.currentWindow = up ? null : window;
            // Raw screen point minus the desktop's screen origin gives desktop coordinates: raw y
            // 600 with the desktop at screen y 80 gives 520.
            desktopView.lastTouchMoveXY[0] = (int) event.getRawX() - origin[0];
            desktopView.lastTouchMoveXY[1] = (int) event.getRawY() - origin[1];
            desktopView.invalidate();
            // Returning true keeps the move and up events coming to this listener.
            return true;
        });
        GridView grid = viewContainer.findViewById(R.id.gv_window_items);
        // Resource 0 is never inflated, because getView builds every cell itself.
        ArrayAdapter<DesktopItem> adapter = new ArrayAdapter<DesktopItem>(context, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.recent_apps_grid_items, parent, false);
                DesktopItem item = items.get(position);
                // Loaded only when missing or recycled, as removeItem leaves it, and then cached
                // on the item. A missing or unknown resIdName falls back to dir_icon, while
                // AppIcon items come from LauncherUtils.
                if (item.icon == null || item.icon.isRecycled()) {
                    int res = item.resIdName == null ? 0 : activity.getResources().getIdentifier(item.resIdName, "drawable", activity.getPackageName());
                    item.icon = item.type.equals("AppIcon") ? LauncherUtils.getAppsBitmap(activity, item)
                            : BitmapFactory.decodeResource(activity.getResources(), res > 0 ? res : R.drawable.dir_icon);
                }
                ((ImageView) cell.findViewById(R.id.iv_icon)).setImageBitmap(item.icon);
                TextView name = cell.findViewById(R.id.tv_name);
                name.setText(item.label);
                name.setTextColor(activity.getResources().getColor(R.color.white));
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> open(items.get(position)));
        grid.setOnItemLongClickListener((parent, view, position, id) -> {
            showItemMenu(items.get(position), view);
            return true;
        });
        reloadListener = (pos, action) -> {
            // items is the adapter's backing list, so refilling it in place and notifying updates
            // the grid.
            items.clear();
            items.addAll(isLockedAppsFolder ? AppDetailConverter.getAllLockedApps(activity)
                    : AppDetailConverter.getData(title, "ASC", activity.view_pager_desktop.getCurrentItem()));
            adapter.notifyDataSetChanged();
            // An emptied folder leaves no grid to show, so the window closes.
            if (items.isEmpty()) close();
        };
    }

    private void close() {
        if (onViewClickListener != null) onViewClickListener.onItemClick(-1, 0);
    }

    private void open(DesktopItem item) {
        desktopView.hideMenu();
        // A subfolder opens its own window. Anything not a folder, file folder or contact is
        // opened as an app with its user and lock flags.
        if (item.type.equals("AppFolderIcon")) desktopView.createFolderWindow(item.label);
        else if (item.type.equals("FileFolderIcon")) activity.onItemClickListener(new AppAttributes(item.label, item.type, R.drawable.dir_icon, item.pkg), "");
        else if (item.type.equals("ContactIcon")) activity.onItemClickListener(new AppAttributes(item.label, item.type, R.drawable.contacts_icon, item.pkg), "");
        else activity.onItemClickListener(new AppAttributes(item.userId, item.label, "AppIcon", item.pkg,
                    item.infoName, false, item.isLocked, item.isCurrentUser), "");
    }

    /** The item's menu at its cell, in desktop coordinates. */
    private void showItemMenu(DesktopItem item, View cell) {
        int[] at = new int[2];
        int[] origin = new int[2];
        cell.getLocationOnScreen(at);
        desktopView.getLocationOnScreen(origin);
        // Cell and desktop screen positions give the cell's place in desktop coordinates.
        int x = at[0] - origin[0];
        int y = at[1] - origin[1];
        if (item.type.equals("AppFolderIcon")) {
            desktopView.createSubFolderMenu(item, x, y, reloadListener);
        } else if (item.type.equals("FileFolderIcon")) {
            desktopView.createSubFileFolderMenu(item, x, y, reloadListener);
        } else {
            // A previous app menu is taken off topViewDrawing first, so menus do not stack.
            if (desktopView.appContextMenu != null) activity.topViewDrawing.removeView(desktopView.appContextMenu.getMenu());
            desktopView.appContextMenu = new AppContextMenu(activity, isLockedAppsFolder, reloadListener);
            activity.topViewDrawing.addView(desktopView.appContextMenu.getMenu());
            desktopView.appContextMenu.createMenu(item);
            // The app menu opens just below the cell, while folder menus get the cell's top.
            desktopView.appContextMenu.showMenu(x, y + cell.getHeight());
            desktopView.isMenuVisible = true;
        }
    }

    public View getMenu() {
        return viewContainer;
    }

    public void showMenu(int x, int y) {
        viewContainer.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in_scale_up));
        viewContainer.setVisibility(View.VISIBLE);
        viewContainer.setX(x);
        viewContainer.setY(y);
    }

    /** Told (-1, 0) when the window closes. */
    public void setOnViewClickListener(OnItemClickListener listener) {
        onViewClickListener = listener;
    }
}
