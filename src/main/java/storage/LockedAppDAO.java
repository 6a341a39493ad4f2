/*
 * Keeps the locked apps in an SQLite database separate from the desktop store, one row per name,
 * pkg and userId. Reads and writes are synchronized on the DAO, and insert checks for an existing
 * row first. So inserting the same app twice through one shared instance stores it once. Lookups
 * return fresh LockedApp objects, and changing them changes nothing stored.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The locked apps, kept in their own SQLite table so they survive a restart. An app is known by
 * name, pkg and userId.
 */
public class LockedAppDAO extends SQLiteOpenHelper {
    private static final String TABLE = "locked_apps";

    public LockedAppDAO(Context context) {
        // Holding the application context lets a DAO outlive the activity that created it.
        super(context.getApplicationContext(), "locked_apps.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, pkg TEXT,"
                + " infoName TEXT, userId INTEGER, isCurrentUser INTEGER, folderRowId INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<LockedApp> getAll() {
        return query(null, null);
    }

    private synchronized ArrayList<LockedApp> query(String where, String[] args) {
        ArrayList<LockedApp> list = new ArrayList<>();
        // try-with-resources closes the cursor even when a column lookup throws; rows come back in
        // insertion order.
        try (Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null, "_id")) {
            while (c.moveToNext()) {
                LockedApp app = new LockedApp();
                app.name = c.getString(c.getColumnIndexOrThrow("name"));
                app.pkg = c.getString(c.getColumnIndexOrThrow("pkg"));
                app.infoName = c.getString(c.getColumnIndexOrThrow("infoName"));
                app.userId = c.getLong(c.getColumnIndexOrThrow("userId"));
                // Any stored value other than 1 reads as false.
                app.isCurrentUser = c.getInt(c.getColumnIndexOrThrow("isCurrentUser")) == 1;
                app.folderRowId = c.getLong(c.getColumnIndexOrThrow("folderRowId"));
                list.add(app);
            }
        }
        return list;
    }

    /**
     * Stores app unless it is already stored.
     */
    public synchronized void insert(LockedApp app) {
        // The check and the insert run under the same lock, and query re-enters it, so no other
        // synchronized call of this instance can add the same app in between.
        if (get(app.name, app.pkg, app.userId) != null) return;
        ContentValues values = new ContentValues();
        values.put("name", app.name);
        values.put("pkg", app.pkg);
        values.put("infoName", app.infoName);
        values.put("userId", app.userId);
        values.put("isCurrentUser", app.isCurrentUser ? 1 : 0);
        values.put("folderRowId", app.folderRowId);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * The stored app with this name, pkg and userId, or null.
     */
    public LockedApp get(String name, String pkg, long userId) {
        // infoName and isCurrentUser are not part of the match, so one row stands for the app
        // whatever activity or profile flag it was stored with.
        ArrayList<LockedApp> list = query("name = ? AND pkg = ? AND userId = ?",
                new String[]{name, pkg, String.valueOf(userId)});
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized void delete(String name, String pkg, long userId) {
        getWritableDatabase().delete(TABLE, "name = ? AND pkg = ? AND userId = ?",
                new String[]{name, pkg, String.valueOf(userId)});
    }

    /**
     * Every locked app of pkg goes (the package was uninstalled).
     */
    public synchronized void deleteByPkg(String pkg) {
        // Removes the package's apps for every name and user at once.
        getWritableDatabase().delete(TABLE, "pkg = ?", new String[]{pkg});
    }

    /**
     * Empties the table; the "Locked Apps" folder rows in FolderHelper are not touched here.
     */
    public synchronized void deleteAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
