/*
 * Plain record; name, pkg and userId identify it, and the other fields ride along.
 */
package storage;

/**
 * One locked app as LockedAppDAO stores it. folderRowId is its row in the "Locked Apps" folder
 * (-1 when none).
 */
public class LockedApp {
    public String name;
    public String pkg;
    public String infoName;
    public long userId;
    public boolean isCurrentUser = true;
    public long folderRowId = -1;
}
