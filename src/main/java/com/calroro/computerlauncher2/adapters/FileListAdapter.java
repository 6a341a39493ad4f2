/*
 * Shows a list of FileItem entries, each row giving the name, a meta line from
 * LauncherUtils.prepareMeta, an icon picked by file type and a selection checkbox. The row layout,
 * list or grid, is read from SettingsHelper once in the constructor and applies to every row this
 * adapter inflates. Selection lives on the FileItem objects, so it survives row recycling and the
 * checkbox only mirrors it. Taps and long presses are handed back to the FileListFragment.
 */
package com.calroro.computerlauncher2.adapters;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.al.logic.studio.winx.launcher.zk.R;
import com.bumptech.glide.Glide;
import com.calroro.computerlauncher2.activity.FileListFragment;
import com.calroro.computerlauncher2.model.FileItem;
import com.calroro.computerlauncher2.util.LauncherUtils;
import com.calroro.computerlauncher2.util.SettingsHelper;

import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {
    /**
     * Held by reference, not copied. getItem, getItemCount and binding all index this same list,
     * so changes the owner makes show up only after a notify call.
     */
    public List<FileItem> files;
    /**
     * Read on every bind, so after changing it the owner must rebind the rows for checkboxes to
     * appear or hide.
     */
    public boolean isSelectable = false;
    public boolean selectAll = false;
    private Activity mContext;
    private FileListFragment fileListFragment;
    private boolean isListView;

    public FileListAdapter(FileListFragment fileListFragment, Activity mContext, List<FileItem> files) {
        this.fileListFragment = fileListFragment;
        this.mContext = mContext;
        this.files = files;
        // Captured once here and used by onCreateViewHolder for every row, so a changed view
        // setting takes effect only with a new adapter.
        this.isListView = SettingsHelper.getIsListView(mContext);
    }

    public FileItem getItem(int i) {
        return files.get(i);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int i) {
        FileItem currentFile = files.get(i);
        holder.resName.setText(currentFile.getName());
        // A recycled row may still wait for another file's thumbnail, which would land over this
        // row's icon.
        Glide.with(mContext).clear(holder.resIcon);
        // The checks run in order: a file LauncherUtils.isPicture accepts never reaches the .apk
        // or video tests. Files matching none get the icon from LauncherUtils.getIcon.
        if (LauncherUtils.isPicture(currentFile.getPath())) {
            holder.resIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // thumbnail(0.1f) makes Glide first show a copy at a tenth of the full size while the
            // full image loads.
            Glide.with(mContext).load(Uri.fromFile(currentFile.getPath()))
                    .thumbnail(0.1f)
                    .into(holder.resIcon);
        } else if (currentFile.getPath().getAbsolutePath().endsWith(".apk")) {
            holder.resIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            PackageManager pm = mContext.getPackageManager();
            // The archive is not installed, so its ApplicationInfo has no source paths. Pointing
            // sourceDir and publicSourceDir at the file lets loadIcon read the icon from the
            // archive itself. A null result, when the file cannot be parsed, falls back to the
            // fixed apk icon.
            PackageInfo info = pm.getPackageArchiveInfo(currentFile.getPath().getAbsolutePath(), 0);
            if (info != null) {
                info.applicationInfo.sourceDir = currentFile.getPath().getAbsolutePath();
                info.applicationInfo.publicSourceDir = currentFile.getPath().getAbsolutePath();
                holder.resIcon.setImageDrawable(info.applicationInfo.loadIcon(pm));
            } else {
                holder.resIcon.setImageResource(R.drawable.filetype_apk);
            }
        } else if (LauncherUtils.isVideo(mContext, currentFile.getPath())) {
            holder.resIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(mContext).load(Uri.fromFile(currentFile.getPath()))
                    .thumbnail(0.1f)
                    .into(holder.resIcon);
        } else {
            holder.resIcon.setImageDrawable(LauncherUtils.getIcon(mContext, currentFile.getPath()));
        }
        holder.resMeta.setText(LauncherUtils.prepareMeta(currentFile, mContext));

        if (isSelectable)
            holder.checkbox.setVisibility(View.VISIBLE);
        else
            holder.checkbox.setVisibility(View.GONE);

        // The listener is replaced before setChecked runs. In the reverse order, a recycled
        // holder's old listener would fire with this file's state and write it onto the previous
        // file. In this order setChecked only writes the same value back to currentFile.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                currentFile.setIsSelected(isChecked);
            }
        });
        holder.checkbox.setChecked(currentFile.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileListFragment.select(currentFile.getPath());
                fileListFragment.collapseManagerMenu();
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is read when the press happens rather than taken from i, since rows
                // can move after they were bound.
                fileListFragment.longPressListener(holder.getAbsoluteAdapterPosition(), currentFile);
                // Consumed: else a click follows when the finger lifts, which opens the entry
                // and closes the long-press popup.
                return true;
            }
        });
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = mContext.getLayoutInflater();
        View view;
        if (isListView) {
            view = inflater.inflate(R.layout.explorer_list_item, viewGroup, false);
        } else {
            view = inflater.inflate(R.layout.explorer_grid_item, viewGroup, false);
        }
        return new FileViewHolder(view);
    }

    /**
     * Changes only the model; the checkbox reflects it once the row is bound again.
     */
    public void setIsItemSelected(int absoluteAdapterPosition, boolean isChecked) {
        files.get(absoluteAdapterPosition).setIsSelected(isChecked);
    }

    /**
     * Serves both the list and grid layouts, so each of these ids must exist in both; a missing
     * one leaves its field null and binding fails.
     */
    static class FileViewHolder extends RecyclerView.ViewHolder {
        TextView resName, resMeta;
        ImageView resIcon;
        public RelativeLayout layout;
        CheckBox checkbox;

        FileViewHolder(View view) {
            super(view);
            resName = view.findViewById(R.id.explorer_resName);
            resMeta = view.findViewById(R.id.explorer_resMeta);
            resIcon = view.findViewById(R.id.explorer_resIcon);
            layout = view.findViewById(R.id.rowbg);
            checkbox = view.findViewById(R.id.file_checkbox);
        }
    }
}
