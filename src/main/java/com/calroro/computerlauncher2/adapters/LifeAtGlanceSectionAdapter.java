package com.calroro.computerlauncher2.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.dialogs.AppPinDialog;
import com.calroro.computerlauncher2.model.AppDetail;
import com.calroro.computerlauncher2.model.LifeAtGlanceItem;
import com.calroro.computerlauncher2.util.SettingsHelper;

import icons.IconInfo;
import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.ArrayList;

/**
 * The classic start menu's "life at a glance" section: a title header over the pinned tiles, which
 * act as in PinnedAppsAdapter. context must be a MainActivity.
 */
public class LifeAtGlanceSectionAdapter extends Section {
    private final Activity context;
    private final String title;
    private final ArrayList<LifeAtGlanceItem> items;
    private final int textColor;

    public LifeAtGlanceSectionAdapter(Activity context, String title, ArrayList<LifeAtGlanceItem> items) {
        super(SectionParameters.builder().itemResourceId(R.layout.grid_view_apps_list_items)
                .headerResourceId(android.R.layout.simple_list_item_1).build());
        this.context = context;
        this.title = title;
        this.items = items;
        textColor = Color.parseColor(SettingsHelper.getStartMenuTextColor(context));
    }

    @Override
    public int getContentItemsTotal() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new PinnedAppsAdapter.PinnedAppViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        TextView tv = holder.itemView.findViewById(android.R.id.text1);
        tv.setText(title);
        tv.setTextColor(textColor);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        PinnedAppsAdapter.PinnedAppViewHolder holder = (PinnedAppsAdapter.PinnedAppViewHolder) viewHolder;
        final LifeAtGlanceItem app = items.get(position);
        holder.tv_app_name.setText(app.name);
        holder.tv_app_name.setTextColor(textColor);
        if (!app.resIdName.isEmpty()) {
            holder.iv_icon.setImageResource(context.getResources().getIdentifier(app.resIdName, "drawable",
                    context.getPackageName()));
        } else {
            IconInfo info = ((MainActivity) context).userManagerHashMap.get(app.name + app.userId + app.pkg);
            holder.iv_icon.setImageDrawable(info == null ? null : info.icon);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDetail appDetail = new AppDetail(app.pkg, app.name, app.infoName, app.userId, app.isCurrentUser,
                        app.isLocked, app.resIdName);
                if (appDetail.isLocked) {
                    new AppPinDialog(context, appDetail, -1, "life_at_glance_app", null).showDialog();
                } else {
                    ((MainActivity) context).lifeAtGlanceAppClickListener(appDetail);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppDetail appDetail = new AppDetail(app.pkg, app.name, app.infoName, app.userId, app.isCurrentUser,
                        app.isLocked, app.resIdName);
                ((MainActivity) context).changeAppPopup(v, appDetail, items.indexOf(app), false);
                return true;
            }
        });
    }
}
