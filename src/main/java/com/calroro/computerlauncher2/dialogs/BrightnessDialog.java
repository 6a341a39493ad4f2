/*
 * Asks the user to raise the screen to full brightness, tick a check box and press OK, then saves
 * the current system brightness as the maximum. The OK listener is replaced after show(), so
 * pressing OK with the box unticked shows a hint and leaves the dialog open. On MainActivity the
 * saved value is reloaded and the brightness slider may be enabled. Any other host is cast to
 * LauncherSettingsActivity and flagged as calibrated.
 */
package com.calroro.computerlauncher2.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.LauncherSettingsActivity;
import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.util.LauncherUtils;
import com.calroro.computerlauncher2.util.SettingsHelper;

public class BrightnessDialog {

    /**
     * Must be a MainActivity or a LauncherSettingsActivity, because the OK handler casts to one or
     * the other.
     */
    private final Activity context;

    public BrightnessDialog(Activity context) {
        this.context = context;
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                R.style.AlertDialogCustom));
        View view = View.inflate(context, R.layout.brightness_dialog_layout, null);
        // The check box is found in the inflated layout through the appcompat checkbox id.
        final CheckBox brightnessAtMaxCB = view.findViewById(androidx.appcompat.R.id.checkbox);
        builder.setTitle("Screen Brightness");
        builder.setMessage(context.getString(R.string.screen_brightness_msg))
                .setCancelable(false)
                .setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // Left empty because the real handler is set on the button after show(). A
                    // builder listener would close the dialog on every press.
                    public void onClick(final DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // getButton only returns the button once the dialog is shown, so this has to follow
        // show().
        Button okay = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (brightnessAtMaxCB.isChecked()) {
                    int currentBrightness;
                    try {
                        // Reads the system brightness at the moment OK is pressed, and that value
                        // is saved as the maximum.
                        currentBrightness = Settings.System.getInt(context.getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS);
                        SettingsHelper.setMaxBrightness(context, currentBrightness);
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).getMaxBrightness();
                            // The slider is enabled only when write permission is granted and
                            // getBrightMode() returns SCREEN_BRIGHTNESS_MODE_MANUAL.
                            if (LauncherUtils.checkSystemWritePermission(context)
                                    && ((MainActivity) context).getBrightMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                                ((MainActivity) context).sb_brightness.setEnabled(true);
                            }
                        } else {
                            ((LauncherSettingsActivity) context).isCalibrateBrightness = true;
                        }
                    } catch (Exception e) {
                        // If the setting cannot be read, nothing is saved, but the dialog still
                        // closes below.
                        e.printStackTrace();
                    }
                    // Only the ticked path closes the dialog; the unticked path leaves it open.
                    alertDialog.cancel();
                } else {
                    Toast.makeText(context, context.getString(R.string.brightness_alert_msg),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Only a MainActivity host gets setFlags on close.
                if (context instanceof MainActivity) {
                    ((MainActivity) context).setFlags();
                }
            }
        });
    }
}
