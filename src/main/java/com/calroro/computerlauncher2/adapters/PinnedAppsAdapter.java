/*
 * Shows pinned LifeAtGlanceItem tiles with their names in the start-menu text color. Each icon is
 * either a drawable named by resIdName or loaded through a private Picasso with
 * PinnedIconRequestHandler. A tap builds an AppDetail from the item and either opens a PIN dialog
 * for a locked app or passes it to MainActivity. A long press asks MainActivity for the change-app
 * popup at the tile's current position. The text color is cached, so after a setting change
 * loadStartMenuTextColor must be called and the tiles rebound.
 */
package com.calroro.computerlauncher2.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.dialogs.AppPinDialog;
import com.calroro.computerlauncher2.model.AppDetail;
import com.calroro.computerlauncher2.model.LifeAtGlanceItem;
import com.calroro.computerlauncher2.util.SettingsHelper;
import com.squareup.picasso.Picasso;

import icons.IconInfo;
import icons.PinnedIconRequestHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class PinnedAppsAdapter extends RecyclerView.Adapter<PinnedAppsAdapter.PinnedAppViewHolder> {

    private final Activity mContext;
    private final ArrayList<LifeAtGlanceItem> pinned_apps;
    private Picasso.Builder builder;
    private Picasso mPicasso;
    private int startMenuTextColor;

    public PinnedAppsAdapter(Activity context, ArrayList<LifeAtGlanceItem> pinned_apps, HashMap<String, IconInfo> handlerIconData, HashMap<String, LifeAtGlanceItem> handlerAppsData) {

        this.mContext = context;
        this.pinned_apps = pinned_apps;

        // Both fields are null during construction, so every adapter builds its own Picasso and
        // handler from the given maps.
        if (builder == null) {
            builder = new Picasso.Builder(mContext);
            builder.addRequestHandler(new PinnedIconRequestHandler(context, handlerIconData, handlerAppsData));
        }
        if (mPicasso == null) {
            mPicasso = builder.build();
        }
        loadStartMenuTextColor();
    }

    @Override
    public int getItemCount() {
        return pinned_apps.size();
    }

    public void loadStartMenuTextColor() {
        // Color.parseColor throws IllegalArgumentException for a stored string it cannot read, and
        // this runs inside the constructor too.
        startMenuTextColor = Color.parseColor(SettingsHelper.getStartMenuTextColor(mContext));
    }

    @Override
    public void onBindViewHolder(@NonNull PinnedAppViewHolder holder, int i) {
        LifeAtGlanceItem app = pinned_apps.get(i);
        // The cached color is used, so tiles show a new setting only after loadStartMenuTextColor
        // and a rebind.
        holder.tv_app_name.setTextColor(startMenuTextColor);
        holder.tv_app_name.setText(app.name);
        // resIdName must not be null. A non-empty name selects a bundled drawable; getIdentifier
        // returns 0 for an unknown name, and setImageResource(0) leaves the tile without an icon.
        if (!app.resIdName.isEmpty()) {
            int resID = mContext.getResources().getIdentifier(app.resIdName, "drawable", mContext.getPackageName());
            // A recycled tile may still wait for another item's icon, which would land over this one.
            mPicasso.cancelRequest(holder.iv_icon);
            holder.iv_icon.setImageResource(resID);
        } else {
            // The key is name, userId and pkg joined with no separator. For example, "Mail", 0 and
            // "com.a" give "Mail0com.a".
            mPicasso.load(PinnedIconRequestHandler.getUri(app.name + app.userId + app.pkg)).into(holder.iv_icon);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The AppDetail is rebuilt from the bound item at tap time, so it carries that
                // item's values as they are then.
                AppDetail appDetail = new AppDetail(app.pkg, app.name, app.infoName, app.userId, app.isCurrentUser, app.isLocked, app.resIdName);
                // A locked app goes to the PIN dialog instead of MainActivity. Only the dialog
                // decides whether it then opens.
                if (appDetail.isLocked) {
                    new AppPinDialog(mContext, appDetail, -1, "life_at_glance_app", null).showDialog();
                } else {
                    ((MainActivity) mContext).lifeAtGlanceAppClickListener(appDetail);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position passed to the popup is read at press time, not taken from i, so it
                // follows later list changes.
                AppDetail appDetail = new AppDetail(app.pkg, app.name, app.infoName, app.userId, app.isCurrentUser, app.isLocked, app.resIdName);
                ((MainActivity) mContext).changeAppPopup(v, appDetail, holder.getAbsoluteAdapterPosition(), false);
                // Consumed: else a click follows when the finger lifts, which opens the tile
                // under the popup.
                return true;
            }
        });
    }

    @NonNull
    @Override
    public PinnedAppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mContext.getLayoutInflater().inflate(R.layout.grid_view_apps_list_items, parent, false);
        return new PinnedAppViewHolder(view);
    }

    public static class PinnedAppViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_iv_icons;
        TextView tv_app_name;
        ImageView iv_icon;

        PinnedAppViewHolder(View appView) {
            super(appView);

            tv_app_name = appView.findViewById(R.id.tv_app_name);
            iv_icon = appView.findViewById(R.id.iv_icon);
            ll_iv_icons = appView.findViewById(R.id.ll_iv_icons);

            // The icon row layout is hidden once, when the holder is created, on every tile.
            ll_iv_icons.setVisibility(View.GONE);
        }
    }
}
