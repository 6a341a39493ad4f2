/*
 * Shows RecentAppInfo entries as grid cells, each with its name in the cached start-menu text
 * color and an icon from the first matching rule. Fixed names get bundled drawables, entries with
 * an infoName load through a private Picasso with RecentIconRequestHandler, and folders or non-app
 * entries get the folder icon. The handler is given the same list object as the adapter, so both
 * see the same entries. A changed color setting shows only after loadStartMenuTextColor and a
 * redraw.
 */
package com.calroro.computerlauncher2.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.util.SettingsHelper;
import com.squareup.picasso.Picasso;

import icons.IconInfo;
import icons.RecentIconRequestHandler;
import recents.RecentAppInfo;

import java.util.HashMap;
import java.util.List;

public class RecentAppsAdapter extends BaseAdapter {
    private final Activity mcontext;
    private final List<RecentAppInfo> recentAppInfo;
    private Picasso.Builder builder;
    private Picasso mPicasso;
    private int startMenuTextColor;

    public RecentAppsAdapter(Activity c, List<RecentAppInfo> recentAppInfo, HashMap<String, IconInfo> handlerIconData) {
        this.mcontext = c;
        this.recentAppInfo = recentAppInfo;

        if (builder == null) {
            builder = new Picasso.Builder(c);
            // The same list object is handed to the handler, so changes to the list reach it as
            // well.
            builder.addRequestHandler(new RecentIconRequestHandler(c, recentAppInfo, handlerIconData));
        }
        if (mPicasso == null) {
            mPicasso = builder.build();
        }

        loadStartMenuTextColor();
    }

    @Override
    public int getCount() {
        return recentAppInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return recentAppInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0, so callers must go by position.
        return 0;
    }

    public void loadStartMenuTextColor() {
        String text_color = SettingsHelper.getStartMenuTextColor(mcontext);
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, and this
        // also runs in the constructor.
        startMenuTextColor = Color.parseColor(text_color);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecentAppViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.recent_apps_grid_items, parent, false);
            holder = new RecentAppViewHolder();
            holder.iv_icon = convertView.findViewById(R.id.iv_icon);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (RecentAppViewHolder) convertView.getTag();
        }
        // Every cell leaves with no long-click behavior, whatever a recycled view had.
        convertView.setOnLongClickListener(null);
        convertView.setLongClickable(false);
        // A recycled row drops another item's pending icon load and icon; an item that no branch
        // below matches shows none.
        mPicasso.cancelRequest(holder.iv_icon);
        holder.iv_icon.setImageDrawable(null);
        // Names are checked before infoName, so "YouTube" gets the bundled icon even when it has
        // an infoName. "WhatsApp" for another user skips its branch and loads through Picasso if
        // infoName is set. name must not be null.
        if (recentAppInfo.get(position).name.equals("This PC")) {
            holder.iv_icon.setImageResource(R.drawable.this_pc);
        } else if (recentAppInfo.get(position).name.equals("Recycle Bin")) {
            holder.iv_icon.setImageResource(R.drawable.recycle_bin);
        } else if (recentAppInfo.get(position).name.equals("User")) {
            holder.iv_icon.setImageResource(R.drawable.user);
        } else if (recentAppInfo.get(position).name.equals("Network")) {
            holder.iv_icon.setImageResource(R.drawable.network_icon);
        } else if (recentAppInfo.get(position).name.equals("WhatsApp") && recentAppInfo.get(position).isCurrentUser) {
            holder.iv_icon.setImageResource(R.drawable.whatsapps);
        } else if (recentAppInfo.get(position).name.equals("YouTube")) {
            holder.iv_icon.setImageResource(R.drawable.youtube_icon);
        } else if (recentAppInfo.get(position).name.equals("Google")) {
            holder.iv_icon.setImageResource(R.drawable.google_icon);
        } else if (recentAppInfo.get(position).infoName != null) {
            // The key is name, userId and pkg joined with no separator. For example, "Chrome", 10
            // and "com.b" give "Chrome10com.b".
            mPicasso.load(RecentIconRequestHandler.getUri(recentAppInfo.get(position).name + recentAppInfo.get(position).userId + recentAppInfo.get(position).pkg)).into(holder.iv_icon);
        } else if ((recentAppInfo.get(position).type != null && recentAppInfo.get(position).type.equals("FileFolderIcon")) || !recentAppInfo.get(position).isApp) {
            holder.iv_icon.setImageResource(R.drawable.dir_icon);
        }
        holder.tv_name.setTextColor(startMenuTextColor);
        holder.tv_name.setText(recentAppInfo.get(position).name);
        return convertView;
    }

    private static class RecentAppViewHolder {
        ImageView iv_icon;
        TextView tv_name;
    }
}
