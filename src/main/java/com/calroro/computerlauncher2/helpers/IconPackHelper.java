/*
 * load works in a fixed order. It first clears what MainActivity holds from the previous pack,
 * then parses the pack's appfilter.xml into the mask images, the scale factor, the list of item
 * drawables and a component-to-drawable map. Last, it rewrites the stored app rows through
 * applyToRows for the "Desktop" and "Locked Apps" parents. Any exception while reading the pack
 * sets pkg to empty, and applyToRows then turns themed rows back to stock icons. bitmap and
 * iconSized turn an img1 attribute into a Bitmap at the needed size.
 */
package com.calroro.computerlauncher2.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.core.content.res.ResourcesCompat;

import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.model.LauncherParam;
import com.calroro.computerlauncher2.util.SettingsHelper;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

import desktop.CustomViews.DesktopView;
import graphics.AppDetailConverter;
import model.DesktopItem;
import storage.FolderHelper;

/**
 * Reads the icon pack named by SettingsHelper.getPkgName (its res/xml/appfilter.xml) into
 * MainActivity and points the stored app rows at the pack's icons.
 */
public class IconPackHelper {

    /**
     * iconback, iconmask, iconupon (img1) give iconBg, icon_mask, front_panel (the first and last at
     * the desktop's icon size); scale's factor gives launcherParam.icon_size_factor; the item
     * drawables themeAppIcons. App rows not yet themed by this pack take their component's drawable
     * (none: the masked stock icon); with no pack, themed rows go back to stock icons. Laid-out
     * desktops are rebuilt when rows changed.
     */
    public static void load(MainActivity activity) {
        activity.themeAppIcons.clear();
        // Reset first, so a pack that lacks one of these tags, or a failed read, leaves null here
        // instead of the previous pack's image.
        activity.iconBg = activity.icon_mask = activity.front_panel = null;
        // Stays null when the pack can't be read. Once appfilter.xml opens it is non-null, with
        // factor 0 unless a scale tag sets it.
        activity.launcherParam = null;
        String pkg = SettingsHelper.getPkgName(activity);
        HashMap<String, String> components = new HashMap<>();
        try {
            Resources res = activity.getPackageManager().getResourcesForApplication(pkg);
            // A pack without an appfilter resource gives id 0; getXml then throws and control goes
            // to the catch.
            XmlPullParser parser = res.getXml(res.getIdentifier("appfilter", "xml", pkg));
            activity.launcherParam = new LauncherParam();
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType != XmlPullParser.START_TAG) continue;
                String name = parser.getName();
                // img1 is read on every start tag; without it bitmap returns null, so, for
                // example, an iconback with no image leaves iconBg null.
                Bitmap img = bitmap(activity, res, pkg, parser.getAttributeValue(null, "img1"));
                if (name.equals("iconback")) activity.iconBg = iconSized(activity, img);
                else if (name.equals("iconmask")) activity.icon_mask = img;
                else if (name.equals("iconupon")) activity.front_panel = iconSized(activity, img);
                else if (name.equals("scale")) activity.launcherParam.icon_size_factor = Float.parseFloat(parser.getAttributeValue(null, "factor"));
                String drawable = parser.getAttributeValue(null, "drawable");
                if (name.equals("item") && drawable != null) {
                    // The list skips duplicates because several components can share one drawable.
                    // The map keeps one entry per component, so a component listed twice keeps the
                    // later drawable.
                    if (!activity.themeAppIcons.contains(drawable)) activity.themeAppIcons.add(drawable);
                    components.put(parser.getAttributeValue(null, "component"), drawable);
                }
            }
        } catch (Exception e) {
            // no pack applied, not installed, or without appfilter.xml
            pkg = "";
        }
        // Both calls always run, since + evaluates both operands; the grids are rebuilt only if at
        // least one row changed.
        if (applyToRows("Desktop", pkg, components) + applyToRows("Locked Apps", pkg, components) > 0) {
            for (DesktopView view : activity.desktopViewPagerAdapter.views.values()) {
                // Null entries and pages not yet laid out (width 0) are skipped.
                if (view != null && view.getWidth() > 0) view.refreshAppGrid();
            }
        }
    }

    private static Bitmap bitmap(MainActivity activity, Resources res, String pkg, String name) {
        // A missing img1 or a name the pack lacks gives id 0 and a null bitmap.
        int id = name == null ? 0 : res.getIdentifier(name, "drawable", pkg);
        return id == 0 ? null : AppDetailConverter.drawableToBitmap(activity, ResourcesCompat.getDrawable(res, id, null), false);
    }

    /**
     * img at the desktop's icon size for the grid size, as DesktopView builds icons on it: its
     * cell less padding (setViewParams), the size refreshAppGrid scales iconBg to.
     */
    private static Bitmap iconSized(MainActivity activity, Bitmap img) {
        int grid = SettingsHelper.getGridPos(activity);
        // getGridPos must be 0, 1 or 2. For example, grid 0 gives 75dp minus 30dp, so 45dp in
        // pixels; grids 1 and 2 give 40dp and 35dp.
        int size = AppDetailConverter.convertDpToPixel(activity, new int[]{75, 65, 60}[grid])
                - AppDetailConverter.convertDpToPixel(activity, new int[]{30, 25, 25}[grid]);
        return img == null ? null : Bitmap.createScaledBitmap(img, size, size, true);
    }

    /** Themes the app rows of parent and of the folders in it; returns how many changed. */
    private static int applyToRows(String parent, String pkg, HashMap<String, String> components) {
        int changed = 0;
        // Recurses into folder rows but skips a folder whose label equals parent, so a folder is
        // not walked again from inside itself.
        for (FolderHelper row : FolderHelper.getAllData(parent)) {
            DesktopItem item = row.item;
            if (item.type.equals("AppFolderIcon") && !item.label.equals(parent)) {
                changed += applyToRows(item.label, pkg, components);
            } else if (item.type.equals("AppIcon") && (pkg.isEmpty() ? item.useTheme : !item.useTheme || !pkg.equals(item.themePackage))) {
                item.useTheme = !pkg.isEmpty();
                item.themePackage = item.useTheme ? pkg : null;
                // The key has ComponentName's string form: package a.b with activity a.b.Main
                // gives ComponentInfo{a.b/a.b.Main}. No match, or no pack (an empty map), leaves
                // themeResIdName null.
                item.themeResIdName = components.get("ComponentInfo{" + item.pkg + "/" + item.infoName + "}");
                item.useMask = false;
                FolderHelper.updateItem(item);
                changed++;
            }
        }
        return changed;
    }
}
