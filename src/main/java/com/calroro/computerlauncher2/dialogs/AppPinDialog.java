/*
 * Shows a masked numeric PIN prompt in front of a launcher action and, when the entered digits
 * match the stored app PIN, runs the action picked by the screen string. The constructors fill
 * different subsets of the fields, so the screen passed in must match the constructor used:
 * attributes for desktop and start-menu opens, appDetail with a listener for lock, unlock and
 * uninstall, and position for taskbar and start-menu launches. showDialog builds both the prompt
 * text and the Done handler from that same screen string, and most actions are handed to the host
 * MainActivity. The "unlock_all_apps" screen instead calls unlockAllApps, which clears the locks
 * on a background thread and then reloads the grid on the UI thread.
 */
package com.calroro.computerlauncher2.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.MainActivity;
import storage.FolderHelper;
import com.calroro.computerlauncher2.helpers.DesktopAppHelper;
import listeners.OnItemClickListener;
import com.calroro.computerlauncher2.model.AppAttributes;
import com.calroro.computerlauncher2.model.AppDetail;
import com.calroro.computerlauncher2.util.LauncherUtils;
import com.calroro.computerlauncher2.util.SettingsHelper;

public class AppPinDialog {

    /**
     * The dismiss listener and every action cast this to MainActivity, so the host must be one.
     */
    private final Activity context;
    private AppDetail appDetail;
    /**
     * Stays -1 when the constructor takes no position; it is passed on to the taskbar launch,
     * lockApp, unlockApp and listClickListener.
     */
    private int position = -1;
    /**
     * One key selects both the prompt text and the action run on a correct PIN. A key not listed
     * gives an empty message, and a correct PIN then only closes the dialog.
     */
    private final String screen;
    /**
     * Set only by the AppDetail constructor; it is forwarded to unlockApp and uninstallApp.
     */
    private OnItemClickListener onViewItemClickListener;
    /**
     * Only the AppAttributes constructors set this. The start-menu and desktop screens read
     * attributes.name without a null check, so those screens need one of those constructors.
     */
    private AppAttributes attributes;

    public AppPinDialog(Activity context, int position, String screen) {
        this.context = context;
        this.position = position;
        this.screen = screen;
    }

    public AppPinDialog(Activity context, AppDetail appDetail, int position, String screen,
                        OnItemClickListener onItemClickListener) {
        this.context = context;
        this.appDetail = appDetail;
        this.position = position;
        this.screen = screen;
        this.onViewItemClickListener = onItemClickListener;
    }

    public AppPinDialog(Activity context, AppAttributes attributes, int position, String screen) {
        this.context = context;
        this.attributes = attributes;
        this.screen = screen;
        this.position = position;
    }

    public AppPinDialog(Activity context, AppAttributes attributes, String screen) {
        this.context = context;
        this.attributes = attributes;
        this.screen = screen;
    }

    public AppPinDialog(Activity context, String screen) {
        this.context = context;
        this.screen = screen;
    }

    /**
     * Clears every lock: empties the "Locked Apps" folder, wipes the locked-app table, updates
     * each desktop entry in lockedApps, then rereads the table into lockedApps. The storage work
     * runs off the UI thread, and the reload is posted back with runOnUiThread because views may
     * only be changed there.
     */
    private void unlockAllApps() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // unlocking all locked apps
                FolderHelper.deleteAllFolderItems("Locked Apps");
                ((MainActivity) context).lockedAppDAO.deleteAll();
                // The loop walks the activity's lockedApps list rather than the table that was
                // just emptied, and passes false as the last flag for each entry.
                for (int i = 0; i < ((MainActivity) context).lockedApps.size(); i++) {
                    DesktopAppHelper.lockUnlockDesktopApp(((MainActivity) context).lockedApps.get(i).name,
                            ((MainActivity) context).lockedApps.get(i).pkg,
                            ((MainActivity) context).lockedApps.get(i).isCurrentUser,
                            false);
                }
                ((MainActivity) context).lockedApps = ((MainActivity) context).lockedAppDAO.getAll();

