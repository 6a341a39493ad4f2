package desktop.Menus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.dialogs.AppPinDialog;
import com.calroro.computerlauncher2.dialogs.ChangeIconDialog;
import com.calroro.computerlauncher2.dialogs.TintColorDialog;
import com.calroro.computerlauncher2.model.AppAttributes;
import com.calroro.computerlauncher2.model.AppDetail;
import com.calroro.computerlauncher2.util.SettingsHelper;
import graphics.AppDetailConverter;
import listeners.OnItemClickListener;
import model.DesktopItem;
import model.LabelIconItem;
import storage.FolderHelper;

import java.util.ArrayList;

/**
 * This class is responsible of showing the app
 * context menu which has following options.
 *
 * 1. open (opens the app)
 * 2. remove (remove the app from the desktop) or unlock (for locked apps in the locked apps folder)
 * 3. uninstall
 * 4. change icon
 * 5. tint color (for masked desktop apps) or pin to taskbar (otherwise)
 *
 */
public class AppContextMenu implements View.OnClickListener {

    private final View viewContainer;
    private final LinearLayout menu;
    private final Activity context;
    private final boolean isLockedAppsFolder;
    private final OnItemClickListener onViewItemClickListener;
    private final TextView titleTv;
    private DesktopItem viewItem;

    /**
     * isLockedAppsFolder stays fixed for the menu's lifetime and selects the unlock variant for
     * locked items.
     */
    public AppContextMenu(Activity context,
                          boolean isLockedAppsFolder,
                          OnItemClickListener onViewItemClickListener) {
        this.context = context;
        this.isLockedAppsFolder = isLockedAppsFolder;
        this.onViewItemClickListener = onViewItemClickListener;
        viewContainer = LayoutInflater.from(context).inflate(R.layout.contex_menu, null, false);

        //LinearLayout
        menu = viewContainer.findViewById(R.id.menu_container);
        LinearLayout ll_main = viewContainer.findViewById(R.id.ll_main);
        titleTv = viewContainer.findViewById(R.id.item_lable);

        ll_main.setOnClickListener(AppContextMenu.this);
        // Menu items carry their index 0 to 4 as tag, so -1 marks the menu body.
        ll_main.setTag(-1); // set -1 as tag so a click on the menu body shows the app information

        menu.removeAllViews();
    }

