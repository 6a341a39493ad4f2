package desktop.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.activity.MainActivity;
import com.calroro.computerlauncher2.model.AppAttributes;
import com.calroro.computerlauncher2.util.SettingsHelper;
import com.calroro.computerlauncher2.util.LauncherUtils;

import desktop.Menus.AppContextMenu;
import desktop.Menus.DesktopContextMenu;
import desktop.Menus.DesktopContextMenu2;
import desktop.Menus.FileFolderContextMenu;
import desktop.Menus.FolderContextMenu;
import desktop.Menus.SystemContextMenu;
import desktop.Menus.SystemWidgetContextMenu;
import desktop.windows.AppFolderWindow;

import graphics.AppDetailConverter;
import graphics.IconColorShader;
import graphics.IconRecreator;
import graphics.ShadowHelper;

import listeners.OnItemClickListener;

import model.DesktopItem;

import storage.FolderHelper;

import java.util.ArrayList;
import java.util.List;

public class DesktopView extends FrameLayout {
    /**
     * Latest finger position in this view's pixels, updated on every move. Long press hit-tests
     * icons with it, the dragged item follows it, and swapIcons takes the cell containing it as
     * the drop target.
     */
    public final int[] lastTouchMoveXY;
    /**
     * Side of one square grid cell. It holds a dp figure until setViewParams converts it to
     * pixels; after that it is the cell bitmap size, the hit-test size and, with the spacing, the
     * grid step.
     */
    public int mViewSize;
    public boolean isCreated;
    /**
     * Every item on this page in storage order, including AppEmpty fillers and AppWidget entries
     * that carry a child view; drawing, hit-testing and currentIndex all index into this list.
     */
    public ArrayList<DesktopItem> mViews;
    /**
     * True from a long press until the finger lifts. While set, the dragged icon is drawn on the
     * top overlay instead of in place, and taps do not launch anything.
     */
    public boolean isInDragMode;
    /**
     * Set whenever a menu or folder window is shown from here. desktopOnClick treats it as
     * one-shot: the next tap only clears it and closes menus instead of opening an item.
     */
    public boolean isMenuVisible;
    /**
     * Shared bitmap handed to every AppAdIcon in setBitmapAndText; when null those items get no
     * new icon.
     */
    public Bitmap adsBitmap;
    /**
     * While non-null, this window is repositioned on every draw so it is centred horizontally on
     * the finger with its top 30dp above it, and a long press does nothing beyond disabling
     * paging.
     */
    public View currentWindow;
    public AppContextMenu appContextMenu;
    public AppFolderWindow appFolderWindow;
    public SystemWidgetContextMenu systemWidgetMenu;
    /**
     * Rows times columns for the current size, from getGridSize; refreshAppGrid loads at most this
     * many items and calculateGridPositions fills the page up to this count.
     */
    public int totalGridSize;
    private Paint mRemovePaint;
    Paint mNotiPaint;
    Paint mGridPaint;
    Paint mTextPaint;
    Paint shadowPaint;
    private IconColorShader colorShader;
    Paint mShadowPaint;
    FolderContextMenu folderContextMenu;
    FolderContextMenu subFolderContextMenu;
    private DesktopContextMenu2 desktopMenu;
    DesktopContextMenu adAppContextMenu;
    FileFolderContextMenu fileFolderContextMenu;
    private int mViewPadding;
    /**
     * Side of the icon inside a cell. refreshAppGrid sets it to mViewSize minus mViewPadding in
     * pixels, so the 75dp and 30dp preset gives a 45dp icon.
     */
    int iconScaledSize;
    int textSize;
    /**
     * Labels of this many characters or more are shortened by drawText.
     */
    int maxTextLength;
    /**
     * Chooses which coordinate pair of each item is used: xP/yP when it equals
     * ORIENTATION_PORTRAIT, xL/yL for any other value, including the undefined starting value.
     */
    int orientation;
    private boolean isTintEnabled;
    /**
     * Grid dimensions from getGridSize; calculateGridPositions fills cells column by column,
     * totalRows to a column.
     */
    int totalRows, totalCol;
    /**
     * Pixel gaps between cells, set by refreshAppGrid to 14dp vertically and 5dp horizontally.
     * They are zero until then, so a getGridSize call before the first refresh counts cells with
     * no gaps.
     */
    int ySpacing, xSpacing;
    /**
     * Where the finger went down; long press and system widget drag hit-test widgets against this
     * point.
     */
    private final int[] lastTouchDownXY;
    /**
     * Where the finger lifted; desktopOnClick decides which item was tapped from this point.
     */
    private final int[] lastTouchUpXY;
    /**
     * A 4dp shift up and left applied to the floating dragged icon, moving it slightly off the
     * finger's centre.
     */
    int rectOffset;
    /**
     * Pixel width of the remove label, measured once in initView; it centres the label and sizes
     * the drop rectangle in swapIcons.
     */
    int removeTextWidth;
    /**
     * Height of the remove label, known only after drawRemove has run once; before that it is
     * zero, which makes the remove drop rectangle a flat line.
     */
    int removeTextHeight;
    /**
     * Gap between the label baseline and the bottom edge of the cell, 8dp.
     */
    int textYOffset;
    /**
     * Fallback mask used by getMask when the activity supplies no icon_mask; its width is also the
     * fallback icon size there.
     */
    private Bitmap local_icon_mask;
    private GestureDetector mGesture;
    /**
     * Drop-shadow copy of the long-pressed icon; previewSwap draws it over the cell under the
     * finger during a drag, and it is released when the finger lifts.
     */
    private Bitmap tempShadowBitmap;
    /**
     * Index in mViews of the icon being dragged, or -1 when none; reset on finger down and after
     * each drop.
     */
    private int currentIndex;
    private final Context mContext;
    private SystemContextMenu systemMenu;

    /**
     * All three constructors set the same defaults. mViewSize and mViewPadding start as dp figures
     * and become pixels only when setViewParams runs during refreshAppGrid. orientation starts as
     * Configuration.ORIENTATION_UNDEFINED, so the landscape coordinates are used until
     * refreshAppGrid reads the real orientation.
     */
    public DesktopView(Context context) {
        super(context);
        mViews = new ArrayList<>();
        lastTouchDownXY = new int[2];
        lastTouchMoveXY = new int[2];
        lastTouchUpXY = new int[2];
        mViewSize = 75;
        mViewPadding = 30;
        iconScaledSize = 45;
        textSize = 12;
        maxTextLength = 12;
        orientation = Configuration.ORIENTATION_UNDEFINED;
        isTintEnabled = false;
        isCreated = false;
        totalRows = 0;
        totalCol = 0;
        totalGridSize = 0;
        ySpacing = 0;
        xSpacing = 0;
        isInDragMode = false;
        currentIndex = -1;
        isMenuVisible = false;
        this.mContext = context;
        // initView reads mContext, so it must run after that field is assigned; the same holds in
        // the other two constructors.
        initView();
    }

