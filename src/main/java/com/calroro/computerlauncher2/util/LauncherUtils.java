/*
 * Mostly stateless helpers for the launcher's screens: dp and screen-size conversions, app icon
 * loading and circular cropping, keyboard hiding, the public storage folders, and file
 * classification for the explorer's icons and meta lines. Every extension check goes through one
 * private helper, so the picture, MIME, video and icon checks all agree on the same lower-cased
 * extension. The only shared state is the static folders/files pair, which dirInfo adds to while
 * it recurses.
 */
package com.calroro.computerlauncher2.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.model.FileItem;
import com.calroro.computerlauncher2.services.NotificationService;

import graphics.AppDetailConverter;
import model.DesktopItem;

import java.io.File;
import java.util.Locale;

/**
 * Small helpers shared by the desktop, the start menu and the file explorer.
 */
public class LauncherUtils {
    /**
     * Counters filled by dirInfo; callers zero them before a scan.
     */
    public static int folders = 0;
    public static int files = 0;

    /**
     * Scales by the display density, e.g. 16 dp on a density of 2.0 gives 32 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Reads the current display metrics in pixels, so the result follows the screen as it is set
     * up now.
     */
    public static int getHeightOrWidth(Context context, boolean isHeight) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return isHeight ? metrics.heightPixels : metrics.widthPixels;
    }

    public static boolean checkSystemWritePermission(Context context) {
        // Whether the user has granted this app the right to write system settings.
        return Settings.System.canWrite(context);
    }

    /**
     * Cancels the notification with this key through the app's notification listener, when the
     * listener is connected.
     */
    public static void clearSystemNotification(Context context, String id) {
        // Does nothing when the listener is not running, so the notification stays in the system
        // tray.
        if (NotificationService.instance != null) {
            NotificationService.instance.cancelNotification(id);
        }
    }

    /**
     * The launcher icon of the item's activity, or of its package when the activity is unknown.
     */
    public static Bitmap getAppsBitmap(Context context, DesktopItem item) {
        Drawable drawable;
        try {
            // With an activity name it asks for that activity's icon, otherwise for the package
            // icon; any failure, such as an uninstalled package, falls back to the system default
            // icon.
            if (item.infoName != null && !item.infoName.isEmpty()) {
                drawable = context.getPackageManager().getActivityIcon(new ComponentName(item.pkg, item.infoName));
            } else {
                drawable = context.getPackageManager().getApplicationIcon(item.pkg);
            }
        } catch (Exception e) {
            drawable = context.getPackageManager().getDefaultActivityIcon();
        }
        return AppDetailConverter.drawableToBitmap(context, drawable, false);
    }

    /**
     * A circle cut from the middle of the bitmap, as wide as its shorter side.
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap) {
        // Cuts a centred square first and then paints it through a circle, e.g. a 200x100 bitmap
        // gives size 100, a crop starting at (50, 0), and a circle of radius 50 centred at (50,
        // 50).
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                (bitmap.getHeight() - size) / 2, size, size), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            hideSoftKeyboard(activity, view);
        }
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setWeight(View view, float weight) {
        // The view must already sit in a LinearLayout; other layout params fail this cast.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = weight;
        view.setLayoutParams(params);
    }

    public static File getDownloadsFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public static File getPicturesFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    public static File getDocumentsFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
    }

    public static File getDcimFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    /**
     * The folder that Delete moves files into; hidden by its leading dot.
     */
    public static File getHiddenRecycleBin() {
        // Only builds the path; the folder is not created here.
        return new File(Environment.getExternalStorageDirectory(), ".RecycleBin");
    }

    /**
     * Makes folder name inside parent; "/sdcard" stands for the external storage root.
     */
    public static boolean mkDir(Context context, String parent, String name) {
        // Only the exact text "/sdcard" maps to the storage root; any other parent, even
        // "/sdcard/", is used as a literal path.
        File root = parent.equals("/sdcard") ? Environment.getExternalStorageDirectory() : new File(parent);
        File dir = new File(root, name);
        // True when the folder already exists; mkdirs also creates missing parents, and false
        // means creation failed.
        return dir.exists() || dir.mkdirs();
    }

    private static String extension(File file) {
        String name = file.getName();
        // Takes the text after the last dot, lower-cased, e.g. "a.tar.GZ" gives "gz", ".nomedia"
        // gives "nomedia", and a name with no dot gives "".
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static boolean isPicture(File file) {
        // The extension is already lower-cased, so "PHOTO.JPG" also counts as a picture.
        switch (extension(file)) {
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return true;
        }
        return false;
    }

    /**
     * The MIME type for the file's extension, or any type when it is unknown.
     */
    public static String getMimeType(File file) {
        // An empty or unknown extension has no mapping, so the wildcard type is returned.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(file));
        return mime == null ? "*/*" : mime;
    }

    public static boolean isVideo(Context context, File file) {
        // The wildcard for unknown extensions never starts with "video", so those files are never
        // treated as videos.
        return getMimeType(file).startsWith("video");
    }

    /**
     * The type icon of a file or folder: folders, apks, audio, text and everything else.
     */
    public static Drawable getIcon(Context context, File file) {
        int res;
        if (file.isDirectory()) {
            res = R.drawable.dir_icon;
        } else {
            String mime = getMimeType(file);
            // Apk is checked by extension before the MIME tests, because its application MIME type
            // would match none of the others.
            if (extension(file).equals("apk")) res = R.drawable.filetype_apk;
            else if (mime.startsWith("audio")) res = R.drawable.filetype_music;
            else if (mime.startsWith("text")) res = R.drawable.filetype_text;
            else res = R.drawable.filetype_file;
        }
        return ContextCompat.getDrawable(context, res);
    }

    /**
     * The line under a name: "N items" for a folder, size and date for a file.
     */
    public static String prepareMeta(FileItem item, Context context) {
        File file = item.getPath();
        // Uses the device's short date format, not the format chosen in the launcher settings.
        String date = DateFormat.getDateFormat(context).format(file.lastModified());
        if (file.isDirectory()) {
            // Counts only direct children, hidden ones included; a folder that cannot be listed
            // shows 0 items.
            String[] children = file.list();
            return (children == null ? 0 : children.length) + " items | " + date;
        }
        return Formatter.formatFileSize(context, file.length()) + " | " + date;
    }

    /**
     * Counts what lies below dir into folders and files, and says it as "N Files, M Folders".
     */
    public static String dirInfo(File dir) {
        // Recurses into every subfolder and ignores the inner calls' text, reporting the running
        // totals at the end, e.g. after zeroing, a folder with 2 files and one subfolder holding 3
        // files gives "5 Files, 1 Folders".
        File[] list = dir.listFiles();
        if (list != null) {
            for (File file : list) {
                if (file.isDirectory()) {
                    folders++;
                    dirInfo(file);
                } else {
                    files++;
                }
            }
        }
        return files + " Files, " + folders + " Folders";
    }

    /**
     * Adds file lengths at every depth; folders add only their contents, and a folder that cannot
     * be listed adds 0.
     */
    public static long dirSize(File dir) {
        long size = 0;
        File[] list = dir.listFiles();
        if (list != null) {
            for (File file : list) {
                size += file.isDirectory() ? dirSize(file) : file.length();
            }
        }
        return size;
    }
}
