/*
 * Shows available and total system memory from a fresh ActivityManager.MemoryInfo, re-read every
 * 5000 ms while attached. showSpace turns the pair into text and a used-percentage bar.
 */
package com.calroro.computerlauncher2.widgets;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Widget 10005: free and total memory; the bar shows the used part.
 */
public class RamWidget extends SystemWidget {

    public RamWidget(Context context, String title) {
        super(context, title, 5000);
    }

    @Override
    public void update() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        showSpace(info.availMem, info.totalMem);
    }
}
