package im.xinda.youdu.sdk.model;

import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.R;
import im.xinda.youdu.jgapi.EntAccount;
import im.xinda.youdu.jgapi.ServInfo;
import im.xinda.youdu.sdk.impl.ConfigHelper;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.storage.YDAccountInfo;
import im.xinda.youdu.sdk.utils.FileCache;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.sdk.utils.TokenHelper;

import java.util.ArrayList;

/**
 * The login model: logging in and out goes through the messaging core (ApiWrapper), whose answers
 * come back as the notifications AppSessionManager posts. The server setting, login type and
 * mobile are kept in the global file cache.
 */
final class DefaultLoginModel extends YDLoginModel {
    private static final String SERVER_SETTING_KEY = "kServerSetting";
    private static final String LOGIN_TYPE_KEY = "kLoginType";
    private static final String MOBILE_KEY = "kLoginMobile";
    /** Seconds the core waits for the configured server's DNS answer. */
    private static final int DNS_TIMEOUT = 5;

    private volatile boolean login;

    private static FileCache cache() {
        return FileCache.getGlobal(YDApiClient.INSTANCE.getContext());
    }

    private static ApiWrapper api() {
        return ApiWrapper.getInstance();
    }

    @Override
    public YDAccountInfo getAccountInfo() {
        return new YDAccountInfo(api().getLastAccountInfo());
    }

    @Override
    public void onLogin() {
        login = true;
    }

    @Override
    public void onLogout() {
        login = false;
        TokenHelper.INSTANCE.disableFlag();
    }

    @Override
    public void logout() {
        onLogout();
        api().logout();
    }

    @Override
    public boolean isLogin() {
        return login;
    }

    @Override
    public int getLoginType() {
        String type = cache().getString(LOGIN_TYPE_KEY);
        return StringUtils.isEmptyOrNull(type) ? BUIN_MODE : Integer.parseInt(type);
    }

    /**
     * The mobile number that a verification code goes to: the core's account when it has one (an
     * account login that needs a second verification), else the number of the last SMS login.
     */
    @Override
    public String getMoible() {
        String mobile = api().getLastAccountInfo().GetMobile();
        return StringUtils.isEmptyOrNull(mobile) ? cache().getString(MOBILE_KEY) : mobile;
    }

    @Override
    public void saveLoginType(int type) {
        cache().putString(LOGIN_TYPE_KEY, String.valueOf(type));
    }

    /**
     * The saved setting, else the host's default server, else an empty one.
     */
    @Override
    public ServerInfo getServerSetting(boolean... isDemo) {
        String saved = cache().getString(SERVER_SETTING_KEY);
        if (!StringUtils.isEmptyOrNull(saved)) {
            return JSON.parseObject(saved, ServerInfo.class);
        }
        ConfigHelper configHelper = YDApiClient.INSTANCE.getConfigHelper();
        if (configHelper != null && configHelper.getDefaultServer() != null) {
            return configHelper.getDefaultServer();
        }
        // No setting yet: no server, build number "0" and no company name (the login screen shows
        // the app's name).
        ServerInfo none = new ServerInfo();
        none.buin = "0";
        none.name = "";
        return none;
    }

    @Override
    public void saveServerSetting(ServerInfo info, boolean... isDemo) {
        cache().putString(SERVER_SETTING_KEY, JSON.toJSONString(info));
        setServerSettingIfExists(isDemo);
    }

    /**
     * After a cloud login the setting keeps the enterprise's buin; an enterprise address is left
     * as it is.
     */
    @Override
    public void saveServerSettingForCloud(int serviceType) {
        ServerInfo info = getServerSetting();
        if (!info.isEnterprise()) {
            info.buin = String.valueOf(serviceType);
            cache().putString(SERVER_SETTING_KEY, JSON.toJSONString(info));
        }
    }

    /**
     * Hands an enterprise server's addresses (outside and intranet) to the core.
     */
    @Override
    public void setServerSettingIfExists(boolean... isDemo) {
        ServerInfo info = getServerSetting(isDemo);
        if (info.isEnterprise()) {
            ApiWrapper.setCloudDnsAddress(StringUtils.isEmptyOrNull(info.server) ? null : info.server + ":" + info.port,
                    info.intranetValid() ? info.intranet + ":" + info.port : null, DNS_TIMEOUT);
        }
    }

    @Override
    public void clearServerSetting() {
        cache().remove(SERVER_SETTING_KEY);
    }

    @Override
    public String getHttpToken() {
        return api().getHttpToken();
    }

    @Override
    public void fetchServerInfo(String email) {
        api().fetchServerInfo(email);
    }

    @Override
    public void loginForUser(String username, int loginType, String hash) {
        api().loginWithUserName(username, loginType, hash);
    }

    @Override
    public void reverseLogin(String token, int dateline) {
        api().reverseLogin(token, dateline);
    }

