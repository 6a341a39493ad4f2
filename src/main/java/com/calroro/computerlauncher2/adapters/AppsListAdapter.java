/*
 * Shows a list of AppDetail rows in a RecyclerView, each with a name, an icon and a checkbox that
 * appears only in selectable mode. Icons come through a private Picasso instance whose
 * AppIconRequestHandler is given the two maps passed to the constructor. Checkbox changes are
 * written back into each item's isSelected, so the caller's list holds the selection, and a row
 * tap is passed to the hosting AppsListActivity by position. The Picasso instance lives as long as
 * the adapter and is released only through shutdown().
 */
package com.calroro.computerlauncher2.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.AppsListActivity;
import com.calroro.computerlauncher2.model.AppDetail;
import com.squareup.picasso.Picasso;

import icons.AppIconRequestHandler;
import icons.IconInfo;

import java.util.HashMap;
import java.util.List;

public class AppsListAdapter extends RecyclerView.Adapter<AppsListAdapter.AppViewHolder> {
    private final Activity mcontext;
    private final List<AppDetail> apps;
    private final boolean isSelectable;
    private Picasso.Builder builder;
    private Picasso mPicasso;

    public AppsListAdapter(Activity c, List<AppDetail> apps, boolean isSelectable, HashMap<String, IconInfo> handlerIconData, HashMap<String, AppDetail> handlerAppsData) {
        this.mcontext = c;
        this.apps = apps;
        this.isSelectable = isSelectable;

        // Both fields are still null while the constructor runs, so each adapter builds its own
        // Picasso with its own request handler.
        if (builder == null) {
            builder = new Picasso.Builder(c);
            builder.addRequestHandler(new AppIconRequestHandler(c, handlerIconData, handlerAppsData));
        }
        if (mPicasso == null) {
            mPicasso = builder.build();
        }
    }

    /**
     * Ends this adapter's own Picasso and its threads. Its screen calls it when destroyed.
     */
    public void shutdown() {
        mPicasso.shutdown();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so an item's id changes whenever items before it are
        // added or removed.
        return i;
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int i) {
        if (isSelectable) {
            holder.cb_apps.setVisibility(View.VISIBLE);
        } else {
            holder.cb_apps.setVisibility(View.GONE);
        }
        // The new listener is set before setChecked below. Otherwise a recycled holder's old
        // listener would fire and write this item's checked state into the item it showed before.
        // The position is read when the tap happens, not taken from i.
        holder.cb_apps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                apps.get(holder.getAdapterPosition()).isSelected = isChecked;
            }
        });
        holder.cb_apps.setChecked(apps.get(i).isSelected);
        holder.tv_app_name.setTextColor(android.graphics.Color.BLACK);

        // The key joins label, userId and pkg with no separator. For example, "Maps", 0 and
        // "com.x" give "Maps0com.x", and that string is what getUri receives.
        mPicasso.load(AppIconRequestHandler.getUri(apps.get(i).label + apps.get(i).userId + apps.get(i).pkg)).into(holder.iv_icon);
        holder.tv_app_name.setText(apps.get(i).label);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppsListActivity) mcontext).onItemClick(holder.getAbsoluteAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mcontext.getLayoutInflater().inflate(R.layout.apps_list_item_entry, parent, false);
        return new AppViewHolder(view);
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        TextView tv_app_name;
        ImageView iv_icon;
        CheckBox cb_apps;

        AppViewHolder(View appView) {
            super(appView);

            tv_app_name = appView.findViewById(R.id.tv_app_name);
            iv_icon = appView.findViewById(R.id.iv_icon);
            cb_apps = appView.findViewById(R.id.cb_apps);

        }
    }
}
