/*
 * Builds the newer start menu: the constructor stores the shared lists and maps, inflates the
 * start layout into the given container in place of its old children, and then wires every list.
 * All apps and pinned entries show in four-column grids, and recent entries show in a GridView.
 * The two tab labels switch between the pinned and all-apps panes by toggling visibility and
 * changing layout weights. A tap on a recent entry is handed to MainActivity and then closes the
 * start menu. The passed Activity must be a MainActivity that also implements
 * View.OnClickListener, since the code casts it to both.
 */
package com.calroro.computerlauncher2.activity;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.adapters.PinnedAppsAdapter;
import com.calroro.computerlauncher2.adapters.RecentAppsAdapter;
import com.calroro.computerlauncher2.adapters.AppsListAdapter2;
import com.calroro.computerlauncher2.model.AppAttributes;
import com.calroro.computerlauncher2.model.AppDetail;
import com.calroro.computerlauncher2.model.LifeAtGlanceItem;
import com.calroro.computerlauncher2.util.LauncherUtils;
import com.calroro.computerlauncher2.view.SpringBackLayout;

import recents.RecentAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import decoration.SpacingItemDecoration;
import icons.IconInfo;

/**
 * Acts as the click listener for the two tab labels that it registers itself on.
 */
public class StartMenuView implements View.OnClickListener {

    private final View view;
    private final Activity context;
    private final ArrayList<LifeAtGlanceItem> lifeAtGlanceList;
    public RecentAppsAdapter customRecentAppsAdapter;
    public PinnedAppsAdapter customPinnedAppsAdapter;
    public  AppsListAdapter2 startMenuAppsRecyclerViewAdapter;
    public HashMap<String, IconInfo> iconMap;
    private final HashMap<String, AppDetail> appDetailHashMap;
    private final HashMap<String, LifeAtGlanceItem> lifeAtGlanceHashMap;
    private final List<RecentAppInfo> recentAppInfo;
    /**
     * onClick shows one of these two scroll containers and hides the other.
     */
    private SpringBackLayout spring_layout_apps_list, spring_layout_pinned_apps;
    /**
     * These rows get new layout weights from onClick each time the tab changes.
     */
    private LinearLayout ll_all_apps, ll_recent_apps;

    public StartMenuView(Activity context, LinearLayout startMenuContainer, ArrayList<LifeAtGlanceItem> lifeAtGlanceList,
                         List<RecentAppInfo> recentAppInfo, HashMap<String, IconInfo> iconMap,
                         HashMap<String, AppDetail> appDetailHashMap, HashMap<String, LifeAtGlanceItem> lifeAtGlanceHashMap) {
        this.context = context;
        this.lifeAtGlanceList = lifeAtGlanceList;
        this.recentAppInfo = recentAppInfo;
        this.iconMap = iconMap;
        this.appDetailHashMap = appDetailHashMap;
        this.lifeAtGlanceHashMap = lifeAtGlanceHashMap;

        // As in the older menu, the view is inflated without a parent and only gets its
        // container's parameters when added below.
        view = context.getLayoutInflater().inflate(R.layout.start_layout, null);
        startMenuContainer.removeAllViews();
        startMenuContainer.addView(view);
        clickListeners();
    }

