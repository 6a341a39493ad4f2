/*
 * Shared machinery for the desktop popup menus. It inflates contex_menu with its info row hidden.
 * It builds one row per label and icon pair, tagged with its index, and routes a click to the
 * subclass's onMenuItem, then hides. A subclass's createMenu calls addItems; the caller adds
 * getMenu to a view tree and calls showMenu. hideMenu empties the rows so the next addItems starts
 * fresh.
 */
package desktop.Menus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.al.logic.studio.winx.launcher.zk.R;

/**
 * DesktopContextMenu's contex_menu pattern, shared by the other menus: entries tagged with their index;
 * a click runs onMenuItem(index), then hides the menu.
 */
abstract class ContextMenuBase implements View.OnClickListener {

    final Context context;
    private final View viewContainer;
    private final LinearLayout menu;

    ContextMenuBase(Context context) {
        this.context = context;
        viewContainer = LayoutInflater.from(context).inflate(R.layout.contex_menu, null, false);
        menu = viewContainer.findViewById(R.id.menu_container);
        viewContainer.findViewById(R.id.item_info).setVisibility(View.GONE);
    }

    void addItems(String title, int[] labels, int[] icons) {
        ((TextView) viewContainer.findViewById(R.id.item_lable)).setText(title);
        // labels and icons are walked together, so icons needs at least as many entries as labels.
        for (int i = 0; i < labels.length; i++) {
            boolean last = i == labels.length - 1;
            // The last row uses its own layout, and its divider is made invisible rather than
            // gone, so it keeps its space.
            View menuItem = LayoutInflater.from(context).inflate(last ? R.layout.last_desktop_menu_item : R.layout.menu_item, null, false);
            ((TextView) menuItem.findViewById(R.id.item_text)).setText(labels[i]);
            menuItem.findViewById(R.id.item_image).setBackgroundResource(icons[i]);
            menuItem.findViewById(R.id.item_divider).setVisibility(last ? View.INVISIBLE : View.VISIBLE);
            menu.addView(menuItem);
            // The tag is the row's index, read back in onClick and passed to onMenuItem.
            menuItem.setTag(i);
            menuItem.setOnClickListener(this);
        }
    }

    abstract void onMenuItem(int index);

    public View getMenu() {
        return viewContainer;
    }

    public void hideMenu() {
        menu.removeAllViews();
        viewContainer.setVisibility(View.GONE);
    }

    public void showMenu(int x, int y) {
        viewContainer.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in_scale_up));
        viewContainer.setVisibility(View.VISIBLE);
        viewContainer.setX(x);
        viewContainer.setY(y);
    }

    @Override
    public void onClick(View v) {
        onMenuItem((int) v.getTag());
        // Runs after the subclass action, so the rows are removed and the menu hidden only once
        // the choice has been handled.
        hideMenu();
    }

    /** The item leaves its cell or folder (its row goes) and its bitmap is freed. */
    static void removeItem(model.DesktopItem item) {
        // After the row is deleted, type AppEmpty marks the cell as free. The bitmap is recycled
        // and nulled, so code that shows the item must reload its icon.
        storage.FolderHelper.deleteItem(item);
        item.type = "AppEmpty";
        if (item.icon != null) {
            item.icon.recycle();
            item.icon = null;
        }
    }
}
