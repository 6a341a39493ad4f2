/*
 * Works like AppIconRequestHandler under the "pinnedicon" scheme, but resolves a missing icon
 * through LifeAtGlanceItem entries instead of AppDetail rows.
 */
package icons;

import android.content.Context;
import android.net.Uri;

import com.calroro.computerlauncher2.model.LifeAtGlanceItem;

import java.util.HashMap;

/**
 * Serves "pinnedicon:" URIs for the pinned tiles: the icon map first, then the tile's app.
 */
public class PinnedIconRequestHandler extends AppIconRequestHandler {
    /**
     * This is a separate field from the parent's appsData, which stays null for this class.
     */
    private final HashMap<String, LifeAtGlanceItem> appsData;

    public PinnedIconRequestHandler(Context context, HashMap<String, IconInfo> iconData,
                                    HashMap<String, LifeAtGlanceItem> appsData) {
        super("pinnedicon", context, iconData);
        this.appsData = appsData;
    }

    public static Uri getUri(String key) {
        return Uri.fromParts("pinnedicon", key, null);
    }

    @Override
    String[] component(String key) {
        LifeAtGlanceItem item = appsData.get(key);
        return item == null ? null : new String[]{item.pkg, item.infoName};
    }
}
