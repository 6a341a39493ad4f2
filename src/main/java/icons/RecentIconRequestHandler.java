/*
 * Works like AppIconRequestHandler under the "recenticon" scheme, but has no keyed map: a missing
 * icon is found by scanning the shared recent list.
 */
package icons;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import recents.RecentAppInfo;

/**
 * Serves "recenticon:" URIs for the recent grid: the icon map first, then the recent entry.
 */
public class RecentIconRequestHandler extends AppIconRequestHandler {
    private final List<RecentAppInfo> recentApps;

    public RecentIconRequestHandler(Context context, List<RecentAppInfo> recentApps, HashMap<String, IconInfo> iconData) {
        super("recenticon", context, iconData);
        this.recentApps = recentApps;
    }

    public static Uri getUri(String key) {
        return Uri.fromParts("recenticon", key, null);
    }

    @Override
    String[] component(String key) {
        // A copy, as the main thread may change the list meanwhile.
        for (RecentAppInfo app : new ArrayList<>(recentApps)) {
            // The key is rebuilt as name + userId + pkg, the same form as the icon map's keys. The
            // first match wins, so duplicates resolve to the earliest entry.
            if (key.equals(app.name + app.userId + app.pkg)) return new String[]{app.pkg, app.infoName};
        }
        return null;
    }
}
