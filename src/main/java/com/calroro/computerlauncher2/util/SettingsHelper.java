/*
 * Wraps the default SharedPreferences with one typed getter and setter per launcher setting, each
 * naming its key and default in one place. Getters read with that default, so a key that was never
 * written behaves as the default without any setup step. Setters all go through put, which picks
 * the editor method from the value's runtime type and applies the change asynchronously. Lists are
 * kept as JSON array text under keys chosen by the caller, and isHiddenApp searches one of them.
 */
package com.calroro.computerlauncher2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every setting of the launcher, kept in the default shared preferences (the same file that
 * ColorsAdapter and the desktop menus write directly).
 */
public class SettingsHelper {

    /**
     * Each call looks the preferences up again, so any Context of the app can be passed.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Accepts only Boolean, Integer and String; any other value fails the String cast. apply
     * writes to disk in the background, but later reads in this process already see the new value.
     */
    private static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else editor.putString(key, (String) value);
        editor.apply();
    }

    public static boolean getIsFirstStart(Context context) {
        // True until setIsFirstStart(false) is stored, so a fresh install or cleared data counts
        // as a first start.
        return prefs(context).getBoolean("first_start", true);
    }

    public static void setIsFirstStart(Context context, boolean firstStart) {
        put(context, "first_start", firstStart);
    }

    public static String getAppPin(Context context) {
        return prefs(context).getString("app_pin", "");
    }

    public static void setAppPin(Context context, String pin) {
        put(context, "app_pin", pin);
    }

    public static String getDateFormat(Context context) {
        // ClockWidget formats the date with this pattern and falls back to the device format when
        // the stored pattern is invalid.
        return prefs(context).getString("date_format", "MM/dd/yyyy");
    }

    public static void setDateFormat(Context context, String format) {
        put(context, "date_format", format);
    }

    public static int getDesktopAppColor(Context context) {
        // Stored as a packed ARGB int, unlike the start menu colour, which is kept as text.
        return prefs(context).getInt("desktop_app_color", Color.WHITE);
    }

    public static void setDesktopAppColor(Context context, int color) {
        put(context, "desktop_app_color", color);
    }

    public static boolean getGestureEnabled(Context context) {
        return prefs(context).getBoolean("gesture_enabled", true);
    }

    public static void setGestureEnabled(Context context, boolean enabled) {
        put(context, "gesture_enabled", enabled);
    }

    public static int getGridPos(Context context) {
        return prefs(context).getInt("grid_pos", 0);
    }

    public static void setGridPos(Context context, int pos) {
        put(context, "grid_pos", pos);
    }

    public static boolean getIsGridInitialised(Context context) {
        return prefs(context).getBoolean("grid_initialised", false);
    }

    public static void setIsGridInitialised(Context context, boolean initialised) {
        put(context, "grid_initialised", initialised);
    }

    public static boolean getIsListView(Context context) {
        return prefs(context).getBoolean("is_list_view", true);
    }

    public static void setIsListView(Context context, boolean isListView) {
        put(context, "is_list_view", isListView);
    }

    public static boolean getIsTintEnabled(Context context) {
        return prefs(context).getBoolean("tint_enabled", false);
    }

    public static void setIsTintEnabled(Context context, boolean enabled) {
        put(context, "tint_enabled", enabled);
    }

    public static boolean getPortFirstTime(Context context, String page) {
        // The key is built per page, e.g. page "home" reads "port_first_time_home"; portrait and
        // landscape are tracked apart, and each stays true until it is set.
        return prefs(context).getBoolean("port_first_time_" + page, true);
    }

    public static void setPortFirstTime(Context context, String page, boolean firstTime) {
        put(context, "port_first_time_" + page, firstTime);
    }

    public static boolean getLandFirstTime(Context context, String page) {
        return prefs(context).getBoolean("land_first_time_" + page, true);
    }

    public static void setLandFirstTime(Context context, String page, boolean firstTime) {
        put(context, "land_first_time_" + page, firstTime);
    }

    /**
     * The installed icon pack chosen as theme, or "" when none is applied.
     */
    public static String getPkgName(Context context) {
        return prefs(context).getString("theme_pkg_name", "");
    }

    public static void setPkgName(Context context, String pkgName) {
        put(context, "theme_pkg_name", pkgName);
    }

    public static String getStartMenuTextColor(Context context) {
        // Kept as colour text such as "#FFFFFF", so the caller must parse it before use.
        return prefs(context).getString("start_menu_text_color", "#FFFFFF");
    }

    public static void setStartMenuTextColor(Context context, String color) {
        put(context, "start_menu_text_color", color);
    }

    public static int getMaxBrightness(Context context) {
        return prefs(context).getInt("max_brightness", 255);
    }

    public static void setMaxBrightness(Context context, int brightness) {
        put(context, "max_brightness", brightness);
    }

    public static String getNavKeysSelection(Context context) {
        return prefs(context).getString("nav_keys_selection", "Show Status Bar");
    }

    public static void setNavKeysSelection(Context context, String selection) {
        put(context, "nav_keys_selection", selection);
    }

    public static boolean getRefreshGrid(Context context) {
        return prefs(context).getBoolean("refresh_grid", false);
    }

    public static void setRefreshGrid(Context context, boolean refresh) {
        put(context, "refresh_grid", refresh);
    }

    public static boolean getIsClassicStartMenu(Context context) {
        return prefs(context).getBoolean("classic_start_menu", false);
    }

    public static void setIsClassicStartMenu(Context context, boolean classic) {
        put(context, "classic_start_menu", classic);
    }

    /**
     * Base address of the themes market (the stand-in server in stubs/market on this machine).
     */
    public static String getMarketAddress(Context context) {
        return prefs(context).getString("market_address", "http://127.0.0.1:8765");
    }

    public static void setMarketAddress(Context context, String address) {
        put(context, "market_address", address);
    }

    /**
     * True when AppsListActivity stored this app as hidden: "hidden_apps" holds a JSON array of
     * pkg + "/" + infoName + "/" + userId strings.
     */
    public static boolean isHiddenApp(Context context, String pkg, String infoName, long userId) {
        // The key must match the stored text exactly, e.g. pkg "a.b", infoName "a.b.Main" and user
        // 0 give "a.b/a.b.Main/0"; each call parses the whole list and scans it in order.
        String key = pkg + "/" + infoName + "/" + userId;
        try {
            JSONArray hidden = new JSONArray(getList(context, "hidden_apps"));
            for (int i = 0; i < hidden.length(); i++) {
                if (key.equals(hidden.optString(i))) return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A stored list (pinned tiles, recent apps, taskbar apps, hidden apps) as JSON text, "[]" when
     * none is stored.
     */
    public static String getList(Context context, String key) {
        // The "[]" default lets callers build a JSONArray straight away and get an empty list.
        return prefs(context).getString(key, "[]");
    }

    public static void setList(Context context, String key, String json) {
        // The text is stored as given, without checking; text that isn't valid JSON makes
        // isHiddenApp report false later.
        put(context, key, json);
    }
}
