/*
 * Serves several popup menus from one adapter, chosen by the which_popup key. Each constructor
 * loads a string array of labels and a matching typed array of icons for its key. Binding draws
 * the icon at the same index to the left of the label. A tap dismisses the popup and hands the row
 * position to MainActivity or FileListFragment according to the same key. The label order in each
 * array therefore defines what each position means to the receiving listener, and only the fields
 * for the chosen key are set.
 */
package com.calroro.computerlauncher2.adapters;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.FileListFragment;
import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.model.AppAttributes;
import com.calroro.computerlauncher2.model.AppDetail;
import com.calroro.computerlauncher2.util.LauncherUtils;
import com.calroro.computerlauncher2.util.SettingsHelper;

public class PopupOptionsAdapter extends RecyclerView.Adapter<PopupOptionsAdapter.PopupOptionViewHolder> {
    private final Activity mContext;
    private String[] popup_options;
    private final String which_popup;
    private final PopupWindow popupWindow;
    private AppAttributes attributes;
    private TypedArray popup_img_options;
    private boolean isListView;
    private FileListFragment fragment;
    private boolean selectedAll;
    private AppDetail appDetail;
    private int app_position;

    // change app popup
    public PopupOptionsAdapter(Activity context, AppDetail appDetail, int app_position, String which_popup, PopupWindow popupWindow) {
        // which_popup must be one of the two keys in the switch below; any other leaves
        // popup_options null, and getItemCount then throws a NullPointerException.
        this.mContext = context;
        this.appDetail = appDetail;
        this.app_position = app_position;
        this.which_popup = which_popup;
        this.popupWindow = popupWindow;
        switch (which_popup) {
            case "change_app_startmenu_popup":
                popup_options = context.getResources().getStringArray(R.array.pinned_app_options);
                popup_img_options = context.getResources().obtainTypedArray(R.array.pinned_app_popup_img_options);
                break;
            case "change_app_taskbar_popup":
                popup_options = context.getResources().getStringArray(R.array.change_app_taskbar_options);
                popup_img_options = context.getResources().obtainTypedArray(R.array.change_app_popup_img_options);
                break;
        }
    }

    // recent apps & contacts taskbar popup
    public PopupOptionsAdapter(Activity context, String which_popup, AppAttributes attributes, PopupWindow popupWindow) {
        // Same rule as the constructor above: only the two keys listed load arrays. attributes is
        // passed unchanged to MainActivity.recentAppPopupClickListener on a tap.
        this.mContext = context;
        this.which_popup = which_popup;
        this.attributes = attributes;
        this.popupWindow = popupWindow;
        switch (which_popup) {
            case "contacts_taskbar_popup":
                popup_options = context.getResources().getStringArray(R.array.contacts_popup_options);
                popup_img_options = context.getResources().obtainTypedArray(R.array.contacts_popup_img_options);
                break;
            case "recent_apps_taskbar_popup":
                popup_options = context.getResources().getStringArray(R.array.recent_apps_popup_options);
                popup_img_options = context.getResources().obtainTypedArray(R.array.recent_apps_popup_img_options);
                break;
        }
    }

    // more setting popup
    public PopupOptionsAdapter(Activity context, String which_popup, FileListFragment fragment, PopupWindow popupWindow, EditText eTFullFolderPath, boolean selectedAll) {
        // Clicks reach the fragment only if which_popup is "more_popup". The arrays here are
        // picked from the folder path text, not from the key.
        this.mContext = context;
        this.which_popup = which_popup;
        this.popupWindow = popupWindow;
        this.fragment = fragment;
        this.selectedAll = selectedAll;

        this.isListView = SettingsHelper.getIsListView(context);

        // A null path field, or one showing the This PC label, gets the shorter hidden-options set
        // with no relabeling. Any other path gets the full set: slot 6 reads select all or
        // unselect all, and slot 7 names the view mode the user would switch to.
        if (eTFullFolderPath == null || eTFullFolderPath.getText().toString().equals(context.getString(R.string.this_pc))) {
            popup_options = context.getResources().getStringArray(R.array.more_popup_hidden_options);
            popup_img_options = context.getResources().obtainTypedArray(R.array.more_popup_hidden_img_options);
        } else {
            popup_options = context.getResources().getStringArray(R.array.more_popup_all_options);

            if (selectedAll) {
                popup_options[6] = context.getString(R.string.unselect_all);
            } else {
                popup_options[6] = context.getString(R.string.select_all);
            }

            // Example: with list view on, slot 7 reads grid view and the grid icon array is
            // loaded, so both the label and the icon describe the target mode.
            if (isListView) {
                // list view is enabled
                popup_options[7] = context.getString(R.string.grid_view);
                popup_img_options = context.getResources().obtainTypedArray(R.array.more_popup_all_img_grid_options);
            } else {
                // list view is disabled
                popup_options[7] = context.getString(R.string.list_view);
                popup_img_options = context.getResources().obtainTypedArray(R.array.more_popup_all_img_list_options);
            }
        }

    }

    @Override
    public int getItemCount() {
        return popup_options.length;
    }

    @Override
    public void onBindViewHolder(@NonNull PopupOptionViewHolder holder, int i) {
        holder.tvLabel.setText(popup_options[i]);
        switch (which_popup) {
            case "change_app_startmenu_popup":
            case "change_app_taskbar_popup":
            case "contacts_taskbar_popup":
            case "recent_apps_taskbar_popup":
            case "more_popup":
                // The icon is drawn as a left compound drawable with 5dp of padding converted to
                // pixels. A key not listed here shows text only. getDrawable needs an entry at i,
                // so the icon array must be at least as long as the labels.
                holder.tvLabel.setCompoundDrawablesWithIntrinsicBounds(popup_img_options.getDrawable(i), null, null, null);
                holder.tvLabel.setCompoundDrawablePadding((int) LauncherUtils.convertDpToPixel(5, mContext));
                break;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The key chosen at construction routes the tap. The two change-app keys differ
                // only in the final flag, which is true for the taskbar popup.
                switch (which_popup) {
                    case "change_app_startmenu_popup":
                        ((MainActivity) mContext).changeAppPopupClickListener(appDetail, holder.getAbsoluteAdapterPosition(), app_position, false);
                        break;
                    case "change_app_taskbar_popup":
                        ((MainActivity) mContext).changeAppPopupClickListener(appDetail, holder.getAbsoluteAdapterPosition(), app_position, true);
                        break;
                    case "contacts_taskbar_popup":
                    case "recent_apps_taskbar_popup":
                        ((MainActivity) mContext).recentAppPopupClickListener(holder.getAbsoluteAdapterPosition(), which_popup, attributes);
                        break;
                    case "more_popup":
                        // selectedAll and isListView are the values captured when the popup was
                        // built, the same ones slots 6 and 7 were labelled from, so the fragment
                        // toggles from the state the user saw.
                        fragment.moreSettingPopup(holder.getAbsoluteAdapterPosition(), selectedAll, isListView);
                        break;
                }
            }
        });
    }

    @NonNull
    @Override
    public PopupOptionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = mContext.getLayoutInflater();
        View view;
        view = inflater.inflate(R.layout.more_popup_item, viewGroup, false);
        return new PopupOptionViewHolder(view);
    }

    static class PopupOptionViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvLabel;

        PopupOptionViewHolder(View itemView) {
            super(itemView);
            tvLabel = itemView.findViewById(R.id.tvLabel);
        }
    }
}
