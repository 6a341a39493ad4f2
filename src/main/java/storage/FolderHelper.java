/*
 * Keeps every desktop, folder, widget and locked-app row in one SQLite table, reached through a
 * static helper that init opens, so init must run before any other static method. Queries wrap
 * each row in a FolderHelper instance whose item is the DesktopItem read back. A row splits into
 * what it shows, written by content, and where it sits (owner, page, portrait and landscape
 * cells), written by the place methods. Updating one side therefore never disturbs the other.
 * Desktop deletions turn rows into empty cells instead of removing them.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import model.DesktopItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One table of desktop rows. A row belongs to "Desktop", to a folder (its label), to "Widgets" or
 * to "Locked Apps", on a page. Empty desktop cells are rows too (type "AppEmpty"), so a drop onto
 * one can be saved and a removed item's cell stays usable after a restart. Query results are
 * FolderHelper objects holding the row as item.
 */
public class FolderHelper extends SQLiteOpenHelper {
    private static final String TABLE = "desktop_items";
    /**
     * Set by init and replaced on every call. It is null until then, so db() would throw.
     */
    private static FolderHelper helper;
    private static Context appContext;

    public String label;
    public boolean isCurrentUser;
    public DesktopItem item;

    private FolderHelper(Context context) {
        super(context, "desktop.db", null, 1);
    }

    private FolderHelper(DesktopItem item) {
        // Row wrappers reuse the application context but never open a connection themselves; every
        // query goes through the static helper.
        this(appContext);
        this.item = item;
        label = item.label;
        isCurrentUser = item.isCurrentUser;
    }

    /**
     * Opens the store; MainActivity calls it first in onCreate.
     */
    public static void init(Context context) {
        // The previous helper is closed before it is replaced, so a second init does not leave its
        // connection open.
        if (helper != null) helper.close();
        appContext = context.getApplicationContext();
        helper = new FolderHelper(appContext);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Booleans are stored as INTEGER 0 or 1. The position columns have no default; insertItem
        // writes the item's values, which start at -1.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, label TEXT,"
                + " pkg TEXT, infoName TEXT, userId INTEGER, isCurrentUser INTEGER, isLocked INTEGER,"
                + " isHidden INTEGER, url TEXT, time TEXT, resIdName TEXT, themeResIdName TEXT,"
                + " themePackage TEXT, useTheme INTEGER, useMask INTEGER, tintColor INTEGER, widgetId INTEGER,"
                + " isSystemWidget INTEGER, parentFolder TEXT, pageNo INTEGER, xP INTEGER, yP INTEGER,"
                + " xL INTEGER, yL INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static SQLiteDatabase db() {
        // getWritableDatabase opens the database on first use and returns the same connection
        // afterwards.
        return helper.getWritableDatabase();
    }

