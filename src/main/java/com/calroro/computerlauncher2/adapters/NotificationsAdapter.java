/*
 * Binds NotificationInfo entries into a RecyclerView row with an app icon tinted black, a sender
 * icon, a title carrying the package as its tag, and text. A tap fires the entry's PendingIntent
 * if it has one. Then, for packages other than three system ones, it clears the system
 * notification, removes the entry from the list and asks MainActivity to refresh its notification
 * and start-menu icons. The list belongs to the caller, so removals here change it too.
 */
package com.calroro.computerlauncher2.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.model.NotificationInfo;
import com.calroro.computerlauncher2.util.LauncherUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder> {
    private final Activity mContext;
    private final ArrayList<NotificationInfo> notifications;

    public NotificationsAdapter(Activity c, ArrayList<NotificationInfo> notifications) {
        this.mContext = c;
        this.notifications = notifications;

    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, and then no row is ever bound.
        return (notifications != null) ? notifications.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final NotificationViewHolder holder, int position) {
        // Every bind leaves the row with no long-click behavior, whatever the recycled view had
        // before.
        holder.itemView.setOnLongClickListener(null);
        holder.itemView.setLongClickable(false);
        if (notifications.get(position).icon != null) {
            holder.iv_icon.setImageBitmap(notifications.get(position).icon);
        } else {
            // Resource 0 clears the image, so a recycled row does not keep the previous
            // notification's bitmap. The sender icon below works the same way.
            holder.iv_icon.setImageResource(0);
        }
        if (notifications.get(position).senderIcon != null) {
            holder.civ_senderIcon.setImageBitmap(notifications.get(position).senderIcon);
        } else {
            holder.civ_senderIcon.setImageResource(0);
        }
        holder.tv_title.setText(notifications.get(position).tv_title);
        // The title view holds the package name as its tag; tv_title is public on the holder.
        holder.tv_title.setTag(notifications.get(position).pack);
        holder.tv_text.setText(notifications.get(position).tv_text);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The position is read at tap time, so it matches the item even after earlier
                    // taps removed rows above it.
                    if (notifications.get(holder.getAbsoluteAdapterPosition()).pendingIntent != null) {
                        notifications.get(holder.getAbsoluteAdapterPosition()).pendingIntent.send();
                    }
                    // Entries from "android", "com.android.systemui" and "com.android.settings"
                    // only fire their intent: they stay in the list and in the system tray.
                    if (holder.getAbsoluteAdapterPosition() < notifications.size() && !notifications.get(holder.getAbsoluteAdapterPosition()).pack.equals("android")
                            && !notifications.get(holder.getAbsoluteAdapterPosition()).pack.equals("com.android.systemui")
                            && !notifications.get(holder.getAbsoluteAdapterPosition()).pack.equals("com.android.settings")) {
                        LauncherUtils.clearSystemNotification(mContext, notifications.get(holder.getAbsoluteAdapterPosition()).id);
                        // Removal shifts later entries up by one. notifyDataSetChanged then
                        // rebinds every row so the positions match again.
                        notifications.remove(holder.getAbsoluteAdapterPosition());
                        ((MainActivity) mContext).changeNotiAndStartMenuIcon();
                        notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mContext.getLayoutInflater().inflate(R.layout.notification_list_items, parent, false);
        return new NotificationViewHolder(view);
    }

    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        private final CircleImageView civ_senderIcon;
        private final ImageView iv_icon;
        public final TextView tv_title;
        private final TextView tv_text;

        public NotificationViewHolder(View view) {
            super(view);
            civ_senderIcon = view.findViewById(R.id.civ_senderIcon);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_title = view.findViewById(R.id.tv_title);
            tv_text = view.findViewById(R.id.tv_text);
            // The black tint is set once per holder, so every bind reuses it.
            iv_icon.setColorFilter(Color.BLACK);

        }
    }
}
