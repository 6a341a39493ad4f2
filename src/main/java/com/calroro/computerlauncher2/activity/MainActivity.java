/*
 * Runs the launcher's home screen: a pager of desktop pages, a start menu in one of two styles, a
 * taskbar with search, contacts and action-centre panels, and up to two explorer windows. onCreate
 * builds them in a fixed order. The theme comes first. buildStartMenu then reads the stored tiles
 * and recent list, loadApps fills appList and the icon and detail maps those menus were given and
 * flags locked entries, and setupTaskbar binds lists that must already be read. Apps, tiles and
 * recent entries are matched by the key label + userId + pkg, and lock state always comes from the
 * lockedApps snapshot. Pinned tiles, recent apps and taskbar apps are stored as JSON lists built
 * by reflection over public fields. Notifications arrive from NotificationService and become
 * per-package badges on the desktop icons.
 */
package com.calroro.computerlauncher2.activity;

import java.lang.reflect.Field;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.graphics.drawable.ColorDrawable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import com.calroro.computerlauncher2.helpers.DesktopAppHelper;
import icons.IconInfo;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.content.ComponentName;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.calroro.computerlauncher2.adapters.NotificationsAdapter;
import com.calroro.computerlauncher2.adapters.PopupOptionsAdapter;
import com.calroro.computerlauncher2.dialogs.RemoveAdsPromptDialog;
import com.calroro.computerlauncher2.dialogs.AppPinDialog;
import com.calroro.computerlauncher2.dialogs.BrightnessDialog;
import com.calroro.computerlauncher2.dialogs.RatingDialog;
import com.calroro.computerlauncher2.dialogs.RemoveAdsDialog;
import com.calroro.computerlauncher2.model.NotificationInfo;
import com.calroro.computerlauncher2.services.NotificationService;
import com.calroro.computerlauncher2.util.LauncherUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import recents.RecentAppInfo;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.al.logic.studio.winx.launcher.zk.R;

import com.calroro.computerlauncher2.adapters.DesktopPagerAdapter;
import com.calroro.computerlauncher2.model.AppAttributes;
import com.calroro.computerlauncher2.model.AppDetail;
import com.calroro.computerlauncher2.model.LauncherParam;
import com.calroro.computerlauncher2.model.LifeAtGlanceItem;
import com.calroro.computerlauncher2.util.SettingsHelper;
import com.calroro.computerlauncher2.widgets.BatteryWidget;
import com.calroro.computerlauncher2.widgets.MusicWidget;
import com.calroro.computerlauncher2.widgets.RamWidget;
import com.calroro.computerlauncher2.widgets.StorageWidget;

import desktop.CustomViews.DesktopView;
import desktop.CustomViews.DesktopViewPager;
import desktop.CustomViews.TopViewDrawing;
import graphics.AppDetailConverter;
import listeners.OnItemClickListener;
import model.DesktopItem;
import storage.FolderHelper;
import storage.LockedApp;
import storage.LockedAppDAO;

import java.util.ArrayList;

