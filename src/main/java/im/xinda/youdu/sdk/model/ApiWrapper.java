/*
 * Wraps the core Api, built with a PlatformApiImpl and with this object as its callback, behind a
 * lazy singleton. Outgoing calls forward to the Api; most first check that they run on the main
 * thread and throw otherwise. Incoming On* callbacks from the core are passed to an
 * ApiWrapperCallback held only weakly. If setCallback has not been called, or the callback has
 * been garbage collected, the event is dropped. Login successes are debounced so that only the
 * first of a quick burst is forwarded.
 */
package im.xinda.youdu.sdk.model;

import com.vivo.push.util.VivoPushException;

import im.xinda.youdu.R;
import im.xinda.youdu.jgapi.AccountInfo;
import im.xinda.youdu.jgapi.Api;
import im.xinda.youdu.jgapi.ApiCallback;
import im.xinda.youdu.jgapi.AudioDecoder;
import im.xinda.youdu.jgapi.AudioEncoder;
import im.xinda.youdu.jgapi.CipherHttp;
import im.xinda.youdu.jgapi.MsgReadInfo;
import im.xinda.youdu.jgapi.NoticeInfo;
import im.xinda.youdu.jgapi.PlatformApi;
import im.xinda.youdu.jgapi.PushMsgInfo;
import im.xinda.youdu.jgapi.PushSessionInfo;
import im.xinda.youdu.jgapi.RedirectHttp;
import im.xinda.youdu.jgapi.TransmitInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.jgapi_impl.PlatformApiImpl;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.TaskManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 核心api的wrapper，对sdk中的其他模块提供api访问
 *
 */

public class ApiWrapper extends ApiCallback {

    /**
     * Created lazily by getInstance without locking. Because the constructor checks the thread,
     * the first getInstance call must be on the main thread or it throws.
     */
    private static ApiWrapper instance;
    private Api api = null;
    private PlatformApi platformApi = new PlatformApiImpl();
    /**
     * Starts at 0, so the first login success always passes the 1000 ms debounce in OnLoginSucc.
     */
    private long lastLoginSuccTime = 0;
    /**
     * Starts empty, so core events are dropped until setCallback runs. Only a weak reference is
     * held, so the caller must keep its own strong reference or events stop once the callback is
     * collected.
     */
    private WeakReference callbackRef = new WeakReference(null);

    /**
     * The thread is checked before the core Api is created, so no Api exists if construction
     * starts off the main thread.
     */
    private ApiWrapper() {
        checkMainThread();
        api = Api.CreateApi(platformApi, this);
    }

    /**
     * Throws IllegalStateException whenever the caller is not on the main thread. Most wrapper
     * methods call this before touching the Api.
     */
    private void checkMainThread() {
        if (!TaskManager.isMainThread()) {
            throw new IllegalStateException("call Api NOT in main thread");
        }
    }

    /**
     * Static: it needs no instance and does no thread check. A null domain or address is passed to
     * the core as an empty string.
     */
    public static void setCloudDnsAddress(String cloudDnsDomain,
                                          String cloudDnsAddress, int timeout) {
        if (null == cloudDnsDomain) {
            cloudDnsDomain = "";
        }
        if (null == cloudDnsAddress) {
            cloudDnsAddress = "";
        }
        Api.SetCloudDnsAddress(cloudDnsDomain, cloudDnsAddress, timeout);
    }

    /**
     * No locking: safe only while every caller is on the main thread, which the constructor
     * enforces for the first call.
     */
    public static ApiWrapper getInstance() {
        if (null == instance) {
            instance = new ApiWrapper();
        }
        return instance;
    }

    protected void logout() {
        checkMainThread();
        api.Logout();
    }

    public void receiveKeepAliveAlarm() {
        checkMainThread();
        api.OnReceiveKeepAliveAlarm();
    }

    public void proceedAccountLoginWithSmsCode(String smsCode) {
        checkMainThread();
        api.ProceedAccountLoginWithSmsCode(smsCode);
    }

    public void proceedAccountLoginWithEmailCode(String emailCode) {
        checkMainThread();
        api.ProceedAccountLoginWithEmailCode(emailCode);
    }

    public void proceedMobileLoginWithAccount(String account, String password) {
        checkMainThread();
        // Only the account is trimmed; the password goes through unchanged. A null account throws
        // NullPointerException from trim().
        api.ProceedMobileLoginWithAccount(account.trim(), password);
    }

