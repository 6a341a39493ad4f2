/*
 * Binds the start menu's app list, one holder per entry of apps. The constructor picks the layout
 * (classic row or grid cell) from the settings once, and it builds a Picasso instance whose
 * request handler resolves icon URIs from the two maps passed in. onBindViewHolder fills each
 * holder, loads its icon and wires tap and long press to MainActivity. The text color is parsed
 * once and cached, so loadStartMenuTextColor must run before a rebind after the color setting
 * changes. apps is kept by reference, so the caller must notify the adapter when it changes the
 * list.
 */
package com.calroro.computerlauncher2.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.model.AppDetail;
import com.calroro.computerlauncher2.util.SettingsHelper;
import com.squareup.picasso.Picasso;

import icons.AppIconRequestHandler;
import icons.IconInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The start menu's all-apps list: a grid cell per app, or a row per app in the classic start
 * menu. A tap opens the app (locked apps ask for the pin first); a long press shows the app's
 * options. activity must be a MainActivity.
 */
public class AppsListAdapter2 extends RecyclerView.Adapter<AppsListAdapter2.AppViewHolder> {
    private final Activity activity;
    private final ArrayList<AppDetail> apps;
    private final Picasso mPicasso;
    /**
     * Read only in the constructor; holders already created keep the layout chosen then, so a
     * changed classic setting needs a new adapter.
     */
    private final boolean isClassic;
    private int startMenuTextColor;

    public AppsListAdapter2(Activity activity, ArrayList<AppDetail> apps, HashMap<String, IconInfo> handlerIconData,
                            HashMap<String, AppDetail> handlerAppsData) {
        this.activity = activity;
        this.apps = apps;
        // A separate Picasso is built so that AppIconRequestHandler is registered; the URIs from
        // AppIconRequestHandler.getUri load through that handler.
        mPicasso = new Picasso.Builder(activity)
                .addRequestHandler(new AppIconRequestHandler(activity, handlerIconData, handlerAppsData)).build();
        isClassic = SettingsHelper.getIsClassicStartMenu(activity);
        loadStartMenuTextColor();
    }

    /**
     * Caches the parsed text color; call it again and rebind after the setting changes.
     */
    public void loadStartMenuTextColor() {
        // Color.parseColor throws IllegalArgumentException if the stored setting is not a parsable
        // color string.
        startMenuTextColor = Color.parseColor(SettingsHelper.getStartMenuTextColor(activity));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(isClassic ? R.layout.apps_list_item_entry
                : R.layout.grid_view_apps_list_items, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int i) {
        AppDetail app = apps.get(i);
        holder.tv_app_name.setText(app.label);
        holder.tv_app_name.setTextColor(startMenuTextColor);
        // The grid cell shows a lock badge on locked apps.
        if (holder.ll_iv_icons != null) holder.ll_iv_icons.setVisibility(app.isLocked ? View.VISIBLE : View.GONE);
        // The icon key joins label, userId and pkg with no separator. For example, label "Mail",
        // user 0 and package "a.b" give "Mail0a.b", so the same app in two profiles gets two keys.
        mPicasso.load(AppIconRequestHandler.getUri(app.label + app.userId + app.pkg)).into(holder.iv_icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured from i, because inserts
                // and removals can move the holder after binding. NO_POSITION means the holder is
                // being removed, so the tap is ignored.
                int position = holder.getAbsoluteAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // A tap does what the long-press popup's Open (option 0) does.
                ((MainActivity) activity).listLongClickShowPopup(apps.get(position), 0, position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAbsoluteAdapterPosition();
                // Returning false leaves the long press unconsumed when the holder has no
                // position.
                if (position == RecyclerView.NO_POSITION) return false;
                // A new PopupWindow is made for each long press and given to both showOptionsPopup
                // and LongClickAppAdapter, so both act on the same window.
                PopupWindow popup = new PopupWindow(activity);
                ((MainActivity) activity).showOptionsPopup(v, popup,
                        new LongClickAppAdapter(activity, apps.get(position), position, popup));
                return true;
            }
        });
    }

    /**
     * Serves both layouts; a view that the inflated layout lacks stays null, which is why
     * onBindViewHolder null-checks ll_iv_icons.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {
        TextView tv_app_name;
        ImageView iv_icon;
        View ll_iv_icons;

        AppViewHolder(View appView) {
            super(appView);
            tv_app_name = appView.findViewById(R.id.tv_app_name);
            iv_icon = appView.findViewById(R.id.iv_icon);
            ll_iv_icons = appView.findViewById(R.id.ll_iv_icons);
            // The classic row's checkbox belongs to the hidden-apps list; the start menu has none.
            View cb_apps = appView.findViewById(R.id.cb_apps);
            if (cb_apps != null) cb_apps.setVisibility(View.GONE);
        }
    }
}
