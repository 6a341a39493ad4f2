/*
 * Exercises the taskbar of MainActivity: the notification centre and its badges, pinned and recent
 * taskbar apps, the contacts panel, search, the brightness slider, navigation-key flags, start-up
 * dialogs and the clock. Each test gets a freshly built activity in field a. Notifications are fed
 * through a NotificationService built by Robolectric, and contacts through a stub ContentProvider.
 * The helpers lay out lists to reach rows, read launched intents from the application's queue, and
 * fetch the latest AlertDialog.
 */
package com.calroro.computerlauncher2.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.al.logic.studio.winx.launcher.zk.R;
import com.calroro.computerlauncher2.dialogs.NavKeysConfirmDialog;
import com.calroro.computerlauncher2.model.AppAttributes;
import com.calroro.computerlauncher2.model.AppDetail;
import com.calroro.computerlauncher2.services.NotificationService;
import com.calroro.computerlauncher2.util.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import model.DesktopItem;
import storage.LockedApp;

@RunWith(RobolectricTestRunner.class)
public class TaskbarTest {
    private MainActivity a;
    /**
     * Shared fixture app: package com.cal with component com.cal.Main and label Calendar.
     */
    private final AppDetail cal = new AppDetail("com.cal", "Calendar", "com.cal.Main", 0, true, false, "");

    @Before
    public void start() {
        NotificationService.instance = null; // a service of an earlier test
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during activity setup before any test body runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lays the list out at 600x800 so its children exist. getChildAt returns null when fewer than
     * i + 1 rows are shown, which one test uses to check for an empty list.
     */
    private View row(View list, int i) {
        RecyclerView rv = (RecyclerView) list;
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 600, 800);
        return rv.getChildAt(i);
    }

    private Intent started() {
        // Reads from the application's queue, which also captures starts that don't go through the
        // activity, such as a PendingIntent being sent. Each call consumes one intent.
        return shadowOf(a.getApplication()).getNextStartedActivity();
    }