    private void clickListeners() {
        View view_voice_search = view.findViewById(R.id.iv_voice_search_start_menu);
        view_voice_search.setOnClickListener((View.OnClickListener) context);
        ((MainActivity) context).ll_start_menu_main = view.findViewById(R.id.ll_start_menu_main);
        ll_all_apps = view.findViewById(R.id.ll_all_apps);
        RecyclerView rv_pinned_apps = view.findViewById(R.id.rv_pinned_apps);
        GridView gv_recent_apps = view.findViewById(R.id.gv_recent_apps);
        RecyclerView rv_apps_list = view.findViewById(R.id.rv_apps_list);
        ll_recent_apps = view.findViewById(R.id.ll_recent_apps);
        spring_layout_apps_list = view.findViewById(R.id.spring_layout_apps_list);
        spring_layout_pinned_apps = view.findViewById(R.id.spring_layout_pinned_apps);
        View tv_pinned_apps = view.findViewById(R.id.tv_pinned_apps);
        View tv_all_apps = view.findViewById(R.id.tv_all_apps);
        // Both labels share this listener, and onClick tells them apart by view id.
        tv_pinned_apps.setOnClickListener(this);
        tv_all_apps.setOnClickListener(this);
        rv_apps_list.setHasFixedSize(true);
        rv_apps_list.addItemDecoration(new SpacingItemDecoration(context, R.dimen.medium_margin));
        rv_apps_list.setLayoutManager(new GridLayoutManager(context, 4));
        // The adapter gets MainActivity's appList and the same icon and app maps this view
        // holds.
        startMenuAppsRecyclerViewAdapter = new AppsListAdapter2(context, ((MainActivity) context).appList, iconMap,
                appDetailHashMap);
        rv_apps_list.setAdapter(startMenuAppsRecyclerViewAdapter);
        rv_pinned_apps.setHasFixedSize(true);
        rv_pinned_apps.addItemDecoration(new SpacingItemDecoration(context, R.dimen.medium_margin));
        rv_pinned_apps.setLayoutManager(new GridLayoutManager(context, 4));
        // Pinned entries come from lifeAtGlanceList, with lifeAtGlanceHashMap passed alongside it
        // and the shared icon map.
        customPinnedAppsAdapter = new PinnedAppsAdapter(context, lifeAtGlanceList, iconMap, lifeAtGlanceHashMap);
        rv_pinned_apps.setAdapter(customPinnedAppsAdapter);
        // Recent entries use a GridView with a list adapter, so taps on them arrive through the
        // item click listener set below rather than through the adapter.
        customRecentAppsAdapter = new RecentAppsAdapter(context, recentAppInfo, iconMap);
        gv_recent_apps.setAdapter(customRecentAppsAdapter);
        gv_recent_apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // When either MainActivity fragment is non-null, the four entries named This PC,
                // User, Recycle Bin and Network only call showHideFragment. Every other entry, and
                // every entry when both fragments are null, is turned into AppAttributes and
                // passed to onItemClickListener. Both branches end with hideStartMenu, so every
                // tap closes the menu.
                if (((MainActivity) context).myFragOne != null || ((MainActivity) context).myFragTwo != null) {
                    if (recentAppInfo.get(position).name.equals("This PC")
                            || recentAppInfo.get(position).name.equals("User")
                            || recentAppInfo.get(position).name.equals("Recycle Bin")
                            || recentAppInfo.get(position).name.equals("Network")) {
                        ((MainActivity) context).showHideFragment();
                    } else {
                        // Fields are copied from the tapped RecentAppInfo by position.
                        // recentAppInfo must therefore hold the same entries, in the same order,
                        // as the adapter shows, or the wrong item opens.
                        AppAttributes appAttributes = new AppAttributes(recentAppInfo.get(position).userId,
                                recentAppInfo.get(position).name, recentAppInfo.get(position).type, recentAppInfo.get(position).pkg,
                                recentAppInfo.get(position).infoName, false, recentAppInfo.get(position).isLocked,
                                recentAppInfo.get(position).isCurrentUser);
                        ((MainActivity) context).onItemClickListener(appAttributes, "");
                    }
                } else {
                    // This branch matches the else branch above and is taken when no fragment is
                    // open, even for the four named entries.
                    AppAttributes appAttributes = new AppAttributes(recentAppInfo.get(position).userId,
                            recentAppInfo.get(position).name, recentAppInfo.get(position).type, recentAppInfo.get(position).pkg,
                            recentAppInfo.get(position).infoName, false, recentAppInfo.get(position).isLocked,
                            recentAppInfo.get(position).isCurrentUser);
                    ((MainActivity) context).onItemClickListener(appAttributes, "");
                }
                ((MainActivity) context).hideStartMenu();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_pinned_apps:
                // A background of 0 clears the highlight from the All apps label, and the pinned
                // label takes the rounded rectangle.
                this.view.findViewById(R.id.tv_all_apps).setBackgroundResource(0);
                this.view.findViewById(R.id.tv_pinned_apps).setBackgroundResource(R.drawable.rounded_rectangle);
                spring_layout_pinned_apps.setVisibility(View.VISIBLE);
                spring_layout_apps_list.setVisibility(View.GONE);
                // In pinned mode the recent row keeps weight 0.8 beside the all-apps row's 1.2, so
                // it still gets a share of the space.
                LauncherUtils.setWeight(ll_all_apps, 1.2f);
                LauncherUtils.setWeight(ll_recent_apps, 0.8f);
                break;

            case R.id.tv_all_apps:
                this.view.findViewById(R.id.tv_all_apps).setBackgroundResource(R.drawable.rounded_rectangle);
                this.view.findViewById(R.id.tv_pinned_apps).setBackgroundResource(0);
                // All-apps mode raises the all-apps row to weight 2 and drops the recent row to 0,
                // leaving the recent row no share of the extra space.
                LauncherUtils.setWeight(ll_all_apps, 2f);
                spring_layout_pinned_apps.setVisibility(View.GONE);
                spring_layout_apps_list.setVisibility(View.VISIBLE);
                LauncherUtils.setWeight(ll_recent_apps, 0f);
                break;

            default:
                break;
        }

    }
}
