/*
 * Lists the date formats from the resource array as single-choice items, with the stored format
 * preselected. Tapping an item saves it, flags the host as changed and closes the list; because of
 * that cast, the host must be a LauncherSettingsActivity.
 */
package com.calroro.computerlauncher2.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.LauncherSettingsActivity;
import com.calroro.computerlauncher2.util.SettingsHelper;

public class DateFormatDialog {

    private final Activity context;

    public DateFormatDialog(Activity context) {
        this.context = context;
    }


    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select Date Format");
        final String[] date_formats = context.getResources().getStringArray(R.array.date_formats);
        String selectedDateFormat = SettingsHelper.getDateFormat(context);
        // Stays -1 when the stored format is not in the array, and the list then opens with
        // nothing checked.
        int selection = -1;
        for (int i = 0; i < date_formats.length; i++) {
            if (selectedDateFormat.equals(date_formats[i])) {
                selection = i;
                break;
            }
        }

        builder.setSingleChoiceItems(date_formats, selection, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingsHelper.setDateFormat(context, date_formats[which]);
                ((LauncherSettingsActivity) context).isDateFormatChanged = true;
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        // show() is skipped while the activity is finishing, since its window is going away.
        if (!context.isFinishing()) alertDialog.show();
    }
}
