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
    public String getMobile() {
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
     * The forgotten-password requests go to the enterprise's server before any login, through the
     * core's channel that needs none; each answers its callback off the main thread.
     */
    private static <T> T postForgot(YDURL.ID url, JSONObject req, java.util.function.Function<JSONObject, T> ok,
                                    java.util.function.BiFunction<Integer, String, T> failed) {
        return HttpRequester.postAlternate(url, new JSONObject().fluentPut("req", req).toJSONString(), new YDHttpCallback<T>() {
            @Override
            public T onSuccess(YDHttpResponse response) {
                return ok.apply(response.getJson());
            }

            @Override
            public T onFailure(YDHttpResponse response) {
                int code = response.getJsonStatusCode() != 0 ? response.getJsonStatusCode() : -1;
                JSONObject json = response.getJson();
                String message = json != null && !StringUtils.isEmptyOrNull(json.getString("errmsg"))
                        ? json.getString("errmsg") : ResourceUtils.getFormattedString(R.string.pwdErrorFormat, code);
                return failed.apply(code, message);
            }
        });
    }

    private static <T> void background(TaskCallback<T> callback, java.util.function.Supplier<T> request) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                callback.onFinished(request.get());
            }
        });
    }

    /** Sets the password of the account chosen (buin, account, gid, pwd) after its code was checked. */
    @Override
    public void setPwdUpdateWithAccountDic(JSONObject jsonObject, String findStr, String code, TaskCallback<Pair<Integer, String>> callback) {
        JSONObject req = new JSONObject(jsonObject).fluentPut("findStr", findStr).fluentPut("code", code);
        background(callback, () -> postForgot(YDURL.Security.ForgotPswReset, req, json -> new Pair<>(0, ""), Pair::new));
    }

    /** 1 when the server lets passwords be recovered, else 0 with the message to show. */
    @Override
    public void fetchForgotPwdOpenfinishBlock(TaskCallback<Pair<Integer, String>> callback) {
        background(callback, () -> postForgot(YDURL.Security.ForgotPsw, new JSONObject(),
                json -> json.getBooleanValue("enable") ? new Pair<>(1, "")
                        : new Pair<>(0, ResourceUtils.getFormattedString(R.string.forgotPwdUnavailable)),
                (code, message) -> new Pair<>(0, message)));
    }

    /** Sends a code to the mobile number or email; 0 when sent. */
    @Override
    public void fetchVerificationWithEmailOrPhoneNew(String email, TaskCallback<Pair<Integer, String>> callback) {
        background(callback, () -> postForgot(YDURL.Security.ForgotPswCode, new JSONObject().fluentPut("findStr", email),
                json -> new Pair<>(0, ""), Pair::new));
    }

    /**
     * Checks the code sent to findStr: (true, the password strength rule, 1 for strong) when right,
     * else (false, the error code) with the message.
     */
    @Override
    public void fetchVerifycodeCheckWithEmailOrPhoneNew(String findStr, int xd_uid, String code, TaskCallback<Pair<Pair<Boolean, Integer>, String>> callback) {
        JSONObject req = new JSONObject().fluentPut("findStr", findStr).fluentPut("code", code);
        background(callback, () -> postForgot(YDURL.Security.ForgotPswCodeCheck, req,
                json -> new Pair<>(new Pair<>(true, json.getIntValue("pwdStrength")), ""),
                (failed, message) -> new Pair<>(new Pair<>(false, failed), message)));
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
