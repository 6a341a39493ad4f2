/*
 * Shows each setting with its current value in a two-line list, and applies a tap directly or
 * through a dialog, storing everything through SettingsHelper. The values array in showList and
 * the switch in onSettingClick both follow the order of R.array.settings_options, so adding or
 * moving a setting means changing all three together. Changes that affect the desktop grid also
 * set the refresh-grid flag. The list is rebuilt whenever the window regains focus, so values
 * saved by dialogs appear.
 */
package com.calroro.computerlauncher2.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.dialogs.BrightnessDialog;
import com.calroro.computerlauncher2.dialogs.DateFormatDialog;
import com.calroro.computerlauncher2.dialogs.NavKeysConfirmDialog;
import com.calroro.computerlauncher2.dialogs.RatingDialog;
import com.calroro.computerlauncher2.dialogs.RemoveAdsPromptDialog;
import com.calroro.computerlauncher2.util.SettingsHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The launcher's settings: one list (R.array.settings_options, same order as the switches here);
 * each entry stores one setting, which MainActivity applies when it resumes.
 */
public class LauncherSettingsActivity extends AppCompatActivity {
    /**
     * Set by DateFormatDialog / BrightnessDialog when they saved a new value.
     */
    public boolean isDateFormatChanged, isCalibrateBrightness;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher_settings);
        listView = findViewById(R.id.lv_settings);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSettingClick(position);
            }
        });
        showList();
    }

    /**
     * Dialogs save on their own; the list shows their new values once the window has focus again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Every regain of focus rebuilds the whole adapter, including after a dialog that saved
        // nothing.
        if (hasFocus) showList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The desktop's date widget draws the date format, so the pages are redrawn.
        if (isDateFormatChanged) SettingsHelper.setRefreshGrid(this, true);
    }

    private void showList() {
        String[] titles = getResources().getStringArray(R.array.settings_options);
        // One value per title, in list order; "" leaves the second line blank for entries that
        // only open something. getGridPos must be a valid index into grid_sizes. The desktop
        // colour shows as six hex digits without alpha: 0xFF336699 prints "#336699".
        String[] values = {SettingsHelper.getDateFormat(this), "", SettingsHelper.getNavKeysSelection(this),
                onOff(SettingsHelper.getGestureEnabled(this)), onOff(SettingsHelper.getIsTintEnabled(this)),
                getResources().getStringArray(R.array.grid_sizes)[SettingsHelper.getGridPos(this)],
                String.format("#%06X", SettingsHelper.getDesktopAppColor(this) & 0xFFFFFF),
                SettingsHelper.getStartMenuTextColor(this), "", onOff(SettingsHelper.getIsClassicStartMenu(this)),
                SettingsHelper.getAppPin(this).isEmpty() ? "Not set" : "Set", "", "", ""};
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            HashMap<String, String> row = new HashMap<>();
            row.put("title", titles[i]);
            row.put("value", values[i]);
            rows.add(row);
        }
        // The first visible row is read before the adapter is swapped and restored after it, so a
        // refresh does not jump to the top.
        int position = listView.getFirstVisiblePosition();
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "value"}, new int[]{android.R.id.text1, android.R.id.text2}));
        listView.setSelection(position);
    }

    private static String onOff(boolean on) {
        return on ? "On" : "Off";
    }

    private void onSettingClick(int position) {
        switch (position) {
            case 0:
                new DateFormatDialog(this).showDialog();
                break;
            case 1:
                new BrightnessDialog(this).showDialog();
                break;
            case 2:
                String[] navOptions = getResources().getStringArray(R.array.nav_keys_options);
                // indexOf gives -1 when the stored selection is not among the options, and the
                // dialog then opens with nothing checked.
                int checked = java.util.Arrays.asList(navOptions).indexOf(SettingsHelper.getNavKeysSelection(this));
                new AlertDialog.Builder(this).setSingleChoiceItems(navOptions, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice goes to NavKeysConfirmDialog by its index; this dialog itself
                        // stores nothing.
                        dialog.dismiss();
                        new NavKeysConfirmDialog(LauncherSettingsActivity.this, which).showDialog();
                    }
                }).show();
                break;
            case 3:
                // Each toggle reads the current value and writes its opposite; showList then
                // updates the On/Off text.
                SettingsHelper.setGestureEnabled(this, !SettingsHelper.getGestureEnabled(this));
                showList();
                break;
            case 4:
                SettingsHelper.setIsTintEnabled(this, !SettingsHelper.getIsTintEnabled(this));
                // Tint changes how the desktop is drawn, so the grid is flagged for redrawing.
                SettingsHelper.setRefreshGrid(this, true);
                showList();
                break;
            case 5:
                new AlertDialog.Builder(this).setSingleChoiceItems(R.array.grid_sizes, SettingsHelper.getGridPos(this),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The list row is not rebuilt here; it updates through
                                // onWindowFocusChanged once the dialog closes.
                                SettingsHelper.setGridPos(LauncherSettingsActivity.this, which);
                                SettingsHelper.setRefreshGrid(LauncherSettingsActivity.this, true);
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case 6:
            case 7:
                // Position 6 is the desktop label colour, and 7 is the start-menu text colour.
                pickColor(position == 6);
                break;
            case 8:
                startActivity(new Intent(this, ColorsActivity.class));
                break;
            case 9:
                SettingsHelper.setIsClassicStartMenu(this, !SettingsHelper.getIsClassicStartMenu(this));
                showList();
                break;
            case 10:
                showPinDialog();
                break;
            case 11:
                startActivity(new Intent(this, AppsListActivity.class));
                break;
            case 12:
                new RatingDialog(this, false).showDialog();
                break;
            case 13:
                new RemoveAdsPromptDialog(this, true, null).showDialog();
                break;
        }
    }

    /**
     * One of R.array.colors for the desktop labels (redrawn with the grid) or the start-menu text.
     */
    private void pickColor(final boolean isDesktopLabel) {
        final String[] colors = getResources().getStringArray(R.array.colors);
        String[] names = new String[colors.length];
        // Entries in R.array.colors have no leading "#"; it is added both for display and for
        // parsing.
        for (int i = 0; i < colors.length; i++) names[i] = "#" + colors[i];
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isDesktopLabel) {
                    // The desktop colour is stored as a parsed int and triggers a grid redraw; the
                    // start-menu colour is stored as the "#" string.
                    SettingsHelper.setDesktopAppColor(LauncherSettingsActivity.this, Color.parseColor("#" + colors[which]));
                    SettingsHelper.setRefreshGrid(LauncherSettingsActivity.this, true);
                } else {
                    SettingsHelper.setStartMenuTextColor(LauncherSettingsActivity.this, "#" + colors[which]);
                }
            }
        }).show();
    }

    /**
     * The security pin that AppPinDialog asks for: exactly 4 digits.
     */
    private void showPinDialog() {
        final EditText et_pin = new EditText(this);
        et_pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // LengthFilter stops input after 4 characters, but fewer can still be entered, so Save
        // checks the length again.
        et_pin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        new AlertDialog.Builder(this).setTitle("Security PIN").setMessage("Enter a 4 digit pin").setView(et_pin)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pin = et_pin.getText().toString();
                        // Only exactly four digits are stored; "123" or an empty field shows the
                        // message and keeps the old pin.
                        if (pin.matches("\\d{4}")) {
                            SettingsHelper.setAppPin(LauncherSettingsActivity.this, pin);
                        } else {
                            Toast.makeText(LauncherSettingsActivity.this, "The pin must have 4 digits", Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton("Cancel", null).show();
    }
}
