/*
 * Tests FolderHelper's stored desktop and folder rows under Robolectric, partly through
 * AppDetailConverter. Each test first runs FolderHelper.init with the application. item() builds a
 * row whose pkg is "pkg." plus the label and whose yP is 10, so only type, folder, page and xP
 * vary.
 */
package storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import graphics.AppDetailConverter;
import model.DesktopItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderHelperTest {

    @Before
    public void setUp() {
        FolderHelper.init(RuntimeEnvironment.getApplication());
    }

    static DesktopItem item(String type, String label, String parent, int page, int x) {
        DesktopItem d = new DesktopItem();
        d.type = type;
        d.label = label;
        d.pkg = "pkg." + label;
        d.parentFolder = parent;
        d.pageNo = page;
        d.xP = x;
        d.yP = 10;
        return d;
    }

    @Test
    public void deletedCellStaysAnEmptyRowThatTakesTheNextShortcut() {
        DesktopItem a = item("AppIcon", "A", "Desktop", 0, 100);
        FolderHelper.insertItem(a);
        // Deleting a Desktop row leaves an AppEmpty row at the same xP, and that row is still
        // there after FolderHelper is set up again.
        FolderHelper.deleteItem(a);
        FolderHelper.init(RuntimeEnvironment.getApplication()); // a restart
        DesktopItem cell = FolderHelper.getAllPageData("Desktop", "ASC", 0).get(0).item;
        assertEquals("AppEmpty", cell.type);
        assertEquals(100, cell.xP);

        DesktopItem b = item("AppIcon", "B", "Desktop", 0, 7);
        // The first empty cell on the page takes B's label but keeps its own xP of 100, not B's 7,
        // while B itself stays unsaved. A second fill finds no empty cell and returns false.
        assertTrue(FolderHelper.fillFirstEmptyCell(b));
        assertEquals(-1, b.mID); // b keeps its own (unsaved) row
        List<FolderHelper> rows = FolderHelper.getAllPageData("Desktop", "ASC", 0);
        assertEquals(1, rows.size());
        assertEquals("B", rows.get(0).label);
        assertEquals(100, rows.get(0).item.xP);
        assertEquals(false, FolderHelper.fillFirstEmptyCell(item("AppIcon", "C", "Desktop", 0, 0)));
    }

    @Test
    public void folderItemsAreFoundMovedWithTheirPageAndDeleted() {
        DesktopItem app = item("AppIcon", "A", "Desktop", 1, 0);
        FolderHelper.insertItem(app);
        // addToFolder keeps each item's page, so A is found in F on page 1 only, and G is found as
        // a folder inside F.
        AppDetailConverter.addToFolder("F", app);
        AppDetailConverter.addToFolder("F", item("AppFolderIcon", "G", "Desktop", 1, 0));
        assertEquals(1, FolderHelper.getItemByLabel("A", "F", "AppIcon", 1).size());
        assertEquals(0, FolderHelper.getItemByLabel("A", "F", "AppIcon", 0).size());
        assertEquals(1, FolderHelper.folderHasFolders("F", 1, "AppFolderIcon").size());

        // Moving F from page 1 to page 2 takes both of its rows along. Deleting then removes them
        // outright, while A's own Desktop row on page 1 stays.
        FolderHelper.updateAllFolderItemsPage("F", 1, 2);
        assertEquals(0, AppDetailConverter.getData("F", "ASC", 1).size());
        List<DesktopItem> moved = AppDetailConverter.getData("F", "ASC", 2);
        assertEquals(2, moved.size());
        FolderHelper.deleteItem(moved.get(0)); // a folder row really goes
        assertEquals(1, AppDetailConverter.getData("F", "ASC", 2).size());
        FolderHelper.deleteAllFolderItems("F");
        assertEquals(0, AppDetailConverter.getData("F", "ASC", 2).size());
        assertEquals("A", FolderHelper.getAllPageData("Desktop", "ASC", 1).get(0).label);
    }

    @Test
    public void gridDataFitsTheGridDroppingUnplacedEmptyCellsFirstAndAddsWidgets() {
        // There are three Desktop rows for a size of 2. The unplaced AppEmpty at xP -1 is dropped
        // first, leaving A and the cell at 50, and the widget from the Widgets folder is appended,
        // giving 3. Removing widget 10002 leaves 2.
        FolderHelper.insertItem(item("AppEmpty", "", "Desktop", 0, -1));
        FolderHelper.insertItem(item("AppIcon", "A", "Desktop", 0, 0));
        FolderHelper.insertItem(item("AppEmpty", "", "Desktop", 0, 50));
        DesktopItem w = item("AppWidget", "", "Widgets", 0, 5);
        w.widgetId = 10002;
        FolderHelper.insertItem(w);
        List<DesktopItem> grid = AppDetailConverter.getGridData("Desktop", "ASC", 2, 0);
        assertEquals(3, grid.size());
        assertEquals("A", grid.get(0).label);
        assertEquals(50, grid.get(1).xP);
        assertEquals(10002, grid.get(2).widgetId);
        FolderHelper.removeWidget(10002);
        assertEquals(2, AppDetailConverter.getGridData("Desktop", "ASC", 2, 0).size());
    }
}
