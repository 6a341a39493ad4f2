/*
 * Plain data for one pinned tile, with no behaviour; callers set the public fields directly, and
 * pkg and resIdName start empty rather than null.
 */
package com.calroro.computerlauncher2.model;

/**
 * A pinned start-menu tile: an app, or a built-in item whose resIdName names its drawable.
 */
public class LifeAtGlanceItem {
    public String name;
    public String pkg = "";
    public String infoName;
    public long userId;
    public boolean isCurrentUser = true;
    public boolean isLocked;
    public String resIdName = "";
}
