package com.calroro.computerlauncher2.widgets;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

/**
 * Widget 10003: free and total internal storage; the bar shows the used part.
 */
public class StorageWidget extends SystemWidget {

    public StorageWidget(Context context, String title) {
        super(context, title, 5000);
        update();
    }

    @Override
    public void update() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        showSpace(this, stat.getAvailableBytes(), stat.getTotalBytes());
    }

    /** "free of total", with the bar at the used percentage. */
    static void showSpace(SystemWidget widget, long free, long total) {
        widget.show(Formatter.formatFileSize(widget.context, free) + " free of "
                + Formatter.formatFileSize(widget.context, total), total > 0 ? (int) ((total - free) * 100 / total) : 0);
    }
}
