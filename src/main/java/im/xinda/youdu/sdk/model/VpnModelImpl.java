/*
 * Wraps a mobile security SDK to log into a VPN, track the VPN state, and decide whether the app's
 * own connection may log in again. vpnLogin keeps the VPNInfo and starts password auth. The SDK
 * listeners that setupVPN registers then move vpnState and report each step to the delegate. Only
 * a successful auth saves the VPNInfo to the global FileCache. setupVPN must run before a login
 * for results to reach a delegate, and verifyCode acts only after an SMS step has set authType.
 */
package im.xinda.youdu.sdk.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garsadex.sdk.SFMobileSecuritySDK;
import com.garsadex.sdk.SFUemSDK;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.base.SFRegetSmsListener;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSmsMessage;

import im.xinda.youdu.R;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.VPNInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.service.KeepAliveService;
import im.xinda.youdu.sdk.utils.FileCache;
import im.xinda.youdu.sdk.utils.LanguageUtil;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.sdk.utils.ToastHelper;
import im.xinda.youdu.sdk.utils.YDVPNDelegate;

import java.util.HashMap;
import java.util.Map;

public class VpnModelImpl extends YDVPNModel {
    /**
     * FileCache keys for the last saved VPN settings; saveVpnInfo writes all four together and
     * getVpnInfo reads all four together.
     */
    private final String serverKeyPref = "vpn_setting_server_key";
    private final String serverPortPref = "vpn_setting_server_port";
    private final String userPref = "vpn_setting_user";
    private final String passwordPref = "vpn_setting_password";
    /**
     * Set only when the SDK reports an SMS step; verifyCode needs it to send the secondary auth.
     */
    private SFAuthType authType;
    private YDVPNDelegate delegate;
    /**
     * Last value seen by setNetworkAvailable, used to detect a change from available to
     * unavailable.
     */
    private boolean networkAvailable = true;
    /**
     * Starts as Failed, so calling vpnLogout before any login cancels auth rather than logging
     * out.
     */
    private YDVPNDelegate.State vpnState = YDVPNDelegate.State.Failed;
    private ModelBaseManager modelManager;
    /**
     * Settings of the most recent login attempt; onAuthSuccess saves them.
     */
    private VPNInfo vpnInfo;

    public VpnModelImpl(ModelBaseManager owner){
        modelManager = owner;
    }

    /**
     * Synchronized on this instance so two saves cannot interleave their four writes; a null info
     * is ignored.
     */
    private synchronized void saveVpnInfo(VPNInfo vpnInfo) {
        if (vpnInfo == null) return;
        Context context = YDApiClient.INSTANCE.getContext();
        FileCache cache = FileCache.getGlobal(context);
        cache.putString(serverKeyPref, vpnInfo.getServer());
        cache.putString(serverPortPref, vpnInfo.getPort());
        cache.putString(userPref, vpnInfo.getUser());
        cache.putString(passwordPref, vpnInfo.getPassword());
        Logger.info("vpn:" + vpnInfo.getServer());
    }

    public void clearVpnInfo() {
        // Clears the settings by overwriting all four keys with empty strings.
        saveVpnInfo(new VPNInfo("", "", "", ""));
    }

    @Override
    public boolean getIsVpnOnline() {
        // auth status 3: authenticated, VPN online
        int status = SFMobileSecuritySDK.getInstance().getAuthStatus();
        return status == 3;
    }

    @Override
    public VPNInfo getVpnInfo() {
        Context context = YDApiClient.INSTANCE.getContext();
        FileCache cache = FileCache.getGlobal(context);
        // Built fresh from the cache on each call, so it reflects the latest save.
        VPNInfo savedVpnInfo = new VPNInfo(cache.getString(serverKeyPref), cache.getString(serverPortPref), cache.getString(userPref), cache.getString(passwordPref));
        return savedVpnInfo;
    }

    public void onVpnError(String errMsg) {
    }

    @Override
    public void initVPN(Context context) {
         // The mode is fixed to MODE_VPN, so only the first case runs.
         SFSDKMode mode = SFSDKMode.MODE_VPN;
         switch (mode) {
             case MODE_VPN:
                 SFMobileSecuritySDK.getInstance().initSDK(context, SFSDKMode.MODE_VPN, 10, null);
                 break;
             case MODE_SANDBOX:
                 SFMobileSecuritySDK.getInstance().initSDK(context, SFSDKMode.MODE_SANDBOX, 40, null);
                 break;
             case MODE_VPN_SANDBOX:
                 SFMobileSecuritySDK.getInstance().initSDK(context, SFSDKMode.MODE_VPN_SANDBOX, 42, null);
                 break;
             default:
                 Toast.makeText(context,"SDK模式错误", Toast.LENGTH_LONG).show();
                 break;
         }
        VPNInfo info = getVpnInfo();
        // When no server is saved, all four keys are reset to empty strings.
        if (StringUtils.isEmptyOrNull(info.getServer())) {
            clearVpnInfo();
        }
    }

