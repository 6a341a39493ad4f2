package desktop.Menus;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.model.AppAttributes;
import model.DesktopItem;
import model.LabelIconItem;
import storage.FolderHelper;

import java.util.ArrayList;

/**
 * This class is responsible of showing the desktop
 * context menu which has following options.
 *
 * 1. open (opens the item)
 * 2. remove (remove the item from the desktop)
 *
 */
public class DesktopContextMenu implements View.OnClickListener {

    private final View viewContainer;
    private final LinearLayout menu;
    private final Context context;
    private final TextView titleTv;
    private DesktopItem viewItem;

    public DesktopContextMenu(Context context) {
        this.context = context;

        // Inflated without a parent; the caller adds getMenu() to its layout.
        viewContainer = LayoutInflater.from(context).inflate(R.layout.contex_menu, null, false);

        //LinearLayout
        menu = viewContainer.findViewById(R.id.menu_container);
        ImageView iv_info = viewContainer.findViewById(R.id.item_info);
        titleTv = viewContainer.findViewById(R.id.item_lable);

        iv_info.setOnClickListener(DesktopContextMenu.this);
        // Menu items carry their index (0 or 1) as tag, so -1 cannot clash with them in onClick.
        iv_info.setTag(-1); // set -1 as tag if info icon pressed
        // The menu starts empty; createMenu appends to it.
        menu.removeAllViews();

    }

    /**
     * This method will open the desktop item
     * through the main activity
     *
     */
    private void openItem() {
        ((MainActivity) context).onItemClickListener(new AppAttributes(viewItem.userId,
                viewItem.label, "AppAdIcon",
                viewItem.pkg, viewItem.url, viewItem.time, viewItem.isCurrentUser), viewItem.time);
    }

    /**
     * This method will remove the desktop item
     * from the desktop
     *
     */
    private void removeItem() {
        // The package is stored under "promotionAppPkg" before the item is deleted.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("promotionAppPkg", viewItem.pkg);
        editor.apply();

        /* Delete the saved entry of this desktop item */
        FolderHelper.deleteItem(viewItem);

       /* We change the type of this desktop view item
          which will make this to be treated as an empty cell */
        viewItem.type = "AppEmpty";

        /* Since this app should be removed from the desktop
           so we should clean its icon (bitmap) as well
         */
        if (viewItem.icon != null) {
            // After recycle the bitmap cannot be drawn; clearing the reference keeps later code
            // from using it.
            viewItem.icon.recycle();
            viewItem.icon = null;
        }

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
           (open and remove)
         */
        ArrayList<LabelIconItem> menuList = new ArrayList<>();
        int[] drawables = {R.drawable.folder_icon, R.drawable.remove};
        // The order fixes the tags: 0 is open and 1 is remove, matching the cases in onClick.
        for (int i = 0; i < 2; i++) {
            LabelIconItem item = new LabelIconItem();
            //create menu for items
            if (i == 0) {
                item.label = context.getString(R.string.open);
                item.icon = drawables[i];
            } else {
                item.label = context.getString(R.string.remove);
                item.icon = drawables[i];
            }
            menuList.add(item);
        }

        //Inflate the menu items
        for (int i = 0; i < menuList.size(); i++) {
            View menuItem;
            LayoutInflater inflater = LayoutInflater.from(context);
            // The last entry uses its own layout and has its divider hidden below.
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
            menuItem.setOnClickListener(DesktopContextMenu.this);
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

        //if it's info icon show the item information
        if ((int) v.getTag() == -1) {
            // A tag of -1 only ever comes from the info icon.
            startInfoActivity();
        } else if ((int) v.getTag() != -1) {

            //Detect which menu item is pressed
            int id = (int) v.getTag();
            switch (id) {
                case 0: // open
                    openItem();
                    break;

                case 1: // remove
                    removeItem();
                    break;
            }
        }
        // Runs after every click, the info icon included, and empties the menu.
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
        // The animation starts before the view is made visible, so it plays on first show.
        viewContainer.startAnimation(anim);

        //show it in view at given position
        viewContainer.setVisibility(View.VISIBLE);
        viewContainer.setX(x);
        viewContainer.setY(y);
    }

    /**
     * Shows a placeholder toast instead of the item information
     */
    public void startInfoActivity() {
        Toast.makeText(context, "TODO Item", Toast.LENGTH_LONG).show();
    }
}
