/*
 * Menu for a long press on blank desktop. onMenuItem dispatches by index: 0 opens the new-folder
 * dialog, 1 the widget picker, 2 refreshes the app grid, 3 opens themes and anything else
 * settings. The folder dialog stays open until addFolder accepts the name, and addFolder hands an
 * AppFolderIcon item for the shown page to MainActivity.addShortcut. The widget picker lists
 * system widgets before installed app widgets and adds the chosen one to desktopView.
 */
package desktop.Menus;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.LauncherSettingsActivity;
import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.activity.ThemesActivity;
import com.calroro.computerlauncher2.adapters.FolderIconAdapter;
import com.calroro.computerlauncher2.widgets.DesktopWidgetHost;

import desktop.CustomViews.DesktopView;
import model.DesktopItem;
import storage.FolderHelper;

import java.util.Arrays;
import java.util.List;

/**
 * Menu of a long press on blank desktop: New Folder, Widgets, Refresh, Themes, Settings.
 */
public class DesktopContextMenu2 extends ContextMenuBase {

    /** Ids of the system widgets, in the order of R.array.system_widgets. */
    private static final int[] SYSTEM_WIDGET_IDS = {10001, 10002, 10003, 10005, 10007};
    private final DesktopView desktopView;

    public DesktopContextMenu2(Activity context, DesktopView desktopView) {
        super(context);
        this.desktopView = desktopView;
    }

    public void createMenu() {
        addItems(context.getString(R.string.desktop),
                new int[]{R.string.new_folder, R.string.widgets, R.string.refresh, R.string.themes, R.string.settings},
                new int[]{R.drawable.folder_icon, R.drawable.widgets_icon, R.drawable.refresh_icon, R.drawable.theme_black, R.drawable.settings_icon});
    }

    @Override
    void onMenuItem(int index) {
        // Indexes follow the label order in createMenu, so reordering one needs reordering the
        // other.
        if (index == 0) newFolder();
        else if (index == 1) widgets();
        else if (index == 2) desktopView.refreshAppGrid();
        else context.startActivity(new Intent(context, index == 3 ? ThemesActivity.class : LauncherSettingsActivity.class));
    }

    /** Asks for a name and one of the folder_imgs icons; stays up until the name is accepted. */
    private void newFolder() {
        View view = LayoutInflater.from(context).inflate(R.layout.new_folder_dialog, null);
        EditText etName = view.findViewById(R.id.et_folder_name);
        GridView gvIcons = view.findViewById(R.id.gv_folder_icons);
        gvIcons.setAdapter(new FolderIconAdapter((Activity) context));
        gvIcons.setItemChecked(0, true);
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setTitle(R.string.new_folder).setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, null).create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (addFolder(etName.getText().toString().trim(), gvIcons.getCheckedItemPosition())) dialog.dismiss();
        });
    }

    /**
     * Puts an AppFolderIcon into the first empty cell of the page shown. A folder's items are kept
     * under its label, so an empty name, another folder's label on this page and the reserved
     * parents are refused (false).
     */
    private boolean addFolder(String name, int iconPos) {
        MainActivity activity = (MainActivity) context;
        int page = activity.view_pager_desktop.getCurrentItem();
        // Refused: an empty name, a reserved parent name, or a folder icon with this label already
        // under Desktop on this page.
        if (name.isEmpty() || Arrays.asList("Desktop", "Widgets", "Locked Apps").contains(name)
                || !FolderHelper.getItemByLabel(name, "Desktop", "AppFolderIcon", page).isEmpty()) {
            Toast.makeText(context, name.isEmpty() ? R.string.folder_name_empty : R.string.Shortcut_already_present, Toast.LENGTH_SHORT).show();
            return false;
        }
        TypedArray images = context.getResources().obtainTypedArray(R.array.folder_imgs);
        DesktopItem item = new DesktopItem();
        item.type = "AppFolderIcon";
        item.label = name;
        // Stores the drawable's entry name, not its numeric id; AppFolderWindow resolves it back
        // with getIdentifier. iconPos 2 picks the third entry of folder_imgs.
        item.resIdName = context.getResources().getResourceEntryName(images.getResourceId(iconPos, 0));
        item.pageNo = page;
        images.recycle();
        // A full page only shows a toast. The method still returns true, so the dialog closes.
        if (!activity.addShortcut(item)) Toast.makeText(context, R.string.no_space_on_desktop, Toast.LENGTH_SHORT).show();
        return true;
    }

    /** Lists the system widgets, then the installed app widgets; the one picked is added. */
    private void widgets() {
        String[] system = context.getResources().getStringArray(R.array.system_widgets);
        List<AppWidgetProviderInfo> providers = AppWidgetManager.getInstance(context).getInstalledProviders();
        // System names come first: with 5 system widgets and 3 providers there are 8 names, and
        // choice 6 maps to providers.get(1).
        String[] names = Arrays.copyOf(system, system.length + providers.size());
        for (int i = 0; i < providers.size(); i++) names[system.length + i] = providers.get(i).loadLabel(context.getPackageManager());
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setTitle(R.string.widgets)
                .setItems(names, (dialog, which) -> {
                    // SYSTEM_WIDGET_IDS must stay the same length and order as
                    // R.array.system_widgets, or which picks the wrong id.
                    if (which < system.length) DesktopWidgetHost.addSystemWidget(desktopView, SYSTEM_WIDGET_IDS[which], system[which]);
                    else DesktopWidgetHost.addAppWidget((Activity) context, desktopView, providers.get(which - system.length));
                }).show();
    }
}
