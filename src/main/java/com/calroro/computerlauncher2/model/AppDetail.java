/*
 * Plain data for one app entry. Its public fields are set either directly after the no-argument
 * constructor or by one of the two constructors, which fill different subsets.
 */
package com.calroro.computerlauncher2.model;

/**
 * An installed launcher activity as the start menu, the locked store and the hidden-apps list see
 * it. resIdName names a bundled drawable for built-in tiles and is empty for apps.
 */
public class AppDetail {
    /**
     * Stays -1 unless it is set directly or by the nine-argument constructor.
     */
    public long mID = -1;
    public long userId;
    public String label;
    public String pkg;
    public String infoName;
    public boolean isHidden;
    public boolean isLocked;
    public boolean isCurrentUser = true;
    public int pageNo;
    /**
     * Empty rather than null unless a constructor or a caller sets it.
     */
    public String resIdName = "";
    public boolean isSelected;

    public AppDetail() {
    }

    public AppDetail(long mID, long userId, String label, String pkg, String infoName, boolean isHidden,
                     boolean isLocked, boolean isCurrentUser, int pageNo) {
        this.mID = mID;
        this.userId = userId;
        this.label = label;
        this.pkg = pkg;
        this.infoName = infoName;
        this.isHidden = isHidden;
        this.isLocked = isLocked;
        this.isCurrentUser = isCurrentUser;
        this.pageNo = pageNo;
    }

    /**
     * The argument order differs from the other constructor (pkg first, userId after infoName);
     * mID stays -1, pageNo 0 and isHidden false.
     */
    public AppDetail(String pkg, String label, String infoName, long userId, boolean isCurrentUser, boolean isLocked,
                     String resIdName) {
        this.pkg = pkg;
        this.label = label;
        this.infoName = infoName;
        this.userId = userId;
        this.isCurrentUser = isCurrentUser;
        this.isLocked = isLocked;
        this.resIdName = resIdName;
    }
}
