/*
 * Asks whether to remove ads, using the given title and message. Yes hands off to MainActivity's
 * remove-ad flow. No opens a RemoveAdsPromptDialog, but only when the title is "Remove Ads". After
 * a successful show it writes showRemoveAdDialog as false through the supplied editor, and every
 * close calls setFlags on the host.
 */
package com.calroro.computerlauncher2.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.view.ContextThemeWrapper;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.MainActivity;

public class RemoveAdsDialog {

    private final Activity context;
    private final String title;
    private final String message;
    private final SharedPreferences.Editor editor;
    private final String SKU;

    public RemoveAdsDialog(Activity context, String title, String message, String SKU
            , SharedPreferences.Editor editor) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.SKU = SKU;
        this.editor = editor;
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                R.style.AlertDialogCustom));

        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        ((MainActivity) context).onRemoveAdButtonClicked();
                        dialog.cancel();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // The title is compared exactly, so only this string leads to the
                        // follow-up prompt.
                        if (title.equals("Remove Ads")) {
                            new RemoveAdsPromptDialog(context, false, null).showDialog();
                        }
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        // Nothing is shown while the activity is finishing. The flag is written only after show()
        // returns; if show() throws, the error is printed and the flag is left as it was.
        if (!context.isFinishing()) {
            try {
                alertDialog.show();
                editor.putBoolean("showRemoveAdDialog", false);
                // commit() writes synchronously on the calling thread.
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Attached even when show() was skipped or failed.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((MainActivity) context).setFlags();
            }
        });
    }
}
