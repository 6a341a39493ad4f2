/*
 * Shows the time in the device's time format in the title view and the date, in the pattern chosen
 * in settings, in the value view; each update builds both from the current moment.
 */
package com.calroro.computerlauncher2.widgets;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.util.SettingsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Widget 10001: the time, and the date in the format chosen in settings. A tap on it opens the
 * date settings (DesktopView.desktopOnClick).
 */
public class ClockWidget extends SystemWidget {

    private final TextView tvTime;

    public ClockWidget(Context context, String title) {
        super(context, title, 1000);
        tvTime = viewContainer.findViewById(R.id.tv_widget_title);
        // The clock has no level to show, so the inherited progress bar is hidden.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void update() {
        Date now = new Date();
        // Follows the device's 12- or 24-hour choice rather than any launcher setting.
        tvTime.setText(android.text.format.DateFormat.getTimeFormat(context).format(now));
        String pattern = SettingsHelper.getDateFormat(context);
        try {
            tvValue.setText(new SimpleDateFormat(pattern, Locale.getDefault()).format(now));
        } catch (IllegalArgumentException e) {
            tvValue.setText(android.text.format.DateFormat.getDateFormat(context).format(now));
        }
    }
}
