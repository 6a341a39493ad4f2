/*
 * Reports available and total bytes of the filesystem holding the data directory through StatFs,
 * re-read every 5000 ms while attached, with showSpace filling the text and the used-percentage
 * bar.
 */
package com.calroro.computerlauncher2.widgets;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * Widget 10003: free and total internal storage; the bar shows the used part.
 */
public class StorageWidget extends SystemWidget {

    public StorageWidget(Context context, String title) {
        super(context, title, 5000);
    }

    @Override
    public void update() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        showSpace(stat.getAvailableBytes(), stat.getTotalBytes());
    }
}