    public DesktopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mViews = new ArrayList<>();
        lastTouchDownXY = new int[2];
        lastTouchMoveXY = new int[2];
        lastTouchUpXY = new int[2];
        mViewSize = 75;
        mViewPadding = 30;
        iconScaledSize = 45;
        textSize = 12;
        maxTextLength = 12;
        orientation = Configuration.ORIENTATION_UNDEFINED;
        isTintEnabled = false;
        isCreated = false;
        totalRows = 0;
        totalCol = 0;
        totalGridSize = 0;
        ySpacing = 0;
        xSpacing = 0;
        isInDragMode = false;
        currentIndex = -1;
        isMenuVisible = false;
        this.mContext = context;
        initView();
    }

    public DesktopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViews = new ArrayList<>();
        lastTouchDownXY = new int[2];
        lastTouchMoveXY = new int[2];
        lastTouchUpXY = new int[2];
        mViewSize = 75;
        mViewPadding = 30;
        iconScaledSize = 45;
        textSize = 12;
        maxTextLength = 12;
        orientation = Configuration.ORIENTATION_UNDEFINED;
        isTintEnabled = false;
        isCreated = false;
        totalRows = 0;
        totalCol = 0;
        totalGridSize = 0;
        ySpacing = 0;
        xSpacing = 0;
        isInDragMode = false;
        currentIndex = -1;
        isMenuVisible = false;
        this.mContext = context;
        initView();
    }

    /**
     * Gives grid coordinates for the current orientation to items that have none, filling the page
     * column by column: totalRows cells go down one column, then the next column starts mViewSize
     * + xSpacing to the right. Slots past the end of mViews become new AppEmpty items on
     * pager_position. With totalRows 3, mViewSize 100, ySpacing 20 and xSpacing 10, indexes 0 to 3
     * land at (0,20), (0,140), (0,260) and (110,20). totalRows must be positive, since it is used
     * as a divisor below.
     */
    private void calculateGridPositions(int pager_position) {
        int tempYP = ySpacing;
        int tempYL = ySpacing;
        int tempXP = 0;
        int tempXL = 0;
        int rowCount = 0;
        for (int index = 0; index < totalGridSize; ++index) {
            // After totalRows cells the column is full: step right one cell plus gap and return to
            // the top margin. Both counter pairs move together; only the pair for the current
            // orientation is stored.
            if (rowCount == totalRows) {
                rowCount = 0;
                tempXL += mViewSize + xSpacing;
                tempXP += mViewSize + xSpacing;
                tempYP = ySpacing;
                tempYL = ySpacing;
            }
            ++rowCount;
            // The first cell of each column stays at ySpacing and every later one moves down one
            // cell plus the gap; this agrees with the reset above because both restart every
            // totalRows indexes.
            if (index % totalRows != 0) {
                tempYP += mViewSize + ySpacing;
                tempYL += mViewSize + ySpacing;
            }
            // Existing items get coordinates only when both values of the pair are -1, so a
            // position saved earlier or set by a swap is not overwritten here.
            if (index < mViews.size()) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (mViews.get(index).xP == -1 && mViews.get(index).yP == -1) {
                        mViews.get(index).xP = tempXP;
                        mViews.get(index).yP = tempYP;
                    }
                } else {
                    if (mViews.get(index).xL == -1 && mViews.get(index).yL == -1) {
                        mViews.get(index).xL = tempXL;
                        mViews.get(index).yL = tempYL;
                    }
                }
            } else {
                DesktopItem item = new DesktopItem();
                item.type = "AppEmpty";
                item.pageNo = pager_position;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (item.xP == -1 && item.yP == -1) {
                        item.xP = tempXP;
                        item.yP = tempYP;
                    }
                } else {
                    if (item.xL == -1 && item.yL == -1) {
                        item.xL = tempXL;
                        item.yL = tempYL;
                    }
                }
                mViews.add(item);
            }
        }
    }

    /**
     * Opens the menu for an AppAdIcon next to its cell at (x, y). Placement follows createAppMenu,
     * with 110dp as the height when opening upward.
     */
    private void createAdAppMenu(int index, int x, int y) {
        adAppContextMenu = new DesktopContextMenu(mContext);
        ((MainActivity) mContext).topViewDrawing.addView(adAppContextMenu.getMenu());
        adAppContextMenu.createMenu(mViews.get(index));
        if (x + AppDetailConverter.convertDpToPixel(mContext, 170) > this.getWidth()) {
            x = x - AppDetailConverter.convertDpToPixel(mContext, 170) + mViewSize;
        } else if (x > this.getWidth() / 2) {
            x = x - AppDetailConverter.convertDpToPixel(mContext, 170);
        }
        if (y > this.getHeight() / 2) {
            y = y - (AppDetailConverter.convertDpToPixel(mContext, 110) + mViewSize / 4);
        } else {
            y = y + mViewSize;
        }
        adAppContextMenu.showMenu(x, y);
        isMenuVisible = true;
    }

    /**
     * Opens the menu for an AppIcon next to its cell at (x, y). The menu view is attached to the
     * activity's top overlay, from which hideMenu removes it, and isMenuVisible is set so the next
     * tap only closes it.
     */
    private void createAppMenu(int index, int x, int y) {
        // Any choice made in the menu triggers a redraw so a change to the item shows at once.
        appContextMenu = new AppContextMenu((Activity) mContext, false, new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, int action) {
                invalidate();
            }
        });
        ((MainActivity) mContext).topViewDrawing.addView(appContextMenu.getMenu());
        appContextMenu.createMenu(mViews.get(index));
        // Horizontal placement for a 170dp wide menu: if it would run past the right edge, it
        // shifts left so its right edge meets the cell's right edge; otherwise a cell in the right
        // half gets the menu fully to its left. With width 1080, 170dp as 510px and a 225px cell,
        // x 700 becomes 700 - 510 + 225 = 415, and x 560 (fits, but past 540) becomes 50.
        if (x + AppDetailConverter.convertDpToPixel(mContext, 170) > this.getWidth()) {
            x = x - AppDetailConverter.convertDpToPixel(mContext, 170) + mViewSize;
        } else if (x > this.getWidth() / 2) {
            x = x - AppDetailConverter.convertDpToPixel(mContext, 170);
        }
        // In the lower half the menu opens upward by its 190dp height plus a quarter cell;
        // otherwise it starts just below the cell.
        if (y > this.getHeight() / 2) {
            y = y - (AppDetailConverter.convertDpToPixel(mContext, 190) + mViewSize / 4);
        } else {
            y = y + mViewSize;
        }
        appContextMenu.showMenu(x, y);
        isMenuVisible = true;
    }

    /**
     * Opens the menu for a long press on blank space, at the left edge with its top 440dp above
     * the bottom of this view.
     */
    private void createDesktopMenu() {
        desktopMenu = new DesktopContextMenu2((Activity) mContext, this);
        ((MainActivity) mContext).topViewDrawing.addView(desktopMenu.getMenu());
        desktopMenu.createMenu();
        desktopMenu.showMenu(0, (int) (this.getHeight() - LauncherUtils.convertDpToPixel(440, mContext)));
        isMenuVisible = true;
    }

    /**
     * Opens the menu for a FileFolderIcon, placed as in createAppMenu with 110dp as the upward
     * height; the menu also receives this view and a listener that redraws it.
     */
    private void createFileFolderMenu(int index, int x, int y) {
        fileFolderContextMenu = new FileFolderContextMenu(mContext, new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, int action) {
                invalidate();
            }
        }, this);
        ((MainActivity) mContext).topViewDrawing.addView(fileFolderContextMenu.getMenu());
        fileFolderContextMenu.createMenu(mViews.get(index));
        if (x + AppDetailConverter.convertDpToPixel(mContext, 170) > this.getWidth()) {
            x = x - AppDetailConverter.convertDpToPixel(mContext, 170) + mViewSize;
        } else if (x > this.getWidth() / 2) {
            x = x - AppDetailConverter.convertDpToPixel(mContext, 170);
        }
        if (y > this.getHeight() / 2) {
            y = y - (AppDetailConverter.convertDpToPixel(mContext, 110) + mViewSize / 4);
        } else {
            y = y + mViewSize;
        }
        fileFolderContextMenu.showMenu(x, y);
        isMenuVisible = true;
    }

    /**
     * Opens the menu for an AppFolderIcon, placed as in createAppMenu with 110dp as the upward
     * height; here the item goes to the constructor rather than to createMenu.
     */
    private void createFolderMenu(int index, int x, int y) {
        folderContextMenu = new FolderContextMenu(mContext, mViews.get(index), this);
        ((MainActivity) mContext).topViewDrawing.addView(folderContextMenu.getMenu());
        folderContextMenu.createMenu();
        if (x + AppDetailConverter.convertDpToPixel(mContext, 170) > this.getWidth()) {
            x = x - AppDetailConverter.convertDpToPixel(mContext, 170) + mViewSize;
        } else if (x > this.getWidth() / 2) {
            x = x - AppDetailConverter.convertDpToPixel(mContext, 170);
        }
        if (y > this.getHeight() / 2) {
            y = y - (AppDetailConverter.convertDpToPixel(mContext, 110) + mViewSize / 4);
        } else {
            y = y + mViewSize;
        }
        folderContextMenu.showMenu(x, y);
        isMenuVisible = true;
    }

    /**
     * Opens the menu for a SystemIcon or LockedAppFolderIcon. The anchor is the item's own
     * coordinate pair for the current orientation; placement otherwise follows createAppMenu.
     */
    private void createSystemMenu(DesktopItem item) {
        systemMenu = new SystemContextMenu((Activity) mContext, this);
        ((MainActivity) mContext).topViewDrawing.addView(systemMenu.getMenu());
        systemMenu.createMenu(item);
        int x, y;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            x = item.xP;
            y = item.yP;
        } else {
            x = item.xL;
            y = item.yL;
        }
        if (x + AppDetailConverter.convertDpToPixel(mContext, 170) > this.getWidth()) {
            x = x - AppDetailConverter.convertDpToPixel(mContext, 170) + mViewSize;
        } else if (x > this.getWidth() / 2) {
            x = x - AppDetailConverter.convertDpToPixel(mContext, 170);
        }
        if (y > this.getHeight() / 2) {
            // One specific label gets a 190dp upward offset; every other item opening upward gets
            // 140dp.
            if (item.label.equals("Recycle Bin")) {
                y = y - (AppDetailConverter.convertDpToPixel(mContext, 190) + mViewSize / 4);
            } else {
                y = y - (AppDetailConverter.convertDpToPixel(mContext, 140) + mViewSize / 4);
            }
        } else {
            y = y + mViewSize;
        }
        systemMenu.showMenu(x, y);
        isMenuVisible = true;
    }

    /**
     * Draws item i's cell bitmap, its label and, when it has notifications, a badge. Items with a
     * null or recycled icon draw nothing, so empty slots left by playSwap, whose icon is null,
     * stay invisible, and icons recycled by refreshAppGrid are skipped.
     */
    private void drawDesktopIcon(Canvas canvas, int i) {
        if (mViews.get(i).icon != null && !mViews.get(i).icon.isRecycled()) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                canvas.drawBitmap(mViews.get(i).icon, mViews.get(i).xP, mViews.get(i).yP, null);
                drawText(canvas, i, mViews.get(i).xP, mViews.get(i).yP);
                // The badge is a filled circle of 6dp radius in the item's notiColor, centred 55dp
                // right of and 7dp below the cell's top-left corner; mNotiPaint is shared, so its
                // colour is set per item.
                if (mViews.get(i).noti_count > 0) {
                    mNotiPaint.setColor(mViews.get(i).notiColor);
                    canvas.drawCircle(mViews.get(i).xP + AppDetailConverter.convertDpToPixel(mContext, 55), mViews.get(i).yP + AppDetailConverter.convertDpToPixel(mContext, 7), AppDetailConverter.convertDpToPixel(mContext, 6), mNotiPaint);
                }
            } else {
                canvas.drawBitmap(mViews.get(i).icon, mViews.get(i).xL, mViews.get(i).yL, null);
                drawText(canvas, i, mViews.get(i).xL, mViews.get(i).yL);
                if (mViews.get(i).noti_count > 0) {
                    mNotiPaint.setColor(mViews.get(i).notiColor);
                    canvas.drawCircle(mViews.get(i).xL + AppDetailConverter.convertDpToPixel(mContext, 55), mViews.get(i).yL + AppDetailConverter.convertDpToPixel(mContext, 7), AppDetailConverter.convertDpToPixel(mContext, 6), mNotiPaint);
                }
            }
        }
    }

    /**
     * Hands the dragged item's icon and the clamped position to the activity's top overlay and
     * asks it to redraw, so the icon floats above the pages rather than being painted on this
     * canvas.
     */
    private void drawDesktopIconTop(Canvas canvas, int i, int xMoved, int yMoved) {
        if (((MainActivity) mContext).currentView != null && ((MainActivity) mContext).currentView.icon != null && !((MainActivity) mContext).currentView.icon.isRecycled()) {
            ((MainActivity) mContext).topViewDrawing.setParams(((MainActivity) mContext).currentView.icon, xMoved, yMoved);
            ((MainActivity) mContext).topViewDrawing.invalidate();
        }
    }

    /**
     * Draws one frame. Widgets are child views, so here only their layout margins change: the
     * dragged one follows the finger and the rest are pinned to their stored coordinates.
     * Icon-type items are painted directly, except the dragged one, which is shown afterwards
     * through the top overlay. Items of any other type are not drawn.
     */
    private void drawIcons(Canvas canvas) {
        int oneTime = 0;
        if (currentWindow != null) {
            currentWindow.setX(lastTouchMoveXY[0] - currentWindow.getWidth() / 2);
            currentWindow.setY(lastTouchMoveXY[1] - AppDetailConverter.convertDpToPixel(mContext, 30));
        }

        for (int i = 0; i < mViews.size(); ++i) {
            if (mViews.get(i).type.equals("AppWidget")) {
                if (isInDragMode) {
                    // The dragged widget is centred on the finger, clamped inside this view, and
                    // its new margins are written back to the current orientation's coordinates;
                    // swapIcons saves them when the finger lifts.
                    if (mViews.get(i).isDraging) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViews.get(i).view.getLayoutParams();
                        params.leftMargin = lastTouchMoveXY[0] - mViews.get(i).view.getWidth() / 2;
                        params.topMargin = lastTouchMoveXY[1] - mViews.get(i).view.getHeight() / 2;
                        params.leftMargin = ensureRange(params.leftMargin, (getWidth() - mViews.get(i).view.getWidth()));
                        params.topMargin = ensureRange(params.topMargin, (getHeight() - mViews.get(i).view.getHeight()));
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            mViews.get(i).xP = params.leftMargin;
                            mViews.get(i).yP = params.topMargin;
                        } else {
                            mViews.get(i).xL = params.leftMargin;
                            mViews.get(i).yL = params.topMargin;
                        }
                        mViews.get(i).view.setLayoutParams(params);
                        // While a widget is dragged the remove label is shown at the bottom;
                        // dropping the widget over it deletes the widget in swapIcons.
                        drawRemove(canvas);
                    }
                } else {
                    // Outside drag mode every widget's margins are reset from its stored
                    // coordinates on each draw, so a coordinate change made elsewhere shows on the
                    // next invalidate.
                    if (mViews.get(i).view != null) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViews.get(i).view.getLayoutParams();
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            params.leftMargin = mViews.get(i).xP;
                            params.topMargin = mViews.get(i).yP;
                        } else {
                            params.leftMargin = mViews.get(i).xL;
                            params.topMargin = mViews.get(i).yL;
                        }
                        mViews.get(i).view.setLayoutParams(params);
                    }
                }
            } else if (mViews.get(i).type.equals("AppIcon") || mViews.get(i).type.equals("AppFolderIcon") || mViews.get(i).type.equals("FileFolderIcon") || mViews.get(i).type.equals("ContactIcon") || mViews.get(i).type.equals("AppAdIcon") || mViews.get(i).type.equals("LockedAppFolderIcon") || mViews.get(i).type.equals("SystemIcon") || mViews.get(i).type.equals("AppEmpty")) {
                if (isInDragMode) {
                    // oneTime records that a dragged item exists, either the activity's
                    // currentView or an entry in this list, so the floating copy is drawn once
                    // after the loop.
                    if (((MainActivity) mContext).currentView != null) {
                        if (((MainActivity) mContext).currentView.isDraging) {
                            oneTime = 1;
                        }
                    }
                    if (mViews.get(i).isDraging) {
                        oneTime = 1;
                    } else {
                        drawDesktopIcon(canvas, i);
                    }
                } else {
                    drawDesktopIcon(canvas, i);
                }
            }
        }

        if (oneTime != 0) {
            // The floating icon's top-left is the finger minus half a cell minus rectOffset,
            // clamped so the whole cell stays inside the view. With the finger at x 50, a 225px
            // cell and a 12px offset, 50 - 112 - 12 = -74 clamps to 0.
            int x = ensureRange(lastTouchMoveXY[0] - mViewSize / 2 - rectOffset, (getWidth() - mViewSize));
            int y = ensureRange(lastTouchMoveXY[1] - mViewSize / 2 - rectOffset, (getHeight() - mViewSize));
            drawDesktopIconTop(canvas, currentIndex, x, y);
        }
    }

    /**
     * Draws the remove label centred horizontally with its baseline 50px above the bottom, then
     * measures its height for the drop rectangle in swapIcons.
     */
    private void drawRemove(Canvas canvas) {
        canvas.drawText("X Remove", getWidth() / 2 - removeTextWidth / 2, getHeight() - 50, mRemovePaint);
        Rect rect = new Rect();
        mRemovePaint.getTextBounds("X Remove", 0, 8, rect);
        removeTextHeight = rect.height();
    }

    /**
     * The label of the icon being dragged is hidden. A label of maxTextLength characters or more
     * keeps maxTextLength - 2 characters, trimmed, plus "..". With 12, "Weather Forecast" becomes
     * "Weather Fo..". Width is measured with mTextPaint but the text is drawn with shadowPaint;
     * both get the same text size in initView. The baseline sits textYOffset above the cell's
     * bottom edge.
     */
    private void drawText(Canvas canvas, int i, int x, int y) {
        if (!isInDragMode || i != currentIndex) {
            String label;
            if (mViews.get(i).label.length() >= maxTextLength) {
                label = mViews.get(i).label.substring(0, maxTextLength - 2).trim() + "..";
            } else {
                label = mViews.get(i).label;
            }
            int labelWidth = (int) mTextPaint.measureText(label);
            canvas.drawText(label, x + (mViewSize - labelWidth) / 2, y + mViewSize - textYOffset, shadowPaint);
        }
    }

    /**
     * Clamps value into [0, max]. The lower bound is applied first, so when max is negative, as
     * for an item larger than the view, the result is max: value 5 with max -10 gives -10.
     */
    private int ensureRange(int value, int max) {
        return Math.min(Math.max(value, 0), max);
    }

    /**
     * Sets up focus, paints, the gesture detector and the fallback mask; every constructor runs
     * it. The paints take textSize as it stands at this moment, so a later preset change in
     * setViewParams reaches them only if initView runs again.
     */
    private void initView() {
        setFocusableInTouchMode(true);
        // Draws this view and its children in software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        local_icon_mask = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.local_icon_mask);
        // Every event passed to onDesktopViewTouch or systemWidgetTouch is also fed to this
        // detector, whose listener is given this view.
        mGesture = new GestureDetector(mContext, new DesktopGestureListener(this, mContext));
        rectOffset = AppDetailConverter.convertDpToPixel(mContext, 4);
        mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridPaint.setColor(Color.RED);
        mGridPaint.setStrokeWidth(AppDetailConverter.convertDpToPixel(mContext, 1));
        mGridPaint.setStyle(Paint.Style.STROKE);
        mNotiPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNotiPaint.setColor(Color.RED);
        mNotiPaint.setStyle(Paint.Style.FILL);
        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setColor(Color.parseColor("#e5e5e5"));
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(AppDetailConverter.convertDpToPixel(mContext, textSize));
        mTextPaint.setColor(ContextCompat.getColor(mContext, R.color.white));
        textYOffset = AppDetailConverter.convertDpToPixel(mContext, 8);
        // While the stored flag is false, a check is posted after 10ms; it reruns all of initView
        // until getGridSize reports a positive size, then sets the flag and builds the grid once.
        // The flag is a single setting, not one per page, so once it is set later views skip this
        // path.
        if (!SettingsHelper.getIsGridInitialised(mContext)) {
            // retry until the view has been measured
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // getGridSize also stores totalRows, totalCol and totalGridSize on the way.
                    if (getGridSize() > 0) {
                        SettingsHelper.setIsGridInitialised(mContext, true);
                        refreshAppGrid();
                        Log.d("DesktopView", "refreshAppGrid");
                    } else
                        initView();
                }
            }, 10);
        }
        // Labels are drawn with this paint: the user's label colour with a 2dp black shadow offset
        // 2dp down and right.
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(SettingsHelper.getDesktopAppColor(mContext));
        shadowPaint.setTextSize(AppDetailConverter.convertDpToPixel(mContext, textSize));
        shadowPaint.setStrokeWidth(2);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(AppDetailConverter.convertDpToPixel(mContext, 2), AppDetailConverter.convertDpToPixel(mContext, 2), AppDetailConverter.convertDpToPixel(mContext, 2), Color.BLACK);
        mRemovePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRemovePaint.setColor(Color.WHITE);
        mRemovePaint.setTextSize(AppDetailConverter.convertDpToPixel(mContext, 16));
        mRemovePaint.setShadowLayer(AppDetailConverter.convertDpToPixel(mContext, 2), AppDetailConverter.convertDpToPixel(mContext, 2), AppDetailConverter.convertDpToPixel(mContext, 2), Color.BLACK);
        // Measured once here; drawRemove and swapIcons both reuse this width.
        removeTextWidth = (int) mRemovePaint.measureText("X Remove");
        colorShader = new IconColorShader(mContext);
    }

    /**
     * Handles a drop of item i onto item j. When j is an AppFolderIcon and i is not an ad, locked
     * folder or system icon, i moves into the folder. The move is refused when the folder already
     * holds the same label for the same user, when it holds 20 or more items, or when both labels
     * match. The moved cell becomes an empty slot and its stored row an empty cell. Any other drop
     * swaps the two positions for the current orientation only and saves both.
     */
    private void playSwap(int i, int j) {
        // Only ordinary items go into folders: ad icons, locked folders and system icons dropped
        // on a folder are swapped with it instead.
        if (mViews.get(j).type.equals("AppFolderIcon") && (!mViews.get(i).type.equals("AppAdIcon")) && (!mViews.get(i).type.equals("LockedAppFolderIcon")) && (!mViews.get(i).type.equals("SystemIcon"))) {
            List<FolderHelper> folderItems = FolderHelper.getItemByLabel(mViews.get(i).label, mViews.get(j).label,
                    mViews.get(i).type, ((MainActivity) mContext).view_pager_desktop.getCurrentItem());
            boolean itemExists = false;
            // A match needs both the label and the isCurrentUser flag, so the same app for another
            // user can still be added.
            if (folderItems.size() > 0) {
                for (int k = 0; k < folderItems.size(); k++) {
                    if (folderItems.get(k).label.equals(mViews.get(i).label) && folderItems.get(k).isCurrentUser == mViews.get(i).isCurrentUser) {
                        itemExists = true;
                        break;
                    }
                }
            }
            if (itemExists) {
                Toast.makeText(mContext, R.string.Shortcut_already_present, Toast.LENGTH_SHORT).show();
            } else {
                // The folder's contents on the current page are counted; at 20 or more the drop is
                // refused with a message.
                if (AppDetailConverter.getData(mViews.get(j).label, "ASC", ((MainActivity) mContext).view_pager_desktop.getCurrentItem()).size() < 20) {
                    if (!mViews.get(j).label.equals(mViews.get(i).label)) {
                        AppDetailConverter.addToFolder(mViews.get(j).label, mViews.get(i));
                        // The source slot keeps its coordinates but becomes an empty cell with no
                        // icon, so the grid layout is unchanged and the cell draws nothing.
                        mViews.get(i).type = "AppEmpty";
                        mViews.get(i).icon = null;
                        FolderHelper.deleteItem(mViews.get(i));
                        // The redraw after moving the item into the folder is posted 100ms later.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                invalidate();
                            }
                        }, 100);
                    }
                } else
                    Toast.makeText(mContext, R.string.shortcut_limit_reached, Toast.LENGTH_SHORT).show();
            }
        } else {
            // The source's coordinates are copied first because the next block overwrites them
            // with the target's. Only the pair for the current orientation is exchanged and saved;
            // each item's other pair stays as it was. When i equals j, both writes store the
            // original values again.
            DesktopItem item = mViews.get(i);
            int xP = item.xP;
            int yP = item.yP;
            int xL = item.xL;
            int yL = item.yL;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mViews.get(i).xP = mViews.get(j).xP;
                mViews.get(i).yP = mViews.get(j).yP;
                FolderHelper.updateItemPortrait(mViews.get(i), ((MainActivity) mContext).view_pager_desktop.getCurrentItem());

            } else {
                mViews.get(i).xL = mViews.get(j).xL;
                mViews.get(i).yL = mViews.get(j).yL;
                FolderHelper.updateItemLandscape(mViews.get(i), ((MainActivity) mContext).view_pager_desktop.getCurrentItem());
            }

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mViews.get(j).xP = xP;
                mViews.get(j).yP = yP;
                FolderHelper.updateItemPortrait(mViews.get(j), ((MainActivity) mContext).view_pager_desktop.getCurrentItem());
            } else {
                mViews.get(j).xL = xL;
                mViews.get(j).yL = yL;
                FolderHelper.updateItemLandscape(mViews.get(j), ((MainActivity) mContext).view_pager_desktop.getCurrentItem());
            }

            // Redraws now and again 100ms later; isMenuVisible is cleared so the next tap is
            // handled as a tap.
            invalidate();
            isMenuVisible = false;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            }, 100);
        }
    }

    /**
     * Draws the drag shadow over each cell that contains the finger, using mShadowPaint. Every
     * item, widgets included, is hit-tested as an mViewSize square here. Nothing is drawn until a
     * long press on an icon has built the shadow.
     */
    private void previewSwap(Canvas canvas) {
        for (int j = 0; j < mViews.size(); ++j) {
            Rect rect = new Rect();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                rect.set(mViews.get(j).xP, mViews.get(j).yP, mViewSize + mViews.get(j).xP, mViewSize + mViews.get(j).yP);
            } else {
                rect.set(mViews.get(j).xL, mViews.get(j).yL, mViewSize + mViews.get(j).xL, mViewSize + mViews.get(j).yL);
            }
            if (rect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1])) {
                if (currentIndex != -1 && tempShadowBitmap != null) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        canvas.drawBitmap(tempShadowBitmap, mViews.get(j).xP, mViews.get(j).yP, mShadowPaint);
                    } else {
                        canvas.drawBitmap(tempShadowBitmap, mViews.get(j).xL, mViews.get(j).yL, mShadowPaint);
                    }
                }
            }
        }
    }

    /**
     * Pulls AppWidget entries out of mViews and returns them, so calculateGridPositions works on
     * the remaining items. It removes at most as many as storage records for the pager's current
     * page, first ones first; when storage records more than the list holds, the extra passes find
     * nothing.
     */
    private ArrayList<DesktopItem> removeWidgetsFromList() {
        ArrayList<DesktopItem> widgetsList = new ArrayList<>();
        int widgetCount = FolderHelper.getAllPageData("Widgets", "ASC", ((MainActivity) mContext).view_pager_desktop.getCurrentItem()).size();
        for (int i = 0; i < widgetCount; i++) {
            for (int j = 0; j < mViews.size(); j++) {
                if (mViews.get(j).type.equals("AppWidget")) {
                    widgetsList.add(mViews.get(j));
                    // Removing shifts the later items down, so each pass stops here and the next
                    // rescans from the start.
                    mViews.remove(j);
                    break;
                }
            }
        }
        return widgetsList;
    }

    /**
     * Resolves a drop at the last move point. An icon cell under the point gets playSwap with the
     * dragged index. A widget under the point has its coordinates saved, and if its rectangle
     * fully covers the remove label it is deleted. currentIndex is cleared at the end, so a later
     * drop without a new long press swaps nothing.
     */
    private void swapIcons() {
        for (int j = 0; j < mViews.size(); ++j) {
            if (!mViews.get(j).type.equals("AppWidget")) {
                Rect rect = new Rect();
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    rect.set(mViews.get(j).xP, mViews.get(j).yP, mViewSize + mViews.get(j).xP, mViewSize + mViews.get(j).yP);
                } else {
                    rect.set(mViews.get(j).xL, mViews.get(j).yL, mViewSize + mViews.get(j).xL, mViewSize + mViews.get(j).yL);
                }
                if (rect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1])) {
                    if (currentIndex != -1) {
                        playSwap(currentIndex, j);
                    }
                }
            } else {
                if (mViews.get(j).view != null) {
                    Rect rect = new Rect();
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        rect.set(mViews.get(j).xP, mViews.get(j).yP, mViews.get(j).view.getWidth() + mViews.get(j).xP, mViews.get(j).view.getHeight() + mViews.get(j).yP);
                    } else {
                        rect.set(mViews.get(j).xL, mViews.get(j).yL, mViews.get(j).view.getWidth() + mViews.get(j).xL, mViews.get(j).view.getHeight() + mViews.get(j).yL);
                    }
                    // The widget's coordinates were already moved by drawIcons during the drag;
                    // this call stores them for the current orientation.
                    if (rect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1])) {
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            FolderHelper.updateItemPortrait(mViews.get(j), ((MainActivity) mContext).view_pager_desktop.getCurrentItem());
                        } else {
                            FolderHelper.updateItemLandscape(mViews.get(j), ((MainActivity) mContext).view_pager_desktop.getCurrentItem());
                        }
                    }
                    // area of the "X Remove" label
                    Rect removeRect = new Rect();
                    removeRect.set(getWidth() / 2 - removeTextWidth / 2, getHeight() - 50 - removeTextHeight / 2, getWidth() / 2 + removeTextWidth / 2, getHeight() - 50 + removeTextHeight / 2);
                    // The widget must enclose the whole label rectangle, not merely touch it, to
                    // be removed.
                    if (rect.contains(removeRect)) {
                        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out_scale_down);
                        mViews.get(j).view.startAnimation(animation);
                        // Each listed id clears the activity field that refers to that widget; for
                        // 10007 the music widget's player is released before its field is cleared.
                        switch (mViews.get(j).widgetId) {
                            case 10002:
                                ((MainActivity) mContext).batteryWidget = null;
                                break;
                            case 10003:
                                ((MainActivity) mContext).storageWidget = null;
                                break;
                            case 10005:
                                ((MainActivity) mContext).ramWidget = null;
                                break;
                            case 10007:
                                if (((MainActivity) mContext).mMusicWidget != null) {
                                    ((MainActivity) mContext).mMusicWidget.releaseMediaPlayer();
                                    ((MainActivity) mContext).mMusicWidget = null;
                                }
                                break;
                        }
                        FolderHelper.removeWidget(mViews.get(j).widgetId);
                        removeView(mViews.get(j).view);
                        mViews.remove(j);
                        hideMenu();
                        // mViews.remove shifted the list, so the loop stops after one removal.
                        break;
                    }
                }
            }
        }
        currentIndex = -1;
    }

    /**
     * Opens the content window for a folder on the current page, or for the locked apps when the
     * title equals the locked-apps string. An empty result shows a message and opens nothing.
     */
    public void createFolderWindow(String title) {
        ArrayList<DesktopItem> items;
        if (title.equals(mContext.getString(R.string.locked_apps)))
            items = AppDetailConverter.getAllLockedApps(mContext);
        else
            items = AppDetailConverter.getData(title, "ASC", ((MainActivity) mContext).view_pager_desktop.getCurrentItem());
        if (items.size() == 0) {
            Toast.makeText(mContext, title + " is Empty", Toast.LENGTH_LONG).show();
        } else {
            appFolderWindow = new AppFolderWindow(mContext, items, title, this);
            ((MainActivity) mContext).topViewDrawing.addView(appFolderWindow.getMenu());
            appFolderWindow.showMenu(0, 0);
            // A click inside the window removes it from the overlay.
            appFolderWindow.setOnViewClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos, int action) {
                    ((MainActivity) mContext).topViewDrawing.removeView(appFolderWindow.getMenu());
                }
            });
            isMenuVisible = true;
        }
    }

    /**
     * Like createFileFolderMenu but for an item and listener given by the caller; opening
     * downward, it starts two cells below y instead of one.
     */
    public void createSubFileFolderMenu(DesktopItem item, int x, int y, OnItemClickListener listener) {
        fileFolderContextMenu = new FileFolderContextMenu(mContext, listener, this);
        ((MainActivity) mContext).topViewDrawing.addView(fileFolderContextMenu.getMenu());
        fileFolderContextMenu.createMenu(item);
        if (x + AppDetailConverter.convertDpToPixel(mContext, 170) > this.getWidth()) {
            x = x - AppDetailConverter.convertDpToPixel(mContext, 170) + mViewSize;
        } else if (x > this.getWidth() / 2) {
            x = x - AppDetailConverter.convertDpToPixel(mContext, 170);
        }
        if (y > this.getHeight() / 2) {
            y = y - (AppDetailConverter.convertDpToPixel(mContext, 110) + mViewSize / 4);
        } else {
            y = y + mViewSize * 2;
        }
        fileFolderContextMenu.showMenu(x, y);
        isMenuVisible = true;
    }

    /**
     * Like createFolderMenu but for an item and listener given by the caller, with the same
     * placement.
     */
    public void createSubFolderMenu(DesktopItem item, int x, int y, OnItemClickListener listener) {
        subFolderContextMenu = new FolderContextMenu(mContext, item, this, listener);
        ((MainActivity) mContext).topViewDrawing.addView(subFolderContextMenu.getMenu());
        subFolderContextMenu.createMenu();
        if (x + AppDetailConverter.convertDpToPixel(mContext, 170) > this.getWidth()) {
            x = x - AppDetailConverter.convertDpToPixel(mContext, 170) + mViewSize;
        } else if (x > this.getWidth() / 2) {
            x = x - AppDetailConverter.convertDpToPixel(mContext, 170);
        }
        if (y > this.getHeight() / 2) {
            y = y - (AppDetailConverter.convertDpToPixel(mContext, 110) + mViewSize / 4);
        } else {
            y = y + mViewSize;
        }
        subFolderContextMenu.showMenu(x, y);
        isMenuVisible = true;
    }

    /**
     * Opens the menu for the activity's currentView exactly at (xP, yP), with no edge adjustment.
     */
    public void createSystemWidgetsMenu(int xP, int yP) {
        systemWidgetMenu = new SystemWidgetContextMenu(mContext, ((MainActivity) mContext).currentView, this);
        ((MainActivity) mContext).topViewDrawing.addView(systemWidgetMenu.getMenu());
        systemWidgetMenu.createMenu();
        systemWidgetMenu.showMenu(xP, yP);
        isMenuVisible = true;
    }

    /**
     * Handles a tap at lastTouchUpXY. The activity's contact and assistant panels and the keyboard
     * are hidden first. If a menu is visible the tap only closes it. Otherwise, when no drag is in
     * progress, each item whose area holds the point is opened: app, file folder, system, contact
     * and ad items go to the activity's click handler and folders open a window here. Menus close
     * afterwards unless a folder window was just opened.
     */
    public void desktopOnClick() {
        ((MainActivity) mContext).hideContacts();
        ((MainActivity) mContext).hideCortana();
        LauncherUtils.hideKeyboard((Activity) mContext);
        boolean hideMenuAfterTap = true;
        try {
            for (int i = 0; i < mViews.size(); ++i) {
                // The flag is checked inside the loop, so with a menu visible the first pass
                // clears it and stops; with an empty mViews the check never runs, but hideMenu
                // below still clears it.
                if (isMenuVisible) {
                    isMenuVisible = false;
                    break;
                } else {
                    if (!mViews.get(i).type.equals("AppWidget")) {
                        Rect rect = new Rect();
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            rect.set(mViews.get(i).xP, mViews.get(i).yP, mViews.get(i).xP + mViewSize, mViews.get(i).yP + mViewSize);
                        } else {
                            rect.set(mViews.get(i).xL, mViews.get(i).yL, mViews.get(i).xL + mViewSize, mViews.get(i).yL + mViewSize);
                        }
                        if (rect.contains(lastTouchUpXY[0], lastTouchUpXY[1])) {
                            if (!isInDragMode) {
                                switch (mViews.get(i).type) {
                                    case "AppIcon":
                                        ((MainActivity) mContext).onItemClickListener(new AppAttributes(mViews.get(i).userId, mViews.get(i).label, "AppIcon", mViews.get(i).pkg, mViews.get(i).infoName, false, mViews.get(i).isLocked, mViews.get(i).isCurrentUser), "");
                                        break;
                                    case "FileFolderIcon":
                                        ((MainActivity) mContext).onItemClickListener(new AppAttributes(mViews.get(i).label, "FileFolderIcon", R.drawable.dir_icon, mViews.get(i).pkg), "");
                                        break;
                                    case "SystemIcon":
                                        ((MainActivity) mContext).onItemClickListener(new AppAttributes(mViews.get(i).label, "SystemIcon", R.drawable.transparent, mViews.get(i).pkg), "");
                                        break;
                                    case "ContactIcon":
                                        ((MainActivity) mContext).onItemClickListener(new AppAttributes(mViews.get(i).label, "ContactIcon", R.drawable.contacts_icon, mViews.get(i).pkg), "");
                                        break;
                                    case "LockedAppFolderIcon":
                                    case "AppFolderIcon":
                                        // The folder window is one of the views hideMenu removes,
                                        // so closing menus after this tap would remove the window
                                        // just opened.
                                        createFolderWindow(mViews.get(i).label);
                                        hideMenuAfterTap = false;
                                        break;
                                    case "AppAdIcon":
                                        ((MainActivity) mContext).onItemClickListener(new AppAttributes(mViews.get(i).userId, mViews.get(i).label, "AppAdIcon", mViews.get(i).pkg, mViews.get(i).url, mViews.get(i).time, mViews.get(i).isCurrentUser), mViews.get(i).time);
                                        break;
                                }
                            }
                        }
                    } else {
                        if (mViews.get(i).view != null) {
                            Rect rect = new Rect();
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                rect.set(mViews.get(i).xP, mViews.get(i).yP, mViews.get(i).view.getWidth() + mViews.get(i).xP, mViews.get(i).view.getHeight() + mViews.get(i).yP);
                            } else {
                                rect.set(mViews.get(i).xL, mViews.get(i).yL, mViews.get(i).view.getWidth() + mViews.get(i).xL, mViews.get(i).view.getHeight() + mViews.get(i).yL);
                            }
                            if (rect.contains(lastTouchUpXY[0], lastTouchUpXY[1])) {
                                if (!isInDragMode) {
                                    // widget 10001 opens the date settings
                                    if (mViews.get(i).widgetId == 10001) {
                                        try {
                                            mContext.startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        if (hideMenuAfterTap)
            hideMenu();
    }

    /**
     * Returns rows times columns and stores all three values. Before layout, the height falls back
     * to a screen dimension from LauncherUtils less 50dp, and the width to another. Each division
     * is between ints, so it truncates before Math.ceil: a 2000px height with a 225px cell and a
     * 42px gap gives 2000 / 267 = 7 rows.
     */
    public int getGridSize() {
        int height = this.getHeight() == 0 ? (int) (LauncherUtils.getHeightOrWidth(mContext, true) - LauncherUtils.convertDpToPixel(50, mContext)) : this.getHeight();
        int width = this.getWidth() == 0 ? LauncherUtils.getHeightOrWidth(mContext, false) : this.getWidth();
        totalRows = (int) Math.ceil(height / (mViewSize + ySpacing));
        totalCol = (int) Math.ceil(width / (mViewSize + xSpacing));
        totalGridSize = totalRows * totalCol;
        return totalGridSize;
    }

    /**
     * Builds a themed icon. The source is scaled to iconScaledSize times the launcher's size
     * factor when one is set, else to the fallback mask's width, then masked, centred on a copy of
     * iconBg and covered by the activity's front panel if there is one. The result has iconBg's
     * size. Tinting with color happens only with the activity's own mask, tint enabled and color
     * not -1.
     */
    public Bitmap getMask(Bitmap bitmap, Bitmap iconBg, int color) {
        int iconSize;
        if (((MainActivity) mContext).launcherParam != null && ((MainActivity) mContext).launcherParam.icon_size_factor > 0) {
            iconSize = (int) (iconScaledSize * ((MainActivity) mContext).launcherParam.icon_size_factor);
        } else {
            iconSize = local_icon_mask.getWidth();
        }
        Bitmap scaledIcon = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);
        Bitmap result = Bitmap.createBitmap(iconBg.getWidth(), iconBg.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(iconBg, 0f, 0f, paint);
        Bitmap toDraw;
        if (((MainActivity) mContext).icon_mask != null) {
            toDraw = colorShader.mask(scaledIcon, ((MainActivity) mContext).icon_mask);
            if (isTintEnabled && color != -1) {
                toDraw = colorShader.getShadedImage(toDraw, color);
            }
        } else {
            toDraw = colorShader.mask(scaledIcon, local_icon_mask);
        }

        // The horizontal centring offset is reused for y, so both bitmaps are treated as square: a
        // 135px background and a 120px icon give 7px on each side.
        int position = iconBg.getWidth() / 2 - toDraw.getWidth() / 2;
        canvas.drawBitmap(toDraw, position, position, null);
        if (((MainActivity) mContext).front_panel != null) {
            canvas.drawBitmap(((MainActivity) mContext).front_panel, 0f, 0f, null);
        }
        return result;
    }

    /**
     * Shrinks icon by 18dp, insets it by 9dp, then draws mask over it with DST_ATOP. The result
     * takes mask's alpha, showing icon's colour where icon exists and mask's colour elsewhere.
     * iconScaledSize must exceed 18dp, because createScaledBitmap rejects a size of 0 or less.
     */
    public Bitmap getMaskOld(Bitmap icon, Bitmap mask) {
        int resizeIcon = iconScaledSize - AppDetailConverter.convertDpToPixel(mContext, 18);
        int offset = AppDetailConverter.convertDpToPixel(mContext, 18) / 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        icon = Bitmap.createScaledBitmap(icon, resizeIcon, resizeIcon, true);
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(result);
        Xfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
        paint.setXfermode(mode);
        canvas.drawBitmap(icon, offset, offset, null);
        canvas.drawBitmap(mask, 0f, 0f, paint);
        return result;
    }

    /**
     * Detaches every open menu and the folder window from the activity's overlay and clears each
     * reference, so each create call later starts a fresh menu; references already null are
     * skipped.
     */
    public void hideMenu() {
        if (appContextMenu != null) {
            ((MainActivity) mContext).topViewDrawing.removeView(appContextMenu.getMenu());
            appContextMenu = null;
        }
        if (desktopMenu != null) {
            ((MainActivity) mContext).topViewDrawing.removeView(desktopMenu.getMenu());
            desktopMenu = null;
        }
        if (systemMenu != null) {
            ((MainActivity) mContext).topViewDrawing.removeView(systemMenu.getMenu());
            systemMenu = null;
        }
        if (appFolderWindow != null) {
            ((MainActivity) mContext).topViewDrawing.removeView(appFolderWindow.getMenu());
            appFolderWindow = null;
        }
        if (folderContextMenu != null) {
            ((MainActivity) mContext).topViewDrawing.removeView(folderContextMenu.getMenu());
            folderContextMenu = null;
        }
        if (subFolderContextMenu != null) {
            ((MainActivity) mContext).topViewDrawing.removeView(subFolderContextMenu.getMenu());
            subFolderContextMenu = null;
        }
        if (adAppContextMenu != null) {
            ((MainActivity) mContext).topViewDrawing.removeView(adAppContextMenu.getMenu());
            adAppContextMenu = null;
        }
        if (fileFolderContextMenu != null) {
            ((MainActivity) mContext).topViewDrawing.removeView(fileFolderContextMenu.getMenu());
            fileFolderContextMenu = null;
        }
        if (systemWidgetMenu != null) {
            ((MainActivity) mContext).topViewDrawing.removeView(systemWidgetMenu.getMenu());
            systemWidgetMenu = null;
        }
        isMenuVisible = false;
    }

    /**
     * Starts dragging the first system widget whose area holds the finger-down point: paging is
     * turned off, the widget becomes the activity's currentView and its menu opens at its stored
     * coordinates. It returns after the first match; with no match nothing changes.
     */
    public void startSystemWidgetDrag() {
        for (int i = 0; i < mViews.size(); i++) {
            if (mViews.get(i).type.equals("AppWidget") && mViews.get(i).isSystemWidget) {
                Rect rect = new Rect();
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                    // The rectangle's left and top come from the view's current position, its
                    // right and bottom from its size added to the stored coordinates.
                    rect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i).view.getWidth() + mViews.get(i).xP, mViews.get(i).view.getHeight() + mViews.get(i).yP);
                } else {

                    rect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i).view.getWidth() + mViews.get(i).xL, mViews.get(i).view.getHeight() + mViews.get(i).yL);
                }
                if (rect.contains(lastTouchDownXY[0], lastTouchDownXY[1])) {
                    ((MainActivity) mContext).view_pager_desktop.setPagingEnabled(false);
                    mViews.get(i).isDraging = true;
                    isInDragMode = true;
                    ((MainActivity) mContext).currentView = mViews.get(i);
                    if (orientation == Configuration.ORIENTATION_PORTRAIT)
                        createSystemWidgetsMenu(((MainActivity) mContext).currentView.xP, ((MainActivity) mContext).currentView.yP);
                    else
                        createSystemWidgetsMenu(((MainActivity) mContext).currentView.xL, ((MainActivity) mContext).currentView.yL);
                    return;
                }
            }
        }
    }

    /**
     * Handles a long press. Paging is turned off first; with a floating window open nothing else
     * happens. Otherwise drag mode starts and the first item hit is taken: widgets by the down
     * point, icons by the latest move point. A hit icon becomes currentIndex, gets its type's menu
     * and a drop-shadow copy for previewSwap. AppEmpty cells are not matched, so pressing one
     * counts as blank space and opens the desktop menu.
     */
    public void onDesktopViewLongClick() {
        ((MainActivity) mContext).view_pager_desktop.setPagingEnabled(false);
        if (currentWindow == null) {
            isInDragMode = true;
            boolean blankSpaceClick = true;
            for (int i = 0; i < mViews.size(); ++i) {
                if (mViews.get(i).type.equals("AppWidget")) {
                    Rect rect = new Rect();
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                        rect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i).view.getWidth() + mViews.get(i).xP, mViews.get(i).view.getHeight() + mViews.get(i).yP);
                    } else {

                        rect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i).view.getWidth() + mViews.get(i).xL, mViews.get(i).view.getHeight() + mViews.get(i).yL);
                    }
                    if (rect.contains(lastTouchDownXY[0], lastTouchDownXY[1])) {
                        mViews.get(i).isDraging = true;
                        ((MainActivity) mContext).currentView = mViews.get(i);
                        blankSpaceClick = false;
                        break;
                    }
                } else if (mViews.get(i).type.equals("AppIcon") || mViews.get(i).type.equals("SystemIcon") || mViews.get(i).type.equals("LockedAppFolderIcon") || mViews.get(i).type.equals("AppAdIcon") || mViews.get(i).type.equals("FileFolderIcon") || mViews.get(i).type.equals("AppFolderIcon")) {
                    Rect rect = new Rect();
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        rect.set(mViews.get(i).xP, mViews.get(i).yP, mViewSize + mViews.get(i).xP, mViewSize + mViews.get(i).yP);
                    } else {
                        rect.set(mViews.get(i).xL, mViews.get(i).yL, mViewSize + mViews.get(i).xL, mViewSize + mViews.get(i).yL);
                    }
                    if (rect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1])) {
                        mViews.get(i).isDraging = true;
                        ((MainActivity) mContext).currentView = mViews.get(i);
                        currentIndex = i;
                        if (isInDragMode) {
                            switch (mViews.get(i).type) {
                                case "AppIcon":
                                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        createAppMenu(currentIndex, mViews.get(currentIndex).xP, mViews.get(currentIndex).yP);
                                    } else {
                                        createAppMenu(currentIndex, mViews.get(currentIndex).xL, mViews.get(currentIndex).yL);
                                    }
                                    break;
                                case "LockedAppFolderIcon":
                                case "SystemIcon":
                                    createSystemMenu(mViews.get(i));
                                    break;
                                case "AppAdIcon":
                                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        createAdAppMenu(currentIndex, mViews.get(currentIndex).xP, mViews.get(currentIndex).yP);
                                    } else {
                                        createAdAppMenu(currentIndex, mViews.get(currentIndex).xL, mViews.get(currentIndex).yL);
                                    }
                                    break;
                                case "FileFolderIcon":
                                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        createFileFolderMenu(currentIndex, mViews.get(currentIndex).xP, mViews.get(currentIndex).yP);
                                    } else {
                                        createFileFolderMenu(currentIndex, mViews.get(currentIndex).xL, mViews.get(currentIndex).yL);
                                    }
                                    break;
                                case "AppFolderIcon":
                                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        createFolderMenu(currentIndex, mViews.get(currentIndex).xP, mViews.get(currentIndex).yP);
                                    } else {
                                        createFolderMenu(currentIndex, mViews.get(currentIndex).xL, mViews.get(currentIndex).yL);
                                    }
                                    break;
                            }

                            // The shadow is built once per long press from the item's icon;
                            // onDesktopViewTouch releases it when the finger lifts.
                            tempShadowBitmap = ShadowHelper.getInstance(mContext).createMediumDropShadow(mViews.get(i).icon);
                            if (tempShadowBitmap != null) {
                                Canvas canvas = new Canvas(tempShadowBitmap);
                                ShadowHelper.getInstance(mContext).applyExpensiveOutlineWithBlur(tempShadowBitmap, canvas);
                            }
                        }
                        blankSpaceClick = false;
                        break;
                    }
                }
            }
            if (blankSpaceClick) {
                createDesktopMenu();
            }
            invalidate();
            // A folder may be carried to another page only when it contains no folders of its own;
            // onDesktopViewTouch checks folderMovable before running the edge timer.
            if (((MainActivity) mContext).currentView != null && ((MainActivity) mContext).currentView.type.equals("AppFolderIcon")) {
                List<FolderHelper> items = FolderHelper.folderHasFolders(((MainActivity) mContext).currentView.label, ((MainActivity) mContext).currentView.pageNo, ((MainActivity) mContext).currentView.type);
                if (items == null || items.size() == 0) {
                    ((MainActivity) mContext).folderMovable = true;
                } else
                    ((MainActivity) mContext).folderMovable = false;
            }
        }
    }

    /**
     * Main touch entry for this page. Each event updates the stored points first and only then
     * goes to the gesture detector, so any callback the detector makes sees this event's
     * coordinates. Down resets drag state, move tracks the finger and drives the page-switch
     * timer, and up ends a drag, resolves the drop and handles a move to another page.
     */
    public void onDesktopViewTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    ((MainActivity) mContext).setFlags();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                // A new press starts outside drag mode with no dragged index, and any open menu
                // closes.
                isInDragMode = false;
                currentIndex = -1;
                lastTouchDownXY[0] = (int) event.getX();
                lastTouchDownXY[1] = (int) event.getY();
                lastTouchMoveXY[0] = (int) event.getX();
                lastTouchMoveXY[1] = (int) event.getY();
                hideMenu();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isMenuVisible) {
                    // Small jitter keeps the menu open: it closes only once the finger is more
                    // than 10px from the previous move point on either axis. The comparison runs
                    // before that point is updated.
                    if (Math.abs(lastTouchMoveXY[0] - event.getX()) > 10 || Math.abs(lastTouchMoveXY[1] - event.getY()) > 10) {
                        hideMenu();
                    }
                }
                lastTouchMoveXY[0] = (int) event.getX();
                lastTouchMoveXY[1] = (int) event.getY();
                // Only app icons, file folders and folders marked movable by the long press can be
                // carried to another page.
                if (((MainActivity) mContext).currentView != null && (((MainActivity) mContext).currentView.type.equals("AppIcon") || (((MainActivity) mContext).currentView.type.equals("FileFolderIcon")) || (((MainActivity) mContext).folderMovable && ((MainActivity) mContext).currentView.type.equals("AppFolderIcon")))) {
                    // near the left or right edge the page-switch timer runs
                    if (event.getX() < LauncherUtils.convertDpToPixel(30, mContext) || getWidth() - event.getX() < LauncherUtils.convertDpToPixel(30, mContext)) {
                        if (!((MainActivity) mContext).isTimerRunning) {
                            ((MainActivity) mContext).isTimerRunning = true;
                            ((MainActivity) mContext).mDesktopViewTimer.start();
                        }
                    } else {
                        if (((MainActivity) mContext).isTimerRunning) {
                            ((MainActivity) mContext).isTimerRunning = false;
                            ((MainActivity) mContext).mDesktopViewTimer.cancel();
                        }
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                ((MainActivity) mContext).topViewDrawing.clearDrawing();
                // The drop is resolved with lastTouchMoveXY, the last move point, not this up
                // position.
                if (((MainActivity) mContext).currentView != null && isInDragMode) {
                    isInDragMode = false;
                    ((MainActivity) mContext).currentView.isDraging = false;
                    swapIcons();
                }
                ((MainActivity) mContext).view_pager_desktop.setPagingEnabled(true);
                // Stored for desktopOnClick, which hit-tests items against this point.
                lastTouchUpXY[0] = (int) event.getX();
                lastTouchUpXY[1] = (int) event.getY();
                ShadowHelper.getInstance(mContext).recycleShadowBitmap(tempShadowBitmap);
                invalidate();
                // If the edge timer switched pages during the drag, the pager's current page
                // differs from the page stored on the dragged item, and that difference triggers a
                // move.
                int pagePosition = ((MainActivity) mContext).view_pager_desktop.getCurrentItem();
                if (((MainActivity) mContext).currentView != null && ((MainActivity) mContext).currentView.pageNo != pagePosition) {
                    if (((MainActivity) mContext).currentView.type.equals("AppIcon") || (((MainActivity) mContext).currentView.type.equals("FileFolderIcon")) || (((MainActivity) mContext).currentView.type.equals("AppFolderIcon"))) {
                        DesktopView nextPageView = ((MainActivity) mContext).desktopViewPagerAdapter.views.get(pagePosition);
                        DesktopView pastPageView = ((MainActivity) mContext).desktopViewPagerAdapter.views.get(((MainActivity) mContext).currentView.pageNo);
                        if (nextPageView != null) {
                            int pastPageNo = ((MainActivity) mContext).currentView.pageNo;
                            ((MainActivity) mContext).currentView.pageNo = pagePosition;
                            // The item, already carrying the new page number, is handed to
                            // addShortcut. Only when that succeeds does it leave the old page: a
                            // folder's contents are moved to the new page, the old stored record
                            // is deleted and the slot becomes an empty cell.
                            boolean success = ((MainActivity) mContext).addShortcut(((MainActivity) mContext).currentView);
                            if (success) {
                                if (((MainActivity) mContext).currentView.type.equals("AppFolderIcon")) {
                                    FolderHelper.updateAllFolderItemsPage(((MainActivity) mContext).currentView.label, pastPageNo, pagePosition);
                                }
                                FolderHelper.deleteItem(((MainActivity) mContext).currentView);
                                ((MainActivity) mContext).currentView.type = "AppEmpty";
                                if (((MainActivity) mContext).currentView.icon != null) {
                                    ((MainActivity) mContext).currentView.icon.recycle();
                                    ((MainActivity) mContext).currentView.icon = null;
                                    ((MainActivity) mContext).currentView = null;
                                }
                            } else
                                ((MainActivity) mContext).currentView = null;
                            // The old page reloads from storage so the vacated slot is redrawn.
                            if (pastPageView != null)
                                pastPageView.refreshAppGrid();
                        }
                        ((MainActivity) mContext).isTimerRunning = false;
                    }
                } else {
                    ((MainActivity) mContext).currentView = null;
                }
                ((MainActivity) mContext).folderMovable = false;
                break;
            default:
                invalidate();
                break;
        }
        mGesture.onTouchEvent(event);
    }

    /**
     * The shadow preview is painted first so the icons land on top of it; it is skipped while a
     * floating window is open. Child widget views are drawn by the framework after onDraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mViews != null) {
            if (isInDragMode && currentWindow == null) {
                previewSwap(canvas);
            }
            drawIcons(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * Releases the drag shadow and clears the field so the released bitmap is no longer held here.
     */
    public void recycleTempShadow() {
        if (tempShadowBitmap != null) {
            ShadowHelper.getInstance(mContext).recycleShadowBitmap(tempShadowBitmap);
            tempShadowBitmap = null;
        }

    }

    /**
     * Rebuilds the page from storage: size presets are applied, old widget views detached and old
     * icons recycled, orientation and spacing read, and the grid sized. This page's items are then
     * loaded, icons and widgets rebuilt, and on the first refresh per orientation grid positions
     * are assigned and saved. The page index is this view's position in the adapter's list, found
     * by equals; when absent it stays 0.
     */
    public void refreshAppGrid() {
        isTintEnabled = SettingsHelper.getIsTintEnabled(mContext);
        setViewParams();
        if (mViews != null) {
            for (int i = 0; i < mViews.size(); i++) {
                if (mViews.get(i).type.equals("AppWidget") && mViews.get(i).view != null) {
                    removeView(mViews.get(i).view);
                } else if (mViews.get(i).icon != null) {
                    // Old icons are recycled because mViews is cleared below and every reloaded
                    // item gets a fresh bitmap in setBitmapAndText.
                    mViews.get(i).icon.recycle();
                    mViews.get(i).icon = null;
                }
            }
        }
        // Read after setViewParams and before the layout math, so a rotation takes effect here.
        orientation = getResources().getConfiguration().orientation;
        // mViewSize and mViewPadding are pixels by now, so this is a pixel size: at three pixels
        // per dp, 225 - 90 = 135.
        iconScaledSize = mViewSize - mViewPadding;
        ySpacing = (int) LauncherUtils.convertDpToPixel(14, mContext);
        xSpacing = (int) LauncherUtils.convertDpToPixel(5, mContext);
        totalGridSize = getGridSize();
        int pager_position = 0;
        for (int i = 0; i < ((MainActivity) mContext).desktopViewPagerAdapter.views.size(); i++) {
            if (this.equals(((MainActivity) mContext).desktopViewPagerAdapter.views.get(i))) {
                pager_position = i;
                break;
            }
        }
        mViews.clear();
        // Loads at most totalGridSize items for page pager_position.
        ArrayList<DesktopItem> items = AppDetailConverter.getGridData("Desktop", "ASC", totalGridSize, pager_position);
        mViews.addAll(items);
        for (int j = 0; j < mViews.size(); j++) {
            if (!(mViews.get(j).type.equals("AppWidget"))) {
                setBitmapAndText(mViews.get(j));
            } else {
                if (mViews.get(j).type.equals("AppWidget") && mViews.get(j).view == null) {
                    mViews.get(j).view = AppDetailConverter.getWidget(mContext, mViews.get(j), this);
                    if (mViews.get(j).view != null) {
                        try {
                            addView(mViews.get(j).view);
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViews.get(j).view.getLayoutParams();
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                // Margins are applied only when both coordinates are positive, so
                                // a widget with a 0 or -1 coordinate keeps its default position.
                                if (mViews.get(j).xP > 0 && mViews.get(j).yP > 0) {
                                    params.leftMargin = mViews.get(j).xP;
                                    params.topMargin = mViews.get(j).yP;
                                    mViews.get(j).view.setLayoutParams(params);
                                }
                            } else {
                                if (mViews.get(j).xL > 0 && mViews.get(j).yL > 0) {
                                    params.leftMargin = mViews.get(j).xL;
                                    params.topMargin = mViews.get(j).yL;
                                    mViews.get(j).view.setLayoutParams(params);
                                }
                            }
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // The activity's shared icon background is rescaled to the icon size; when that size is
        // not positive, 45dp is used instead, because createScaledBitmap needs a positive size.
        if (((MainActivity) mContext).iconBg != null && ((MainActivity) mContext).iconBg.getHeight() > 0 && ((MainActivity) mContext).iconBg.getWidth() > 0) {
            if (iconScaledSize > 0) {
                ((MainActivity) mContext).iconBg = Bitmap.createScaledBitmap(((MainActivity) mContext).iconBg, iconScaledSize, iconScaledSize, true);
            } else {
                iconScaledSize = (int) LauncherUtils.convertDpToPixel(45, mContext);
                ((MainActivity) mContext).iconBg = Bitmap.createScaledBitmap(((MainActivity) mContext).iconBg, iconScaledSize, iconScaledSize, true);
            }
        }
        // Each page and each orientation has its own first-time flag in settings.
        boolean portFirstTime = SettingsHelper.getPortFirstTime(mContext, String.valueOf(pager_position));
        boolean landFirstTime = SettingsHelper.getLandFirstTime(mContext, String.valueOf(pager_position));
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (portFirstTime) {
                // Widgets are set aside so positions are computed for the remaining items, the
                // whole page is saved with the orientation flag (true for landscape), the
                // first-time flag is cleared, and the widgets are appended again.
                ArrayList<DesktopItem> widgetList = removeWidgetsFromList();
                calculateGridPositions(pager_position);
                AppDetailConverter.saveData(mViews, false, totalGridSize, pager_position);
                SettingsHelper.setPortFirstTime(mContext, String.valueOf(pager_position), false);
                mViews.addAll(widgetList);
            }
        } else {
            if (landFirstTime) {
                ArrayList<DesktopItem> widgetList = removeWidgetsFromList();
                calculateGridPositions(pager_position);
                AppDetailConverter.saveData(mViews, true, totalGridSize, pager_position);
                SettingsHelper.setLandFirstTime(mContext, String.valueOf(pager_position), false);
                mViews.addAll(widgetList);
            }
        }
        // the reloaded items come without their notification badges
        ((MainActivity) mContext).changeNotiAndStartMenuIcon();
        invalidate();

    }

    /**
     * Reloads only the widgets: attached widget views are detached and their entries dropped, then
     * the widgets recorded for the pager's current page are added as new children. With showMenu
     * true and a currentView set, the system widget menu reopens at that item's coordinates.
     */
    public void refreshWidgets(boolean showMenu) {
        if (mViews != null) {
            int count = 0;
            for (int i = 0; i < mViews.size(); i++) {
                if (mViews.get(i).type.equals("AppWidget") && mViews.get(i).view != null) {
                    removeView(mViews.get(i).view);
                    count++;
                }
            }
            // Each removal shifts the list, so each pass deletes one entry and rescans; the number
            // of passes equals the number of views detached above.
            for (int j = 0; j < count; j++) {
                for (int i = 0; i < mViews.size(); i++) {
                    if (mViews.get(i).type.equals("AppWidget") && mViews.get(i).view != null) {
                        mViews.remove(i);
                        break;
                    }
                }
            }
        }
        ArrayList<DesktopItem> widgets = AppDetailConverter.getWidgetsData(((MainActivity) mContext).view_pager_desktop.getCurrentItem());
        mViews.addAll(widgets);
        for (int j = 0; j < mViews.size(); j++) {
            if (mViews.get(j).type.equals("AppWidget") && mViews.get(j).view == null) {
                mViews.get(j).view = AppDetailConverter.getWidget(mContext, mViews.get(j), this);
                // As in refreshAppGrid, a widget that can't be recreated is left out.
                if (mViews.get(j).view == null) continue;
                addView(mViews.get(j).view);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViews.get(j).view.getLayoutParams();
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (mViews.get(j).xP > 0 && mViews.get(j).yP > 0) {
                        params.leftMargin = mViews.get(j).xP;
                        params.topMargin = mViews.get(j).yP;
                        mViews.get(j).view.setLayoutParams(params);
                    }
                } else {
                    if (mViews.get(j).xL > 0 && mViews.get(j).yL > 0) {
                        params.leftMargin = mViews.get(j).xL;
                        params.topMargin = mViews.get(j).yL;
                        mViews.get(j).view.setLayoutParams(params);
                    }
                }
            }
        }
        invalidate();
        if (showMenu && ((MainActivity) mContext).currentView != null) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                createSystemWidgetsMenu(((MainActivity) mContext).currentView.xP, ((MainActivity) mContext).currentView.yP);
            else
                createSystemWidgetsMenu(((MainActivity) mContext).currentView.xL, ((MainActivity) mContext).currentView.yL);
        }
    }

    /**
     * Builds item's cell bitmap. A source picture is chosen by type, then either masked onto the
     * activity's icon background or scaled to iconScaledSize, placed in a transparent mViewSize
     * square and passed to IconRecreator. The label is not part of the bitmap; drawText paints it
     * each frame. The same item is returned.
     */
    public DesktopItem setBitmapAndText(DesktopItem item) {
        switch (item.type) {
            case "AppIcon":
                // With a theme, the drawable name is looked up in the theme package saved in
                // settings; when the name or package is missing, the app's own bitmap is used and
                // useMask is set so getMask frames it.
                if (!item.useTheme) {
                    item.icon = LauncherUtils.getAppsBitmap(mContext, item);
                } else {
                    if (item.themeResIdName != null && item.themePackage != null && !(item.themePackage.equals(""))) {
                        try {
                            int res = mContext.getPackageManager().getResourcesForApplication(SettingsHelper.getPkgName(mContext)).getIdentifier(item.themeResIdName, "drawable", SettingsHelper.getPkgName(mContext));
                            if (res > 0) {
                                item.icon = AppDetailConverter.drawableToBitmap(mContext, AppDetailConverter.getDrawableFromPackage(mContext, item.themePackage, res), true);
                            } else {
                                item.icon = LauncherUtils.getAppsBitmap(mContext, item);
                                item.useMask = true;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            item.icon = LauncherUtils.getAppsBitmap(mContext, item);
                            item.useMask = true;
                        }
                    } else {
                        item.icon = LauncherUtils.getAppsBitmap(mContext, item);
                        item.useMask = true;
                    }
                }
                break;
            // Contacts load a cropped photo from the URI in infoName; on failure the drawable
            // named by resIdName is used. With a theme package saved in settings the icon is also
            // masked and themed. Items with no infoName get no new icon.
            case "ContactIcon":

                if (item.infoName != null) {
                    Uri imgUri = Uri.parse(item.infoName);
                    try {
                        item.icon = LauncherUtils.getCroppedBitmap(MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), imgUri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (SettingsHelper.getPkgName(mContext) != null && !SettingsHelper.getPkgName(mContext).isEmpty()) {
                        item.useMask = true;
                        item.useTheme = true;
                    }
                    if (item.icon == null) {
                        int res = mContext.getResources().getIdentifier(item.resIdName, "drawable", mContext.getPackageName());
                        item.icon = BitmapFactory.decodeResource(getResources(), res);
                    }
                }
                break;
            // Every ad item starts from the same adsBitmap object; scaling below gives each item
            // its own bitmap.
            case "AppAdIcon":
                if (adsBitmap != null) {
                    item.icon = adsBitmap;
                }
                break;
            case "SystemIcon":
            case "LockedAppFolderIcon":
            case "AppFolderIcon":
            case "FileFolderIcon":
                // These types start from this app's drawable named by resIdName, and a theme
                // drawable replaces it when found; unlike AppIcon, useMask is not changed here.
                int res = mContext.getResources().getIdentifier(item.resIdName, "drawable", mContext.getPackageName());
                if (!item.useTheme) {
                    item.icon = BitmapFactory.decodeResource(getResources(), res);
                } else {
                    if (item.themeResIdName != null && item.themePackage != null && !(item.themePackage.equals(""))) {
                        try {
                            int themeRes = mContext.getPackageManager().getResourcesForApplication(SettingsHelper.getPkgName(mContext)).getIdentifier(item.themeResIdName, "drawable", SettingsHelper.getPkgName(mContext));
                            if (themeRes > 0) {
                                item.icon = AppDetailConverter.drawableToBitmap(mContext, AppDetailConverter.getDrawableFromPackage(mContext, item.themePackage, themeRes), true);
                            } else
                                item.icon = BitmapFactory.decodeResource(getResources(), res);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            item.icon = BitmapFactory.decodeResource(getResources(), res);
                        }
                    } else
                        item.icon = BitmapFactory.decodeResource(getResources(), res);
                }
                break;
        }

        // An item that got no bitmap is returned without a cell, and drawDesktopIcon skips it.
        if (item.icon != null) {
            if (((MainActivity) mContext).iconBg != null && item.useMask) {
                item.icon = getMask(item.icon, ((MainActivity) mContext).iconBg, item.tintColor);
            } else {
                item.icon = Bitmap.createScaledBitmap(item.icon, iconScaledSize, iconScaledSize, true);
            }

            // The cell splits mViewPadding evenly left and right of the icon, with the icon at the
            // top and the label area below: a 225px cell and 90px padding put a 135px icon at x
            // 45, leaving 90px beneath it.
            Bitmap cell = Bitmap.createBitmap(mViewSize, mViewSize, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(cell);
            canvas.drawBitmap(item.icon, mViewPadding / 2, 0, null);
            item.icon = IconRecreator.getInstance(mContext).recreateIcon(cell);
        }
        return item;
    }

    /**
     * Re-reads the label colour from settings; the new colour appears at the next draw.
     */
    public void setShadowPaintColor() {

        shadowPaint.setColor(SettingsHelper.getDesktopAppColor(mContext));
    }

    /**
     * Applies the size preset chosen in settings, 0 being the largest and 2 the smallest. Only
     * mViewSize and mViewPadding become pixels here; refreshAppGrid recomputes iconScaledSize, and
     * textSize reaches the paints only in initView.
     */
    public void setViewParams() {
        switch (SettingsHelper.getGridPos(mContext)) {
            case 0:
                mViewSize = 75;
                mViewPadding = 30;
                iconScaledSize = 45;
                textSize = 12;
                maxTextLength = 12;
                break;
            case 1:
                mViewSize = 65;
                mViewPadding = 25;
                iconScaledSize = 40;
                textSize = 11;
                maxTextLength = 11;
                break;
            case 2:
                mViewSize = 60;
                mViewPadding = 25;
                iconScaledSize = 35;
                textSize = 10;
                maxTextLength = 10;
                break;
        }

        mViewSize = AppDetailConverter.convertDpToPixel(mContext, mViewSize);
        mViewPadding = AppDetailConverter.convertDpToPixel(mContext, mViewPadding);
    }

    /**
     * Touch handler for events delivered by a system widget. Their coordinates are relative to the
     * widget, so the position of its parent's parent, cast to LinearLayout, is added to map them
     * into this view. Down records that offset itself rather than the finger point. Up ends a drag
     * as onDesktopViewTouch does, but leaves paging and the top overlay unchanged.
     */
    public void systemWidgetTouch(View parent, MotionEvent event) {
        int dx = (int) ((LinearLayout) parent.getParent()).getX();
        int dy = (int) ((LinearLayout) parent.getParent()).getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (((MainActivity) mContext).currentView != null) {
                    if (isInDragMode) {
                        isInDragMode = false;
                        ((MainActivity) mContext).currentView.isDraging = false;
                        swapIcons();
                    }
                }
                lastTouchUpXY[0] = (int) (dx + event.getX());
                lastTouchUpXY[1] = (int) (dy + event.getY());
                ShadowHelper.getInstance(mContext).recycleShadowBitmap(tempShadowBitmap);
                invalidate();

                break;
            case MotionEvent.ACTION_MOVE:
                if (isMenuVisible) {
                    if (Math.abs(lastTouchMoveXY[0] - (dx + event.getX())) > 10 || Math.abs(lastTouchMoveXY[1] - (dy + event.getY())) > 10) {
                        hideMenu();
                    }
                }
                lastTouchMoveXY[0] = (int) (dx + event.getX());
                lastTouchMoveXY[1] = (int) (dy + event.getY());
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                try {
                    ((MainActivity) mContext).setFlags();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                lastTouchDownXY[0] = dx;
                lastTouchDownXY[1] = dy;
                lastTouchMoveXY[0] = dx;
                lastTouchMoveXY[1] = dy;
                hideMenu();
                break;
            default:
                invalidate();
                break;
        }
        mGesture.onTouchEvent(event);
    }

}