    /**
     * This method will change the icon of desktop
     * item associated with it.
     */
    private void changeIcon() {
        // The icon can only be changed once a theme package is set and its icons are loaded.
        if ((SettingsHelper.getPkgName(context) != null) && ((MainActivity) context).themeAppIcons.size() > 0) {
            new ChangeIconDialog(context, viewItem).showDialog();
        } else {
            Toast.makeText(context, context.getString(R.string.apply_theme_first), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This method determines the menu items based on the current app item
     *
     * @return array list containing menu items.
     */
    private ArrayList<LabelIconItem> getAppMenu() {
        int[] drawables;
        String[] labels;
        ArrayList<LabelIconItem> menuList = new ArrayList<>();
        // parentFolder must be non-null here. The same condition is checked again in onClick case
        // 4 and must stay identical, so the fifth entry's action matches its label: tint for
        // masked desktop items, pin to taskbar otherwise.
        if (viewItem.useMask && viewItem.parentFolder.equals("Desktop")) {
            // The unlock entry replaces remove only for a locked item inside the locked apps
            // folder. removeItem uses the same condition, so slot 1 acts as its label says.
            if (!viewItem.isLocked || !isLockedAppsFolder) {
                drawables = new int[]{R.drawable.folder_icon, R.drawable.remove, R.drawable.uninstall,
                        R.drawable.theme_black, R.drawable.tint};
                labels = new String[]{context.getString(R.string.open), context.getString(R.string.remove),
                        context.getString(R.string.uninstall), context.getString(R.string.change_icon),
                        context.getString(R.string.tint_color)};
            } else {
                drawables = new int[]{R.drawable.folder_icon, R.drawable.unlocked_icon, R.drawable.uninstall,
                        R.drawable.theme_black, R.drawable.tint};
                labels = new String[]{context.getString(R.string.open), context.getString(R.string.unlock_app),
                        context.getString(R.string.uninstall), context.getString(R.string.change_icon),
                        context.getString(R.string.tint_color)};
            }
        } else {
            drawables = new int[]{R.drawable.folder_icon, R.drawable.remove, R.drawable.uninstall,
                    R.drawable.theme_black, R.drawable.taskbar_transparency_icon};
            labels = new String[]{context.getString(R.string.open), context.getString(R.string.remove),
                    context.getString(R.string.uninstall), context.getString(R.string.change_icon),
                    context.getString(R.string.pin_taskbar_app)};
        }

        // drawables and labels must have the same length; each index becomes the tag handled in
        // onClick.
        for (int i = 0; i < labels.length; i++) {
            LabelIconItem item = new LabelIconItem();
            item.label = labels[i];
            item.icon = drawables[i];
            menuList.add(item);
        }

        return menuList;
    }

    /**
     * This method will open the app
     * through the main activity
     */
    private void open() {
        ((MainActivity) context).onItemClickListener(new AppAttributes(viewItem.userId,
                        viewItem.label, "AppIcon",
                        viewItem.pkg, viewItem.infoName, false,
                        viewItem.isLocked, viewItem.isCurrentUser),
                "");
    }

    /**
     * This method will remove the desktop item
     * from the desktop
     */
    private void removeItem() {
        // Locked apps in the locked apps folder are unlocked through AppPinDialog, which receives
        // the listener, instead of being deleted here.
        if (viewItem.isLocked && isLockedAppsFolder) {
            AppDetail appDetail = new AppDetail(viewItem.mID, viewItem.userId,
                    viewItem.label, viewItem.pkg,
                    viewItem.infoName, viewItem.isHidden, viewItem.isLocked, viewItem.isCurrentUser, viewItem.pageNo);
            removeLockedApp("unlock_app", appDetail);
        } else {
            /* Delete the saved entry of this desktop item */
            FolderHelper.deleteItem(viewItem);

            /* We change the type of this desktop view item
               which will make this to be treated as an empty cell
            */
            viewItem.type = "AppEmpty";

            /* Since this app should be removed from the desktop
               so we should clean its icon (bitmap) as well
            */
            if (viewItem.icon != null) {
                // After recycle the bitmap cannot be drawn; clearing the reference keeps later
                // code from using it.
                viewItem.icon.recycle();
                viewItem.icon = null;
            }

            // notify the listener
            onViewItemClickListener.onItemClick(0, 0);
        }
    }

    /**
     * This method is responsible of removing locked apps
     *
     * @param type      uninstall app or un-lock app
     * @param appDetail app detail object
     */
    private void removeLockedApp(String type, AppDetail appDetail) {
        new AppPinDialog(context, appDetail,
                -1, type, onViewItemClickListener).showDialog();

    }

    /**
     * This method will create the context menu, with
     * its associated title and population of its menu items
     *
     * @param viewItem the desktop view item for which menu to be made
     */
    public void createMenu(DesktopItem viewItem) {
        // Items are appended, so hideMenu must run between two calls or the entries are
        // duplicated. viewItem must be set here before any click reaches onClick.
        this.viewItem = viewItem;
        titleTv.setText(viewItem.label);

        /* We create an array list to hold the menu items
           that fit the given item
        */
        ArrayList<LabelIconItem> menuList = getAppMenu();

        //Inflate the menu items
        for (int i = 0; i < menuList.size(); i++) {
            View menuItem;
            LayoutInflater inflater = LayoutInflater.from(context);
            if (i < menuList.size() - 1)
                menuItem = inflater.inflate(R.layout.menu_item, null, false);
            else
                menuItem = inflater.inflate(R.layout.last_desktop_menu_item, null, false);
            TextView label = menuItem.findViewById(R.id.item_text);
            View icon = menuItem.findViewById(R.id.item_image);
            label.setText(menuList.get(i).label);
            icon.setBackgroundResource(menuList.get(i).icon);
            menu.addView(menuItem);
            if (i == menuList.size() - 1) {
                View divider = menuItem.findViewById(R.id.item_divider);
                divider.setVisibility(View.INVISIBLE);
            }
            // The tag is the index read back in onClick.
            menuItem.setTag(i);
            menuItem.setOnClickListener(AppContextMenu.this);
        }
    }

    /**
     * This method will return the context menu
     *
     * @return view container (view) as a view
     */
    public View getMenu() {
        return viewContainer;
    }

    /**
     * This method will hide the context menu when desired
     */

    public void hideMenu() {
        menu.removeAllViews();
        viewContainer.setVisibility(View.GONE);
    }

    /**
     * Invoked when the menu items are click
     *
     * @param v the menu item view
     */
    @Override
    public void onClick(View v) {

        //if it's the menu body show the application information
        if ((int) v.getTag() == -1) {
            // A tag of -1 only ever comes from the menu body.
            startInfoActivity(viewItem.pkg);
        } else if ((int) v.getTag() != -1) {

            //Detect which menu item is pressed
            switch ((int) v.getTag()) {

                case 0: // open
                    open();
                    break;

                case 1: // remove item
                    removeItem();
                    break;

                case 2: // uninstall item
                    unInstallApp();
                    break;

                case 3: // change icon
                    changeIcon();
                    break;

                case 4:
                    // This must match the condition in getAppMenu so the action fits the label
                    // shown.
                    if (viewItem.useMask && viewItem.parentFolder.equals("Desktop")) {
                        tint();
                        break;
                    }
                    // pin to taskbar otherwise
                    ((MainActivity) context).pinToTaskbar(AppDetailConverter.convertViewItemToAppDetail(viewItem));
                    break;
            }
        }
        // Runs after every click, including those that open a dialog, and empties the menu.
        hideMenu();
    }

    /**
     * Shows the context menu
     *
     * @param x the x position where to show menu
     * @param y the y position where to show menu
     */
    public void showMenu(int x, int y) {

        //Animate the menu
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_in_scale_up);
        viewContainer.startAnimation(anim);

        //show it in view at given position
        viewContainer.setVisibility(View.VISIBLE);
        viewContainer.setX(x);
        viewContainer.setY(y);
    }


    /**
     * Shows the application information
     */
    private void startInfoActivity(String pkgName) {
        try {
            // The package URI opens that app's details screen. If starting it throws, the general
            // applications list opens instead.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.parse("package:" + pkgName);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            context.startActivity(intent);
        }
    }

    /**
     * This method provides tinting of desired color to the icon
     * which is available for the user on the screen.
     */
    private void tint() {
        // The tint dialog opens only when tinting is enabled in settings.
        if (SettingsHelper.getIsTintEnabled(context)) {
            TintColorDialog tintColorDialog = new TintColorDialog(context, viewItem, "Choose tint color",
                    "desktopItemTintPicker");
            tintColorDialog.showDialog();
        } else {
            Toast.makeText(context, "Please enable tint from settings", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This method will uninstall the app
     */
    private void unInstallApp() {
        final AppDetail appDetail = new AppDetail(viewItem.mID,
                viewItem.userId, viewItem.label, viewItem.pkg,
                viewItem.infoName, viewItem.isHidden, viewItem.isLocked, viewItem.isCurrentUser, viewItem.pageNo);
        // Unlocked apps are uninstalled directly, with the detail stored on MainActivity first.
        // Locked apps go through AppPinDialog with "uninstall_app".
        if (!viewItem.isLocked) {
            ((MainActivity) context).appToBeDeleted = appDetail;
            ((MainActivity) context).uninstallApp(viewItem.pkg, onViewItemClickListener);
        } else {
            removeLockedApp("uninstall_app", appDetail);
        }
    }

}
