/*
 * Shows the pinned tiles as one section of a sectioned RecyclerView. The section declares its item
 * and header layouts, reports items.size() as its count and builds PinnedAppViewHolders. Each item
 * bind goes to an inner PinnedAppsAdapter built over the same list. The header is the platform's
 * one-line list item, filled with the title and the start menu text color.
 */
package com.calroro.computerlauncher2.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.model.LifeAtGlanceItem;
import com.calroro.computerlauncher2.util.SettingsHelper;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.ArrayList;

/**
 * The classic start menu's "life at a glance" section: a title header over the pinned tiles,
 * which show and act as in PinnedAppsAdapter. context must be a MainActivity.
 */
public class LifeAtGlanceSectionAdapter extends Section {
    private final String title;
    private final ArrayList<LifeAtGlanceItem> items;
    /**
     * Never attached to a RecyclerView; it is used only for its onBindViewHolder. Because it wraps
     * the same items list, its indices match this section's.
     */
    private final PinnedAppsAdapter tiles;

    public LifeAtGlanceSectionAdapter(Activity context, String title, ArrayList<LifeAtGlanceItem> items) {
        super(SectionParameters.builder().itemResourceId(R.layout.grid_view_apps_list_items)
                .headerResourceId(android.R.layout.simple_list_item_1).build());
        this.title = title;
        this.items = items;
        // The icon and item maps come from the MainActivity fields, so the casts fail for any
        // other Activity.
        tiles = new PinnedAppsAdapter(context, items, ((MainActivity) context).iconMap,
                ((MainActivity) context).lifeAtGlanceHashMap);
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
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position counts from the start of this section's items, which is the index the inner
        // adapter reads from items.
        tiles.onBindViewHolder((PinnedAppsAdapter.PinnedAppViewHolder) holder, position);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        TextView tv = holder.itemView.findViewById(android.R.id.text1);
        tv.setText(title);
        // The color is parsed again on every header bind, not cached, so a changed setting shows
        // the next time the header is rebound.
        tv.setTextColor(Color.parseColor(SettingsHelper.getStartMenuTextColor(tv.getContext())));
    }
}
