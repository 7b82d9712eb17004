package com.garsadex.sdk;

import android.content.Context;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.base.SFSDKMode;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Front of the security SDK. Its VPN engine is the native emmsdk library, which this host does
 * not have, so no tunnel can be set up: a login is reported as failed and the status stays
 * unauthenticated.
 */
public class SFMobileSecuritySDK {
    public static final int AUTH_STATUS_NONE = 0;
    public static final int AUTH_STATUS_AUTHENTICATED = 3;
    static final int ERROR_ENGINE_UNAVAILABLE = -1;

    private static final SFMobileSecuritySDK instance = new SFMobileSecuritySDK();

    private final List<SFLogoutListener> logoutListeners = new CopyOnWriteArrayList<>();
    private volatile SFAuthResultListener authResultListener;
    private volatile int authStatus = AUTH_STATUS_NONE;

    public static SFMobileSecuritySDK getInstance() {
        return instance;
    }

    public boolean initSDK(Context context, SFSDKMode mode, int flags, Map<String, String> extras) {
        GarsadexCore.init(context);
        return true;
    }

    public int getAuthStatus() {
        return authStatus;
    }

    public void setAuthResultListener(SFAuthResultListener listener) {
        authResultListener = listener;
    }

    public void registerLogoutListener(SFLogoutListener listener) {
        if (!logoutListeners.contains(listener)) {
            logoutListeners.add(listener);
        }
    }

    public void startPasswordAuth(String server, String user, String password) {
        reportAuthFailed();
    }

    void reportAuthFailed() {
        SFAuthResultListener listener = authResultListener;
        if (listener != null) {
            listener.onAuthFailed(new SFBaseMessage(ERROR_ENGINE_UNAVAILABLE, "VPN engine unavailable"));
        }
    }

    public void logout() {
        authStatus = AUTH_STATUS_NONE;
        for (SFLogoutListener listener : logoutListeners) {
            listener.onLogout(SFLogoutType.LOGOUT_TYPE_USER, new SFBaseMessage(0, ""));
        }
    }

    /**
     * No login is ever pending, so there is nothing to cancel.
     */
    public void cancelAuth() {
    }
}