    public void proceedMobileLoginWithSmsCode(String smsCode) {
        checkMainThread();
        api.ProceedMobileLoginWithSmsCode(smsCode);
    }

    public void relogin() {
        checkMainThread();
        api.Relogin();
    }

    public void requestExtraSmsCode() {
        checkMainThread();
        api.RequestExtraSmsCode();
    }

    public void requestLoginSmsCode(String smsCode, int verifyType) {
        checkMainThread();
        // The code is trimmed before sending, and a null code throws NullPointerException.
        api.RequestLoginSmsCode(smsCode.trim(), verifyType);
    }

    public void requestNeedSecondVerifySmsCode() {
        checkMainThread();
        api.RequestNeedSecondVerifySmsCode();
    }

    public void resetLastAccount(boolean resetAll) {
        checkMainThread();
        api.ResetLastAccount(resetAll);
    }

    public void reverseLogin(String authCode, int expiresIn) {
        checkMainThread();
        api.ReverseLogin(authCode, expiresIn);
    }

    public void saveAccountInfo() {
        checkMainThread();
        api.SaveAccountInfo();
    }

    public void setAccountIsAuth(boolean authed) {
        checkMainThread();
        api.SetAccountIsAuth(authed);
    }

    public void setAppOnForeground(boolean onForeground) {
        checkMainThread();
        api.SetAppOnForeground(onForeground);
    }

    public boolean checkSignature(String message, String signature) {
        checkMainThread();
        return api.CheckSignature(message, signature);
    }

    public int connectState() {
        checkMainThread();
        return api.ConnectState();
    }

    /**
     * The factory methods, URL and token getters, and detectIpAddress skip the main-thread check
     * that the other methods make.
     */
    public RedirectHttp createStatisRedirectHttp(String path) {
        return api.CreateRedirectHttp("statisc", path);
    }

    public AudioDecoder createAudioDecoder(String format) {
        return api.CreateAudioDecoder(format);
    }

    public AudioEncoder createAudioEncoder(String format) {
        return api.CreateAudioEncoder(format);
    }

    public CipherHttp createCipherHttp(String path) {
        return api.CreateCipherHttp(path);
    }

    public CipherHttp createCipherHttpIgnoreAuthed(String path) {
        return api.CreateCipherHttpIgnoreAuthed(path);
    }

    /**
     * 创建feedback的RedirectHttp连接
     */
    public RedirectHttp createFeedbackRedirectHttp(String path) {
        return api.CreateRedirectHttp("feedback", path);
    }

    public RedirectHttp createHelperRedirectHttp(String path) {
        return api.CreateRedirectHttp("helper", path);
    }

    public RedirectHttp createRedirectHttpWithFullUrl(final String urlstr) {
        return api.CreateRedirectHttpWithFullUrl(urlstr);
    }

    /**
     * Builds the same "statisc" redirect as createStatisRedirectHttp above.
     */
    public RedirectHttp createStatisRedirectHttpSecondary(String path) {
        return api.CreateRedirectHttp("statisc", path);
    }

    public RedirectHttp createUpgradeRedirectHttp(String path) {
        return api.CreateRedirectHttp("upgrade", path);
    }

    public void detectIpAddress(String oldVideoIp, int oldVideoPort) {
        api.DetectIpAddress(oldVideoIp, oldVideoPort);
    }

    public void disconnectAndStopRelogin() {
        checkMainThread();
        api.DisconnectAndStopRelogin();
    }

    public void fetchEnterpriseInfo(String frag) {
        checkMainThread();
        api.FetchEnterpriseInfo(frag);
    }

    public void fetchServerInfo(String embedAddr) {
        checkMainThread();
        api.FetchServerInfo(embedAddr);
    }

    public void followRcaUserState(ArrayList rcaIds) {
        checkMainThread();
        api.FollowRcaUserState(rcaIds);
    }

    public void followUserState(ArrayList gids) {
        checkMainThread();
        api.FollowUserState(gids);
    }

    public String getFullUrl(String httpPath, boolean needAuth) {
        return api.GetFullUrl(httpPath, needAuth);
    }

    public String getHttpToken() {
        return api.GetHttpToken();
    }

    public AccountInfo getLastAccountInfo() {
        checkMainThread();
        return api.GetLastAccountInfo();
    }

    public String getServerAddr(String type) {
        return api.GetServerAddr(type);
    }

