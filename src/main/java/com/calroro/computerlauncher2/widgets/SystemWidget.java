/*
 * Base for the built-in desktop widgets: it inflates a title, value text and progress bar, and
 * leaves reading the values to update. Refreshing follows window attachment. Attach calls
 * onShown(true) and runs refresher, which calls update and reposts itself every period ms when
 * period is positive. Detach drops pending posts, then calls onShown(false).
 */
package com.calroro.computerlauncher2.widgets;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.al.logic.studio.winx.launcher.zk.R;

/**
 * A built-in desktop widget: title, value line and bar. While on screen it is updated every period
 * ms (0: only when shown).
 */
public abstract class SystemWidget {

    final Context context;
    final View viewContainer;
    final TextView tvValue;
    final ProgressBar progressBar;

    SystemWidget(Context context, String title, long period) {
        this.context = context;
        // The throwaway LinearLayout parent with attachToRoot false lets the XML layout params
        // resolve without attaching the view anywhere.
        viewContainer = LayoutInflater.from(context).inflate(R.layout.system_widget, new LinearLayout(context), false);
        ((TextView) viewContainer.findViewById(R.id.tv_widget_title)).setText(title);
        tvValue = viewContainer.findViewById(R.id.tv_widget_value);
        progressBar = viewContainer.findViewById(R.id.pb_widget);
        Runnable refresher = new Runnable() {
            @Override
            public void run() {
                update();
                if (period > 0) viewContainer.postDelayed(this, period);
            }
        };
        viewContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onShown(true);
                refresher.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Without removing the callbacks, the self-reposting refresher would keep updating
                // a detached view.
                viewContainer.removeCallbacks(refresher);
                onShown(false);
            }
        });
    }

    public View getViewContainer() {
        return viewContainer;
    }

    /** Reads the current values into the views. */
    public abstract void update();

    void onShown(boolean shown) {
    }

    void show(String value, int percent) {
        tvValue.setText(value);
        progressBar.setProgress(percent);
    }

    /** "free of total", with the bar at the used percentage. */
    void showSpace(long free, long total) {
        // Example: 2 GB free of 8 GB gives (8 - 2) * 100 / 8 = 75. A total of 0 gives 0 instead of
        // dividing by zero.
        show(Formatter.formatFileSize(context, free) + " free of "
                + Formatter.formatFileSize(context, total), total > 0 ? (int) ((total - free) * 100 / total) : 0);
    }
}
