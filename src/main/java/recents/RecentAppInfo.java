/*
 * Plain record; name, userId and pkg together form its icon key in RecentIconRequestHandler.
 */
package recents;

/**
 * One entry of the recent list: an app, a folder or a built-in item such as "This PC".
 */
public class RecentAppInfo {
    public String name;
    public String type;
    public String pkg;
    public String infoName;
    public long userId;
    public boolean isLocked;
    public boolean isCurrentUser = true;
    public boolean isApp = true;
}
