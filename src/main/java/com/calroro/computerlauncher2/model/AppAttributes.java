/*
 * Plain data for opening one item. Each constructor fills only the fields its kind of item uses
 * and leaves the rest at Java defaults, except that isCurrentUser starts true and time starts
 * empty.
 */
package com.calroro.computerlauncher2.model;

/**
 * What MainActivity.onItemClickListener needs to open an item: an app, a folder, a system icon, a
 * contact or a promoted app.
 */
public class AppAttributes {
    public long userId;
    public String name;
    public String type;
    public String pkg;
    public String infoName;
    public boolean isHidden;
    public boolean isLocked;
    /**
     * Starts true, so an item built with the (name, type, imageid, pkg) constructor counts as the
     * current user's.
     */
    public boolean isCurrentUser = true;
    public int imageid;
    public String url;
    public String time = "";

    public AppAttributes(long userId, String name, String type, String pkg, String infoName, boolean isHidden,
                         boolean isLocked, boolean isCurrentUser) {
        this.userId = userId;
        this.name = name;
        this.type = type;
        this.pkg = pkg;
        this.infoName = infoName;
        this.isHidden = isHidden;
        this.isLocked = isLocked;
        this.isCurrentUser = isCurrentUser;
    }

    /**
     * For items shown from an image id: userId stays 0, and url stays null.
     */
    public AppAttributes(String name, String type, int imageid, String pkg) {
        this.name = name;
        this.type = type;
        this.imageid = imageid;
        this.pkg = pkg;
    }

    /**
     * For items with a url: isHidden and isLocked stay false, and imageid 0.
     */
    public AppAttributes(long userId, String name, String type, String pkg, String url, String time,
                         boolean isCurrentUser) {
        this.userId = userId;
        this.name = name;
        this.type = type;
        this.pkg = pkg;
        this.url = url;
        this.time = time;
        this.isCurrentUser = isCurrentUser;
    }
}
