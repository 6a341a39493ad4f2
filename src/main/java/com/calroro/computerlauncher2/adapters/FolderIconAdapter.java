/*
 * Shows every drawable in the folder_imgs typed array as a grid cell with only an icon. It reuses
 * the recent-apps cell layout and hides that layout's title. The typed array is obtained once in
 * the constructor and gives both the count and each cell's image.
 */
package com.calroro.computerlauncher2.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.al.logic.studio.winx.launcher.zk.R;

/** Shows the selectable folder icons from R.array.folder_imgs. */
public class FolderIconAdapter extends BaseAdapter {
    private final Activity mcontext;
    private final TypedArray folder_images;

    public FolderIconAdapter(Activity c) {
        this.mcontext = c;
        folder_images = mcontext.getResources().obtainTypedArray(R.array.folder_imgs);
    }

    @Override
    public int getCount() {
        return folder_images.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable at this index. getView loads its image from the typed array
        // directly, not through this method.
        return folder_images.getDrawable(position);
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0, so a caller picking an icon has to use the position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        // A new cell is inflated only when there is no recycled view. Its views are looked up once
        // and kept in the tag, and reused cells read them back from there.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.recent_apps_grid_items, parent, false);
            holder = new FolderViewHolder();
            holder.iv_icon = convertView.findViewById(R.id.iv_icon);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        ///////// set Folder icon
        holder.iv_icon.setImageDrawable(folder_images.getDrawable(position));
        ///////// hide folder icon title
        holder.tv_name.setVisibility(View.GONE);
        return convertView;
    }

    private static class FolderViewHolder {
        ImageView iv_icon;
        TextView tv_name;
    }
}
