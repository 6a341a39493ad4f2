/*
 * Fills the This PC grid from a list of AppAttributes, each giving a name and an image resource.
 * Tapping a cell opens a folder in place: the scroll view holding the grid is hidden and the file
 * list layout shown. FileListFragment.listContents is given the folder, and the title image, title
 * name, path text and ll_more bar are updated to match. The folder is picked by comparing the
 * cell's name with four fixed strings, so a name must match exactly or the tap does nothing.
 */
package com.calroro.computerlauncher2.adapters;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.FileListFragment;
import com.calroro.computerlauncher2.model.AppAttributes;
import com.calroro.computerlauncher2.util.LauncherUtils;

import java.util.ArrayList;

public class ThisPcAdapter extends BaseAdapter {
    private final TextView folderPath;
    private final ArrayList<AppAttributes> attributes;
    private final FileListFragment fileListFragment;
    private final LinearLayout fileListLayout;
    private final NestedScrollView nestedScrollView;
    private final ImageView titleBarImage;
    private final TextView titleBarName;
    private final LinearLayout ll_more;
    /**
     * Static, so every instance shares it. Each constructor reassigns it from the fragment's
     * mcontext, and getView uses whichever was set last.
     */
    private static LayoutInflater inflater;

    public ThisPcAdapter(FileListFragment fileListFragment, ArrayList<AppAttributes> attributes, LinearLayout fileListLayout, NestedScrollView nestedScrollView, ImageView titleBarImage, TextView folderPath, TextView titleBarName, LinearLayout ll_more) {
        this.fileListFragment = fileListFragment;
        this.attributes = attributes;
        this.fileListLayout = fileListLayout;
        this.nestedScrollView = nestedScrollView;
        this.titleBarImage = titleBarImage;
        this.folderPath = folderPath;
        this.titleBarName = titleBarName;
        this.ll_more = ll_more;
        // fileListFragment.mcontext must already be set when the adapter is created, since the
        // inflater comes from it.
        inflater = (LayoutInflater) fileListFragment.mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return attributes.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the AppAttributes; callers wanting the entry must read
        // attributes.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ThisPcViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.this_pc_grid_items, viewGroup, false);
            holder = new ThisPcViewHolder();
            holder.tv = view.findViewById(R.id.textView1);
            holder.img = view.findViewById(R.id.imageView1);
            view.setTag(holder);
        } else {
            holder = (ThisPcViewHolder) view.getTag();
        }
        holder.tv.setText(attributes.get(position).name);
        holder.img.setImageResource(attributes.get(position).imageid);
        // A new listener is set on every call, so a recycled view always acts on its current
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (attributes.get(position).name) {
                    // mkDir is called with /sdcard and the standard downloads directory name only
                    // when getDownloadsFolder reports no such folder, before listContents reads
                    // it. The Pictures case does the same.
                    case "Downloads":
                        nestedScrollView.setVisibility(View.GONE);
                        fileListLayout.setVisibility(View.VISIBLE);
                        if (!LauncherUtils.getDownloadsFolder().exists()) {
                            LauncherUtils.mkDir(fileListFragment.mcontext, "/sdcard", Environment.DIRECTORY_DOWNLOADS);
                        }
                        fileListFragment.listContents(LauncherUtils.getDownloadsFolder());
                        titleBarImage.setImageDrawable(ResourcesCompat.getDrawable(fileListFragment.getResources(), R.drawable.empty_file_folder, null));
                        titleBarName.setText("Downloads");
                        // Only INVISIBLE is changed; a bar set to GONE stays hidden.
                        if (ll_more.getVisibility() == View.INVISIBLE) {
                            ll_more.setVisibility(View.VISIBLE);
                        }

                        // The path text comes from the same LauncherUtils getter that was listed,
                        // so it shows the absolute path of the folder actually opened.
                        folderPath.setText(LauncherUtils.getDownloadsFolder().getAbsolutePath());
                        break;
                    case "Pictures":
                        nestedScrollView.setVisibility(View.GONE);
                        fileListLayout.setVisibility(View.VISIBLE);
                        if (!LauncherUtils.getPicturesFolder().exists()) {
                            LauncherUtils.mkDir(fileListFragment.mcontext, "/sdcard", Environment.DIRECTORY_PICTURES);
                        }
                        fileListFragment.listContents(LauncherUtils.getPicturesFolder());
                        titleBarImage.setImageDrawable(ResourcesCompat.getDrawable(fileListFragment.getResources(), R.drawable.empty_file_folder, null));
                        titleBarName.setText("Pictures");
                        if (ll_more.getVisibility() == View.INVISIBLE) {
                            ll_more.setVisibility(View.VISIBLE);
                        }

                        folderPath.setText(LauncherUtils.getPicturesFolder().getAbsolutePath());

                        break;
                    // Unlike the two cases above, no folder is created here; listContents gets the
                    // Documents folder whether or not it exists.
                    case "Documents":

                        nestedScrollView.setVisibility(View.GONE);
                        fileListLayout.setVisibility(View.VISIBLE);

                        fileListFragment.listContents(LauncherUtils.getDocumentsFolder());
                        titleBarImage.setImageDrawable(ResourcesCompat.getDrawable(fileListFragment.getResources(), R.drawable.empty_file_folder, null));
                        titleBarName.setText("Documents");
                        if (ll_more.getVisibility() == View.INVISIBLE) {
                            ll_more.setVisibility(View.VISIBLE);
                        }

                        folderPath.setText(LauncherUtils.getDocumentsFolder().getAbsolutePath());

                        break;
                    // The Videos cell opens the folder from getDcimFolder, and the title shows
                    // DCIM rather than the cell's name.
                    case "Videos":
                        nestedScrollView.setVisibility(View.GONE);
                        fileListLayout.setVisibility(View.VISIBLE);

                        fileListFragment.listContents(LauncherUtils.getDcimFolder());
                        titleBarImage.setImageDrawable(ResourcesCompat.getDrawable(fileListFragment.getResources(), R.drawable.empty_file_folder, null));
                        titleBarName.setText("DCIM");
                        if (ll_more.getVisibility() == View.INVISIBLE) {
                            ll_more.setVisibility(View.VISIBLE);
                        }

                        folderPath.setText(LauncherUtils.getDcimFolder().getAbsolutePath());

                        break;
                }
            }

        });
        return view;
    }

    /**
     * Caches the two views found in a cell, so a recycled cell skips findViewById.
     */
    private static class ThisPcViewHolder {
        TextView tv;
        ImageView img;
    }
}
