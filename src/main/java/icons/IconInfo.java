/*
 * Pairs an icon drawable with its UserHandle. AppIconRequestHandler reads only icon, and a null
 * icon sends it to the package manager.
 */
package icons;

import android.graphics.drawable.Drawable;
import android.os.UserHandle;

/**
 * The icon of one launcher activity and the user profile it belongs to, keyed by label + userId +
 * pkg in the icon maps the adapters are given.
 */
public class IconInfo {
    public Drawable icon;
    public UserHandle user;

    public IconInfo(Drawable icon, UserHandle user) {
        this.icon = icon;
        this.user = user;
    }
}
