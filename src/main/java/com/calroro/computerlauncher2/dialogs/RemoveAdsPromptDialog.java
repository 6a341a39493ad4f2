/*
 * Shows a dialog that offers ad removal once more and runs the purchase when it is accepted.
 * purchase is static and needs only an Activity. It compares BillingStandIn's result with PAID and
 * shows a toast for either outcome. When the host is MainActivity, closing the dialog with either
 * button calls MainActivity.setFlags.
 */
package com.calroro.computerlauncher2.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.billing.BillingStandIn;

/**
 * Follow-up after "No" to removing ads: says the ads keep the launcher free and offers the purchase
 * once more. isSettings is true when the host is not MainActivity; message null = default text.
 */
public class RemoveAdsPromptDialog {
    /**
     * The product id passed to BillingStandIn.purchase.
     */
    public static final String REMOVE_ADS_SKU = "remove_ads";

    private final Activity context;
    private final boolean isSettings;
    private final String message;

    public RemoveAdsPromptDialog(Activity context, boolean isSettings, String message) {
        this.context = context;
        this.isSettings = isSettings;
        this.message = message;
    }

    /** Buys ad removal through the billing stand-in and says how it went; unpaid, the ads stay. */
    public static void purchase(Activity context) {
        // Any result other than PAID counts as unpaid.
        boolean paid = BillingStandIn.purchase(REMOVE_ADS_SKU) == BillingStandIn.PAID;
        Toast.makeText(context, paid ? R.string.purchase_paid : R.string.purchase_unpaid, Toast.LENGTH_LONG).show();
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                R.style.AlertDialogCustom));
        builder.setTitle(context.getString(R.string.remove_ads))
                .setMessage(message != null ? message : context.getString(R.string.remove_ads_prompt_msg))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.remove_ads), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        purchase(context);
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        // isSettings guards the cast below: with a host that is not MainActivity no dismiss
        // listener is set, so that cast is never reached.
        if (!isSettings) {
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ((MainActivity) context).setFlags();
                }
            });
        }
        // Showing a dialog on an Activity that is finishing can fail with a window token error, so
        // the dialog is skipped then.
        if (!context.isFinishing()) alertDialog.show();
    }
}
