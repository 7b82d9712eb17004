package com.garsadex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.base.SFRegetSmsListener;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSmsMessage;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the security SDK's front and its VPN engine (the native emmsdk library and its
 * tunnel, which this host does not have and which is not rebuilt). It sets up no tunnel: a login
 * is checked against the deployment's VPN accounts, as its gateway holds them
 * (stubs/host/vpn-accounts.properties in the working directory, or the file named by
 * -Dvpn.accounts), and answered on the main loop through the listeners. An account may first need
 * the SMS code (SFUemSDK's secondary authentication) or have to renew its password. The status
 * stays authenticated until logout.
 */
public class SFMobileSecuritySDK {
    public static final int AUTH_STATUS_NONE = 0;
    public static final int AUTH_STATUS_AUTHENTICATED = 3;
    static final int ERROR_UNKNOWN_SERVER = 1;
    static final int ERROR_WRONG_PASSWORD = 2;
    static final int ERROR_WRONG_SMS_CODE = 3;

    private static final SFMobileSecuritySDK instance = new SFMobileSecuritySDK();

    private final List<SFLogoutListener> logoutListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile SFAuthResultListener authResultListener;
    private volatile int authStatus = AUTH_STATUS_NONE;
    /** The user whose login waits on the SMS code, or null. */
    private volatile String smsPendingUser;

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
        Properties accounts = accounts();
        String expected = accounts.getProperty(user + ".password");
        smsPendingUser = null;
        if (!server.equalsIgnoreCase(accounts.getProperty("server", ""))) {
            reportAuthFailed(ERROR_UNKNOWN_SERVER, "Cannot reach the VPN server " + server);
        } else if (expected == null || !expected.equals(password)) {
            reportAuthFailed(ERROR_WRONG_PASSWORD, "Wrong VPN user name or password");
        } else if (Boolean.parseBoolean(accounts.getProperty(user + ".renew"))) {
            reportProgress(SFAuthType.AUTH_TYPE_RENEW_PASSWORD, "The VPN password has expired");
        } else if (Boolean.parseBoolean(accounts.getProperty(user + ".sms"))) {
            smsPendingUser = user;
            reportProgress(SFAuthType.AUTH_TYPE_SMS, "A verification code has been sent to the account's mobile phone");
        } else {
            reportAuthSuccess();
        }
    }

    /** SFUemSDK's secondary authentication: the SMS code of the login that waits on it. */
    void checkSmsCode(Map<String, String> info) {
        boolean sent = smsPendingUser != null && String.valueOf(info.get("svpn_inputsms")).equals(accounts().getProperty("sms.code"));
        smsPendingUser = null;
        if (sent) {
            reportAuthSuccess();
        } else {
            reportAuthFailed(ERROR_WRONG_SMS_CODE, "Wrong verification code");
        }
    }

    /** SFUemSDK's new SMS code: sent again while a login waits on one. */
    void regetSmsCode(SFRegetSmsListener listener) {
        boolean waiting = smsPendingUser != null;
        mainHandler.post(() -> listener.onRegetSmsCode(waiting, waiting
                ? new SFSmsMessage(0, "") : new SFSmsMessage(ERROR_WRONG_SMS_CODE, "No login waits on a verification code")));
    }

    private void reportAuthSuccess() {
        authStatus = AUTH_STATUS_AUTHENTICATED;
        answer(listener -> listener.onAuthSuccess(new SFBaseMessage(0, "")));
    }

    private void reportProgress(SFAuthType type, String text) {
        answer(listener -> listener.onAuthProgress(type, new SFBaseMessage(0, text)));
    }

    private void reportAuthFailed(int code, String text) {
        answer(listener -> listener.onAuthFailed(new SFBaseMessage(code, text)));
    }

    /** Hands the event to the result listener on the main loop, as the engine answers. */
    private void answer(Consumer<SFAuthResultListener> event) {
        SFAuthResultListener listener = authResultListener;
        if (listener != null) {
            mainHandler.post(() -> event.accept(listener));
        }
    }

    /** The deployment's VPN accounts, read at each login as the gateway answers it. */
    private static Properties accounts() {
        Properties accounts = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("vpn.accounts", "stubs/host/vpn-accounts.properties"))) {
            accounts.load(in);
        } catch (IOException e) {
            // no gateway's accounts here: every login is refused
        }
        return accounts;
    }

    public void logout() {
        authStatus = AUTH_STATUS_NONE;
        smsPendingUser = null;
        for (SFLogoutListener listener : logoutListeners) {
            listener.onLogout(SFLogoutType.LOGOUT_TYPE_USER, new SFBaseMessage(0, "Logged out of the VPN"));
        }
    }

    /**
     * Ends a login that waits on the SMS code.
     */
    public void cancelAuth() {
        smsPendingUser = null;
    }
}
