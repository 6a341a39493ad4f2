/*
 * Shows an array of hex color strings, one colored cell each, and marks the cell whose position is
 * stored under "color_pos" in the default SharedPreferences. Tapping a cell stores its position,
 * writes an empty string to "startmenu_color" and closes ColorsActivity with RESULT_OK. The caller
 * learns the choice only by reading those preferences again.
 */
package com.calroro.computerlauncher2.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.ColorsActivity;

/**
 * This adapter shows the given colors; tapping one stores its position as the selected color
 */
public class ColorsAdapter extends BaseAdapter {
    private Context mcontext;
    private String[] colors;

    public ColorsAdapter(Activity c, String[] colors) {
        mcontext = c;
        this.colors = colors;
    }

    public int getCount() {
        return colors.length;
    }

    public Object getItem(int position) {
        return colors[position];
    }

    /**
     * Every row has id 0, so callers must go by position.
     */
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ColorViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.color_list_items, parent, false);
            holder = new ColorViewHolder();
            holder.iv_color = convertView.findViewById(R.id.iv_color);
            holder.iv_selected_color =  convertView.findViewById(R.id.iv_selected_color);
            convertView.setTag(holder);
        } else {
            holder = (ColorViewHolder) convertView.getTag();
        }
        // Preferences are read again on each getView, so the marker follows the latest stored
        // position after any rebind.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mcontext);
        final SharedPreferences.Editor editor = sp.edit();

        // Each entry must be hex digits without '#': "FF0000" becomes "#FF0000". Forms
        // Color.parseColor rejects throw IllegalArgumentException.
        holder.iv_color.setBackgroundColor(Color.parseColor("#" + colors[position]));
       // -1 is the default when nothing is stored; positions start at 0, so then no cell shows the
       // marker.
       int colorPos =  sp.getInt("color_pos", -1);
        if (colorPos != -1 && colorPos == position) {
            holder.iv_selected_color.setVisibility(View.VISIBLE);
        } else {
            holder.iv_selected_color.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // What is stored is the index, not the color string. Reordering the colors array
                // changes which color an already stored position means.
                editor.putInt("color_pos", position);
                editor.putString("startmenu_color", "");
                editor.apply();
                ((ColorsActivity) mcontext).setResult(Activity.RESULT_OK);
                ((ColorsActivity) mcontext).finish();
            }
        });
        return convertView;
    }

    private static class ColorViewHolder {
        ImageView iv_color, iv_selected_color;
    }
}