    @Override
    public void isVpnHooking(final TaskCallback callback){
        // The check runs on the global executor, and the callback receives the result on the main
        // executor.
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                final boolean checkResult = syncIsVpnHooking();
                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    protected void run() {
                        callback.onFinished(checkResult);
                    }
                });
            }
        });
    }

    @Override
    public boolean mustConnectVPN() {
        return modelManager.getOtherModel().getMustConnectVPN();
    }

    @Override
    public void requestCodeAgain() {
       // A toast appears only when the SDK reports that the resend succeeded; a failed resend
       // shows nothing.
       SFUemSDK.getInstance().getSFAuth().regetSmsCode( new SFRegetSmsListener() {

            @Override
            public void onRegetSmsCode(boolean result, SFSmsMessage msgInfo)
            {
                if (result) {
                    ToastHelper.INSTANCE.showToast(YDApiClient.INSTANCE.getContext().getString(R.string.smsCodeResent), 0);
                }

            }});
    }

    @Override
    public void setMustConnectVPN(final boolean mustConnect) {
        // Saves the flag through the other model off the calling thread, then posts
        // NOTIFICATION_SET_MUST_CONNECT_VPN with the new value.
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                modelManager.getOtherModel().setMustConnectVPN(mustConnect);
                NotificationCenter.post("NOTIFICATION_SET_MUST_CONNECT_VPN", mustConnect);
            }
        });
    }

    @Override
    public void setNetworkAvailable(boolean networkAvailable) {
        // Any call with true logs in again with the saved settings whenever no login is in
        // progress and the last account is authed, even if the network was already available. Only
        // a change from available to unavailable sets Failed and reports networkUnavailable to the
        // delegate. A false after a false just stores the flag.
        if (networkAvailable && vpnState != YDVPNDelegate.State.Logging && ApiWrapper.getInstance().getLastAccountInfo().IsAuthed()) {
            Logger.info("vpn: doVpnRelogin");
            vpnLogin(getVpnInfo());
        } else if (!networkAvailable && this.networkAvailable) {
            this.networkAvailable = networkAvailable;
            vpnState = YDVPNDelegate.State.Failed;
            if (delegate != null) {
                delegate.getResult().onResult(vpnState, LanguageUtil.getText(R.string.networkUnavailable));
            }
        }
        this.networkAvailable = networkAvailable;
    }

    @Override
    public void setYouduReloginIfNeeded() {
        // Goes through the VPN model obtained from the model manager, and the result arrives on
        // the main executor.
        YDApiClient.INSTANCE.getModelManager().getVPNModel().isVpnHooking(new TaskCallback<Boolean>() {
            @Override
            public void onFinished(Boolean hooking) {
                handleVpnHooking(hooking);
            }

            private void handleVpnHooking(Boolean hooking){
                // When the VPN requirement is met, the hooking flag is set and KeepAliveService
                // may log in again; otherwise only the flag is cleared.
                if (hooking){
                    ApiWrapper.getInstance().setVpnHooking(true);
                    KeepAliveService.reloginIfNeeded();
                } else {
                    ApiWrapper.getInstance().setVpnHooking(false);
                }
            }
        });
    }

    @Override
    public void setupVPN(Context context, final YDVPNDelegate delegate) {
        // Kept for setNetworkAvailable; the listeners below capture the parameter directly, so
        // each callback reports to the delegate given here.
        this.delegate = delegate;
        SFMobileSecuritySDK.getInstance().setAuthResultListener(new SFAuthResultListener() {
            @Override
            public void onAuthFailed(final SFBaseMessage message) {
                // Posted to the main executor, so vpnState and the delegate are updated there.
                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    protected void run() {
                        Logger.info("onVpnConnectedResult+onAuthFailed: code" + message);
                        onVpnError(message.mErrStr);
                        vpnState = YDVPNDelegate.State.Failed;
                        delegate.getResult().onResult(YDVPNDelegate.State.Failed, message.mErrStr);
                    }
                });
            }

            @Override
            public void onAuthProgress(SFAuthType type, final SFBaseMessage message) {
                // SMS and password-renewal steps are reported at once on the listener's thread and
                // leave vpnState unchanged; only the SMS case stores authType. Any other step sets
                // Logging on the main executor.
                switch (type) {
                    case AUTH_TYPE_SMS: {
                        authType = type;
                        delegate.getResult().onResult(YDVPNDelegate.State.ShowCodeVerifyUI, "");
                        break;
                    }
                    case AUTH_TYPE_RENEW_PASSWORD:
                        delegate.getResult().onResult(YDVPNDelegate.State.RenewPassword, "");
                        break;
                    default:
                        TaskManager.getMainExecutor().post(new Task() {
                            @Override
                            protected void run() {
                                Log.i(String.valueOf(VpnModelImpl.this), "onVpnConnectedResult+onAuthProgress: code" + message);
                                onVpnError(message.mErrStr);
                                vpnState = YDVPNDelegate.State.Logging;
                                delegate.getResult().onResult(YDVPNDelegate.State.Logging, message.mErrStr);
                            }
                        });
                }
            }

            @Override
            public void onAuthSuccess(final SFBaseMessage message) {
                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    protected void run() {
                        onVpnError(message.mErrStr);
                        Log.i(String.valueOf(VpnModelImpl.this), "onVpnConnectedResult+onAuthSuccess: code" + message);
                        // Saves the settings of the login that just succeeded, then re-checks
                        // whether the app's connection may log in again, before reporting Success.
                        saveVpnInfo(vpnInfo);
                        setYouduReloginIfNeeded();

                        vpnState = YDVPNDelegate.State.Success;
                        delegate.getResult().onResult(YDVPNDelegate.State.Success, message.mErrStr);
                    }
                });
            }
        });

        SFMobileSecuritySDK.getInstance().registerLogoutListener(new SFLogoutListener() {
            @Override
            public void onLogout(SFLogoutType type, final SFBaseMessage message) {
                Logger.error(message.mErrStr);
                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    protected void run() {
                        Log.i(String.valueOf(VpnModelImpl.this), "onVpnConnectedResult+onLogout: code" + message);

                        // Repeated logout events are ignored while the state is LogOut. A later
                        // vpnLogin sets Logging again, which makes this handler act on the next
                        // logout.
                        if (vpnState == YDVPNDelegate.State.LogOut) {
                            return;
                        }
                        // Stops the app's own connection and its relogin first, then re-evaluates
                        // the hooking flag through setYouduReloginIfNeeded.
                        ApiWrapper.getInstance().disconnectAndStopRelogin();
                        setYouduReloginIfNeeded();
                        vpnState = YDVPNDelegate.State.LogOut;
                        delegate.getResult().onResult(YDVPNDelegate.State.LogOut, message.mErrStr);
                    }
                });
            }
        });
    }

    @Override
    public boolean syncIsVpnHooking(){
        boolean isVpnOnline = getIsVpnOnline();
        // True when the VPN is not required, or when it is required and online. For example,
        // mustConnect=false gives true whatever the auth status is. mustConnect=true gives true
        // with status 3 and false with any other status.
        boolean itNeeds = (!mustConnectVPN()) || mustConnectVPN() && isVpnOnline;
        return itNeeds;
    }

    @Override
    public void verifyCode(String code) {
        // Codes entered before the SDK asks for SMS verification are dropped.
        if (authType == null) {
            return;
        }

        Map<String, String> infoMap = new HashMap<>();
        // The code is sent under the SDK's svpn_inputsms key as secondary auth for the stored step
        // type.
        infoMap.put("svpn_inputsms", code);
        SFUemSDK.getInstance().doSecondaryAuth(authType, infoMap);
    }

    @Override
    public void vpnLogin(VPNInfo vpnInfo) {
        // Stored before validation, so onAuthSuccess later saves exactly these settings.
        this.vpnInfo = vpnInfo;

        // An empty server or user returns without changing vpnState or starting auth.
        if (TextUtils.isEmpty(vpnInfo.getServer())) {
            onVpnError("VPN服务器地址不能为空");
            return;
        }
        if (TextUtils.isEmpty(this.vpnInfo.getUser())) {
            onVpnError("用户名不能为空");
            return;
        }

        // Set to Logging before the SDK call, so setNetworkAvailable will not start a second login
        // in the meantime.
        vpnState = YDVPNDelegate.State.Logging;
        SFMobileSecuritySDK.getInstance().startPasswordAuth(this.vpnInfo.getServer(), this.vpnInfo.getUser(), this.vpnInfo.getPassword());
    }

    @Override
    public void vpnLogout() {
        // If the VPN is required and the state is anything but Failed, the session is logged out.
        // In the Failed state the pending auth is cancelled. If the VPN is not required and the
        // state is not Failed, nothing happens.
        if (mustConnectVPN() && vpnState != YDVPNDelegate.State.Failed) {
            SFMobileSecuritySDK.getInstance().logout();
        } else if (vpnState == YDVPNDelegate.State.Failed) {
            SFMobileSecuritySDK.getInstance().cancelAuth();
        }
    }
}