    @Override
    public void loginForSMSCode(String smsCode) {
        api().proceedAccountLoginWithSmsCode(smsCode);
    }

    @Override
    public void loginForSMSOrEmailCode(String code) {
        api().proceedAccountLoginWithEmailCode(code);
    }

    @Override
    public void requestExtraSMSCode() {
        api().requestExtraSmsCode();
    }

    @Override
    public void requestLoginSmsCode(String phone, int type) {
        cache().putString(MOBILE_KEY, phone);
        api().requestLoginSmsCode(phone, type);
    }

    @Override
    public void fetchEnterpriseInfo(String email) {
        api().fetchEnterpriseInfo(email);
    }

    /** Called as (account, password) once the mobile's enterprise account is chosen. */
    @Override
    public void loginForMobileWithAccount(String enterpriseAndEmail, String account) {
        api().proceedMobileLoginWithAccount(enterpriseAndEmail, account);
    }

    @Override
    public void loginForMobile(String code) {
        api().proceedMobileLoginWithSmsCode(code);
    }

    /** A mobile of several enterprises verifies its code first; the account is chosen after. */
    @Override
    public void loginForMobileWithMultiEnterprise(String account) {
        api().verifySmsCode(account);
    }

    @Override
    public void disconnectAndStopRelogin() {
        api().disconnectAndStopRelogin();
    }

    @Override
    public String getPwdErrorCodeMessage(int error_code) {
        return ResourceUtils.getFormattedString(R.string.pwdErrorFormat, error_code);
    }

    @Override
    public void requestNeedSecondVerifySmsCode() {
        api().requestNeedSecondVerifySmsCode();
    }

    @Override
    public void resetLastAccount(boolean reset) {
        api().resetLastAccount(reset);
    }

    /**
     * Registers the device's push token with the server, off the main thread.
     */
    @Override
    public void setToken(String token, String pushType, String channelId, String masterSecret) {
        final JSONObject req = new JSONObject();
        req.put("token", token);
        req.put("type", pushType);
        req.put("channelId", channelId);
        req.put("secret", masterSecret);
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                HttpRequester.post(YDURL.Token.Set, req.toJSONString(), new YDHttpCallback<Boolean>() {
                    @Override
                    public Boolean onSuccess(YDHttpResponse response) {
                        return true;
                    }

                    @Override
                    public Boolean onFailure(YDHttpResponse response) {
                        Logger.error("push token not set: " + response.getErrorMessage());
                        return false;
                    }
                });
            }
        });
    }

    /**
     * The password of an account found by mail or mobile can't be reset here: this client has no
     * server call for it, so each step answers with a failure.
     */
    private static <T> void answerUnavailable(TaskCallback<Pair<T, String>> callback, T code) {
        callback.onFinished(new Pair<>(code, ResourceUtils.getFormattedString(R.string.forgotPwdUnavailable)));
    }

    @Override
    public void setPwdUpdateWithAccountDic(JSONObject jsonObject, String oldPwd, String newPwd, TaskCallback<Pair<Integer, String>> callback) {
        answerUnavailable(callback, -1);
    }

    @Override
    public void fetchForgotPwdOpenfinishBlock(TaskCallback<Pair<Integer, String>> callback) {
        answerUnavailable(callback, 0);
    }

    @Override
    public void fetchVerificationWithEmailOrPhoneNew(String email, TaskCallback<Pair<Integer, String>> callback) {
        answerUnavailable(callback, -1);
    }

    @Override
    public void fetchVerifycodeCheckWithEmailOrPhoneNew(String code, int xd_uid, String xda_token, TaskCallback<Pair<Pair<Boolean, Integer>, String>> callback) {
        answerUnavailable(callback, new Pair<>(false, -1));
    }

    /**
     * The core's enterprise lookup, answered once: code 0 with the accounts, -1 when none came.
     */
    @Override
    public void fetchEnterpriseInfoWithEmailNew(String email, TaskCallback<Pair<Integer, ArrayList<EntAccount>>> callback) {
        NotificationCenter.scanHandlers(new Object() {
            @NotificationHandler(name = kFetchEnterpriseList)
            void onEnterpriseList(ArrayList<EntAccount> accounts) {
                NotificationCenter.clearHandlers(this);
                callback.onFinished(new Pair<>(accounts.isEmpty() ? -1 : 0, accounts));
            }
        });
        api().fetchEnterpriseInfo(email);
    }

    @Override
    public JSONArray toJSONArray(ArrayList<ServInfo> servList) {
        JSONArray array = new JSONArray();
        for (ServInfo serv : servList) {
            JSONObject item = new JSONObject();
            item.put("buin", serv.getBuin());
            item.put("name", serv.getName());
            item.put("addr", serv.getAddr());
            item.put("port", serv.getPort());
            array.add(item);
        }
        return array;
    }
}
