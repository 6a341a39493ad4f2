/*
 * Lists every launcher app of every user profile, sorted by label, each ticked when SettingsHelper
 * already records it as hidden. The activity owns the row list and two lookup maps that the
 * adapter reads. A row tap flips the tick in place. Every pause writes the whole ticked set back
 * as one JSON array, so unticking an app drops it from the stored list. Stored entries include the
 * user id, so the same package in another profile is ticked separately.
 */
package com.calroro.computerlauncher2.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.adapters.AppsListAdapter;
import com.calroro.computerlauncher2.model.AppDetail;
import com.calroro.computerlauncher2.util.SettingsHelper;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;

import icons.IconInfo;

/**
 * Hidden apps: every launcher app of every user profile with a checkbox; the ticked ones are
 * stored under "hidden_apps" when the screen is left, and the start menu leaves them out.
 */
public class AppsListActivity extends AppCompatActivity {
    /**
     * Row order, which is also the adapter position that onItemClick receives.
     */
    private final ArrayList<AppDetail> apps = new ArrayList<>();
    /**
     * Keyed by label + userId + pkg; for example "Clock" + 10 + "com.x" gives "Clock10com.x".
     * appMap uses the same key.
     */
    private final HashMap<String, IconInfo> iconMap = new HashMap<>();
    private final HashMap<String, AppDetail> appMap = new HashMap<>();
    private AppsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_list);
        // Same apps and keys as MainActivity.loadApps.
        MainActivity.forEachLauncherApp(this, this::addApp);
        // Sorting before the adapter is built keeps click positions matching the rows shown.
        MainActivity.sortByLabel(apps);
        RecyclerView recyclerView = findViewById(R.id.rv_apps_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppsListAdapter(this, apps, true, iconMap, appMap);
        recyclerView.setAdapter(adapter);
    }

    private void addApp(String label, String pkg, String infoName, Drawable icon, UserHandle user, long userId) {
        AppDetail app = new AppDetail(pkg, label, infoName, userId, user.equals(Process.myUserHandle()), false, "");
        app.isSelected = SettingsHelper.isHiddenApp(this, pkg, infoName, userId);
        apps.add(app);
        iconMap.put(label + userId + pkg, new IconInfo(icon, user));
        appMap.put(label + userId + pkg, app);
    }

    /**
     * A row tap toggles its checkbox.
     */
    public void onItemClick(int position) {
        // RecyclerView reports -1 for a row that is no longer bound, and such a click is ignored.
        if (position < 0) return;
        apps.get(position).isSelected = !apps.get(position).isSelected;
        adapter.notifyItemChanged(position);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The array is rebuilt from scratch, so the stored list always equals the current ticks.
        // Each entry has the form pkg/infoName/userId.
        JSONArray hidden = new JSONArray();
        for (AppDetail app : apps) {
            if (app.isSelected) hidden.put(app.pkg + "/" + app.infoName + "/" + app.userId);
        }
        SettingsHelper.setList(this, "hidden_apps", hidden.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.shutdown();
    }
}
