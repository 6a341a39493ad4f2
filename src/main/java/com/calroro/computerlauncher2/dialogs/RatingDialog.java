/*
 * Shows a star rating bar. Pressing Rate with five stars opens the app's store page, any nonzero
 * rating closes the dialog with thanks, and zero stars keeps it open with a prompt. The positive
 * listener is replaced after show() so that the dialog can stay open. isMainActivity decides
 * whether closing calls setFlags.
 */
package com.calroro.computerlauncher2.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.MainActivity;

public class RatingDialog {

    private final Activity context;
    /**
     * Guards the MainActivity cast in the dismiss listener.
     */
    private final boolean isMainActivity;

    public RatingDialog(Activity context, boolean isMainActivity) {
        this.context = context;
        this.isMainActivity = isMainActivity;
    }

    public void showDialog() {
        final View view = context.getLayoutInflater().inflate(R.layout.rating_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                R.style.AlertDialogCustom));
        final RatingBar ratingBar = view.findViewById(R.id.dialog_rating_rating_bar);
        builder.setCancelable(false);
        builder.setView(view);

        builder.setPositiveButton(
                "Rate",
                new DialogInterface.OnClickListener() {
                    // An empty placeholder; the real handler replaces it after show(), so a press
                    // does not always close the dialog.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }
        );

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                }
        );
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Button okay = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a rating of exactly 5.0 opens the store.
                if (ratingBar.getRating() == 5) {
                    try {
                        // Tries the web store link first; if no activity can handle it, it retries
                        // with the market scheme.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                }
                // Five stars pass both checks, so the store opens and the dialog closes with
                // thanks. A rating of 3 only closes the dialog, and 0 leaves it open.
                if (ratingBar.getRating() > 0) {
                    alertDialog.dismiss();
                    Toast.makeText(context, "Thank you for feedback.!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Please rate 5 star.!", Toast.LENGTH_LONG).show();
                }
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (isMainActivity) ((MainActivity) context).setFlags();
            }
        });
    }
}
