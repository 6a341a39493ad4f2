/*
 * Supplies label-and-icon cells for a long-press grid from a list of LabelIconItem, each giving a
 * drawable resource id and a text label. getView follows the convertView pattern: a new cell is
 * inflated only when none is offered for reuse. The views found in it are kept in a holder stored
 * as the view's tag.
 */
package com.calroro.computerlauncher2.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.al.logic.studio.winx.launcher.zk.R;

import model.LabelIconItem;

import java.util.ArrayList;
import java.util.List;

public class LongPressGridAdapter extends BaseAdapter {
    private final Context mcontext;
    private final List<LabelIconItem> items;

    public LongPressGridAdapter(Activity context, ArrayList<LabelIconItem> items) {
        mcontext = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so callers should go by position rather than item id.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final LongPressViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.long_press_grid_item, viewGroup, false);

            holder = new LongPressViewHolder();
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.iv_icon = view.findViewById(R.id.iv_icon);
            view.setTag(holder);
        } else {
            // A recycled cell still shows its old content; both fields are overwritten below for
            // position i.
            holder = (LongPressViewHolder) view.getTag();
        }

        holder.iv_icon.setImageResource(items.get(i).icon);
        holder.tv_name.setText(items.get(i).label);

        return view;
    }

    private static class LongPressViewHolder {
        TextView tv_name;
        ImageView iv_icon;
    }
}
