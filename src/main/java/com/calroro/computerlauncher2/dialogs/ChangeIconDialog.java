/*
 * Lets the user pick a new icon for a desktop item from the applied icon pack. showDialog gets the
 * pack's Resources and shows a toast if that package is missing. Otherwise it gives showGrid a
 * binder that looks each drawable name up in the pack and a picker that writes the theme fields
 * onto the item. save stores the item through FolderHelper and rebuilds the desktop grid.
 * TintColorDialog reuses both showGrid and save, and context must be a MainActivity.
 */
package com.calroro.computerlauncher2.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.res.ResourcesCompat;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.util.LauncherUtils;
import com.calroro.computerlauncher2.util.SettingsHelper;

import java.util.ArrayList;
import java.util.function.BiConsumer;
import java.util.function.IntConsumer;

import model.DesktopItem;
import storage.FolderHelper;

/**
 * Offers the icons of the applied icon pack (MainActivity.themeAppIcons); the one picked becomes
 * the item's icon, saved in its row, and the desktop is rebuilt.
 */
public class ChangeIconDialog {

    private final Activity context;
    private final DesktopItem item;

    public ChangeIconDialog(Activity context, DesktopItem item) {
        this.context = context;
        this.item = item;
    }

    public void showDialog() {
        String pkg = SettingsHelper.getPkgName(context);
        // The list is read as it is, not copied; IconPackHelper.load fills it from the pack's item
        // drawables.
        ArrayList<String> names = ((MainActivity) context).themeAppIcons;
        Resources res;
        try {
            res = context.getPackageManager().getResourcesForApplication(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, R.string.apply_theme_first, Toast.LENGTH_LONG).show();
            return;
        }
        showGrid(context, context.getString(R.string.choose_icon), 4, names.size(), (i, iv) -> {
            // A name the pack lacks gives id 0, and that cell is left blank instead of throwing.
            int id = res.getIdentifier(names.get(i), "drawable", pkg);
            iv.setImageDrawable(id == 0 ? null : ResourcesCompat.getDrawable(res, id, null));
        }, i -> {
            // These values match what IconPackHelper.applyToRows checks. A row with useTheme set
            // and themePackage equal to the applied pack is skipped on a later pack load, so the
            // picked icon survives.
            item.themeResIdName = names.get(i);
            item.themePackage = pkg;
            item.useTheme = true;
            item.useMask = false;
            save(context, item);
        });
    }

    /** Saves what the item shows and rebuilds the desktop. */
    static void save(Activity context, DesktopItem item) {
        FolderHelper.updateItem(item);
        ((MainActivity) context).desktopView.refreshAppGrid();
    }

    /** A dialog with a grid of count 48dp images (bound by bind); a tap picks one and closes it. */
    static void showGrid(Activity context, String title, int columns, int count, BiConsumer<Integer, ImageView> bind, IntConsumer pick) {
        // Every cell is a square of 48dp converted to pixels.
        int size = (int) LauncherUtils.convertDpToPixel(48, context);
        GridView grid = new GridView(context);
        grid.setNumColumns(columns);
        // The backing array holds count nulls and only its length matters: it gives getView
        // positions 0 to count-1, and bind supplies what each cell shows.
        grid.setAdapter(new ArrayAdapter<Object>(context, 0, new Object[count]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells come back with their old content, so bind must set everything it
                // uses on every call. TintColorDialog's binder, for example, sets the image
                // resource each time, using 0 when the cell is not marked.
                ImageView iv = convertView == null ? new ImageView(context) : (ImageView) convertView;
                iv.setLayoutParams(new GridView.LayoutParams(size, size));
                bind.accept(position, iv);
                return iv;
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setTitle(title).setView(grid).setNegativeButton(android.R.string.cancel, null).create();
        // A tap runs pick and then dismisses; Cancel only dismisses, so pick does not run.
        grid.setOnItemClickListener((parent, view, position, id) -> {
            pick.accept(position);
            dialog.dismiss();
        });
        // Every close, by pick or by Cancel, goes through dismiss, so MainActivity.setFlags runs
        // after each one.
        dialog.setOnDismissListener(d -> ((MainActivity) context).setFlags());
        dialog.show();
    }
}