    /**
     * getServiceUrl and getServerUrl both return getServerAddr(type) unchanged.
     */
    public String getServiceUrl(String type) {
        return getServerAddr(type);
    }

    public String getServerUrl(String type) {
        return getServerAddr(type);
    }

    public boolean isHttpTokenValid() {
        return api.IsHttpTokenValid();
    }

    public void loginWithUserName(String userName, int verifyType, String password) {
        checkMainThread();
        // The user name is trimmed and the password is not. A null user name throws
        // NullPointerException.
        api.LoginWithUserName(userName.trim(), verifyType, password);
    }

    @Override
    public void OnConnectStateChanged() {
        // Each On* handler reads the weak reference once into a local, so the null check and the
        // call use the same object even if it is collected in between.
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onConnectStateChanged();
        }
    }

    @Override
    public void OnDNSDetectResult(int result, String tag) {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onDnsDetectResult(result, tag);
        }
    }

    @Override
    public void OnFetchEnterpriseInfoFailed(int frag, String embedAddr) {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onFetchEnterpriseInfoFailed(frag, embedAddr);
        }
    }

    @Override
    public void OnFetchEnterpriseInfoSucc(ArrayList entAccounts) {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onFetchEnterpriseInfoSucc(entAccounts);
        }
    }

    @Override
    public void OnFetchServerInfoFailed(int frag, String embedAddr, ArrayList cachedServers) {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onFetchServerInfoFailed(frag, embedAddr, cachedServers);
        }
    }

    @Override
    public void OnFetchServerInfoSucc(ArrayList servers) {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onFetchServerInfoSucc(servers);
        }
    }

    @Override
    public String OnGetProductId() {
        // Answers the core with a string resource read through the client's Android context.
        return YDApiClient.INSTANCE.getContext().getResources()
                .getString(R.string.v1);
    }

    @Override
    public void OnKickOut(long reason, int reserved, String timestamp) {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onKickOut(reason, reserved, timestamp);
        }
    }

    @Override
    public void OnLoginFailed(int code, String authUrl) {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onLoginFailed(code, authUrl);
        }
    }

    @Override
    public void OnLoginSucc(long gid) throws VivoPushException {
        // Debounce: a success within 1000 ms of the last forwarded one is dropped. For example,
        // successes at t=5000 and t=5600 forward only the first. A later one at t=6200 is
        // forwarded, because 6200 - 5000 = 1200. Only forwarded calls update lastLoginSuccTime.
        long currTime = System.currentTimeMillis();
        if (currTime - lastLoginSuccTime < 1000) {
            return;
        }
        lastLoginSuccTime = currTime;
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            // A VivoPushException thrown by the callback propagates out of OnLoginSucc to the
            // core.
            tmpCallback.onLoginSucc(gid);
        }
    }

    @Override
    public void OnLogoutResult(int reason) {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onLogoutResult(reason);
        }
    }

    @Override
    public void OnMobileMsgRemindSwitchChanged(int msgRemindSwitch) {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onMobileMsgRemindSwitchChanged(msgRemindSwitch);
        }
    }

    @Override
    public void OnMsgRead(MsgReadInfo msgReadInfo) {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onMsgRead(msgReadInfo);
        }
    }

    @Override
    public void OnNewMessage(PushMsgInfo msg) {
        // The message is logged only in debug builds, before it is forwarded.
        if (Logger.DEBUG) {
            Logger.debug(msg.toString());
        }
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onNewMessage(msg);
        }
    }

    @Override
    public void OnNotice(NoticeInfo notice) {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onNotice(notice);
        }
    }

    @Override
    public void OnRcaUserState(ArrayList userStates) {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onRcaUserState(userStates);
        }
    }

    @Override
    public void OnReloginStart() {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onReloginStart();
        }
    }

    @Override
    public void OnSendSmsCodeFailed(int errorCode, String phoneNumber) {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onSendSmsCodeFailed(errorCode, phoneNumber);
        }
    }

    @Override
    public void OnSendSmsCodeSucc(int smsCodeTimeout, int smsCodeLength) {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onSendSmsCodeSucc(smsCodeTimeout, smsCodeLength);
        }
    }

    @Override
    public void OnSendSmsOrEmailCodeFailed(int errorcode, String errorMessage) {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onSendSmsOrEmailCodeFailed(errorcode, errorMessage);
        }
    }

    @Override
    public void OnSendSmsOrEmailCodeSucc(int emailCodeTimeout, int smsCodeTimeout) {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onSendSmsOrEmailCodeSucc(emailCodeTimeout, smsCodeTimeout);
        }
    }

    @Override
    public void OnSessionChanged(PushSessionInfo session) {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onSessionChanged(session);
        }
    }

    @Override
    public void OnStatisDataReceived(String jsonData) {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onStatisDataReceived(jsonData);
        }
    }

    @Override
    public void OnTcpServerLoggedIn(String tcpServerAddr, int tcpServerPort) {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onTcpServerLoggedIn(tcpServerAddr, tcpServerPort);
        }
    }

    @Override
    public void OnTransmit(TransmitInfo transmitInfo) {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onTransmit(transmitInfo);
        }
    }

    @Override
    public void OnUserState(ArrayList userStates) {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onUserState(userStates);
        }
    }

    @Override
    public void OnVerifySmsCodeFailed(int errorCode, String smsCode) {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onVerifySmsCodeFailed(errorCode, smsCode);
        }
    }

    @Override
    public void OnVerifySmsCodeSucc() {
        ApiWrapperCallback tmpCallback = (ApiWrapperCallback) callbackRef.get();
        if (null != tmpCallback) {
            tmpCallback.onVerifySmsCodeSucc();
        }
    }

    private volatile boolean vpnHooking;

    public void setCallback(ApiWrapperCallback callback) {
        // Replaces the previous callback. Passing null makes every later event be dropped.
        callbackRef = new WeakReference(callback);
    }

    public void setNetworkAvailable(boolean avail) {
        checkMainThread();
        // The second argument passed to the core is always true.
        api.SetNetworkAvailable(avail, true);
    }

    /**
     * Whether the security SDK's VPN carries the app's traffic. The core here has no switch for
     * it, so the state is only kept.
     */
    public void setVpnHooking(boolean hooking) {
        // Stored in a volatile field so a write from any thread is seen by later reads. No method
        // here reads it or forwards it to the Api.
        vpnHooking = hooking;
    }

    public void setStatisReportResult(boolean result) {
        checkMainThread();
        api.SetStatisReportResult(result);
    }

    public void unfollowUserState(ArrayList gids) {
        checkMainThread();
        api.UnfollowUserState(gids);
    }

    public void verifySmsCode(String smsCode) {
        checkMainThread();
        api.VerifySmsCode(smsCode);
    }

    /**
     * 系统事件回调
     */
    public interface ApiWrapperCallback {

        /**
         * One method for each forwarded core event, called from the matching On* handler with its
         * arguments unchanged.
         */
        void onConnectStateChanged();

        void onDnsDetectResult(int result, String tag);

        void onFetchEnterpriseInfoFailed(int frag, String embedAddr);

        void onFetchEnterpriseInfoSucc(ArrayList qs);

        void onFetchServerInfoFailed(int frag, String embedAddr, ArrayList qs);

        void onFetchServerInfoSucc(ArrayList server);

        void onKickOut(long reason, int reserved, String timestamp);

        void onLoginFailed(int code, String authUrl);

        /**
         * The only event allowed to throw a checked exception. It is passed on through
         * OnLoginSucc.
         */
        void onLoginSucc(long gid) throws VivoPushException;

        void onLogoutResult(int reason);

        void onMobileMsgRemindSwitchChanged(int msgRemindSwitch);

        void onMsgRead(MsgReadInfo msgReadInfo);

        void onNewMessage(PushMsgInfo msg);

        void onNotice(NoticeInfo notice);

        void onRcaUserState(ArrayList userStates);

        void onReloginStart();

        void onSendSmsCodeFailed(int errorCode, String phoneNumber);

        void onSendSmsCodeSucc(int smsCodeTimeout, int smsCodeLength);

        void onSendSmsOrEmailCodeFailed(int errorcode, String errorMessage);

        void onSendSmsOrEmailCodeSucc(int emailCodeTimeout, int smsCodeTimeout);

        void onSessionChanged(PushSessionInfo session);

        void onStatisDataReceived(String jsonData);

        void onTcpServerLoggedIn(String tcpServerAddr, int tcpServerPort);

        void onTransmit(TransmitInfo transmitInfo);

        void onUserState(ArrayList userStates);

        void onVerifySmsCodeFailed(int errorCode, String smsCode);

        void onVerifySmsCodeSucc();
    }
}
