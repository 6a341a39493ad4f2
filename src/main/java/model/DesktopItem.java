/*
 * Plain mutable record, shared between FolderHelper rows and desktop views.
 */
package model;

import android.graphics.Bitmap;
import android.view.View;

/**
 * One cell of a desktop page, folder or widget list. mID is its stored row in FolderHelper, or -1
 * until it is saved. Positions are -1 until the grid places the item.
 */
public class DesktopItem {
    public long mID = -1;
    /**
     * These defaults make a new DesktopItem an empty cell, which deleteItem writes over a removed
     * desktop item.
     */
    public String type = "AppEmpty";
    public String label = "";
    public String pkg = "";
    public String infoName;
    public long userId;
    public boolean isCurrentUser = true;
    public boolean isLocked;
    public boolean isHidden;
    public String url = "";
    public String time = "";
    public String parentFolder = "Desktop";
    public String resIdName = "";
    public String themeResIdName;
    public String themePackage;
    public boolean useTheme;
    public boolean useMask;
    public int tintColor = -1;
    public int pageNo;
    /**
     * P is the portrait grid and L the landscape grid; each orientation keeps its own cell.
     */
    public int xP = -1, yP = -1, xL = -1, yL = -1;
    public int widgetId;
    public boolean isSystemWidget;
    public boolean isDraging;
    public int noti_count;
    public int notiColor;
    /**
     * icon and view exist only at runtime; FolderHelper never stores them.
     */
    public Bitmap icon;
    public View view;
}
