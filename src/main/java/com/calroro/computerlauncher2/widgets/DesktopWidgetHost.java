/*
 * Keeps one AppWidgetHost for the application and turns stored desktop items into views. A system
 * item maps to a widget object cached on MainActivity, whose view is moved into a fresh box. An
 * installed widget's view is made by the host at its minimum size. Adding an installed widget goes
 * in order: allocate an id, bind it (asking the user if needed), configure it if the provider asks
 * for that, then save the item and refresh the desktop. Any refusal frees the id.
 */
package com.calroro.computerlauncher2.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.MainActivity;

import desktop.CustomViews.DesktopView;
import desktop.CustomViews.LongPressWidgetHostView;
import model.DesktopItem;
import storage.FolderHelper;

/**
 * Hosts installed app widgets as LongPressWidgetHostViews, and builds the view of each desktop
 * widget inside its own LinearLayout (the view DesktopView moves by its margins).
 */
public class DesktopWidgetHost extends AppWidgetHost {

    /**
     * One host per application context, kept across calls so every widget id is allocated and
     * listened for by the same host.
     */
    private static DesktopWidgetHost host;
    private static Context hostContext;

    private DesktopWidgetHost(Context context) {
        super(context, 1024);
    }

    /** This app's host, listening for widget updates. */
    public static DesktopWidgetHost get(Context context) {
        // Compares the application context by identity; a different one builds and starts a fresh
        // host, and startListening lets installed widgets send updates.
        if (host == null || hostContext != context.getApplicationContext()) {
            hostContext = context.getApplicationContext();
            host = new DesktopWidgetHost(hostContext);
            host.startListening();
        }
        return host;
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        // Every installed widget is wrapped in a LongPressWidgetHostView.
        return new LongPressWidgetHostView(context);
    }

    /**
     * The view of a stored widget (context: MainActivity). A system widget lives in MainActivity's
     * field for it and its view is reused, so the music plays on across refreshes.
     */
    public static View createWidgetView(Context context, DesktopItem item) {
        // The context must be MainActivity, where the system widgets are cached; any other context
        // fails this cast.
        MainActivity a = (MainActivity) context;
        LinearLayout box = new LinearLayout(context);
        box.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        if (item.isSystemWidget) {
            SystemWidget widget;
            // Each branch reuses MainActivity's cached widget or creates it and stores it in that
            // field; any system id other than 10002, 10003, 10005 or 10007 gets a new ClockWidget
            // each time.
            if (item.widgetId == 10002) widget = a.batteryWidget = a.batteryWidget != null ? a.batteryWidget : new BatteryWidget(context, item.label);
            else if (item.widgetId == 10003) widget = a.storageWidget = a.storageWidget != null ? a.storageWidget : new StorageWidget(context, item.label);
            else if (item.widgetId == 10005) widget = a.ramWidget = a.ramWidget != null ? a.ramWidget : new RamWidget(context, item.label);
            else if (item.widgetId == 10007) widget = a.mMusicWidget = a.mMusicWidget != null ? a.mMusicWidget : new MusicWidget(context, item.label);
            else widget = new ClockWidget(context, item.label);
            View view = widget.getViewContainer();
            // A view can have only one parent, so a reused widget view is taken out of its old box
            // before being added, which would otherwise throw.
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            box.addView(view);
        } else {
            AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(item.widgetId);
            // Sizes the view at the provider's minimum size; when the provider info is gone, the
            // box stays empty.
            if (info != null) box.addView(get(context).createView(context, item.widgetId, info), new LinearLayout.LayoutParams(info.minWidth, info.minHeight));
        }
        return box;
    }

    /** Stores system widget id on the page shown, at most once on the desktop. */
    public static void addSystemWidget(DesktopView desktopView, int widgetId, String label) {
        // Scans every stored widget on every page, so the same system widget can't be added twice.
        for (FolderHelper row : FolderHelper.getAllData("Widgets")) {
            if (row.item.widgetId == widgetId && row.item.isSystemWidget) {
                Toast.makeText(desktopView.getContext(), R.string.widget_already_added, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // System widgets are saved with an empty package.
        save(desktopView, widgetId, label, true, "");
    }

    /**
     * Binds a new id to the provider (asking the user when the launcher may not bind), runs its
     * configuration screen if it has one, then stores it; a refusal frees the id.
     */
    public static void addAppWidget(Activity activity, DesktopView desktopView, AppWidgetProviderInfo info) {
        // The id is taken before binding, so every failure path after this must free it, which
        // launch does on refusal.
        int id = get(activity).allocateAppWidgetId();
        // The label and provider package are read when the item is saved, after binding and
        // configuring have succeeded.
        Runnable store = () -> save(desktopView, id, info.loadLabel(activity.getPackageManager()), false, info.provider.getPackageName());
        Runnable configure = () -> {
            if (info.configure == null) store.run();
            else launch(activity, id, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(info.configure), store);
        };
        // Binds directly when the launcher is allowed to; otherwise the system bind screen runs
        // first and configure follows only on its OK.
        if (AppWidgetManager.getInstance(activity).bindAppWidgetIdIfAllowed(id, info.provider)) configure.run();
        else launch(activity, id, new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider), configure);
    }

    private static void launch(Activity activity, int id, Intent intent, Runnable onOk) {
        // A one-slot array lets the result callback reach the launcher, which is created only
        // after the callback is written.
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<Intent> l = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "widget" + id, new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    if (result.getResultCode() == Activity.RESULT_OK) onOk.run();
                    else get(activity).deleteAppWidgetId(id);
                });
        launcher[0] = l;
        // Both the bind and configure screens get the id through the same extra.
        l.launch(intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    }

    private static void save(DesktopView desktopView, int widgetId, String label, boolean system, String pkg) {
        DesktopItem item = new DesktopItem();
        item.type = "AppWidget";
        item.parentFolder = "Widgets";
        item.label = label;
        item.pkg = pkg;
        item.widgetId = widgetId;
        item.isSystemWidget = system;
        // The widget goes on the desktop page shown now.
        item.pageNo = ((MainActivity) desktopView.getContext()).view_pager_desktop.getCurrentItem();
        // Starts a quarter of the way into the desktop, the same for portrait and landscape, e.g.
        // 1080 px wide gives 270; a desktop not yet measured gives 1.
        item.xP = item.xL = Math.max(desktopView.getWidth() / 4, 1);
        item.yP = item.yL = Math.max(desktopView.getHeight() / 4, 1);
        FolderHelper.insertItem(item);
        // Redraws the widgets, so the new one appears without a restart.
        desktopView.refreshWidgets(false);
    }
}
