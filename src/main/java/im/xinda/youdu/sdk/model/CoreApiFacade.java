/*
 * Wraps one Api object, created with a PlatformApiImpl and this facade as its ApiCallback, so that
 * app requests go out through thin forwarding methods and Api events come back through the On*
 * overrides to a single listener. Most forwarding methods first call checkMainThread and throw
 * IllegalStateException when they run on another thread; the factory, URL, token and DNS-detect
 * methods skip that check. Each On* override reads the weakly held listener and drops the event
 * when none is set or it has been collected. getInstance must first run on the main thread because
 * construction performs the same check, and setListener must run before events can reach anyone.
 */
package im.xinda.youdu.sdk.model;

import com.vivo.push.util.VivoPushException;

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

import im.xinda.youdu.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CoreApiFacade extends ApiCallback {
    /**
     * Lazily created by getInstance without synchronization, so creation relies on the main-thread
     * check in the constructor.
     */
    private static CoreApiFacade instance;
    /**
     * Millisecond time of the last login success passed to the listener; starting at 0 lets the
     * first success through, since the current time minus 0 is far above the one-second window.
     */
    private long lastLoginTime;
    private PlatformApi platformApi;
    private Api api;
    /**
     * Held weakly, so this facade never keeps the listener alive; starts as an empty reference so
     * events before setListener find null instead of throwing.
     */
    private WeakReference<CoreApiListener> listenerRef;

    private CoreApiFacade() {
        lastLoginTime = 0;
        platformApi = new PlatformApiImpl();
        api = null;
        listenerRef = new WeakReference(null);
        // The thread check runs before Api.CreateApi, so a construction off the main thread fails
        // before any Api exists and leaves instance null.
        checkMainThread();
        // Passes this as the callback while the constructor is still running, so every On*
        // override below is how this Api reports back.
        api = Api.CreateApi(platformApi, this);
    }

    /**
     * Static and without a thread check, so it can run before getInstance; null addresses become
     * empty strings before they are handed to Api.
     */
    public static void setCloudDnsAddress(String onlineDnsUrl, String offlineDnsUrl, int timeout) {
        onlineDnsUrl = onlineDnsUrl == null ? "" : onlineDnsUrl;
        offlineDnsUrl = offlineDnsUrl == null ? "" : offlineDnsUrl;
        Api.SetCloudDnsAddress(onlineDnsUrl, offlineDnsUrl, timeout);
    }

    private void checkMainThread() {
        if (!TaskManager.isMainThread()) {
            throw new IllegalStateException("call Api NOT in main thread");
        }
    }

    /**
     * Not synchronized; a second thread reaching here during creation could build another facade,
     * but the constructor's thread check rejects any caller that is not the main thread.
     */
    public static CoreApiFacade getInstance() {
        if (instance == null) {
            instance = new CoreApiFacade();
        }
        return instance;
    }

    /**
     * Protected, so only this package or subclasses can start a logout; the outcome arrives later
     * through OnLogoutResult.
     */
    protected void logout() {
        checkMainThread();
        api.Logout();
    }

    public void onReceiveKeepAliveAlarm() {
        checkMainThread();
        api.OnReceiveKeepAliveAlarm();
    }

    public void accountLoginWithSmsCode(String pin) {
        checkMainThread();
        api.ProceedAccountLoginWithSmsCode(pin);
    }

    public void accountLoginWithEmailCode(String pin) {
        checkMainThread();
        api.ProceedAccountLoginWithEmailCode(pin);
    }


    public void mobileLoginWithAccount(String mobile, String password) {
        checkMainThread();
        // Only the mobile number is trimmed, so "  138 " becomes "138" while the password is sent
        // exactly as typed; a null mobile throws NullPointerException before Api is called.
        api.ProceedMobileLoginWithAccount(mobile.trim(), password);
    }

    public void mobileLoginWithSmsCode(String pin) {
        checkMainThread();
        api.ProceedMobileLoginWithSmsCode(pin);
    }

    public void relogin() {
        checkMainThread();
        api.Relogin();
    }

    public void requestExtraSmsCode() {
        checkMainThread();
        api.RequestExtraSmsCode();
    }

    public void requestLoginSmsCode(String mobile, int check_account) {
        checkMainThread();
        // Trims the mobile number as in mobileLoginWithAccount; the outcome comes back through
        // OnSendSmsCodeSucc or OnSendSmsCodeFailed.
        api.RequestLoginSmsCode(mobile.trim(), check_account);
    }

    public void requestNeedSecondVerifySmsCode() {
        checkMainThread();
        api.RequestNeedSecondVerifySmsCode();
    }

    public void resetLastAccount(boolean pre_logged_out) {
        checkMainThread();
        api.ResetLastAccount(pre_logged_out);
    }

    public void reverseLogin(String account, int eid) {
        checkMainThread();
        api.ReverseLogin(account, eid);
    }

    public void saveAccountInfo() {
        checkMainThread();
        api.SaveAccountInfo();
    }

    public void setAccountIsAuth(boolean isAuth) {
        checkMainThread();
        api.SetAccountIsAuth(isAuth);
    }

    public void setAppOnForeground(boolean isForeground) {
        checkMainThread();
        api.SetAppOnForeground(isForeground);
    }

    /**
     * Shows the pattern every forwarding override uses: the weak reference is read once into a
     * local, so the listener cannot vanish between the null check and the call.
     */
    @Override
    public void OnConnectStateChanged() {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onConnectStateChanged();
        }
    }

    @Override
    public void OnDNSDetectResult(int srvid, String name) {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onDnsDetectResult(srvid, name);
        }
    }

    @Override
    public void OnFetchEnterpriseInfoFailed(int error_code, String error_message) {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onFetchEnterpriseInfoFailed(error_code, error_message);
        }
    }

    @Override
    public void OnFetchEnterpriseInfoSucc(ArrayList arrayList) {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onFetchEnterpriseInfoSucc(arrayList);
        }
    }

    @Override
    public void OnFetchServerInfoFailed(int error_code, String error_message, ArrayList name) {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onFetchServerInfoFailed(error_code, error_message, name);
        }
    }

    @Override
    public void OnFetchServerInfoSucc(ArrayList arrayList) {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onFetchServerInfoSucc(arrayList);
        }
    }

    /**
     * Answered here instead of by the listener: the product id is read from the app's string
     * resources through the context held by YDApiClient.INSTANCE.
     */
    @Override
    public String OnGetProductId() {
        return YDApiClient.INSTANCE.getContext().getResources().getString(R.string.product_id);
    }

    @Override
    public void OnKickOut(long other_client_id, int other_client_type, String other_client_extend) {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onKickOut(other_client_id, other_client_type, other_client_extend);
        }
    }

    @Override
    public void OnLoginFailed(int error_code, String error_message) {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onLoginFailed(error_code, error_message);
        }
    }

    /**
     * Repeated successes within one second are dropped. With a success forwarded at 5000 ms, one
     * at 5600 ms gives 600 < 1000 and returns; one at 6200 ms gives 1200 and is forwarded. Dropped
     * calls do not update lastLoginTime, so the window counts from the last forwarded success.
     */
    @Override
    public void OnLoginSucc(long client_id) throws VivoPushException {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLoginTime < 1000) {
            return;
        }
        // Recorded before the listener runs, so the window still starts here if the listener
        // throws VivoPushException.
        lastLoginTime = currentTime;
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onLoginSucc(client_id);
        }
    }

    @Override
    public void OnLogoutResult(int error_code) {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onLogoutResult(error_code);
        }
    }

    @Override
    public void OnMobileMsgRemindSwitchChanged(int mobile_msg_remind_switch) {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onMobileMsgRemindSwitchChanged(mobile_msg_remind_switch);
        }
    }

    @Override
    public void OnMsgRead(MsgReadInfo read_info) {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onMsgRead(read_info);
        }
    }

    @Override
    public void OnNewMessage(PushMsgInfo new_msg) {
        // The message text is logged only when Logger.DEBUG is set; in that mode toString is
        // called on new_msg before the listener sees it.
        if (Logger.DEBUG) {
            Logger.debug(new_msg.toString());
        }
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onNewMessage(new_msg);
        }
    }

    @Override
    public void OnNotice(NoticeInfo arg1) {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onNotice(arg1);
        }
    }

    @Override
    public void OnRcaUserState(ArrayList state) {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onRcaUserState(state);
        }
    }

    @Override
    public void OnReloginStart() {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onReloginStart();
        }
    }

    @Override
    public void OnSendSmsCodeFailed(int error_code, String error_message) {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onSendSmsCodeFailed(error_code, error_message);
        }
    }

    /**
     * The count arrives as left and reaches the listener in the parameter named timeout_seconds.
     */
    @Override
    public void OnSendSmsCodeSucc(int sms_id, int left) {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onSendSmsCodeSucc(sms_id, left);
        }
    }

    @Override
    public void OnSendSmsOrEmailCodeFailed(int error_code, String error_message) {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onSendSmsOrEmailCodeFailed(error_code, error_message);
        }
    }

    @Override
    public void OnSendSmsOrEmailCodeSucc(int sms_id, int left) {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onSendSmsOrEmailCodeSucc(sms_id, left);
        }
    }

    @Override
    public void OnSessionChanged(PushSessionInfo session_info) {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onSessionChanged(session_info);
        }
    }

    @Override
    public void OnStatisDataReceived(String data) {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onStatisDataReceived(data);
        }
    }

    /**
     * The app string and error code reach the listener in onTcpServerLoggedIn's parameters named
     * ip and port.
     */
    @Override
    public void OnTcpServerLoggedIn(String app, int err_code) {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onTcpServerLoggedIn(app, err_code);
        }
    }

    @Override
    public void OnTransmit(TransmitInfo info) {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onTransmit(info);
        }
    }

    @Override
    public void OnUserState(ArrayList states) {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onUserState(states);
        }
    }

    @Override
    public void OnVerifySmsCodeFailed(int error_code, String error_message) {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onVerifySmsCodeFailed(error_code, error_message);
        }
    }

    @Override
    public void OnVerifySmsCodeSucc() {
        CoreApiListener listener = listenerRef.get();
        if (listener != null) {
            listener.onVerifySmsCodeSucc();
        }
    }

    /**
     * Replaces any earlier listener, as only one is kept; the caller must keep its own strong
     * reference, or the listener can be collected and later events dropped.
     */
    public void setListener(CoreApiListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public void setNetworkAvailable(boolean is_available) {
        checkMainThread();
        // The second argument to Api is fixed at true; callers control only availability.
        api.SetNetworkAvailable(is_available, true);
    }


    public void setStatisReportResult(boolean ok) {
        checkMainThread();
        api.SetStatisReportResult(ok);
    }

    public void unfollowUserState(ArrayList<Long> gids) {
        checkMainThread();
        api.UnfollowUserState(gids);
    }

    public void verifySmsCode(String pin) {
        checkMainThread();
        api.VerifySmsCode(pin);
    }

    /**
     * No thread check, unlike the request methods above, so it can run from any thread as far as
     * this facade is concerned.
     */
    public RedirectHttp createRedirectHttpWithFullUrl(String url) {
        return api.CreateRedirectHttpWithFullUrl(url);
    }

    /**
     * Returns Api's verdict on whether notice_sign matches check_content.
     */
    public boolean checkSignature(String check_content, String notice_sign) {
        checkMainThread();
        return api.CheckSignature(check_content, notice_sign);
    }

    public int connectState() {
        checkMainThread();
        return api.ConnectState();
    }

    /**
     * Makes the same call as createStatisHttp, asking Api for a redirect HTTP object on the
     * "statisc" service with the given path.
     */
    public RedirectHttp createStatisRedirectHttp(String path) {
        return api.CreateRedirectHttp("statisc", path);
    }

    public AudioDecoder createAudioDecoder(String audio_format) {
        return api.CreateAudioDecoder(audio_format);
    }

    public AudioEncoder createAudioEncoder(String audio_format) {
        return api.CreateAudioEncoder(audio_format);
    }

    /**
     * Returns a CipherHttp built by Api from the given string, with no thread check;
     * createCipherHttpIgnoreAuthed below calls Api's IgnoreAuthed variant instead.
     */
    public CipherHttp createCipherHttp(String str) {
        return api.CreateCipherHttp(str);
    }

    public CipherHttp createCipherHttpIgnoreAuthed(String str) {
        return api.CreateCipherHttpIgnoreAuthed(str);
    }

    /**
     * The feedback, helper, statistics and upgrade factories differ only in the service name given
     * to CreateRedirectHttp.
     */
    public RedirectHttp createFeedbackRedirectHttp(String path) {
        return api.CreateRedirectHttp("feedback", path);
    }

    public RedirectHttp createHelperRedirectHttp(String path) {
        return api.CreateRedirectHttp("helper", path);
    }

    public RedirectHttp createStatisHttp(String path) {
        return api.CreateRedirectHttp("statisc", path);
    }

    public RedirectHttp createUpgradeRedirectHttp(String path) {
        return api.CreateRedirectHttp("upgrade", path);
    }

    /**
     * Forwards to Api's DetectIpAddress without a thread check; the result comes back through
     * OnDNSDetectResult and reaches the listener as onDnsDetectResult.
     */
    public void detectDns(String ip, int port) {
        api.DetectIpAddress(ip, port);
    }

    /**
     * Asks Api to disconnect and to stop its relogin, runs of which the listener sees begin
     * through onReloginStart.
     */
    public void disconnectAndStopRelogin() {
        checkMainThread();
        api.DisconnectAndStopRelogin();
    }

    /**
     * The outcome arrives through OnFetchEnterpriseInfoSucc or OnFetchEnterpriseInfoFailed, not as
     * a return value.
     */
    public void fetchEnterpriseInfo(String username) {
        checkMainThread();
        api.FetchEnterpriseInfo(username);
    }

    /**
     * The outcome arrives through OnFetchServerInfoSucc or OnFetchServerInfoFailed; the failure
     * also carries a list, which the listener receives as srvids.
     */
    public void fetchServerInfo(String username) {
        checkMainThread();
        api.FetchServerInfo(username);
    }

    /**
     * Results for followed ids come back through OnRcaUserState, while followUserState below
     * reports through OnUserState.
     */
    public void followRcaUserState(ArrayList<Long> gids) {
        checkMainThread();
        api.FollowRcaUserState(gids);
    }

    public void followUserState(ArrayList<Long> gids) {
        checkMainThread();
        api.FollowUserState(gids);
    }

    /**
     * Returns Api's full form of url without a thread check; need_r is passed through unchanged.
     */
    public String getFullUrl(String url, boolean need_r) {
        return api.GetFullUrl(url, need_r);
    }

    /**
     * getHttpToken and isHttpTokenValid read Api's HTTP token state directly, without a thread
     * check.
     */
    public String getHttpToken() {
        return api.GetHttpToken();
    }

    /**
     * Requires the main thread, unlike the token and URL getters around it.
     */
    public AccountInfo getLastAccountInfo() {
        checkMainThread();
        return api.GetLastAccountInfo();
    }

    public String getServerAddr(String srv_type) {
        return api.GetServerAddr(srv_type);
    }

    public boolean isHttpTokenValid() {
        return api.IsHttpTokenValid();
    }

    public void loginWithUserName(String username, int eid, String password) {
        checkMainThread();
        // Only the username is trimmed; eid and password go to Api unchanged, and a null username
        // throws NullPointerException.
        api.LoginWithUserName(username.trim(), eid, password);
    }

    /**
     * Receives the events that the On* overrides pass on, one method for each override except
     * OnGetProductId, with arguments passed through unchanged.
     */
    public interface CoreApiListener {
        public void onTcpServerLoggedIn(String ip, int port);

        public void onDnsDetectResult(int lineId, String message);

        public void onConnectStateChanged();

        public void onUserState(ArrayList state);

        public void onNewMessage(PushMsgInfo new_msg);

        public void onReloginStart();

        public void onFetchEnterpriseInfoSucc(ArrayList info);

        public void onFetchEnterpriseInfoFailed(int error_code, String error_message);

        public void onFetchServerInfoSucc(ArrayList info);

        public void onSendSmsOrEmailCodeSucc(int sms_id, int timeout_seconds);

        public void onTransmit(TransmitInfo info);

        public void onFetchServerInfoFailed(int error_code, String error_message, ArrayList srvids);

        public void onKickOut(long other_client_id, int other_client_type, String other_client_extend);

        public void onVerifySmsCodeSucc();

        public void onStatisDataReceived(String data);

        public void onSendSmsOrEmailCodeFailed(int error_code, String error_message);

        public void onRcaUserState(ArrayList state);

        public void onMsgRead(MsgReadInfo read_info);

        public void onNotice(NoticeInfo arg1);

        public void onVerifySmsCodeFailed(int error_code, String error_message);

        public void onMobileMsgRemindSwitchChanged(int mobile_msg_remind_switch);

        public void onLoginFailed(int error_code, String error_message);

        public void onSendSmsCodeFailed(int error_code, String error_message);

        public void onSendSmsCodeSucc(int sms_id, int timeout_seconds);

        public void onLogoutResult(int error_code);

        /**
         * Declared to throw VivoPushException so that OnLoginSucc can let it propagate back to the
         * caller of the callback.
         */
        public void onLoginSucc(long client_id) throws VivoPushException;

        public void onSessionChanged(PushSessionInfo session);
    }


}
