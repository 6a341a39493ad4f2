/*
 * Asks the user to confirm a navigation-key or status-bar mode. which_type 0, 1 or 2 picks both
 * the question and the selection string saved on Yes, and Yes also sets the refresh-grid flag. No
 * only closes the dialog. Any other which_type leaves the message null and, on Yes, saves nothing
 * but the refresh flag.
 */
package com.calroro.computerlauncher2.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.view.ContextThemeWrapper;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.util.SettingsHelper;

public class NavKeysConfirmDialog {

    private final Activity context;
    private final int which_type;
    /**
     * Assigned in showDialog and left null for a which_type outside 0 to 2.
     */
    private String msg;

    public NavKeysConfirmDialog(Activity context, int which_type) {
        this.context = context;
        this.which_type = which_type;
    }

    public void showDialog() {
        switch (which_type) {
            case 0:
                msg = context.getString(R.string.do_you_want_to_disable_nav_keys);
                break;
            case 1:
                msg = context.getString(R.string.do_you_want_to_enable_nav_keys);
                break;
            case 2:
                msg = context.getString(R.string.do_you_want_to_enable_status_bar);
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                R.style.AlertDialogCustom));
        builder.setTitle(context.getString(R.string.confirmation));
        builder.setIcon(R.drawable.warning)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Runs for any which_type, so even an unmatched type marks the grid for a
                        // refresh.
                        SettingsHelper.setRefreshGrid(context, true);
                        switch (which_type) {
                            case 0:
                                // The saved value is the display string itself, so it must match
                                // exactly what the readers of this setting compare against.
                                SettingsHelper.setNavKeysSelection(context, "Hide Nav Keys & Status Bar");
                                break;
                            case 1:
                                SettingsHelper.setNavKeysSelection(context, "Show Navigation Keys");
                                break;
                            case 2:
                                SettingsHelper.setNavKeysSelection(context, "Show Status Bar");
                                break;
                        }

                        dialog.cancel();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
