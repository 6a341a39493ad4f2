/*
 * Lets the user pick a tint for a masked desktop icon from a grid of the colors in R.array.colors.
 * It reuses ChangeIconDialog.showGrid with five columns. Each cell is filled with its color and
 * marked when that color equals the int last stored under key. A pick sets item.tintColor, stores
 * the same int under key and saves the item through ChangeIconDialog.save.
 */
package com.calroro.computerlauncher2.dialogs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.preference.PreferenceManager;

import com.al.logic.studio.winx.launcher.zk.R;

import model.DesktopItem;

/**
 * Picks the tint of a masked icon from R.array.colors; saved in the item's row and, to be marked
 * next time, under key. The desktop is rebuilt.
 */
public class TintColorDialog {

    private final Activity context;
    private final DesktopItem item;
    private final String title;
    private final String key;

    public TintColorDialog(Activity context, DesktopItem item, String title, String key) {
        this.context = context;
        this.item = item;
        this.title = title;
        this.key = key;
    }

    public void showDialog() {
        String[] colors = context.getResources().getStringArray(R.array.colors);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 when no tint has been stored under key yet.
        int last = prefs.getInt(key, -1);
        ChangeIconDialog.showGrid(context, title, 5, colors.length, (i, iv) -> {
            // The array entries have no leading '#', so it is added here; an entry FF0000, for
            // example, parses to opaque red.
            int color = Color.parseColor("#" + colors[i]);
            iv.setBackgroundColor(color);
            // The parsed ints are compared, so the mark does not depend on the letter case used in
            // the array.
            iv.setImageResource(color == last ? R.drawable.color_selected : 0);
        }, i -> {
            item.tintColor = Color.parseColor("#" + colors[i]);
            prefs.edit().putInt(key, item.tintColor).apply();
            ChangeIconDialog.save(context, item);
        });
    }
}
