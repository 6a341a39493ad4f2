/*
 * A single shared instance turns a finished cell bitmap into a mutable ARGB_8888 copy and frees
 * the source.
 */
package graphics;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Rebuilds a composed desktop cell bitmap as the one the desktop keeps and draws.
 */
public class IconRecreator {
    private static IconRecreator instance;

    private IconRecreator(Context context) {
    }

    public static IconRecreator getInstance(Context context) {
        if (instance == null) instance = new IconRecreator(context);
        return instance;
    }

    /**
     * A full-colour (ARGB_8888) copy of the cell; the composed source is recycled.
     */
    public Bitmap recreateIcon(Bitmap bitmap) {
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // If the copy fails, the source is returned unrecycled, so the caller still gets a bitmap.
        if (copy == null) return bitmap;
        bitmap.recycle();
        return copy;
    }
}
