/*
 * Builds the older start menu panel: the constructor inflates the layout, puts it in the given
 * container in place of whatever was there, and then wires two lists. The first list shows
 * MainActivity's appList vertically through AppsListAdapter2. The second shows a single
 * life-at-a-glance section in a two-column grid. The passed Activity is cast both to MainActivity
 * and to View.OnClickListener, so callers must pass a MainActivity that implements that interface.
 */
package com.calroro.computerlauncher2.activity;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.adapters.AppsListAdapter2;
import com.calroro.computerlauncher2.adapters.LifeAtGlanceSectionAdapter;
import com.calroro.computerlauncher2.model.AppDetail;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.HashMap;

import icons.IconInfo;
import decoration.SpacingItemDecoration;

public class LegacyStartMenuView {

    public  AppsListAdapter2 startMenuAppsRecyclerViewAdapter;
    private final Activity context;
    private final View view;
    public SectionedRecyclerViewAdapter sectionAdapter;
    private final HashMap<String,IconInfo> iconMap;
    private final HashMap<String, AppDetail> appDetailHashMap;

    public LegacyStartMenuView(Activity context, LinearLayout startMenuContainer, HashMap<String,IconInfo> iconMap,
                               HashMap<String, AppDetail> appDetailHashMap) {
        this.context = context;
        this.iconMap = iconMap;
        this.appDetailHashMap = appDetailHashMap;
        // With no parent given, the layout attributes on the root of the XML are dropped, and the
        // container's default parameters apply once addView attaches it.
        view = context.getLayoutInflater().inflate(R.layout.start_layout_old, null);
        // Clearing first leaves only this menu in the container when the menu is rebuilt into the
        // same one.
        startMenuContainer.removeAllViews();
        startMenuContainer.addView(view);
        clickListeners();
    }

    private void clickListeners() {
        View view_voice_search = view.findViewById(R.id.iv_voice_search_start_menu);
        view_voice_search.setOnClickListener((View.OnClickListener) context);
        ((MainActivity) context).ll_start_menu_main = view.findViewById(R.id.ll_start_menu_main);
        RecyclerView rv_apps_list = view.findViewById(R.id.rv_apps_list);
        rv_apps_list.setHasFixedSize(true);
        rv_apps_list.addItemDecoration(new SpacingItemDecoration(context, R.dimen.medium_margin));
        rv_apps_list.setLayoutManager(new LinearLayoutManager(context));
        // The adapter shares the icon and app maps passed to this constructor, so changes made to
        // those maps elsewhere are what it reads.
        startMenuAppsRecyclerViewAdapter = new AppsListAdapter2(context, ((MainActivity) context).appList, iconMap, appDetailHashMap);
        rv_apps_list.setAdapter(startMenuAppsRecyclerViewAdapter);

        sectionAdapter = new SectionedRecyclerViewAdapter();
        //add a section
        sectionAdapter.addSection("life_at_a_glance",
                new LifeAtGlanceSectionAdapter(context, context.getString(R.string.life_at_a_glance), ((MainActivity) context).getLifeAtGlanceList()));

        RecyclerView rv_sectioned = view.findViewById(R.id.rv_sectioned);
        rv_sectioned.setHasFixedSize(true);
        rv_sectioned.addItemDecoration(new SpacingItemDecoration(context, R.dimen.medium_margin));
        final GridLayoutManager glm = new GridLayoutManager(context, 2);
        rv_sectioned.setLayoutManager(glm);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The valid positions are one header plus one per lifeAtGlanceList entry, so five
                // entries give positions 0 to 5. Anything outside that range gets span 0.
                if (position < 0 || position >= ((MainActivity) context).lifeAtGlanceList.size() + 1) {
                    return 0;
                }
                // The header takes both columns and sits alone on its row. Every item takes one
                // column, so items pair up two per row.
                switch (sectionAdapter.getSectionItemViewType(position)) {
                    case SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER:
                        return 2;
                    default:
                        return 1;
                }
            }
        });
        rv_sectioned.setAdapter(sectionAdapter);
    }
}