/**
 * The launcher's home screen: desktop pages, the overlay that draws menus and dragged icons, the
 * start menu, the taskbar and its panels, and up to two explorer windows.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Background of the start menu; applySettings tints it with the stored colour index only while
     * it is non-null.
     */
    public LinearLayout ll_start_menu_main;
    /**
     * Visible launcher apps, sorted by label and rebuilt by loadApps; search results and
     * listClickListener index into it, so positions change whenever apps reload.
     */
    public ArrayList<AppDetail> appList = new ArrayList<>();
    /**
     * Pinned start tiles; getLifeAtGlanceList clears and refills this same list object, which
     * StartMenuView was handed, so it is never reassigned.
     */
    public ArrayList<LifeAtGlanceItem> lifeAtGlanceList = new ArrayList<>();
    /**
     * Explorer windows; openExplorer fills the first while it is null and afterwards always
     * replaces the second.
     */
    public FileListFragment myFragOne, myFragTwo;
    /**
     * Persistent table of locked apps; every lock, unlock and uninstall goes through it before the
     * lockedApps snapshot is re-read.
     */
    public LockedAppDAO lockedAppDAO;
    /**
     * Snapshot of the locked-app table; isLocked reads only this copy, so loadApps or
     * buildStartMenu must re-read it after lockedAppDAO changes.
     */
    public ArrayList<LockedApp> lockedApps = new ArrayList<>();
    /**
     * The page selected in the pager, set by onPageSelected; most callers here check it for null
     * before refreshing it.
     */
    public DesktopView desktopView;
    /**
     * App whose uninstall is pending; set before uninstallApp and cleared by onUninstallResult
     * whatever the result.
     */
    public AppDetail appToBeDeleted;
    /**
     * Action-centre brightness slider; getMaxBrightness keeps its maximum in line with the stored
     * setting.
     */
    public SeekBar sb_brightness;
    public MusicWidget mMusicWidget;
    public BatteryWidget batteryWidget;
    public StorageWidget storageWidget;
    public RamWidget ramWidget;
    public DesktopViewPager view_pager_desktop;
    public TopViewDrawing topViewDrawing;
    /**
     * Drawable names of the applied icon pack, offered by ChangeIconDialog.
     */
    public ArrayList<String> themeAppIcons = new ArrayList<>();
    public DesktopItem currentView;
    /**
     * Icon pack parts; all null until a theme is applied.
     */
    public LauncherParam launcherParam;
    public Bitmap icon_mask, front_panel, iconBg;
    public boolean folderMovable;
    /**
     * True while a dragged item waits in an edge strip; onFinish turns the page only if it is
     * still true, so clearing it before the 800 ms are up cancels the turn.
     */
    public boolean isTimerRunning;
    public CountDownTimer mDesktopViewTimer;
    public DesktopPagerAdapter desktopViewPagerAdapter;
    /**
     * Number of desktop pages; also used as the offscreen limit, so with three pages every page
     * stays created and the loops over views.values() reach all of them.
     */
    public int viewPagerCount = 3;

    /**
     * Host of whichever start menu is built; its visibility is the start menu's open state.
     */
    private LinearLayout startMenuContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // FolderHelper must be set up before any desktop row is inserted, as
        // addDefaultDesktopItems does next.
        FolderHelper.init(this);
        lockedAppDAO = new LockedAppDAO(this);
        // Seeds the desktop once; the flag is cleared straight after, so later starts keep the
        // user's layout.
        if (SettingsHelper.getIsFirstStart(this)) {
            addDefaultDesktopItems();
            SettingsHelper.setIsFirstStart(this, false);
        }
        topViewDrawing = findViewById(R.id.top_view_drawing);
        startMenuContainer = findViewById(R.id.ll_start_menu);
        findViewById(R.id.iv_start).setOnClickListener(this);
        view_pager_desktop = findViewById(R.id.view_pager_desktop);
        desktopViewPagerAdapter = new DesktopPagerAdapter(this, true);
        view_pager_desktop.setOffscreenPageLimit(viewPagerCount);
        view_pager_desktop.setAdapter(desktopViewPagerAdapter);
        view_pager_desktop.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The drop on another page and every desktop menu act on desktopView.
                desktopView = desktopViewPagerAdapter.views.get(position);
                if (desktopView != null) desktopView.refreshAppGrid();
            }
        });
        // At either edge strip of the desktop a dragged item turns the pager one page.
        mDesktopViewTimer = new CountDownTimer(800, 800) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The flag is cleared before turning, so one wait turns at most one page.
                if (isTimerRunning) {
                    isTimerRunning = false;
                    int page = view_pager_desktop.getCurrentItem();
                    // The last touch x picks the edge: left of the page centre goes back,
                    // otherwise forward; e.g. on a 1080 px wide page x = 30 gives -1 and x = 1050
                    // gives +1.
                    page += desktopView.lastTouchMoveXY[0] < desktopView.getWidth() / 2 ? -1 : 1;
                    // Keeps page 0 from going to -1 and the last page from running past
                    // viewPagerCount - 1; at an outer edge nothing happens.
                    if (page >= 0 && page < viewPagerCount) view_pager_desktop.setCurrentItem(page);
                }
            }
        };
        // Order matters: buildStartMenu reads the stored tiles and recents, loadApps then flags
        // them and fills the maps the menus hold, and setupTaskbar binds recentAppInfo, which must
        // already be read.
        loadTheme();
        buildStartMenu();
        loadApps(true);
        setupTaskbar();
        // Deferred to the message queue so the pager has had a chance to create its pages, whose
        // views addAdIcon and refreshAppGrid use.
        view_pager_desktop.post(new Runnable() {
            @Override
            public void run() {
                addAdIcon();
                if (desktopView != null) desktopView.refreshAppGrid();
            }
        });
        showStartDialogs();
        setFlags();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes made on the settings screens show up on return.
        applySettings();
    }

    @Override
    protected void onDestroy() {
        // The clock receiver registered in setupTaskbar is released here; otherwise the
        // registration would outlive the activity.
        unregisterReceiver(clockReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the uninstall request code is acted on; onUninstallResult returns false for any
        // other code.
        onUninstallResult(requestCode, resultCode);
    }

    /**
     * The items a new desktop starts with, on page 0; the grid gives them their cells.
     */
    private void addDefaultDesktopItems() {
        // labels and icons are parallel arrays: entry i of one belongs to entry i of the other.
        String[] labels = {"This PC", "User", "Recycle Bin", "Network", getString(R.string.locked_apps)};
        String[] icons = {"this_pc", "user", "recycle_bin", "network_icon", "locked_apps_folder"};
        for (int i = 0; i < labels.length; i++) {
            DesktopItem item = new DesktopItem();
            // The first four entries (i 0 to 3) are system icons; the fifth, i = 4, is the
            // locked-apps folder.
            item.type = i < 4 ? "SystemIcon" : "LockedAppFolderIcon";
            item.label = labels[i];
            item.resIdName = icons[i];
            item.pageNo = 0;
            FolderHelper.insertItem(item);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_start:
                startMenuClick();
                break;
            case R.id.iv_voice_search_start_menu:
                // The start menu is closed first so it is not left open behind the search app.
                hideStartMenu();
                try {
                    startActivity(new Intent(RecognizerIntent.ACTION_WEB_SEARCH));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, R.string.voice_search_missing, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * What the last applySettings or loadApps applied; a difference against the current settings
     * triggers a rebuild.
     */
    private String appliedHiddenApps, appliedStartMenu;
    /**
     * -1 means no grid size applied yet, so the first resume only records the size without
     * resetting positions.
     */
    private int appliedGridPos = -1;

    /**
     * Applies what the settings screens stored, on each resume: clock date format,
     * nav keys / status bar, desktop pages redrawn when asked (grid size, tint, label colour, theme,
     * date widget), start menu rebuilt for classic / text colour, hidden apps left out, start-menu
     * colour.
     */
    void applySettings() {
        updateClock();
        setFlags();
        // Set by the settings screens when the desktop must be redrawn; nothing is redrawn while
        // it is false.
        if (SettingsHelper.getRefreshGrid(this)) {
            // Only a changed cell size resets positions; e.g. grid position 1 applied and 2 now
            // stored clears every cell.
            if (appliedGridPos != -1 && appliedGridPos != SettingsHelper.getGridPos(this)) {
                // Another cell size: every page is laid out anew, in the stored order.
                FolderHelper.resetGridPositions();
                for (int i = 0; i < viewPagerCount; i++) {
                    // Marking each page as first-time in both orientations makes every page lay
                    // out its items from scratch.
                    SettingsHelper.setPortFirstTime(this, String.valueOf(i), true);
                    SettingsHelper.setLandFirstTime(this, String.valueOf(i), true);
                }
            }
            loadTheme();
            // Every created page is redrawn, not only the shown one, so pages swiped to later are
            // already current.
            for (DesktopView page : desktopViewPagerAdapter.views.values()) {
                page.setShadowPaintColor();
                page.refreshAppGrid();
            }
            // Cleared so later resumes skip the redraw until a settings screen asks again.
            SettingsHelper.setRefreshGrid(this, false);
        }
        // Recorded on every resume, so the next comparison is against the size now in force.
        appliedGridPos = SettingsHelper.getGridPos(this);
        // The classic flag and text colour are joined into one string, so a change in either is
        // one string comparison; it rebuilds nothing on the first resume, when appliedStartMenu is
        // still null.
        String startMenu = SettingsHelper.getIsClassicStartMenu(this) + SettingsHelper.getStartMenuTextColor(this);
        if (appliedStartMenu != null && !appliedStartMenu.equals(startMenu)) buildStartMenu();
        appliedStartMenu = startMenu;
        // The hidden list is compared as its stored JSON text; loadApps records that text, so only
        // a real change reloads the apps.
        if (!SettingsHelper.getList(this, HIDDEN_APPS_KEY).equals(appliedHiddenApps)) loadApps(false);
        // Index into R.array.colors; -1 means no colour was chosen and the menu keeps its own
        // background.
        int colorPos = PreferenceManager.getDefaultSharedPreferences(this).getInt("color_pos", -1);
        if (colorPos != -1 && ll_start_menu_main != null) {
            // The array holds hex digits without '#', so one is prefixed before parsing.
            ll_start_menu_main.setBackgroundColor(Color.parseColor("#" + getResources().getStringArray(R.array.colors)[colorPos]));
        }
    }

    public void setFlags() {
        // The three choices NavKeysConfirmDialog stores; the bars come back on a swipe.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Any other stored value keeps both bars visible, with only the base flags.
        switch (SettingsHelper.getNavKeysSelection(this)) {
            case "Hide Nav Keys & Status Bar":
                flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                break;
            case "Show Navigation Keys":
                flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                break;
            case "Show Status Bar":
                flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                break;
        }
        // Applied to the decor view; onCreate and every resume reapply it, since the system can
        // clear these flags.
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public void startMenuClick() {
        // A second tap on the start button closes the open menu.
        if (startMenuContainer.getVisibility() == View.VISIBLE) {
            hideStartMenu();
        } else {
            // Opening the menu closes the search and contacts panels so they do not overlap it.
            hideContacts();
            hideCortana();
            startMenuContainer.setVisibility(View.VISIBLE);
        }
    }

    public void hideStartMenu() {
        startMenuContainer.setVisibility(View.GONE);
    }

    public void onItemClickListener(AppAttributes attributes, String time) {
        // Dispatches on the item's type string; an unknown type does nothing.
        switch (attributes.type) {
            case "AppIcon":
                // A locked app is not launched here; AppPinDialog is shown in its app_pin_desktop
                // mode instead.
                if (attributes.isLocked) {
                    new AppPinDialog(this, attributes, "app_pin_desktop").showDialog();
                } else {
                    launchApp(attributes.pkg, attributes.infoName, attributes.userId, attributes.isCurrentUser);
                    // After a launch the app's badges are cleared and it moves to the top of the
                    // recent list.
                    clearNoti(attributes);
                    addRecentApp(attributes);
                }
                break;
            case "FileFolderIcon":
            case "SystemIcon":
                // as AppPinDialog's "file_manager_pin" does once the pin is right
                if (attributes.isLocked) {
                    new AppPinDialog(this, attributes, "file_manager_pin").showDialog();
                } else {
                    openExplorer(attributes.name, attributes.pkg);
                    // Only an item whose time is an empty string is recorded in recents; a null
                    // time is not.
                    if (attributes.time != null && attributes.time.isEmpty()) addRecentApp(attributes);
                }
                break;
            case "ContactIcon":
                // pkg holds the contact's uri
                startViewIntent(Uri.parse(attributes.pkg), null);
                break;
            case "AppAdIcon":
                // The store link is tried first; when nothing handles it, the item's web url is
                // tried, and with a null or empty url only the toast appears.
                startViewIntent(Uri.parse("market://details?id=" + attributes.pkg),
                        attributes.url == null || attributes.url.isEmpty() ? null : Uri.parse(attributes.url));
                break;
        }
    }

    /**
     * Views uri, or fallback when nothing handles uri.
     */
    private void startViewIntent(Uri uri, Uri fallback) {
        // Starts in a new task, as the context is the launcher itself.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // The fallback is tried with no fallback of its own, so the recursion stops after one
            // level.
            if (fallback != null) startViewIntent(fallback, null);
            else Toast.makeText(this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the app's activity infoName (or its launch activity); an app of another user profile
     * (userId is the profile's serial number) starts through LauncherApps.
     */
    public void launchApp(String pkg, String infoName, long userId, boolean isCurrentUser) {
        try {
            if (isCurrentUser) {
                Intent intent;
                // A named activity is started exactly; without one the package's default launch
                // intent is used.
                if (infoName != null && !infoName.isEmpty()) {
                    intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                            .setComponent(new ComponentName(pkg, infoName));
                } else {
                    intent = getPackageManager().getLaunchIntentForPackage(pkg);
                }
                // A package with no launch intent is treated like a missing app, so the same toast
                // appears.
                if (intent == null) throw new ActivityNotFoundException(pkg);
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                // The stored serial number is turned back into the profile's UserHandle before
                // starting through LauncherApps.
                UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
                LauncherApps launcherApps = (LauncherApps) getSystemService(Context.LAUNCHER_APPS_SERVICE);
                launcherApps.startMainActivity(new ComponentName(pkg, infoName), userManager.getUserForSerialNumber(userId), null, null);
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the badge of the app's icons on every desktop page.
     */
    public void clearNoti(AppAttributes attributes) {
        // Matching is by package only, so every icon of that package on every page loses its
        // badge.
        for (DesktopView page : desktopViewPagerAdapter.views.values()) {
            for (DesktopItem item : page.mViews) {
                if (attributes.pkg != null && attributes.pkg.equals(item.pkg)) item.noti_count = 0;
            }
            // The page is redrawn so the cleared counts show at once.
            page.invalidate();
        }
    }

    public void addRecentApp(AppAttributes attributes) {
        RecentAppInfo info = new RecentAppInfo();
        info.name = attributes.name;
        info.type = attributes.type;
        info.pkg = attributes.pkg;
        info.infoName = attributes.infoName;
        info.userId = attributes.userId;
        info.isLocked = attributes.isLocked;
        info.isCurrentUser = attributes.isCurrentUser;
        // isApp later decides whether itemIcon asks the package manager or looks up a drawable by
        // the item's name.
        info.isApp = "AppIcon".equals(attributes.type);
        // The old entry is removed first, so each item appears once and the newest sits at index
        // 0.
        removeRecentApp(attributes);
        recentAppInfo.add(0, info);
        saveRecentApps();
    }

    public void listClickListener(int position) {
        // Guards positions that no longer fit appList, e.g. -1 from appList.indexOf after a
        // reload.
        if (position < 0 || position >= appList.size()) return;
        AppDetail app = appList.get(position);
        launchApp(app.pkg, app.infoName, app.userId, app.isCurrentUser);
        hideStartMenu();
    }

    public void launchTaskBarApp(int position) {
        AppDetail app = taskbarApps.get(position);
        launchApp(app.pkg, app.infoName, app.userId, app.isCurrentUser);
        // Recorded as an AppIcon with its lock state read fresh from lockedApps.
        addRecentApp(new AppAttributes(app.userId, app.label, "AppIcon", app.pkg, app.infoName, false,
                isLocked(app.label, app.pkg, app.userId), app.isCurrentUser));
    }

    public void pinToTaskbar(AppDetail appDetail) {
        // Same package, same activity and same user side count as already pinned; Objects.equals
        // lets two null infoNames match.
        for (AppDetail app : taskbarApps) {
            if (app.pkg.equals(appDetail.pkg) && Objects.equals(app.infoName, appDetail.infoName)
                    && app.isCurrentUser == appDetail.isCurrentUser) {
                Toast.makeText(this, R.string.already_pinned, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        taskbarApps.add(appDetail);
        // Stored before the adapter is told, so the taskbar and the stored list never differ.
        saveList(TASKBAR_APPS_KEY, taskbarApps);
        pinnedAdapter.notifyDataSetChanged();
    }

    public void lockApp(AppDetail appDetail, int position) {
        // Only the first lock creates rows; locking an app that is already locked just reapplies
        // the desktop flag and reloads.
        if (lockedAppDAO.get(appDetail.label, appDetail.pkg, appDetail.userId) == null) {
            // The app also gets a row in the desktop's "Locked Apps" folder.
            DesktopItem row = appItem(appDetail, "Locked Apps");
            row.isLocked = true;
            LockedApp app = new LockedApp();
            app.name = appDetail.label;
            app.pkg = appDetail.pkg;
            app.infoName = appDetail.infoName;
            app.userId = appDetail.userId;
            app.isCurrentUser = appDetail.isCurrentUser;
            // The folder row id is kept in the lock record so unlockApp can delete exactly that
            // row.
            app.folderRowId = FolderHelper.insertItem(row);
            lockedAppDAO.insert(app);
        }
        DesktopAppHelper.lockUnlockDesktopApp(appDetail.label, appDetail.pkg, appDetail.isCurrentUser, true);
        // Reloading refreshes lockedApps, so isLocked, the start menu and the tiles show the new
        // lock.
        loadApps(false);
        if (desktopView != null) desktopView.refreshAppGrid();
    }

    public void unlockApp(AppDetail appDetail, int position, OnItemClickListener listener) {
        LockedApp app = lockedAppDAO.get(appDetail.label, appDetail.pkg, appDetail.userId);
        // Only a record with a folder row id other than -1 has its folder row deleted; the lock
        // record goes in every case.
        if (app != null && app.folderRowId != -1) {
            DesktopItem row = new DesktopItem();
            // Only the row id and parent folder are filled: the two values this delete is given to
            // find the row.
            row.mID = app.folderRowId;
            row.parentFolder = "Locked Apps";
            FolderHelper.deleteItem(row);
        }
        lockedAppDAO.delete(appDetail.label, appDetail.pkg, appDetail.userId);
        DesktopAppHelper.lockUnlockDesktopApp(appDetail.label, appDetail.pkg, appDetail.isCurrentUser, false);
        loadApps(false);
        if (desktopView != null) desktopView.refreshAppGrid();
        // The listener is told only after every list and page has been reloaded.
        if (listener != null) listener.onItemClick(position, 0);
    }

    public void uninstallApp(String pkg, OnItemClickListener listener) {
        // Kept for onUninstallResult, which calls it on success and then clears it.
        uninstallListener = listener;
        hideStartMenu();
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + pkg));
        // EXTRA_RETURN_RESULT makes the system uninstaller report success or failure back through
        // onActivityResult.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivityForResult(intent, UNINSTALL_REQUEST_CODE);
    }

    /**
     * Opens an explorer window on name ("This PC", "User", "Recycle Bin", "File Explorer") or on
     * the folder in path: in the first free slot, else in place of the second window.
     */
    public void openExplorer(String name, String path) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("path", path);
        fragment.setArguments(args);
        int container;
        // The first slot is used only while empty; once it is filled, every later window replaces
        // the second.
        if (myFragOne == null) {
            myFragOne = fragment;
            container = R.id.frag_container_one;
        } else {
            myFragTwo = fragment;
            container = R.id.frag_container_two;
        }
        // The container is shown again, since showHideFragment may have hidden it.
        findViewById(container).setVisibility(View.VISIBLE);
        // commitAllowingStateLoss lets this run even after the state has been saved; in that case
        // the change may be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(container, fragment).commitAllowingStateLoss();
    }

    /**
     * Hides the explorer windows when one is showing, else shows them.
     */
    public void showHideFragment() {
        View one = findViewById(R.id.frag_container_one);
        View two = findViewById(R.id.frag_container_two);
        // A container counts as showing only when it holds a window; e.g. window one visible and
        // no window two gives true, and both containers are hidden.
        boolean showing = (myFragOne != null && one.getVisibility() == View.VISIBLE)
                || (myFragTwo != null && two.getVisibility() == View.VISIBLE);
        one.setVisibility(showing ? View.GONE : View.VISIBLE);
        two.setVisibility(showing ? View.GONE : View.VISIBLE);
    }

    public void lifeAtGlanceAppClickListener(AppDetail appDetail) {
        // A built-in tile ("This PC", "User"...) opens its explorer window, an app launches.
        boolean builtIn = appDetail.resIdName != null && !appDetail.resIdName.isEmpty();
        if (builtIn) openExplorer(appDetail.label, appDetail.pkg);
        else launchApp(appDetail.pkg, appDetail.infoName, appDetail.userId, appDetail.isCurrentUser);
        // The recorded type matches the path taken, so a later click on the recent entry repeats
        // it: SystemIcon opens an explorer, AppIcon launches.
        addRecentApp(new AppAttributes(appDetail.userId, appDetail.label, builtIn ? "SystemIcon" : "AppIcon",
                appDetail.pkg, appDetail.infoName, false, appDetail.isLocked, appDetail.isCurrentUser));
        hideStartMenu();
    }

    public ArrayList<LifeAtGlanceItem> getLifeAtGlanceList() {
        // Both are cleared first so unpinned tiles do not linger in the lookup map.
        lifeAtGlanceList.clear();
        lifeAtGlanceHashMap.clear();
        // The key existing at all, even holding an empty list, means the user's own set is used;
        // only a missing key seeds the defaults.
        if (!PreferenceManager.getDefaultSharedPreferences(this).contains(PINNED_APPS_KEY)) {
            // A new start menu shows the built-in tiles; each opens its explorer window.
            String[] names = {"This PC", "User", "Recycle Bin"};
            String[] icons = {"this_pc", "user", "recycle_bin"};
            for (int i = 0; i < names.length; i++) {
                LifeAtGlanceItem item = new LifeAtGlanceItem();
                item.name = names[i];
                item.resIdName = icons[i];
                lifeAtGlanceList.add(item);
            }
            // Saved at once so the defaults are not added again after the user unpins them.
            saveList(PINNED_APPS_KEY, lifeAtGlanceList);
        } else {
            readList(PINNED_APPS_KEY, lifeAtGlanceList, LifeAtGlanceItem.class);
        }
        for (LifeAtGlanceItem item : lifeAtGlanceList) {
            // Lock flags are not taken from storage but recomputed from lockedApps, which callers
            // refresh first.
            item.isLocked = isLocked(item.name, item.pkg, item.userId);
            // Key is name + userId + pkg, e.g. "Mail" + 0 + "com.example.mail" gives
            // "Mail0com.example.mail".
            lifeAtGlanceHashMap.put(item.name + item.userId + item.pkg, item);
        }
        return lifeAtGlanceList;
    }

    /**
     * Reads the launcher apps into appList (sorted, hidden apps left out) and the icon maps, sets the
     * lock flags of the apps, pinned tiles and recent apps, and redraws the start menu. The stored
     * tiles and recent apps are read by buildStartMenu, which runs first, so isFirstLoad adds nothing.
     */
    public void loadApps(boolean isFirstLoad) {
        // Read first because addApp asks isLocked for every app it adds.
        lockedApps = lockedAppDAO.getAll();
        final ArrayList<AppDetail> apps = new ArrayList<>();
        // The maps are cleared and refilled, never replaced, because the start menus were handed
        // these same objects.
        iconMap.clear();
        appDetailHashMap.clear();
        forEachLauncherApp(this, (label, pkg, infoName, icon, user, userId) ->
                addApp(apps, label, pkg, infoName, icon, user, userId));
        sortByLabel(apps);
        appList.clear();
        appList.addAll(apps);
        // The hidden list now applied is recorded, so applySettings reloads only when it changes.
        appliedHiddenApps = SettingsHelper.getList(this, HIDDEN_APPS_KEY);
        // Tiles and recents are not rebuilt here; only their lock flags are brought in line with
        // lockedApps.
        for (LifeAtGlanceItem item : lifeAtGlanceList) item.isLocked = isLocked(item.name, item.pkg, item.userId);
        for (RecentAppInfo recent : recentAppInfo) recent.isLocked = isLocked(recent.name, recent.pkg, recent.userId);
        refreshStartMenu();
    }

    /** Receives one launcher activity; userId is its profile's serial number. */
    interface LauncherAppSink {
        void add(String label, String pkg, String infoName, Drawable icon, UserHandle user, long userId);
    }

    /**
     * Hands sink every launcher activity (loadApps, AppsListActivity): this user's from the package
     * manager, the other profiles' (e.g. work) through LauncherApps.
     */
    static void forEachLauncherApp(Context context, LauncherAppSink sink) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        UserHandle me = Process.myUserHandle();
        // The stored id is the profile's serial number, the form launchApp turns back into a
        // UserHandle.
        long myId = userManager.getSerialNumberForUser(me);
        PackageManager pm = context.getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Activities of this user come from the package manager, which also gives their labels and
        // icons.
        for (ResolveInfo ri : pm.queryIntentActivities(launcherIntent, 0)) {
            sink.add(ri.loadLabel(pm).toString(), ri.activityInfo.packageName, ri.activityInfo.name,
                    ri.loadIcon(pm), me, myId);
        }
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        for (UserHandle user : userManager.getUserProfiles()) {
            // The own profile is skipped because the first loop already listed it; with no
            // LauncherApps service no other profile is listed.
            if (user.equals(me) || launcherApps == null) continue;
            long userId = userManager.getSerialNumberForUser(user);
            // A null package asks for every launcher activity of that profile.
            for (LauncherActivityInfo info : launcherApps.getActivityList(null, user)) {
                // getBadgedIcon(0) uses the default density and carries the profile badge, so work
                // apps stand out.
                sink.add(info.getLabel().toString(), info.getComponentName().getPackageName(), info.getName(),
                        info.getBadgedIcon(0), user, userId);
            }
        }
    }

    /** Sorts apps by label, ignoring case. */
    static void sortByLabel(List<AppDetail> apps) {
        Collections.sort(apps, new Comparator<AppDetail>() {
            @Override
            public int compare(AppDetail a, AppDetail b) {
                // Case is ignored, e.g. "apple" sorts before "Banana"; every label must be
                // non-null.
                return a.label.compareToIgnoreCase(b.label);
            }
        });
    }

    // ---- start menu: app list, pinned tiles, recent apps, locked and hidden apps ----
    private static final String PINNED_APPS_KEY = "pinned_apps";
    private static final String RECENTS_KEY = "recent_apps";
    private static final String HIDDEN_APPS_KEY = "hidden_apps";
    private static final int UNINSTALL_REQUEST_CODE = 5105;
    /** Icons of the launcher apps, keyed by label + userId + pkg. */
    public final HashMap<String, IconInfo> iconMap = new HashMap<>();
    /**
     * App details by the same key as iconMap, hidden apps included.
     */
    public final HashMap<String, AppDetail> appDetailHashMap = new HashMap<>();
    /**
     * Pinned tiles by name + userId + pkg; Pin to Start uses it to refuse a second pin of the same
     * app.
     */
    public final HashMap<String, LifeAtGlanceItem> lifeAtGlanceHashMap = new HashMap<>();
    /** The start menu's recent list, newest first, stored under "recent_apps". */
    public final ArrayList<RecentAppInfo> recentAppInfo = new ArrayList<>();
    /**
     * Exactly one of startMenuView and legacyStartMenuView is non-null after buildStartMenu.
     */
    public StartMenuView startMenuView;
    public LegacyStartMenuView legacyStartMenuView;
    /**
     * Set by uninstallApp and cleared by onUninstallResult after use.
     */
    private OnItemClickListener uninstallListener;

    /**
     * Builds the start menu the settings ask for (classic or not) into ll_start_menu, with the
     * stored pinned tiles and recent apps.
     */
    public void buildStartMenu() {
        // The lock snapshot is refreshed first so the tiles read next get current lock flags.
        lockedApps = lockedAppDAO.getAll();
        getLifeAtGlanceList();
        // Recents are read into the same list object the new menu and the taskbar adapter keep.
        readList(RECENTS_KEY, recentAppInfo, RecentAppInfo.class);
        if (SettingsHelper.getIsClassicStartMenu(this)) {
            // The other style is set to null so refreshStartMenu only notifies the menu on screen.
            startMenuView = null;
            legacyStartMenuView = new LegacyStartMenuView(this, startMenuContainer, iconMap, appDetailHashMap);
        } else {
            legacyStartMenuView = null;
            startMenuView = new StartMenuView(this, startMenuContainer, lifeAtGlanceList, recentAppInfo, iconMap,
                    appDetailHashMap, lifeAtGlanceHashMap);
        }
        // Both menus inflate their layout without a parent: it gets the container's whole size here.
        startMenuContainer.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The answer of the uninstall screen uninstallApp started; false for other request codes.
     * On success the app's desktop, folder and locked rows, tiles and recent entries go.
     */
    public boolean onUninstallResult(int requestCode, int resultCode) {
        if (requestCode != UNINSTALL_REQUEST_CODE) return false;
        // A cancelled or failed uninstall only clears the pending state below.
        if (resultCode == RESULT_OK && appToBeDeleted != null) {
            String pkg = appToBeDeleted.pkg;
            // Every place an app row can live: the desktop, the locked-apps folder and each app
            // folder on the desktop, named by its label and listed once.
            ArrayList<String> parents = new ArrayList<>();
            parents.add("Desktop");
            parents.add("Locked Apps");
            for (FolderHelper row : FolderHelper.getAllData("Desktop")) {
                if ("AppFolderIcon".equals(row.item.type) && !parents.contains(row.label)) parents.add(row.label);
            }
            for (String parent : parents) {
                for (FolderHelper row : FolderHelper.getAllData(parent)) {
                    // Every row with that package goes, whatever its activity or user.
                    if (pkg.equals(row.item.pkg)) FolderHelper.deleteItem(row.item);
                }
            }
            lockedAppDAO.deleteByPkg(pkg);
            // Tiles of the package are removed and stored, then read back so the lookup map and
            // lock flags match.
            for (Iterator<LifeAtGlanceItem> it = lifeAtGlanceList.iterator(); it.hasNext(); ) {
                if (pkg.equals(it.next().pkg)) it.remove();
            }
            saveList(PINNED_APPS_KEY, lifeAtGlanceList);
            getLifeAtGlanceList();
            // Recent entries of the package go the same way; saveRecentApps stores the list and
            // redraws both lists.
            for (Iterator<RecentAppInfo> it = recentAppInfo.iterator(); it.hasNext(); ) {
                if (pkg.equals(it.next().pkg)) it.remove();
            }
            saveRecentApps();
            loadApps(false);
            if (desktopView != null) desktopView.refreshAppGrid();
            // The listener is always told (0, 0), whatever list it came from.
            if (uninstallListener != null) uninstallListener.onItemClick(0, 0);
        }
        // Cleared in every case, so a later result cannot act on an old app or listener.
        appToBeDeleted = null;
        uninstallListener = null;
        // True marks the code as handled, even when nothing was uninstalled.
        return true;
    }

    /**
     * Shows adapter's options in popup below anchor.
     */
    public void showOptionsPopup(View anchor, PopupWindow popup, RecyclerView.Adapter<?> adapter) {
        RecyclerView rv = new RecyclerView(this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        popup.setContentView(rv);
        // A fixed 200 dp wide menu; its height follows the number of options.
        popup.setWidth((int) LauncherUtils.convertDpToPixel(200, this));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable together let a tap outside dismiss the popup.
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.start_menu_background)));
        popup.showAsDropDown(anchor);
    }

    private void refreshStartMenu() {
        // Full data-set notifications, because callers may have added, removed or reordered any
        // entry.
        if (startMenuView != null) {
            startMenuView.startMenuAppsRecyclerViewAdapter.notifyDataSetChanged();
            startMenuView.customPinnedAppsAdapter.notifyDataSetChanged();
            startMenuView.customRecentAppsAdapter.notifyDataSetChanged();
        }
        if (legacyStartMenuView != null) {
            legacyStartMenuView.startMenuAppsRecyclerViewAdapter.notifyDataSetChanged();
            legacyStartMenuView.sectionAdapter.notifyDataSetChanged();
        }
    }

    private void addApp(ArrayList<AppDetail> apps, String label, String pkg, String infoName, Drawable icon,
                        UserHandle user, long userId) {
        // Key example: "Mail" + 0 + "com.example.mail" gives "Mail0com.example.mail".
        String key = label + userId + pkg;
        // Handles are compared, so every work-profile activity gets false and later launches
        // through LauncherApps.
        boolean isCurrentUser = user.equals(Process.myUserHandle());
        AppDetail app = new AppDetail(pkg, label, infoName, userId, isCurrentUser, isLocked(label, pkg, userId), "");
        // Icons and details are indexed before the hidden check, so tiles and recents of a hidden
        // app still find them.
        iconMap.put(key, new IconInfo(icon, user));
        appDetailHashMap.put(key, app);
        if (!SettingsHelper.isHiddenApp(this, pkg, infoName, userId)) apps.add(app);
    }

    /**
     * An AppIcon row of app in parentFolder, on page 0.
     */
    private static DesktopItem appItem(AppDetail app, String parentFolder) {
        DesktopItem item = new DesktopItem();
        item.type = "AppIcon";
        item.label = app.label;
        item.pkg = app.pkg;
        item.infoName = app.infoName;
        item.userId = app.userId;
        item.isCurrentUser = app.isCurrentUser;
        item.isLocked = app.isLocked;
        item.parentFolder = parentFolder;
        item.pageNo = 0;
        return item;
    }

    private boolean isLocked(String name, String pkg, long userId) {
        // Linear scan; name, package and user must all match. The name is the app's label, so a
        // changed label no longer matches its lock.
        for (LockedApp app : lockedApps) {
            if (app.name.equals(name) && app.pkg.equals(pkg) && app.userId == userId) return true;
        }
        return false;
    }

    /**
     * Stores the public fields of each entry (pinned tiles, recent apps) as a JSON list under key.
     */
    private void saveList(String key, List<?> entries) {
        JSONArray list = new JSONArray();
        try {
            for (Object entry : entries) {
                JSONObject o = new JSONObject();
                // getFields gives public fields only, inherited ones too; private fields are never
                // stored.
                for (Field f : entry.getClass().getFields()) o.put(f.getName(), f.get(entry));
                list.put(o);
            }
        } catch (JSONException | IllegalAccessException e) {
            e.printStackTrace();
        }
        SettingsHelper.setList(this, key, list.toString());
    }

    private <T> void readList(String key, List<T> entries, Class<T> type) {
        // Cleared first; an unreadable stored value leaves the list empty, or holding the entries
        // read before the failure.
        entries.clear();
        try {
            JSONArray list = new JSONArray(SettingsHelper.getList(this, key));
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                // Each stored type needs a public no-argument constructor for newInstance.
                T entry = type.newInstance();
                // Only keys present are copied; each value must be assignable to its field, as
                // Field.set checks, or reading ends in the catch.
                for (Field f : type.getFields()) if (o.has(f.getName())) f.set(entry, o.get(f.getName()));
                entries.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores recentAppInfo under "recent_apps" and redraws the start menu and the taskbar's recent apps.
     */
    public void saveRecentApps() {
        saveList(RECENTS_KEY, recentAppInfo);
        refreshStartMenu();
        // The taskbar's recent adapter shows the same list, so it is told as well.
        recentAdapter.notifyDataSetChanged();
    }

    public int getMaxBrightness() {
        int max = SettingsHelper.getMaxBrightness(this);
        // The slider's range follows the calibrated maximum whenever it is asked for.
        if (sb_brightness != null) sb_brightness.setMax(max);
        return max;
    }

    public int getBrightMode() {
        // 1 = automatic brightness, 0 = manual
        return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public void hideContacts() {
        if (ll_contacts != null) ll_contacts.setVisibility(View.GONE);
    }

    public void hideCortana() {
        // Returns at once when the panel is absent or already hidden, so the keyboard is only
        // hidden once.
        if (ll_cortana == null || ll_cortana.getVisibility() != View.VISIBLE) return;
        ll_cortana.setVisibility(View.GONE);
        // The search field may have the keyboard open; it is hidden with the panel.
        LauncherUtils.hideSoftKeyboard(this, et_search);
    }

    public void changeNotiAndStartMenuIcon() {
        if (iv_notification != null) {
            // The icon shows the waiting state whenever the list holds any notification.
            iv_notification.setImageResource(notificationList.isEmpty() ? R.drawable.notification_icon
                    : R.drawable.notification_waiting_icon);
        }
        // Desktop badges: the number of listed notifications of each icon's package.
        HashMap<String, Integer> counts = new HashMap<>();
        // Counts per package, e.g. three notifications from one app badge each of its icons with
        // 3.
        for (NotificationInfo info : notificationList) {
            Integer c = counts.get(info.pack);
            counts.put(info.pack, c == null ? 1 : c + 1);
        }
        for (DesktopView page : desktopViewPagerAdapter.views.values()) {
            for (DesktopItem item : page.mViews) {
                // Only app icons are badged; folders and system icons keep whatever count they
                // have.
                if (!"AppIcon".equals(item.type)) continue;
                Integer c = counts.get(item.pkg);
                // Icons with no notification go back to 0, so badges clear as notifications are
                // removed.
                item.noti_count = c == null ? 0 : c;
                // notiColors holds the latest colour given for that package; it is set only when
                // there is a badge.
                if (c != null) item.notiColor = notiColors.get(item.pkg);
            }
            page.invalidate();
        }
    }

    // ---- taskbar and its panels: search (Cortana), contacts, action centre ----
    private static final String TASKBAR_APPS_KEY = "taskbar_apps";
    private LinearLayout ll_cortana, ll_contacts, ll_action_center;
    private EditText et_search;
    private ImageView iv_notification;
    private TextView tv_clock;
    /** The action centre's notifications, newest first; NotificationService fills it. */
    public final ArrayList<NotificationInfo> notificationList = new ArrayList<>();
    /**
     * Latest notification colour per package; a newer notification overwrites it.
     */
    private final HashMap<String, Integer> notiColors = new HashMap<>();
    public NotificationsAdapter notificationsAdapter;
    /** Apps pinned to the taskbar, stored as a JSON list under TASKBAR_APPS_KEY. */
    public final ArrayList<AppDetail> taskbarApps = new ArrayList<>();
    /**
     * Refilled by filterApps from appList on every edit of the search text.
     */
    private final ArrayList<AppDetail> searchResults = new ArrayList<>();
    /**
     * Filled by loadContacts each time the contacts panel opens.
     */
    private final ArrayList<AppAttributes> contacts = new ArrayList<>();
    private TaskbarAdapter pinnedAdapter, recentAdapter;
    private TaskbarAdapter searchAdapter, contactsAdapter;
    /** The last recent-app or contact popup shown. */
    public PopupWindow taskbarPopup;
    /**
     * Updates the clock on each minute tick and whenever the time or time zone is changed.
     */
    private final BroadcastReceiver clockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateClock();
        }
    };

    /** Wires the taskbar buttons, its app lists, the clock and the three panels. */
    void setupTaskbar() {
        ll_cortana = findViewById(R.id.ll_cortana);
        ll_contacts = findViewById(R.id.ll_contacts);
        ll_action_center = findViewById(R.id.ll_action_center);
        et_search = findViewById(R.id.et_search);
        iv_notification = findViewById(R.id.iv_notification);
        tv_clock = findViewById(R.id.tv_clock);
        sb_brightness = findViewById(R.id.sb_brightness);
        findViewById(R.id.iv_search).setOnClickListener(v -> togglePanel(ll_cortana));
        findViewById(R.id.iv_people).setOnClickListener(v -> togglePanel(ll_contacts));
        // Each button toggles its own panel; togglePanel hides the others.
        iv_notification.setOnClickListener(v -> togglePanel(ll_action_center));

        searchAdapter = new TaskbarAdapter(searchResults, false) {
            @Override
            void onClick(View v, int i) {
                AppDetail app = searchResults.get(i);
                hideCortana();
                // the start menu's Open (pin when locked): the results are entries of appList
                listLongClickShowPopup(app, 0, appList.indexOf(app));
            }
        };
        listView(R.id.rv_search_results, searchAdapter, RecyclerView.VERTICAL);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on every edit; the results come from appList, so hidden apps are never
                // found.
                filterApps(s.toString());
            }
        });

        contactsAdapter = new TaskbarAdapter(contacts, false) {
            @Override
            void onClick(View v, int i) {
                hideContacts();
                // pkg holds the contact's uri, so viewing it opens the contact card.
                startSafely(new Intent(Intent.ACTION_VIEW, Uri.parse(contacts.get(i).pkg)));
            }

            @Override
            void onLongClick(View v, int i) {
                // Long press offers the contact popup handled by recentAppPopupClickListener.
                showTaskbarPopup(v, "contacts_taskbar_popup", contacts.get(i));
            }
        };
        listView(R.id.rv_contacts, contactsAdapter, RecyclerView.VERTICAL);

        pinnedAdapter = new TaskbarAdapter(taskbarApps, true) {
            @Override
            void onClick(View v, int i) {
                // Locked apps ask for their pin first; see openTaskbarApp.
                openTaskbarApp(i);
            }

            @Override
            void onLongClick(View v, int i) {
                changeAppPopup(v, taskbarApps.get(i), i, true);
            }
        };
        // Read before the list is bound so the first bind already shows the pinned apps.
        readList(TASKBAR_APPS_KEY, taskbarApps, AppDetail.class);
        listView(R.id.rv_taskbar_pinned, pinnedAdapter, RecyclerView.HORIZONTAL);

        // the start menu's recent list; saveRecentApps redraws it
        recentAdapter = new TaskbarAdapter(recentAppInfo, true) {
            @Override
            void onClick(View v, int i) {
                // A recent click goes through the same dispatch as a desktop icon, lock checks
                // included.
                onItemClickListener(recentAttributes(recentAppInfo.get(i)), "");
            }

            @Override
            void onLongClick(View v, int i) {
                showTaskbarPopup(v, "recent_apps_taskbar_popup", recentAttributes(recentAppInfo.get(i)));
            }
        };
        listView(R.id.rv_taskbar_recent, recentAdapter, RecyclerView.HORIZONTAL);

        notificationsAdapter = new NotificationsAdapter(this, notificationList);
        listView(R.id.rv_notifications, notificationsAdapter, RecyclerView.VERTICAL);
        sb_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write the setting, and only with permission to write system
                // settings; progress set in code writes nothing.
                if (fromUser && LauncherUtils.checkSystemWritePermission(MainActivity.this)) {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // long press calibrates the slider's maximum
        sb_brightness.setOnLongClickListener(v -> {
            new BrightnessDialog(this).showDialog();
            return true;
        });

        // ACTION_TIME_TICK is delivered only to receivers registered at runtime, hence the
        // registration here.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // From API 33 a runtime receiver must state whether it is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(clockReceiver, filter, Context.RECEIVER_EXPORTED);
        else registerReceiver(clockReceiver, filter);

        // The service reaches this activity through a weak reference, so it does not keep it alive
        // after it is destroyed.
        NotificationService.mainActivity = new WeakReference<>(this);
        // A service already running is asked for its active notifications, so the list fills
        // without waiting for a new one.
        if (NotificationService.instance != null) NotificationService.instance.postActiveNotifications();
        changeNotiAndStartMenuIcon();
    }

    private void listView(int id, RecyclerView.Adapter<?> adapter, int orientation) {
        RecyclerView rv = findViewById(id);
        rv.setLayoutManager(new LinearLayoutManager(this, orientation, false));
        rv.setAdapter(adapter);
    }

    /** Shows one panel (hiding the others and the start menu), or hides it when it is showing. */
    private void togglePanel(LinearLayout panel) {
        // Read before the hiding below, which would otherwise make every panel look hidden.
        boolean show = panel.getVisibility() != View.VISIBLE;
        hideStartMenu();
        hideCortana();
        hideContacts();
        // The action centre has no hide method of its own, so it is hidden directly.
        ll_action_center.setVisibility(View.GONE);
        // A second tap on the open panel just leaves every panel closed.
        if (!show) return;
        panel.setVisibility(View.VISIBLE);
        if (panel == ll_cortana) {
            // An empty query lists every app, since every label contains "".
            et_search.setText("");
            filterApps("");
            et_search.requestFocus();
        } else if (panel == ll_contacts) {
            loadContacts();
        } else {
            int max = getMaxBrightness();
            // Shows the current system brightness, or the maximum when none is stored.
            sb_brightness.setProgress(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, max));
            // automatic brightness or no write permission: the slider cannot change anything
            sb_brightness.setEnabled(LauncherUtils.checkSystemWritePermission(this) && getBrightMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            // Redraws the notification list, which may have changed while the panel was closed.
            notificationsAdapter.notifyDataSetChanged();
        }
    }

    private void filterApps(String text) {
        // Case-insensitive substring match in the device locale, e.g. "cal" finds "Calculator" and
        // "Calendar".
        String query = text.trim().toLowerCase(Locale.getDefault());
        searchResults.clear();
        for (AppDetail app : appList) {
            if (app.label != null && app.label.toLowerCase(Locale.getDefault()).contains(query)) searchResults.add(app);
        }
        searchAdapter.notifyDataSetChanged();
    }

    /** The system contacts by name; pkg = the contact's uri, url = its photo uri. */
    private void loadContacts() {
        contacts.clear();
        // Without permission the list stays empty and the permission is asked; the result handler
        // reloads if it is granted while the panel is open.
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 6);
        } else {
            String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI};
            // Sorted by display name; the cursor is closed by try-with-resources.
            try (Cursor c = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, null, null,
                    ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " ASC")) {
                while (c != null && c.moveToNext()) {
                    // Column indexes follow the projection: 0 id, 1 name, 2 photo uri.
                    AppAttributes contact = new AppAttributes(c.getString(1), "ContactIcon", R.drawable.contacts_icon,
                            ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(0)).toString());
                    contact.url = c.getString(2);
                    contacts.add(contact);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Notified in every case, so a denied permission shows an empty list.
        contactsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 6: the open contacts panel asked to read the contacts
        if (requestCode == 6 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && ll_contacts.getVisibility() == View.VISIBLE) loadContacts();
    }

    /** Calls the contact's first number (dials it when calling is not allowed). */
    private void callContact(AppAttributes contact) {
        // Stays empty when the contact has no number, and the intent then carries an empty tel:
        // number.
        String number = "";
        try (Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{String.valueOf(ContentUris.parseId(Uri.parse(contact.pkg)))}, null)) {
            if (c != null && c.moveToFirst()) number = c.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean canCall = checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        // ACTION_CALL needs CALL_PHONE; without it ACTION_DIAL only opens the dialer with the
        // number for the user to confirm.
        startSafely(new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    private void showTaskbarPopup(View anchor, String whichPopup, AppAttributes attributes) {
        // A new popup each time; the field keeps the latest one.
        taskbarPopup = new PopupWindow(this);
        showOptionsPopup(anchor, taskbarPopup, new PopupOptionsAdapter(this, whichPopup, attributes, taskbarPopup));
    }

    /** "change_app_taskbar_popup" of a pinned app: 0 Open, 1 Unpin from taskbar. */
    void taskbarPopupClick(AppDetail appDetail, int optionPosition, int appPosition) {
        // Guards a position that no longer fits the taskbar list after it changed.
        if (appPosition < 0 || appPosition >= taskbarApps.size()) return;
        if (optionPosition == 0) {
            openTaskbarApp(appPosition);
        } else if (optionPosition == 1) {
            // Unpinning removes by position, then stores and redraws the taskbar.
            taskbarApps.remove(appPosition);
            saveList(TASKBAR_APPS_KEY, taskbarApps);
            pinnedAdapter.notifyDataSetChanged();
        }
    }

    private void openTaskbarApp(int position) {
        AppDetail app = taskbarApps.get(position);
        // Lock state is read fresh from lockedApps, not from the stored taskbar entry.
        if (isLocked(app.label, app.pkg, app.userId)) {
            new AppPinDialog(this, position, "taskbar_app").showDialog();
        } else {
            launchTaskBarApp(position);
        }
    }

    /** Takes the app (same name, userId and pkg) out of recentAppInfo; the caller stores the list. */
    private void removeRecentApp(AppAttributes attributes) {
        // Same key as the tiles, so an app of another profile is a separate entry.
        String key = attributes.name + attributes.userId + attributes.pkg;
        for (Iterator<RecentAppInfo> it = recentAppInfo.iterator(); it.hasNext(); ) {
            RecentAppInfo recent = it.next();
            if (key.equals(recent.name + recent.userId + recent.pkg)) it.remove();
        }
    }

    private AppAttributes recentAttributes(RecentAppInfo recent) {
        // Rebuilds the attributes a recent entry came from; isHidden is always false.
        return new AppAttributes(recent.userId, recent.name, recent.type, recent.pkg, recent.infoName, false,
                recent.isLocked, recent.isCurrentUser);
    }

    /** From NotificationService: lists the notification (replacing one with the same key) and badges its app. */
    public void addNotification(NotificationInfo info, int color) {
        // Removing by id first lets an updated notification move to the top rather than appear
        // twice.
        removeFromList(info.id);
        notificationList.add(0, info);
        // The colour is stored per package; the newest notification's colour wins.
        notiColors.put(info.pack, color);
        notificationsAdapter.notifyDataSetChanged();
        changeNotiAndStartMenuIcon();
    }

    /** From NotificationService: the notification with this key is gone from the system. */
    public void removeNotification(String key) {
        // The list and badges are redrawn only when something was actually removed.
        if (removeFromList(key)) {
            notificationsAdapter.notifyDataSetChanged();
            changeNotiAndStartMenuIcon();
        }
    }

    private boolean removeFromList(String key) {
        // Stops at the first match; addNotification keeps ids unique, so there is at most one.
        for (int i = 0; i < notificationList.size(); i++) {
            if (notificationList.get(i).id.equals(key)) {
                notificationList.remove(i);
                return true;
            }
        }
        return false;
    }

    /** The taskbar clock: time, and below it the date in the chosen date format. */
    void updateClock() {
        // Guards calls made before setupTaskbar has found the clock view.
        if (tv_clock == null) return;
        Date now = new Date();
        String date;
        try {
            // The stored pattern is used in the device locale; an invalid one throws
            // IllegalArgumentException.
            date = new SimpleDateFormat(SettingsHelper.getDateFormat(this), Locale.getDefault()).format(now);
        } catch (IllegalArgumentException e) {
            // Falls back to the system's own date format.
            date = DateFormat.getDateFormat(this).format(now);
        }
        // The time follows the system's 12 or 24 hour setting.
        tv_clock.setText(DateFormat.getTimeFormat(this).format(now) + "\n" + date);
    }

    /** The remove-ads offer on the first start ("showRemoveAdDialog"), the rating on a later one, each once. */
    void showStartDialogs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The ad offer is shown as long as its flag stays true; the rating waits until that flag
        // is false.
        if (prefs.getBoolean("showRemoveAdDialog", true)) {
            new RemoveAdsDialog(this, getString(R.string.remove_ads), getString(R.string.remove_ads_msg),
                    RemoveAdsPromptDialog.REMOVE_ADS_SKU, prefs.edit()).showDialog();
        } else if (prefs.getBoolean("showRatingDialog", true)) {
            // The flag is cleared before showing, so the rating appears on one start only.
            prefs.edit().putBoolean("showRatingDialog", false).apply();
            new RatingDialog(this, true).showDialog();
        }
    }

    private void startSafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.no_app_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks an icon by item kind: contacts by photo, non-app recents by a drawable named after the
     * item, apps by activity or package icon; any failure gives the default activity icon.
     */
    private Drawable itemIcon(Object item) {
        PackageManager pm = getPackageManager();
        try {
            if (item instanceof AppAttributes) {
                AppAttributes contact = (AppAttributes) item;
                // The photo uri is read as a stream; a null decode leaves the row with no icon.
                if (contact.url != null) {
                    try (InputStream in = getContentResolver().openInputStream(Uri.parse(contact.url))) {
                        return Drawable.createFromStream(in, null);
                    }
                }
                return getResources().getDrawable(R.drawable.contacts_icon, null);
            }
            String pkg, infoName;
            if (item instanceof RecentAppInfo) {
                RecentAppInfo recent = (RecentAppInfo) item;
                if (!recent.isApp) {
                    // built-in items (This PC, User, Recycle Bin, Network) and folders
                    String name = recent.name.equals("Network") ? "network_icon" : recent.name.toLowerCase(Locale.ROOT).replace(' ', '_');
                    // getIdentifier returns 0 when no drawable has that name, e.g. a user's
                    // folder, which then gets the folder icon.
                    int res = getResources().getIdentifier(name, "drawable", getPackageName());
                    if (res == 0) res = R.drawable.dir_icon;
                    return getResources().getDrawable(res, null);
                }
                pkg = recent.pkg;
                infoName = recent.infoName;
            } else {
                pkg = ((AppDetail) item).pkg;
                infoName = ((AppDetail) item).infoName;
            }
            // An activity of its own has its own icon; otherwise the package icon is used.
            if (infoName != null && !infoName.isEmpty()) return pm.getActivityIcon(new ComponentName(pkg, infoName));
            return pm.getApplicationIcon(pkg);
        } catch (Exception e) {
            return pm.getDefaultActivityIcon();
        }
    }

    private static String itemLabel(Object item) {
        if (item instanceof AppDetail) return ((AppDetail) item).label;
        if (item instanceof RecentAppInfo) return ((RecentAppInfo) item).name;
        // Anything that is not an AppDetail or RecentAppInfo is taken to be an AppAttributes.
        return ((AppAttributes) item).name;
    }

    /** A taskbar list (icons only) or a panel list (icon and label) over one of the lists above. */
    private abstract class TaskbarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The activity's list itself, not a copy, so editing it and notifying is enough to redraw.
         */
        private final List<?> items;
        private final boolean iconOnly;

        TaskbarAdapter(List<?> items, boolean iconOnly) {
            this.items = items;
            this.iconOnly = iconOnly;
        }

        abstract void onClick(View v, int i);

        /**
         * By default a long press does nothing but is still consumed.
         */
        void onLongClick(View v, int i) {
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is a single TextView with its icon as the left compound drawable.
            TextView tv = new TextView(MainActivity.this);
            int pad = (int) LauncherUtils.convertDpToPixel(8, MainActivity.this);
            tv.setPadding(pad, pad, pad, pad);
            tv.setCompoundDrawablePadding(pad);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextColor(Color.WHITE);
            // Taskbar rows are as wide as their icon and fill the bar's height; panel rows fill
            // the width.
            tv.setLayoutParams(iconOnly ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    : new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(tv) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int i) {
            TextView tv = (TextView) holder.itemView;
            Drawable icon = itemIcon(items.get(i));
            // 32 dp icons on the taskbar and 28 dp in panels; setCompoundDrawables needs the
            // bounds set first.
            int size = (int) LauncherUtils.convertDpToPixel(iconOnly ? 32 : 28, MainActivity.this);
            if (icon != null) icon.setBounds(0, 0, size, size);
            tv.setCompoundDrawables(icon, null, null, null);
            tv.setText(iconOnly ? "" : itemLabel(items.get(i)));
            // The label stays as the content description even when only the icon shows.
            tv.setContentDescription(itemLabel(items.get(i)));
            // The position is read at click time, so it stays right after items shift.
            tv.setOnClickListener(v -> onClick(v, holder.getAbsoluteAdapterPosition()));
            tv.setOnLongClickListener(v -> {
                onLongClick(v, holder.getAbsoluteAdapterPosition());
                return true;
            });
        }
    }

    /**
     * Puts item into the first empty cell of its page (item keeps its own row) and redraws that
     * page; false when the page is full. A page never laid out takes it unplaced.
     */
    public boolean addShortcut(DesktopItem item) {
        // Page settings are keyed by the page number as text, e.g. "0".
        String page = String.valueOf(item.pageNo);
        boolean added;
        // A page that is still first-time in both orientations has no layout yet, e.g. a page
        // never shown; the item is added there and gets a cell when the page is first laid out.
        if (SettingsHelper.getPortFirstTime(this, page) && SettingsHelper.getLandFirstTime(this, page)) {
            AppDetailConverter.addToFolder("Desktop", item);
            added = true;
        } else {
            added = FolderHelper.fillFirstEmptyCell(item);
        }
        // Only a page the adapter has created is refreshed; the others show the item when built.
        DesktopView pageView = desktopViewPagerAdapter.views.get(item.pageNo);
        if (added && pageView != null) pageView.refreshAppGrid();
        return added;
    }

    public void changeAppPopup(View view, AppDetail appDetail, int position, boolean isTaskbar) {
        // A new popup for each long press; the option adapter reports back through
        // changeAppPopupClickListener.
        PopupWindow popup = new PopupWindow(this);
        showOptionsPopup(view, popup, new PopupOptionsAdapter(this, appDetail, position,
                isTaskbar ? "change_app_taskbar_popup" : "change_app_startmenu_popup", popup));
    }

    public void changeAppPopupClickListener(AppDetail appDetail, int optionPosition, int appPosition, boolean isTaskbar) {
        if (isTaskbar) {
            // Taskbar options have their own meanings, handled by taskbarPopupClick.
            taskbarPopupClick(appDetail, optionPosition, appPosition);
            return;
        }
        // pinned_app_options: 0 Open, 1 Unpin from Start.
        if (optionPosition == 0) {
            if (appDetail.isLocked) {
                // A locked tile needs its pin first; -1 and null mean the dialog gets no list
                // position or listener.
                new AppPinDialog(this, appDetail, -1, "life_at_glance_app", null).showDialog();
            } else {
                lifeAtGlanceAppClickListener(appDetail);
            }
        } else if (optionPosition == 1) {
            // Same key as lifeAtGlanceHashMap, so the list and the map lose the same tile.
            String key = appDetail.label + appDetail.userId + appDetail.pkg;
            for (Iterator<LifeAtGlanceItem> it = lifeAtGlanceList.iterator(); it.hasNext(); ) {
                LifeAtGlanceItem item = it.next();
                if (key.equals(item.name + item.userId + item.pkg)) it.remove();
            }
            lifeAtGlanceHashMap.remove(key);
            // Stored at once so the unpinned tile does not come back on the next read.
            saveList(PINNED_APPS_KEY, lifeAtGlanceList);
            refreshStartMenu();
        }
    }

    public void recentAppPopupClickListener(int optionPosition, String whichPopup, AppAttributes attributes) {
        // The contacts popup: 0 calls the contact, 1 puts it on the desktop.
        if (whichPopup.equals("contacts_taskbar_popup")) {
            hideContacts();
            if (optionPosition == 0) {
                callContact(attributes);
            } else if (optionPosition == 1) {
                DesktopItem item = new DesktopItem();
                item.type = "ContactIcon";
                item.label = attributes.name;
                item.pkg = attributes.pkg;
                // the photo, read by DesktopView as an image uri; "" falls back to resIdName
                item.infoName = attributes.url != null ? attributes.url : "";
                item.resIdName = "contacts_icon";
                // Added to the page shown now, not to page 0.
                item.pageNo = view_pager_desktop.getCurrentItem();
                if (!addShortcut(item)) {
                    Toast.makeText(this, R.string.no_space_on_desktop, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (optionPosition == 0) {
            onItemClickListener(attributes, "");
        } else if (optionPosition == 1) {
            removeRecentApp(attributes);
            saveRecentApps();
        }
    }

    public void listLongClickShowPopup(AppDetail appDetail, int optionPosition, int appPosition) {
        // Built once for the options that need attributes rather than the AppDetail.
        AppAttributes attributes = new AppAttributes(appDetail.userId, appDetail.label, "AppIcon", appDetail.pkg,
                appDetail.infoName, appDetail.isHidden, appDetail.isLocked, appDetail.isCurrentUser);
        // long_click_app_options: Open, Add to Desktop, Hide/Unhide, Lock/Unlock, Pin to Start, Uninstall.
        switch (optionPosition) {
            case 0:
                if (appDetail.isLocked) {
                    new AppPinDialog(this, attributes, appPosition, "app_pin_start_menu").showDialog();
                } else {
                    // Recorded in recents before launching; appPosition indexes appList.
                    addRecentApp(attributes);
                    listClickListener(appPosition);
                }
                break;
            case 1:
                DesktopItem shortcut = appItem(appDetail, "Desktop");
                // on the desktop page shown, like the explorer's and the contacts' Add to Desktop
                shortcut.pageNo = view_pager_desktop.getCurrentItem();
                if (!addShortcut(shortcut)) Toast.makeText(this, R.string.no_space_on_desktop, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                // Same entries as AppsListActivity: pkg/infoName/userId.
                String hiddenKey = appDetail.pkg + "/" + appDetail.infoName + "/" + appDetail.userId;
                // The list is rebuilt without this app's key, which is added back only when the
                // app was not hidden, so the option toggles.
                JSONArray hidden = new JSONArray();
                try {
                    JSONArray stored = new JSONArray(SettingsHelper.getList(this, HIDDEN_APPS_KEY));
                    for (int i = 0; i < stored.length(); i++) {
                        if (!hiddenKey.equals(stored.getString(i))) hidden.put(stored.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!appDetail.isHidden) hidden.put(hiddenKey);
                SettingsHelper.setList(this, HIDDEN_APPS_KEY, hidden.toString());
                // Reloading applies the change at once and records the new list for applySettings.
                loadApps(false);
                break;
            case 3:
                // The pin dialog runs in the lock or unlock mode that fits the app's current
                // state.
                new AppPinDialog(this, appDetail, appPosition, appDetail.isLocked ? "unlock_app" : "lock_app", null).showDialog();
                break;
            case 4:
                // The same app is not pinned twice; the key matches the one getLifeAtGlanceList
                // builds.
                if (lifeAtGlanceHashMap.containsKey(appDetail.label + appDetail.userId + appDetail.pkg)) {
                    Toast.makeText(this, R.string.already_pinned_start, Toast.LENGTH_SHORT).show();
                    break;
                }
                LifeAtGlanceItem tile = new LifeAtGlanceItem();
                tile.name = appDetail.label;
                tile.pkg = appDetail.pkg;
                tile.infoName = appDetail.infoName;
                tile.userId = appDetail.userId;
                tile.isCurrentUser = appDetail.isCurrentUser;
                tile.isLocked = appDetail.isLocked;
                lifeAtGlanceList.add(tile);
                lifeAtGlanceHashMap.put(tile.name + tile.userId + tile.pkg, tile);
                // Stored before the redraw, so the start menu and the stored list agree.
                saveList(PINNED_APPS_KEY, lifeAtGlanceList);
                refreshStartMenu();
                break;
            case 5:
                // A locked app needs its pin before uninstalling.
                if (appDetail.isLocked) {
                    new AppPinDialog(this, appDetail, appPosition, "uninstall_app", null).showDialog();
                } else {
                    // Remembered so onUninstallResult knows which package's rows to remove.
                    appToBeDeleted = appDetail;
                    uninstallApp(appDetail.pkg, null);
                }
                break;
        }
    }

    public void onRemoveAdButtonClicked() {
        RemoveAdsPromptDialog.purchase(this);
    }

    /**
     * Reads the applied icon pack (iconBg, icon_mask, front_panel, launcherParam, themeAppIcons)
     * and themes the stored app icons; see IconPackHelper.
     */
    public void loadTheme() {
        com.calroro.computerlauncher2.helpers.IconPackHelper.load(this);
    }

    /**
     * Puts the promoted app of the ad stand-in on page 0 as an AppAdIcon, unless the user removed
     * it (its pkg is stored under "promotionAppPkg") or it is already there; every desktop page
     * gets the ad bitmap.
     */
    public void addAdIcon() {
        // Every created page gets the ad bitmap, even when no ad icon is placed.
        Bitmap ad = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.ad_icon);
        for (DesktopView view : desktopViewPagerAdapter.views.values()) view.adsBitmap = ad;
        String pkg = com.calroro.computerlauncher2.ads.AdStandIn.PKG;
        // The app already stored under "promotionAppPkg" is not put back.
        if (pkg.equals(androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("promotionAppPkg", ""))) {
            return;
        }
        for (FolderHelper row : FolderHelper.getAllData("Desktop")) {
            // At most one ad icon on the desktop.
            if (row.item.type.equals("AppAdIcon")) return;
        }
        DesktopItem item = new DesktopItem();
        item.type = "AppAdIcon";
        item.label = com.calroro.computerlauncher2.ads.AdStandIn.LABEL;
        item.pkg = pkg;
        item.url = com.calroro.computerlauncher2.ads.AdStandIn.URL;
        item.pageNo = 0;
        // The result is not checked: on a full page 0 no ad icon is placed.
        addShortcut(item);
    }
}