                // main thread to load apps
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) context).loadApps(false);
                        // reloading to see changes
                        ((MainActivity) context).desktopView.refreshAppGrid();
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the prompt and shows it. The Done and Cancel handlers both hide the keyboard and
     * close the dialog, and closing always ends in setFlags.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                R.style.AlertDialogCustom));
        // Get the layout inflater
        LayoutInflater inflater = context.getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_alert_dialog_layout, null);
        final EditText et_userName = view.findViewById(R.id.et_userName);
        et_userName.setHint("Enter Pin");
        // The number class with the password variation brings up a digit keypad and masks what is
        // typed.
        et_userName.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Characters past the fourth are dropped, so typing 12345 leaves 1234 in the field.
        et_userName.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(4) //Filter to 4 characters
        });

        builder.setTitle("Enter Security Pin");
        builder.setIcon(R.drawable.lock);
        // Not cancelable, so the back key or a tap outside cannot close the prompt; only Done or
        // Cancel can.
        builder.setCancelable(false);

        String message = "";
        // Opens name the target from attributes.name, and lock, unlock and uninstall use
        // appDetail.label. The taskbar, life-at-glance, unlock-all and file-manager screens use
        // fixed text.
        switch (screen) {
            case "app_pin_start_menu":
                message = "Security pin required to open \"" + attributes.name + "\"";
                break;
            case "app_pin_desktop":
                message = "Security pin required to open \"" + attributes.name + "\"";
                break;
            case "unlock_app":
                message = "Security pin required to unlock \"" + appDetail.label + "\"";
                break;
            case "uninstall_app":
                message = "Security pin required to uninstall  \"" + appDetail.label + "\"";
                break;
            case "lock_app":
                message = "Security pin required to lock \"" + appDetail.label + "\"";
                break;
            case "life_at_glance_app":
                message = "Security pin required to open app";
                break;
            case "taskbar_app":
                message = "Security pin required to open app";
                break;
            case "unlock_all_apps":
                message = "Security pin required to unlock all locked apps";
                break;
            case "file_manager_pin":
                message = "Security pin required to open file manager";
                break;
        }

        builder.setView(view);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The entered text is compared to the stored PIN as a whole string, so
                        // "0123" and "123" do not match.
                        if (SettingsHelper.getAppPin(context).equals(et_userName.getText().toString())) {
                            switch (screen) {
                                case "taskbar_app":
                                    ((MainActivity) context).launchTaskBarApp(position);
                                    break;
                                case "lock_app":
                                    ((MainActivity) context).lockApp(appDetail, position);
                                    break;
                                case "unlock_app":
                                    ((MainActivity) context).unlockApp(appDetail, position, onViewItemClickListener);
                                    break;
                                case "life_at_glance_app":
                                    ((MainActivity) context).lifeAtGlanceAppClickListener(appDetail);
                                    break;
                                // Records the start-menu item as a recent app before launching the
                                // list entry at position.
                                case "app_pin_start_menu":
                                    ((MainActivity) context).addRecentApp(attributes);
                                    ((MainActivity) context).listClickListener(position);
                                    break;
                                case "app_pin_desktop":
                                    // For these five names, an entry that has an activity class
                                    // name is started directly by component. An entry without one
                                    // falls back to launchApp, the same path every other app
                                    // takes. Both branches then add the app to recents.
                                    if (attributes.name.equals("Contacts") || attributes.name.equals("Dialler")
                                            || attributes.name.equals("Phone") || attributes.name.equals("Voice Search")
                                            || attributes.name.equals("Google")) {
                                        if (attributes.infoName != null && !attributes.infoName.isEmpty()) {
                                            Intent intent = new Intent();
                                            // A ComponentName built from the package and the class
                                            // name targets that exact activity.
                                            intent.setComponent(new ComponentName(attributes.pkg, attributes.infoName));
                                            context.startActivity(intent);
                                        } else {
                                            ((MainActivity) context).launchApp(attributes.pkg, attributes.infoName, attributes.userId, attributes.isCurrentUser);
                                            ((MainActivity) context).clearNoti(attributes);
                                        }
                                    } else {
                                        ((MainActivity) context).launchApp(attributes.pkg, attributes.infoName, attributes.userId, attributes.isCurrentUser);
                                        ((MainActivity) context).clearNoti(attributes);
                                    }
                                    ((MainActivity) context).addRecentApp(attributes);
                                    break;
                                // The detail is stored on the activity before uninstallApp is
                                // called.
                                case "uninstall_app":
                                    ((MainActivity) context).appToBeDeleted = appDetail;
                                    ((MainActivity) context).uninstallApp(appDetail.pkg, onViewItemClickListener);
                                    break;
                                case "file_manager_pin":
                                    // Without attributes, the explorer opens under the name "File
                                    // Explorer" with an empty package.
                                    if (attributes != null) {
                                        ((MainActivity) context).openExplorer(attributes.name, attributes.pkg);
                                    } else {
                                        ((MainActivity) context).openExplorer("File Explorer", "");
                                    }
                                    // Adds to recents only when attributes has a time string that
                                    // is non-null but empty.
                                    if (attributes != null && attributes.time != null && attributes.time.isEmpty())
                                        ((MainActivity) context).addRecentApp(attributes);
                                    break;
                                case "unlock_all_apps":
                                    // This returns at once, so the dialog closes before the
                                    // background unlock finishes.
                                    unlockAllApps();
                                    break;
                            }
                        } else {
                            // A wrong PIN only shows this toast. The dialog still closes below, so
                            // the user has to reopen it to try again.
                            Toast.makeText(context, "Security pin is incorrect", Toast.LENGTH_SHORT).show();
                        }

                        // The keyboard is hidden before cancel so it does not stay on screen after
                        // the dialog is gone.
                        LauncherUtils.hideSoftKeyboard(context, et_userName);
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LauncherUtils.hideSoftKeyboard(context, et_userName);
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The listener is attached after show(). Because cancel() from either button also
        // dismisses the dialog, setFlags runs on every close.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((MainActivity) context).setFlags();
            }
        });

    }
}
