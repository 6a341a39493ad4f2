/*
 * Picasso asks each registered handler whether it takes a URI, and this one claims only its own
 * scheme. load then decodes the key from the URI and returns a bitmap. It takes the icon from the
 * shared icon map, or from the package manager when the map has none. Subclasses reuse load and
 * change only the scheme and how a key maps to a package and activity, through component.
 */
package icons;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.calroro.computerlauncher2.model.AppDetail;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import graphics.AppDetailConverter;

import java.io.IOException;
import java.util.HashMap;

/**
 * Serves "appicon:" URIs for Picasso. The key (label + userId + pkg) is looked up in the icon map;
 * an app missing there is resolved through the apps map and the package manager.
 */
public class AppIconRequestHandler extends RequestHandler {
    private final String scheme;
    private final Context context;
    private final HashMap<String, IconInfo> iconData;
    private HashMap<String, AppDetail> appsData;

    public AppIconRequestHandler(Context context, HashMap<String, IconInfo> iconData, HashMap<String, AppDetail> appsData) {
        // The apps map is set after the shared constructor, because only this scheme resolves keys
        // through AppDetail rows.
        this("appicon", context, iconData);
        this.appsData = appsData;
    }

    /**
     * Leaves appsData unset; subclasses that call this constructor supply their own component.
     */
    AppIconRequestHandler(String scheme, Context context, HashMap<String, IconInfo> iconData) {
        this.scheme = scheme;
        this.context = context.getApplicationContext();
        this.iconData = iconData;
    }

    public static Uri getUri(String key) {
        // The key is encoded into the scheme-specific part, and getSchemeSpecificPart in load
        // decodes it again.
        return Uri.fromParts("appicon", key, null);
    }

    /**
     * {pkg, infoName} of the app with this key, or null.
     */
    String[] component(String key) {
        AppDetail app = appsData.get(key);
        return app == null ? null : new String[]{app.pkg, app.infoName};
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return scheme.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        String key = request.uri.getSchemeSpecificPart();
        IconInfo info = iconData.get(key);
        Drawable icon = info == null ? null : info.icon;
        if (icon == null) {
            String[] app = component(key);
            if (app == null) throw new IOException("No app for " + key);
            PackageManager pm = context.getPackageManager();
            try {
                // A named activity gets its own icon; a null or empty infoName falls back to the
                // whole application's icon.
                icon = app[1] != null && !app[1].isEmpty() ? pm.getActivityIcon(new ComponentName(app[0], app[1]))
                        : pm.getApplicationIcon(app[0]);
            } catch (PackageManager.NameNotFoundException e) {
                // Picasso reports an IOException from load as a failed request.
                throw new IOException(e);
            }
        }
        // reuseBitmap false always draws a new bitmap, so the result never shares the drawable's
        // own bitmap.
        return new Result(AppDetailConverter.drawableToBitmap(context, icon, false), Picasso.LoadedFrom.DISK);
    }
}
