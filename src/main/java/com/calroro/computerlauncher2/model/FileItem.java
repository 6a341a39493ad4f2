/*
 * Wraps a File for a selectable list. The path is fixed at construction and the name is taken from
 * it on each call; only the selection flag changes.
 */
package com.calroro.computerlauncher2.model;

import java.io.File;

/**
 * A file or folder listed by the explorer, with its checkbox state.
 */
public class FileItem {
    private final File path;
    private boolean isSelected;

    public FileItem(File path) {
        this.path = path;
    }

    public String getName() {
        return path.getName();
    }

    public File getPath() {
        return path;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