    private static AlertDialog dialog() {
        // Casts the latest dialog of any kind, so it only works while the newest dialog is an
        // AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void post(NotificationService s, String pkg, int id) {
        // The request code is id, so two posts for the same package still get distinct
        // PendingIntents. Each one fires the action pkg + ".OPEN".
        Notification n = new Notification.Builder(s, "c").setSmallIcon(R.drawable.warning)
                .setContentTitle("Mail " + id).setContentIntent(PendingIntent.getActivity(s, id,
                        new Intent(pkg + ".OPEN"), PendingIntent.FLAG_IMMUTABLE)).build();
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 0, 0, n,
                Process.myUserHandle(), null, 0);
        // The notification is added to the shadow's active list first, so getActiveNotifications()
        // reflects it. Then onNotificationPosted is called by hand, because no system delivers it.
        shadowOf(s).addActiveNotification(sbn);
        s.onNotificationPosted(sbn);
    }

    @Test
    public void twoNotificationsBadgeTheAppAndATapRemovesOne() {
        NotificationService s = Robolectric.buildService(NotificationService.class).create().get();
        DesktopItem icon = new DesktopItem();
        icon.type = "AppIcon";
        icon.pkg = "com.mail";
        // The icon is added straight into desktop page 0, so the service finds it by package and
        // bumps noti_count: two posts make it 2.
        a.desktopViewPagerAdapter.views.get(0).mViews.add(icon);
        for (int id = 1; id <= 2; id++) post(s, "com.mail", id);
        assertEquals(2, icon.noti_count);
        ImageView bell = a.findViewById(R.id.iv_notification);
        assertEquals(R.drawable.notification_waiting_icon, shadowOf(bell.getDrawable()).getCreatedFromResId());
        bell.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_action_center).getVisibility());
        // Row 0 is the newer Mail 2. Tapping it fires its intent and removes it from both the list
        // and the service's active notifications, leaving Mail 1 and a badge of 1.
        row(a.findViewById(R.id.rv_notifications), 0).performClick();
        assertEquals("com.mail.OPEN", started().getAction());
        assertEquals(1, a.notificationList.size());
        assertEquals("Mail 1", a.notificationList.get(0).tv_title);
        assertEquals(1, icon.noti_count);
        assertEquals(1, s.getActiveNotifications().length);
        // The badge is reset to 0 before the icon is stored. addShortcut reloads the page with new
        // item instances, so the loop looks the icon up again by package, and its count of 1 must
        // have been restored from the remaining notification.
        icon.label = "Mail";
        icon.noti_count = 0;
        icon.infoName = "com.mail.Main";
        assertTrue(a.addShortcut(icon)); // stored: the page reloads and keeps the badge
        for (DesktopItem item : a.desktopViewPagerAdapter.views.get(0).mViews) {
            if ("com.mail".equals(item.pkg)) icon = item;
        }
        assertEquals(1, icon.noti_count);
    }

    @Test
    public void tappedSystemNotificationsStayListed() {
        NotificationService s = Robolectric.buildService(NotificationService.class).create().get();
        for (String pkg : new String[]{"android", "com.android.systemui", "com.android.settings"}) post(s, pkg, 1);
        a.findViewById(R.id.iv_notification).performClick();
        // All three system-package rows are tapped and the first launch is android.OPEN, yet none
        // of them is removed from the list or from the service.
        for (int i = 0; i < 3; i++) row(a.findViewById(R.id.rv_notifications), i).performClick();
        assertEquals("android.OPEN", started().getAction());
        assertEquals(3, a.notificationList.size());
        assertEquals(3, s.getActiveNotifications().length);
    }

    @Test
    public void pinnedAppOpensAsksPinWhenLockedAndUnpins() {
        a.pinToTaskbar(cal);
        // Pinning the same app twice keeps a single entry.
        a.pinToTaskbar(cal);
        assertEquals(1, a.taskbarApps.size());
        View pinned = a.findViewById(R.id.rv_taskbar_pinned);
        row(pinned, 0).performClick();
        assertEquals("com.cal.Main", started().getComponent().getClassName());
        row(pinned, 0).performLongClick();
        // Option 0 of the long-press popup opens the app, just like a tap.
        row(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView(), 0).performClick();
        assertEquals("com.cal.Main", started().getComponent().getClassName());
        LockedApp locked = new LockedApp();
        locked.name = "Calendar";
        locked.pkg = "com.cal";
        locked.infoName = "com.cal.Main";
        // Adding a LockedApp whose pkg matches makes the next tap show the PIN-required dialog
        // instead of launching.
        a.lockedApps.add(locked);
        row(pinned, 0).performClick();
        assertEquals("Security pin required to open app", shadowOf(dialog()).getMessage());
        assertNull(started());
        row(pinned, 0).performLongClick();
        // Option 1 unpins. The list stored under taskbar_apps becomes the empty JSON-style list.
        row(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView(), 1).performClick();
        assertTrue(a.taskbarApps.isEmpty());
        assertEquals("[]", SettingsHelper.getList(a, "taskbar_apps"));
    }

    @Test
    public void recentAppOpensAndIsRemovedFromList() {
        // A recent entry needs no pinning. Options 0 and 1 of taskbarPopup open it and remove it,
        // after which the list has no rows.
        a.addRecentApp(new AppAttributes(0, "Calendar", "AppIcon", "com.cal", "com.cal.Main", false, false, true));
        View recent = a.findViewById(R.id.rv_taskbar_recent);
        row(recent, 0).performClick();
        assertEquals("com.cal", started().getComponent().getPackageName());
        row(recent, 0).performLongClick();
        row(a.taskbarPopup.getContentView(), 0).performClick();
        assertEquals("com.cal", started().getComponent().getPackageName());
        row(recent, 0).performLongClick();
        row(a.taskbarPopup.getContentView(), 1).performClick();
        assertTrue(a.recentAppInfo.isEmpty());
        assertNull(row(recent, 0));
    }

    /**
     * Stub contacts provider that answers every query with one row. A one-column projection gets
     * the phone number. Any other projection gets id 7, the name Ann and a null third column, so
     * the projection must have three columns.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(projection.length == 1 ? new Object[]{"555-0100"} : new Object[]{7L, "Ann", null});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void contactOpensCallsAndGoesToDesktop() {
        // Registered under the contacts authority, so the activity's contact queries reach the
        // stub above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        a.findViewById(R.id.iv_people).performClick();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The permission is granted and the result callback is invoked by hand with request code
        // 6, as if the system had answered the request made when the panel was opened.
        a.onRequestPermissionsResult(6, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        View contacts = a.findViewById(R.id.rv_contacts);
        row(contacts, 0).performClick();
        // The contact URI is built from the stub's id 7.
        assertEquals("content://com.android.contacts/contacts/7", started().getDataString());
        a.findViewById(R.id.iv_people).performClick();
        // The people panel is opened again before each long press. Option 0 dials the stub's
        // number and option 1 adds a ContactIcon named Ann to desktop page 0.
        row(contacts, 0).performLongClick();
        row(a.taskbarPopup.getContentView(), 0).performClick();
        assertEquals("tel:555-0100", started().getDataString());
        a.findViewById(R.id.iv_people).performClick();
        row(contacts, 0).performLongClick();
        row(a.taskbarPopup.getContentView(), 1).performClick();
        boolean found = false;
        for (DesktopItem item : a.desktopViewPagerAdapter.views.get(0).mViews) {
            found |= item.type.equals("ContactIcon") && item.label.equals("Ann");
        }
        assertTrue(found);
    }

    @Test
    public void searchShowsMatchingAppsAndLaunches() {
        a.appList.add(new AppDetail("com.mail", "Mail", "com.mail.Main", 0, true, false, ""));
        a.appList.add(cal);
        a.findViewById(R.id.iv_search).performClick();
        ((EditText) a.findViewById(R.id.et_search)).setText("CAL");
        View results = a.findViewById(R.id.rv_search_results);
        assertEquals(1, ((RecyclerView) results).getAdapter().getItemCount());
        row(results, 0).performClick();
        assertEquals("com.cal.Main", started().getComponent().getClassName());
        assertEquals(View.GONE, a.findViewById(R.id.ll_cortana).getVisibility());
    }

    @Test
    public void sliderWritesBrightnessUnlessAutomatic() {
        a.findViewById(R.id.iv_notification).performClick();
        SeekBar sb = a.findViewById(R.id.sb_brightness);
        assertTrue(sb.isEnabled());
        // The listener is called directly with fromUser true, and it writes 120 to the system
        // brightness setting.
        shadowOf(sb).getOnSeekBarChangeListener().onProgressChanged(sb, 120, true);
        assertEquals(120, Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        sb.performLongClick(); // calibrate: the brightness now is the slider's maximum
        ((CheckBox) dialog().findViewById(androidx.appcompat.R.id.checkbox)).setChecked(true);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(120, sb.getMax());
        // Mode 1 is automatic brightness. Closing and reopening the action centre makes it read
        // the mode again and disable the slider.
        Settings.System.putInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        a.findViewById(R.id.iv_notification).performClick();
        a.findViewById(R.id.iv_notification).performClick();
        assertFalse(sb.isEnabled());
    }

    @Test
    public void navKeysChoiceChangesWindowFlags() {
        // Confirming choice 0 and then calling setFlags sets both the hide-navigation and
        // fullscreen bits. Storing Show Navigation Keys and calling setFlags again clears the
        // hide-navigation bit.
        new NavKeysConfirmDialog(a, 0).showDialog();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.setFlags();
        int flags = a.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                flags & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
        SettingsHelper.setNavKeysSelection(a, "Show Navigation Keys");
        a.setFlags();
        assertEquals(0, a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Test
    public void removeAdsStaysUnpaidThenFiveStarsOpenTheStore() {
        // Declining the offer shown on first start leads straight to the remove-ads prompt.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // the first start's offer
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.remove_ads_prompt_msg), shadowOf(dialog()).getMessage());
        // Setting the preference to true lets showStartDialogs offer removal again. Accepting it
        // ends in the unpaid-purchase toast.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("showRemoveAdDialog", true).commit();
        a.showStartDialogs();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.purchase_unpaid), ShadowToast.getTextOfLatestToast());
        a.showStartDialogs();
        AlertDialog rating = dialog();
        ((RatingBar) rating.findViewById(R.id.dialog_rating_rating_bar)).setRating(5);
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(started().getDataString().contains("play.google.com/store/apps/details?id="));
    }

    @Test
    public void clockShowsTheDateInTheChosenFormat() {
        // The clock text must end with today's date in the stored pattern.
        SettingsHelper.setDateFormat(a, "yyyy/MM/dd");
        a.updateClock();
        String clock = ((android.widget.TextView) a.findViewById(R.id.tv_clock)).getText().toString();
        assertTrue(clock.endsWith(new SimpleDateFormat("yyyy/MM/dd").format(new Date())));
    }
}
