/*
 * Forwards one app's lock flag to FolderHelper.setLocked, with no checks of its own. The app is
 * identified by its label, its package and whether it belongs to the current user.
 */
package com.calroro.computerlauncher2.helpers;

import storage.FolderHelper;

/**
 * Keeps the stored desktop and folder icons of an app in step with its lock.
 */
public class DesktopAppHelper {

    /**
     * Marks the app's stored icons (label name, package pkg, that user) locked or unlocked; a
     * grid refresh shows it.
     */
    public static void lockUnlockDesktopApp(String name, String pkg, boolean isCurrentUser, boolean lock) {
        FolderHelper.setLocked(name, pkg, isCurrentUser, lock);
    }
}
