/*
 * Shows the battery percentage and charging state in a system widget. update reads the last
 * battery broadcast once, and while the widget is shown a receiver delivers each change. Both go
 * through show(Intent), which turns the extras into text and a percent for the inherited show.
 */
package com.calroro.computerlauncher2.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Widget 10002: battery level and charging state, from the battery broadcast.
 */
public class BatteryWidget extends SystemWidget {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            show(intent);
        }
    };

    public BatteryWidget(Context context, String title) {
        super(context, title, 0);
    }

    @Override
    public void update() {
        // Registering with a null receiver only returns the last sticky battery intent, or null,
        // and leaves nothing registered.
        show(context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    @Override
    void onShown(boolean shown) {
        if (shown) {
            // Register and unregister must alternate; unregistering a receiver that is not
            // registered throws IllegalArgumentException.
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } else {
            context.unregisterReceiver(receiver);
        }
    }

    private void show(Intent battery) {
        if (battery == null) {
            show("--", 0);
            return;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Scales the level to a percent, e.g. level 45 of scale 50 gives 90; a scale of 0 or less
        // gives 0 rather than dividing by zero.
        int percent = scale > 0 ? level * 100 / scale : 0;
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery also counts as charging, so the label stays on while it sits at 100%.
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        show(percent + "%" + (charging ? " (charging)" : ""), percent);
    }
}
