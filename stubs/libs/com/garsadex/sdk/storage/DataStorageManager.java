package com.garsadex.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.garsadex.sdk.Internal.GarsadexCore;

/**
 * Stand-in for the security SDK's stored values (the app's shared preferences "garsadex_sdk"):
 * global values by key, the app lock's settings, the VPN login, and what it knows of the companion
 * apps.
 */
public final class DataStorageManager {

    private static final DataStorageManager INSTANCE = new DataStorageManager();

    private DataStorageManager() {
    }

    public static DataStorageManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return GarsadexCore.getContext().getSharedPreferences("garsadex_sdk", Context.MODE_PRIVATE);
    }

    public String getGlobalValue(String key) {
        return preferences().getString("global_" + key, null);
    }

    public void setGlobalValue(String key, String value) {
        preferences().edit().putString("global_" + key, value).apply();
    }

    public boolean getNativeAuthEnable() {
        return preferences().getBoolean("native_auth_enable", false);
    }

    public void setNativeAuthEnable(boolean enable) {
        preferences().edit().putBoolean("native_auth_enable", enable).apply();
    }

    /** The app lock's background; none is set, so the lock screen keeps its own. */
    public Drawable getNativeAuthBg() {
        return null;
    }

    public boolean isAllowChangeWallpaper() {
        return preferences().getBoolean("allow_change_wallpaper", false);
    }

    public String getInputHost() {
        return preferences().getString("input_host", "");
    }

    public String getLoginName() {
        return preferences().getString("login_name", "");
    }

    public String getComponentAppMark(String packageName) {
        return preferences().getString("component_mark_" + packageName, null);
    }

    public long getComponentInstallTime(String packageName) {
        return preferences().getLong("component_install_time_" + packageName, 0L);
    }
}
