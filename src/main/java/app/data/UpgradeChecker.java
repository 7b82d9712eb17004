/*
 * Checks for an app upgrade with two blocking HTTP calls. The first learns the server's type and
 * version. The second sends those, together with this client's version code, channel name and the
 * account's buin, and turns the "rsp" reply into an UpgradeInfo. checkUpgrade throttles the pair
 * through UpgradeCache's timestamp and records the server version in the memo DAO. The class also
 * downloads APKs and posts statistics reports off the caller's thread.
 */
package app.data;

import im.xinda.youdu.R;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.datastructure.tables.UpgradeInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.PackageUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.ApiWrapper;
import im.xinda.youdu.sdk.model.YDHttpCallback;
import im.xinda.youdu.sdk.model.YDHttpResponse;
import im.xinda.youdu.sdk.model.YDRedirectHttp;
import im.xinda.youdu.sdk.model.YDURL;
import im.xinda.youdu.sdk.model.CipherHttpRequests;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.sdk.utils.DisplayUtils;

public class UpgradeChecker {

    private AccountDataManager client;
    private final int appId = 1001;
    private int buin = 0;


    protected UpgradeChecker(AccountDataManager dataManager) {
        client = dataManager;
        // Read once here and reused by every checkUpgrade call.
        buin = dataManager.getAccountInfo().getBuin();
    }

    /**
     * Its callbacks never return null. A failed request, or a reply without "ack", yields an empty
     * type and version 0, which checkUpgrade treats as no server info.
     */
    private UpgradeServerInfo fetchServerInfo() {
        return CipherHttpRequests.postEmptyJson(YDURL.Upgrade.ServerInfo, new YDHttpCallback<UpgradeServerInfo>() {
            @Override
            public UpgradeServerInfo onFailure(YDHttpResponse response) {
                return new UpgradeServerInfo();
            }

            @Override
            public UpgradeServerInfo onSuccess(YDHttpResponse response) {
                UpgradeServerInfo info = new UpgradeServerInfo();
                if (response.getJson() != null) {
                    JSONObject linfo = response.getJson().getJSONObject("ack");
                    if (linfo != null) {
                        info.type = linfo.getString("type");
                        info.version = linfo.getIntValue("version");
                    }
                }
                return info;
            }
        });
    }

    /**
     * Sends {"info": {cType, userType, serVer, serType, buin, cVer}} through the Upgrade redirect
     * route. It yields null on failure, on a non-JSON body or when "rsp" is missing.
     */
    private UpgradeInfo fetchUpgradeInfo(UpgradeServerInfo serverInfo, int cVer, int buin, String userType) {
        JSONObject jsonInfo = new JSONObject();
        YDApiClient client = YDApiClient.INSTANCE;
        jsonInfo.put("cType", client.getContext().getString(R.string.clientTypeRes));
        jsonInfo.put("userType", DisplayUtils.getChannelName(client.getContext()));
        jsonInfo.put("serVer", serverInfo.version);
        jsonInfo.put("serType", serverInfo.type);
        jsonInfo.put("buin", buin);
        jsonInfo.put("cVer", cVer);
        JSONObject object = new JSONObject();
        object.put("info", jsonInfo);
        return YDRedirectHttp.fetchByType(YDRedirectHttp.Type.Upgrade,
                YDURL.Upgrade.Info,
                object.toJSONString(),
                new YDHttpCallback<UpgradeInfo>() {
                    @Override
                    public UpgradeInfo onFailure(YDHttpResponse response) {
                        return null;
                    }

                    @Override
                    public UpgradeInfo onSuccess(YDHttpResponse response) {
                        if (response.getJson() == null) {
                            return null;
                        }
                        JSONObject jinfo = response.getJson().getJSONObject("rsp");
                        if (jinfo != null) {
                            String hisUrl = jinfo.getString("hisUrl");
                            String verStr = jinfo.getString("verStr");
                            // A missing hasNewVersion or isForce reads as false.
                            boolean hasNewVersion = jinfo.getBooleanValue("hasNewVersion");
                            String descUrl = jinfo.getString("descUrl");
                            String upDesc = jinfo.getString("upDesc");
                            boolean isForce = jinfo.getBooleanValue("isForce");
                            String url = jinfo.getString("url");
                            UpgradeInfo upgradeInfo = new UpgradeInfo(hasNewVersion, hisUrl, verStr, isForce, url, descUrl, upDesc);
                            return upgradeInfo;
                        }
                        return null;
                    }
                });
    }


    /**
     * 获取升级信息
     *
     * @param force true 则忽略两小时的检查间隔
     * @return 升级信息，获取失败时为 null
     */

    public UpgradeInfo checkUpgrade(boolean force) {
        long savedTime = client.getUpgradeCache().getSavedUpgradeTime();
        long now = System.currentTimeMillis();
        if (!force) {
            // 距上次检查不足两小时则不再检查
            if (savedTime + 7200000L >= now && now >= savedTime) {
                return null;
            }
        }
        UpgradeServerInfo serverInfo = fetchServerInfo();
        // The empty type that fetchServerInfo gives on failure stops here, before anything is
        // saved or the upgrade request is sent.
        if (serverInfo == null || StringUtils.isEmptyOrNull(serverInfo.type)) {
            return null;
        }
        // Saved even if the upgrade request below fails.
        client.getMemoDao().saveServerVersion(serverInfo.version);
        YDApiClient ydApi = YDApiClient.INSTANCE;
        int cVer = PackageUtils.getVersionCode(ydApi.getContext());
        String userType = DisplayUtils.getChannelName(ydApi.getContext());
        UpgradeInfo upgradeInfo = fetchUpgradeInfo(serverInfo, cVer, buin, userType);
        // Only a parsed reply refreshes the timestamp, so after a failure the next unforced call
        // retries at once instead of waiting two hours.
        if (upgradeInfo != null) {
            client.getUpgradeCache().markUpgradeTime();
        }
        return upgradeInfo;
    }

    /**
     * The file goes to the fixed APK directory; the return value and how the callback is used come
     * from DisplayUtils.downloadFile.
     */
    public String downloadApk(String url, String fileName, TaskCallback callback) {
        return DisplayUtils.downloadFile(
                url,
                FileUtils.APK_PATH,
                fileName,
                callback);
    }

    /**
     * Its defaults, an empty type and version 0, mark a failed lookup.
     */
    private class UpgradeServerInfo {
        public String type = "";
        public int version = 0;
    }

    /**
     * Makes a fresh blocking request on each call, with no throttle and nothing saved; a failed
     * request gives 0.
     */
    public long getServerVersion() {
        UpgradeServerInfo serverInfo = fetchServerInfo();
        return serverInfo != null ? serverInfo.version : 0;
    }

    /**
     * The request runs on the global executor so the caller is not blocked. The result, true on
     * HTTP success and false on failure, is then handed to ApiWrapper on the main executor.
     */
    public void reportStatistic(final String data) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                object.put("data", data);
                final Boolean result = YDRedirectHttp.fetchByType(YDRedirectHttp.Type.Statis,
                        YDURL.Setting.Check,
                        object.toJSONString(),
                        new YDHttpCallback<Boolean>() {
                            @Override
                            public Boolean onFailure(YDHttpResponse response) {
                                return false;
                            }

                            @Override
                            public Boolean onSuccess(YDHttpResponse response) {
                                return true;
                            }
                        });
                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    public void run() {
                        ApiWrapper.getInstance().setStatisReportResult(result);
                    }
                });
            }
        });
    }


}
