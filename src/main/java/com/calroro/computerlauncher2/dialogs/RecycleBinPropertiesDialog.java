/*
 * Shows the item count, total size in megabytes and last-modified date of the hidden recycle-bin
 * folder. If the folder does not exist, the layout's default text stays. Every close calls
 * setFlags through a MainActivity cast, so the context passed in must be one.
 */
package com.calroro.computerlauncher2.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.util.LauncherUtils;

import java.io.File;
import java.text.NumberFormat;

public class RecycleBinPropertiesDialog {
    private final Context context;
    /**
     * A locale-aware number format fixed at exactly two decimal places.
     */
    private final NumberFormat formatter;

    public RecycleBinPropertiesDialog(Context context) {
        this.context = context;
        formatter = NumberFormat.getNumberInstance();
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                R.style.AlertDialogCustom));
        builder.setTitle("Recycle Bin Properties");

        View view = LayoutInflater.from(context).inflate(R.layout.recycle_bin_properties_layout, null);
        File file = LauncherUtils.getHiddenRecycleBin();
        if (file.exists()) {
            // The shared static counters are zeroed before dirInfo, so counts from an earlier
            // showing do not carry into this one.
            LauncherUtils.folders = 0;
            LauncherUtils.files = 0;
            String contents = LauncherUtils.dirInfo(file);
            ((TextView) view.findViewById(R.id.tv_total_items)).setText("Contains: " + contents);
            // Dividing by 1048576 (1024 × 1024) turns the size into MB, so 5,242,880 shows as
            // "5.00 MB".
            float folderSize = LauncherUtils.dirSize(file);
            ((TextView) view.findViewById(R.id.tv_total_size)).setText("Total Size: " + formatter.format(folderSize / 1048576) + " MB");
            ((TextView) view.findViewById(R.id.tv_last_modified)).setText("Last Modified: " + DateFormat.getDateFormat(context).format(file.lastModified()));
        }

        builder.setView(view);
        builder.setCancelable(false)
                .setIcon(R.drawable.recycle_bin)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((MainActivity) context).setFlags();
            }
        });
    }
}
