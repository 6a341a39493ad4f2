/*
 * Bridges the FolderHelper store and the desktop views. It reads the rows of a folder, a page or
 * the widget list and unwraps each into its DesktopItem, trims a page's cells to the grid size
 * before adding that page's widgets, and writes back first-layout positions or folder copies. It
 * also renders drawables to bitmaps for icon loading and packs a DesktopItem into an AppDetail.
 * FolderHelper.init must have run before any storage method here, because every query goes through
 * FolderHelper's static helper and context.
 */
package graphics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.calroro.computerlauncher2.model.AppDetail;
import com.calroro.computerlauncher2.util.LauncherUtils;

import desktop.CustomViews.DesktopView;
import model.DesktopItem;
import storage.FolderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns stored desktop rows into DesktopItems and back, and drawables into bitmaps.
 */
public class AppDetailConverter {

    public static int convertDpToPixel(Context context, float dp) {
        // The float from LauncherUtils is truncated by the int cast, so a fractional pixel count
        // is rounded down.
        return (int) LauncherUtils.convertDpToPixel(dp, context);
    }

    private static ArrayList<DesktopItem> items(List<FolderHelper> rows) {
        ArrayList<DesktopItem> list = new ArrayList<>();
        // Keeps the query's order, so the ASC or DESC a caller passes decides the order of the
        // cells.
        for (FolderHelper row : rows) list.add(row.item);
        return list;
    }

    /**
     * The items inside folder label on page.
     */
    public static ArrayList<DesktopItem> getData(String label, String order, int page) {
        return items(FolderHelper.getAllPageData(label, order, page));
    }

    /**
     * The cells of parent on page (at most totalGridSize), then the page's widgets. When more
     * cells are stored than the grid holds, empty cells without a place in this orientation go
     * first, then the last empty cells, then the last items.
     */
    public static ArrayList<DesktopItem> getGridData(String parent, String order, int totalGridSize, int page) {
        ArrayList<DesktopItem> cells = items(FolderHelper.getAllPageData(parent, order, page));
        boolean land = FolderHelper.isLandscape();
        // There are two passes from the end, and each stops as soon as the list fits. Pass 0 drops
        // only empty cells that are unplaced in the current orientation; pass 1 drops any empty
        // cell. Example: with a grid of 20 and 23 cells, where index 5 is unplaced and empty and
        // indexes 21 and 22 are empty, pass 0 removes index 5 (22 left). The last empties shift to
        // 20 and 21, and pass 1 removes both, leaving 20.
        for (int pass = 0; pass < 2; pass++) {
            // Walking backwards keeps the indexes of cells not yet visited valid after remove(i).
            for (int i = cells.size() - 1; i >= 0 && cells.size() > totalGridSize; i--) {
                DesktopItem d = cells.get(i);
                if (d.type.equals("AppEmpty") && (pass == 1 || (land ? d.xL : d.xP) == -1)) cells.remove(i);
            }
        }
        while (cells.size() > totalGridSize) cells.remove(cells.size() - 1);
        // Widgets are appended after the trim, so they never count against totalGridSize.
        cells.addAll(getWidgetsData(page));
        return cells;
    }

    public static ArrayList<DesktopItem> getWidgetsData(int page) {
        return items(FolderHelper.getAllPageData("Widgets", "ASC", page));
    }

    public static View getWidget(Context context, DesktopItem item, DesktopView desktopView) {
        return com.calroro.computerlauncher2.widgets.DesktopWidgetHost.createWidgetView(context, item);
    }

    /**
     * Saves the grid of page after a first layout: new cells are stored, placed ones get the
     * positions of this orientation. Widgets are left out.
     */
    public static void saveData(ArrayList<DesktopItem> views, boolean isLandscape, int totalGridSize, int page) {
        List<DesktopItem> cells = new ArrayList<>();
        // Only the first totalGridSize views are grid cells, so later ones, such as appended
        // widgets, are skipped. Any AppWidget inside that range is skipped too.
        for (int i = 0; i < views.size() && i < totalGridSize; i++) {
            if (!views.get(i).type.equals("AppWidget")) cells.add(views.get(i));
        }
        FolderHelper.savePlaces(cells, isLandscape, page);
    }

    /**
     * Stores a copy of item in folder (on item's page, unplaced); item keeps its own row.
     */
    public static long addToFolder(String folder, DesktopItem item) {
        // The copy is a fresh DesktopItem with mID -1 and unplaced positions, so insertItem
        // creates a new row instead of touching item's row.
        DesktopItem copy = copyOf(item);
        copy.parentFolder = folder;
        return FolderHelper.insertItem(copy);
    }

    private static DesktopItem copyOf(DesktopItem item) {
        DesktopItem d = new DesktopItem();
        d.type = item.type;
        d.label = item.label;
        d.pkg = item.pkg;
        d.infoName = item.infoName;
        d.userId = item.userId;
        d.isCurrentUser = item.isCurrentUser;
        d.isLocked = item.isLocked;
        d.isHidden = item.isHidden;
        d.url = item.url;
        d.time = item.time;
        d.resIdName = item.resIdName;
        d.themeResIdName = item.themeResIdName;
        d.themePackage = item.themePackage;
        d.useTheme = item.useTheme;
        d.useMask = item.useMask;
        d.tintColor = item.tintColor;
        d.pageNo = item.pageNo;
        // Positions, widget fields, parentFolder and the runtime icon and view are not copied; the
        // caller sets parentFolder.
        return d;
    }

    /**
     * The rows of the "Locked Apps" folder, from every page.
     */
    public static ArrayList<DesktopItem> getAllLockedApps(Context context) {
        return items(FolderHelper.getAllData("Locked Apps"));
    }

    /**
     * The drawable as a bitmap of its own size (48dp when it has none). With reuseBitmap a
     * BitmapDrawable's bitmap is returned as is.
     */
    public static Bitmap drawableToBitmap(Context context, Drawable drawable, boolean reuseBitmap) {
        if (drawable == null) return null;
        // The result is then the drawable's own bitmap object, so recycling or drawing into it
        // also changes the drawable.
        if (reuseBitmap && drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a size, such as colour drawables, report -1 and get a 48dp square
        // instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : convertDpToPixel(context, 48);
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : convertDpToPixel(context, 48);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw() paints into the drawable's bounds, so they must be set first; the drawable keeps
        // these new bounds afterwards.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Drawable res of the installed package pkg (an icon pack).
     */
    public static Drawable getDrawableFromPackage(Context context, String pkg, int res) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when pkg is not installed. res must be an id from that
        // package's resources, not from this app's.
        return ResourcesCompat.getDrawable(context.getPackageManager().getResourcesForApplication(pkg), res, null);
    }

    public static AppDetail convertViewItemToAppDetail(DesktopItem item) {
        AppDetail appDetail = new AppDetail(item.mID, item.userId, item.label, item.pkg, item.infoName,
                item.isHidden, item.isLocked, item.isCurrentUser, item.pageNo);
        // resIdName is not a constructor argument, so it is copied afterwards.
        appDetail.resIdName = item.resIdName;
        return appDetail;
    }
}
