/*
 * Fills the long-press menu for one app. Each row takes its label from the long_click_app_options
 * string array and its icon from the long_click_app_imgs typed array at the same index, so the two
 * arrays must stay in step. The constructor relabels slots 2 and 3 as unhide or unlock when the
 * app is already hidden or locked. A tap dismisses the popup and passes the row index and the
 * app's position to MainActivity.listLongClickShowPopup, which decides what the index means, so
 * the context must be a MainActivity.
 */
package com.calroro.computerlauncher2.adapters;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.al.logic.studio.winx.launcher.zk.R;
import com.bumptech.glide.Glide;
import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.model.AppDetail;

public class LongClickAppAdapter extends RecyclerView.Adapter<LongClickAppAdapter.LongClickAppViewHolder> {
    private final Activity context;
    private final String[] long_click_app_options;
    private final TypedArray long_click_app_imgs;
    private final PopupWindow popupWindow;
    private final AppDetail appDetail;
    private final int app_position;

    public LongClickAppAdapter(Activity context, AppDetail appDetail, int app_position, PopupWindow popupWindow) {
        this.context = context;
        this.appDetail = appDetail;
        this.app_position = app_position;
        this.popupWindow = popupWindow;

        long_click_app_options = context.getResources().getStringArray(R.array.long_click_app_options);
        long_click_app_imgs = context.getResources().obtainTypedArray(R.array.long_click_app_imgs);

        // Fixed slots: the array needs at least four entries, and its order must match the indexes
        // MainActivity expects.
        if (appDetail.isHidden) {
            long_click_app_options[2] = context.getString(R.string.unhide_app);
        }
        if (appDetail.isLocked) {
            long_click_app_options[3] = context.getString(R.string.unlock_app);
        }

    }

    @Override
    public int getItemCount() {
        return long_click_app_options.length;
    }

    @Override
    public void onBindViewHolder(@NonNull LongClickAppViewHolder holder, int i) {

        holder.tvLabel.setText(long_click_app_options[i]);
        // Glide refuses to start a load for a destroyed activity, so the icon is loaded only while
        // the activity is alive. isDestroyed exists only from API 17, so older versions check
        // isFinishing alone. A skipped load leaves the icon unset.
        boolean canShow = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context.isDestroyed() || context.isFinishing()) {
                canShow = false;
            }
        } else {
            canShow = !context.isFinishing();
        }
        if (canShow) {
            // The icon comes from the typed array at the same index as the label, so that array
            // must be at least as long as the options.
            Glide.with(context).load(long_click_app_imgs.getDrawable(i))
                    .placeholder(R.drawable.loading)
                    .into(holder.ivIcon);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row index is read at click time rather than from the bound index i.
                popupWindow.dismiss();
                ((MainActivity) context).listLongClickShowPopup(appDetail, holder.getAbsoluteAdapterPosition(), app_position);
            }
        });

    }

    @NonNull
    @Override
    public LongClickAppViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = context.getLayoutInflater();
        View view;
        view = inflater.inflate(R.layout.item_app_long_click, viewGroup, false);
        return new LongClickAppViewHolder(view);
    }

    static class LongClickAppViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivIcon;
        private final TextView tvLabel;

        LongClickAppViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvLabel = itemView.findViewById(R.id.tvLabel);
        }
    }
}