    /**
     * True when the app shows the landscape grid; DesktopView treats every other orientation so.
     */
    public static boolean isLandscape() {
        // Square or undefined orientations count as landscape here.
        return appContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * What the row shows; place and owner are left out.
     */
    private static ContentValues content(DesktopItem item) {
        // Because parentFolder, pageNo and the positions are left out, updateItem, deleteItem and
        // fillFirstEmptyCell change what a row shows but never where it is.
        ContentValues cv = new ContentValues();
        cv.put("type", item.type);
        cv.put("label", item.label);
        cv.put("pkg", item.pkg);
        cv.put("infoName", item.infoName);
        cv.put("userId", item.userId);
        cv.put("isCurrentUser", item.isCurrentUser);
        cv.put("isLocked", item.isLocked);
        cv.put("isHidden", item.isHidden);
        cv.put("url", item.url);
        cv.put("time", item.time);
        cv.put("resIdName", item.resIdName);
        cv.put("themeResIdName", item.themeResIdName);
        cv.put("themePackage", item.themePackage);
        cv.put("useTheme", item.useTheme);
        cv.put("useMask", item.useMask);
        cv.put("tintColor", item.tintColor);
        cv.put("widgetId", item.widgetId);
        cv.put("isSystemWidget", item.isSystemWidget);
        return cv;
    }

    private static DesktopItem read(Cursor c) {
        DesktopItem d = new DesktopItem();
        d.mID = c.getLong(c.getColumnIndexOrThrow("_id"));
        d.type = c.getString(c.getColumnIndexOrThrow("type"));
        d.label = c.getString(c.getColumnIndexOrThrow("label"));
        d.pkg = c.getString(c.getColumnIndexOrThrow("pkg"));
        d.infoName = c.getString(c.getColumnIndexOrThrow("infoName"));
        d.userId = c.getLong(c.getColumnIndexOrThrow("userId"));
        d.isCurrentUser = c.getInt(c.getColumnIndexOrThrow("isCurrentUser")) != 0;
        d.isLocked = c.getInt(c.getColumnIndexOrThrow("isLocked")) != 0;
        d.isHidden = c.getInt(c.getColumnIndexOrThrow("isHidden")) != 0;
        d.url = c.getString(c.getColumnIndexOrThrow("url"));
        d.time = c.getString(c.getColumnIndexOrThrow("time"));
        d.resIdName = c.getString(c.getColumnIndexOrThrow("resIdName"));
        d.themeResIdName = c.getString(c.getColumnIndexOrThrow("themeResIdName"));
        d.themePackage = c.getString(c.getColumnIndexOrThrow("themePackage"));
        d.useTheme = c.getInt(c.getColumnIndexOrThrow("useTheme")) != 0;
        d.useMask = c.getInt(c.getColumnIndexOrThrow("useMask")) != 0;
        d.tintColor = c.getInt(c.getColumnIndexOrThrow("tintColor"));
        d.widgetId = c.getInt(c.getColumnIndexOrThrow("widgetId"));
        d.isSystemWidget = c.getInt(c.getColumnIndexOrThrow("isSystemWidget")) != 0;
        d.parentFolder = c.getString(c.getColumnIndexOrThrow("parentFolder"));
        d.pageNo = c.getInt(c.getColumnIndexOrThrow("pageNo"));
        d.xP = c.getInt(c.getColumnIndexOrThrow("xP"));
        d.yP = c.getInt(c.getColumnIndexOrThrow("yP"));
        d.xL = c.getInt(c.getColumnIndexOrThrow("xL"));
        d.yL = c.getInt(c.getColumnIndexOrThrow("yL"));
        // Null label and pkg become empty strings, so callers can compare them without null
        // checks. Other text fields may still be null.
        if (d.label == null) d.label = "";
        if (d.pkg == null) d.pkg = "";
        return d;
    }

    private static List<FolderHelper> query(String where, String[] args, String orderBy) {
        List<FolderHelper> rows = new ArrayList<>();
        // A null column list selects every column. The finally block closes the cursor even when
        // reading a row throws.
        Cursor c = db().query(TABLE, null, where, args, null, null, orderBy);
        try {
            while (c.moveToNext()) rows.add(new FolderHelper(read(c)));
        } finally {
            c.close();
        }
        return rows;
    }

    private static String order(String order) {
        // Any value other than "DESC", including null, gives ascending _id, which is insertion
        // order because _id autoincrements.
        return "DESC".equalsIgnoreCase(order) ? "_id DESC" : "_id ASC";
    }

    /**
     * Stores the item as a new row of item.parentFolder on item.pageNo at its positions, and sets
     * item.mID.
     */
    public static long insertItem(DesktopItem item) {
        ContentValues cv = content(item);
        cv.put("parentFolder", item.parentFolder);
        cv.put("pageNo", item.pageNo);
        cv.put("xP", item.xP);
        cv.put("yP", item.yP);
        cv.put("xL", item.xL);
        cv.put("yL", item.yL);
        // insert returns -1 on failure, so mID stays -1 and the item still counts as unsaved.
        item.mID = db().insert(TABLE, null, cv);
        return item.mID;
    }

    /**
     * Saves what the item shows (icon choice, tint, lock...) into its row; place is kept.
     */
    public static void updateItem(DesktopItem item) {
        // Matches by mID, so an item that was never saved (mID -1) updates no row.
        db().update(TABLE, content(item), "_id = ?", new String[]{String.valueOf(item.mID)});
    }

    /**
     * A desktop row becomes an empty cell in the same place; a row of a folder, "Widgets" or
     * "Locked Apps" is deleted.
     */
    public static void deleteItem(DesktopItem item) {
        String[] id = {String.valueOf(item.mID)};
        if ("Desktop".equals(item.parentFolder)) {
            // Writing a default DesktopItem's content makes the row an AppEmpty with empty label
            // and pkg, while its parentFolder, pageNo and both positions stay.
            db().update(TABLE, content(new DesktopItem()), "_id = ?", id);
        } else {
            db().delete(TABLE, "_id = ?", id);
        }
    }

    /**
     * Rows with this label and type inside folder on page.
     */
    public static List<FolderHelper> getItemByLabel(String label, String folder, String type, int page) {
        // All four conditions must match, so the same label on another page or of another type is
        // not returned.
        return query("label = ? AND parentFolder = ? AND type = ? AND pageNo = ?",
                new String[]{label, folder, type, String.valueOf(page)}, "_id ASC");
    }

    public static void updateItemPortrait(DesktopItem item, int page) {
        updatePlace(item, page, "xP", "yP", item.xP, item.yP);
    }

    public static void updateItemLandscape(DesktopItem item, int page) {
        updatePlace(item, page, "xL", "yL", item.xL, item.yL);
    }

    /**
     * Only this orientation's pair and pageNo change, so the other orientation's cell survives a
     * rotation. Because pageNo is rewritten too, a move to another page goes through the same
     * call.
     */
    private static void updatePlace(DesktopItem item, int page, String xCol, String yCol, int x, int y) {
        ContentValues cv = new ContentValues();
        cv.put(xCol, x);
        cv.put(yCol, y);
        cv.put("pageNo", page);
        db().update(TABLE, cv, "_id = ?", new String[]{String.valueOf(item.mID)});
    }

    /**
     * All rows of parent on page, in storage order ("ASC" or "DESC").
     */
    public static List<FolderHelper> getAllPageData(String parent, String order, int page) {
        return query("parentFolder = ? AND pageNo = ?", new String[]{parent, String.valueOf(page)}, order(order));
    }

    /**
     * All rows of parent on every page.
     */
    public static List<FolderHelper> getAllData(String parent) {
        return query("parentFolder = ?", new String[]{parent}, "_id ASC");
    }

    public static void removeWidget(int widgetId) {
        // Only rows under "Widgets" with this widget id are deleted; a row elsewhere with the same
        // widgetId stays.
        db().delete(TABLE, "parentFolder = ? AND widgetId = ?", new String[]{"Widgets", String.valueOf(widgetId)});
    }

    /**
     * Rows of the given type (a folder type) inside folder label on page.
     */
    public static List<FolderHelper> folderHasFolders(String label, int page, String type) {
        return query("parentFolder = ? AND pageNo = ? AND type = ?", new String[]{label, String.valueOf(page), type}, "_id ASC");
    }

    /**
     * Moves the items of folder label from one page to another; the folder's own row is moved by
     * the caller.
     */
    public static void updateAllFolderItemsPage(String label, int fromPage, int toPage) {
        ContentValues cv = new ContentValues();
        cv.put("pageNo", toPage);
        // Every row owned by the folder on fromPage moves, including nested folder rows. Their own
        // contents sit under their own labels and are not moved.
        db().update(TABLE, cv, "parentFolder = ? AND pageNo = ?", new String[]{label, String.valueOf(fromPage)});
    }

    public static void deleteAllFolderItems(String folder) {
        // Deletes by owner on every page; a row with this label that is stored under another
        // parent is not touched.
        db().delete(TABLE, "parentFolder = ?", new String[]{folder});
    }

    /**
     * Puts item's content into the first empty desktop cell of item.pageNo (column by column in
     * the current orientation). item itself is not changed. False when the page has no empty cell.
     */
    public static boolean fillFirstEmptyCell(DesktopItem item) {
        String x = isLandscape() ? "xL" : "xP";
        String y = isLandscape() ? "yL" : "yP";
        List<FolderHelper> empty = query("parentFolder = ? AND pageNo = ? AND type = ?",
                new String[]{"Desktop", String.valueOf(item.pageNo), "AppEmpty"},
                "(" + x + " < 0), " + x + ", " + y + ", _id");
        if (empty.isEmpty()) return false;
        // Only content columns are written, so the chosen cell keeps its position and page, and
        // item.mID is not set.
        db().update(TABLE, content(item), "_id = ?", new String[]{String.valueOf(empty.get(0).item.mID)});
        return true;
    }

    /**
     * Sets the lock flag of the app's rows everywhere.
     */
    public static void setLocked(String label, String pkg, boolean isCurrentUser, boolean lock) {
        ContentValues cv = new ContentValues();
        cv.put("isLocked", lock);
        // isCurrentUser is matched as "1" or "0" because booleans are stored as integers. The
        // update reaches matching rows in every folder and on every page.
        db().update(TABLE, cv, "label = ? AND pkg = ? AND isCurrentUser = ?",
                new String[]{label, pkg, isCurrentUser ? "1" : "0"});
    }

    /**
     * Forgets every desktop cell position, so the next layout of each page and orientation
     * places the rows again (after the grid size changed).
     */
    public static void resetGridPositions() {
        ContentValues cv = new ContentValues();
        cv.put("xP", -1);
        cv.put("yP", -1);
        cv.put("xL", -1);
        cv.put("yL", -1);
        // Rows inside folders keep their positions; only desktop cells are reset.
        db().update(TABLE, cv, "parentFolder = ?", new String[]{"Desktop"});
    }

    /**
     * Saves one orientation's positions of many rows in one transaction.
     */
    public static void savePlaces(List<DesktopItem> items, boolean landscape, int page) {
        SQLiteDatabase db = db();
        // One transaction makes the page's save all-or-nothing: if any write throws,
        // endTransaction runs without setTransactionSuccessful and rolls back every row.
        db.beginTransaction();
        try {
            for (DesktopItem d : items) {
                if (d.mID == -1) {
                    d.parentFolder = "Desktop";
                    d.pageNo = page;
                    // A new cell is inserted with both orientations' positions as the item carries
                    // them. insertItem also sets item.mID, so the next save updates the row
                    // instead of inserting again.
                    insertItem(d);
                } else if (landscape) {
                    updateItemLandscape(d, page);
                } else {
                    updateItemPortrait(d, page);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
