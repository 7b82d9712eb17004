/*
 * Collects usage events into a local log and uploads them in batches. Each event goes through
 * postStatistic on a background executor. There, the server-side upload flag is fetched once, and
 * the event is combined with device and account fields from buildBaseParams. The result is written
 * as a JSON line to both an in-memory builder and a file, and sent compressed and encrypted once
 * the builder passes 10 KiB. After a successful upload, at most once per calendar day, extra
 * content fetched from the server goes through the same append-and-upload step, and the pull time
 * is saved in the global FileCache. Login timing is kept in static fields between onLoginStart and
 * onLoginEnd.
 */
package im.xinda.youdu.sdk.statistics;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.alibaba.fastjson.JSONObject;

import common.CommonHelper;

import im.xinda.youdu.jgapi.CipherHttp;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.DeviceUtils;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.PackageUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.AppSessionManager;
import im.xinda.youdu.sdk.model.HttpRequester;
import im.xinda.youdu.sdk.model.YDHttpCallback;
import im.xinda.youdu.sdk.model.YDHttpResponse;
import im.xinda.youdu.sdk.model.YDRedirectHttp;
import im.xinda.youdu.sdk.model.YDURL;
import im.xinda.youdu.sdk.storage.YDAccountInfo;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.FileCache;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Created by YDStatisticsModel.getInstance; the field initializers read the YDApiClient context,
 * so that context must be available before the first call.
 */
public class DefaultStatisticsModel extends YDStatisticsModel
{
    /**
     * Static, so a start recorded by onLoginStart is matched at onLoginEnd; 0 in either field
     * marks that no login is pending.
     */
    private static long loginStartTime = 0;
    private static int loginType = 0;
    /**
     * Filled lazily by buildBaseParams.
     */
    private String deviceId = null;
    private String platform = "1";
    private String osName = "Android";
    private String osVersion = "" + Build.VERSION.SDK_INT;
    private String language = "" + CommonHelper.getLanguage();
    private String appVersion = PackageUtils.getVersionName(YDApiClient.INSTANCE.getContext());
    private String manufacturer = Build.MANUFACTURER;
    private String model = Build.MODEL;
    private String screenHeight = "" + DisplayUtils.getScreenHeight(YDApiClient.INSTANCE.getContext());
    private String screenWidth = "" + DisplayUtils.getScreenWidth(YDApiClient.INSTANCE.getContext());
    /**
     * Mirrors the contents of logFile and is loaded from it lazily by getLogBuilder.
     */
    private StringBuilder logBuilder;
    private String filesDirPath = YDApiClient.INSTANCE.getContext().getFilesDir().getAbsolutePath();
    private String fileName = "version.check.2";
    private final File logFile = new File(filesDirPath, fileName);
    /**
     * -1 means not yet known or the last fetch failed, 0 means statistics are off, and 1 means
     * batches may be uploaded.
     */
    private int uploadFlag = -1;

    private String simOperator;

    DefaultStatisticsModel()
    {
        // A missing service and an empty operator code both end up as "no sim card".
        TelephonyManager telephonyManager = (TelephonyManager) YDApiClient.INSTANCE.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        simOperator = telephonyManager != null ? telephonyManager.getSimOperator() : "";
        if (simOperator == null || simOperator.length() == 0) {
            this.simOperator = "no sim card";
        }
    }

    /**
     * Converts the pairs to a JSON object and hands it to the singleton; the post runs
     * asynchronously, so this returns before anything is logged.
     */
    private static void reportEvent(String event, List<Pair<String, String>> dict)
    {
        JSONObject dictJson = CommonHelper.toJson(dict);
        getDefault().postStatistic(event, dictJson.toString());
    }

    /**
     * Returns 0 when nothing has been stored, which isNewDay then compares as the epoch date.
     */
    private static long getLastPullTime()
    {
        FileCache cache = FileCache.getGlobal(YDApiClient.INSTANCE.getContext());
        Object lastTime = cache.getObject("pullServerUploadData");
        if (lastTime == null) {
            return 0;
        }
        return (Long) lastTime;
    }

    /**
     * Casts the base singleton, which getInstance always creates as a DefaultStatisticsModel.
     */
    public static DefaultStatisticsModel getDefault()
    {
        return (DefaultStatisticsModel) YDStatisticsModel.getInstance();
    }

    /**
     * True when the stored pull time and now fall on different days according to
     * DisplayUtils.isSameDay.
     */
    public static boolean isNewDay()
    {
        long lastTime = getLastPullTime();
        long now = System.currentTimeMillis();
        return !DisplayUtils.isSameDay(new Date(lastTime), new Date(now));
    }

    /**
     * Its only caller holds the logFile lock. Once the text exceeds 2,097,152 characters (2 MiB),
     * both the file and the builder are emptied, dropping unsent events instead of growing
     * further.
     */
    private StringBuilder getLogBuilder()
    {
        if (logBuilder == null) {
            logBuilder = new StringBuilder();
            String content = FileUtils.getFileContent(logFile);
            if (content != null) {
                logBuilder.append(content);
            }
        }
        if (logBuilder.length() > 1024 * 1024 * 2) {
            CommonHelper.writeFile("", filesDirPath, fileName);
            logBuilder = new StringBuilder();
        }
        return logBuilder;
    }

    /**
     * Returns null when no device id is available, and postStatistic then drops the event. Every
     * value is a string; buin and gid come from the current session's account info, and time is
     * the current epoch milliseconds.
     */
    private List<Pair<String, String>> buildBaseParams()
    {
        String time = "" + System.currentTimeMillis();
        YDAccountInfo accountInfo = AppSessionManager.getInstance().getYdAccountInfo();
        // An empty id is cached here, so only a null result is looked up again on the next event.
        if (deviceId == null) {
            deviceId = DeviceUtils.getDeviceIdFromLocal(YDApiClient.INSTANCE.getContext());
        }
        if (StringUtils.isEmptyOrNull(deviceId)) {
            return null;
        }
        List<Pair<String, String>> attr = new ArrayList<>();
        attr.add(new Pair<>("devId", deviceId));
        attr.add(new Pair<>("plat", platform));
        attr.add(new Pair<>("os", osName));
        attr.add(new Pair<>("osVer", osVersion));
        attr.add(new Pair<>("lang", language));
        attr.add(new Pair<>("cVer", appVersion));
        attr.add(new Pair<>("fact", manufacturer));
        attr.add(new Pair<>("model", model));
        attr.add(new Pair<>("sH", screenHeight));
        attr.add(new Pair<>("sW", screenWidth));
        attr.add(new Pair<>("net", "" + CommonHelper.getNetworkType()));
        attr.add(new Pair<>("op", simOperator));
        attr.add(new Pair<>("time", time));
        attr.add(new Pair<>("buin", "" + accountInfo.getBuin()));
        attr.add(new Pair<>("gid", "" + accountInfo.getGid()));
        return attr;
    }

    /**
     * Opens the file in append mode on each call, so every event reaches disk at once even if the
     * process ends before an upload. I/O errors are logged rather than thrown, and the writer is
     * closed in finally.
     */
    private void appendLine(String text)
    {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(logFile, true));
            writer.write(text + '\n');
            writer.flush();
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception e1) {
                Logger.error(e1);
            }
        }
    }

    /**
     * Only -1 triggers a network fetch, so a failed fetch is retried on the next event, while 0 or
     * 1 is kept for the object's lifetime.
     */
    private void initUploadFlag()
    {
        if (uploadFlag ==  -1) {
            uploadFlag = fetchUploadFlag();
        }
    }

    private boolean isUploadEnabled()
    {
        return uploadFlag == 1;
    }

    /**
     * @param content log content
     * @return whether the collected log was uploaded
     */
    private boolean appendAndUpload(String content)
    {
        // Builder, file and upload must change together, so tasks on the executor are serialized
        // on this lock.
        synchronized (logFile) {
            StringBuilder builder = getLogBuilder();
            builder.append(content);
            builder.append('\n');
            appendLine(content);
            Boolean success = false;
            // Example: with 10,000 characters buffered, a 300-character event plus its newline
            // gives 10,301, which is over 10,240, so the whole buffer is sent if the flag is 1;
            // otherwise the text keeps accumulating.
            if (builder.length() > 10 * 1024 && isUploadEnabled()) {
                String uploadData = CipherHttp.ZipAesBase64(builder.toString(), "AES_KEY_16_BYTES");
                success = YDRedirectHttp.fetchByUrl(YDURL.Statistics.Statistics.getUrl(), uploadData, new YDHttpCallback<Boolean>()
                {
                    @Override
                    public Boolean onFailure(YDHttpResponse response)
                    {
                        return false;
                    }

                    @Override
                    public Boolean onSuccess(YDHttpResponse response)
                    {
                        return true;
                    }
                });
            }
            // Only a confirmed upload clears the buffer and the file; after a failure the data
            // stays and is sent again with the next batch.
            if (success) {
                // clear log content.
                getLogBuilder().delete(0, logBuilder.length());
                CommonHelper.writeFile("", filesDirPath, fileName);
            }
            return success;
        }
    }

    /**
     * Returns the response's "content" string, or null on failure or when the body has no JSON.
     */
    private String fetchRemoteContent()
    {
        return HttpRequester.postEmptyJson(YDURL.Statistics.VersionCheck3, new YDHttpCallback<String>()
        {
            @Override
            public String onFailure(YDHttpResponse response)
            {
                return null;
            }

            @Override
            public String onSuccess(YDHttpResponse response)
            {
                if (response.getJson() != null) {
                    return response.getJson().getString("content");
                }
                return null;
            }
        });
    }

    /**
     * Sends the account's buin. A successful reply maps "default" true to 1, and false or a
     * missing JSON body to 0. A failed request gives -1, so initUploadFlag asks again later.
     */
    private int fetchUploadFlag()
    {
        JSONObject json = new JSONObject();
        json.put("buin", AppSessionManager.getInstance().getYdAccountInfo().getBuin());
        return HttpRequester.postAlternate(YDURL.Statistics.VersionCheck1, json.toJSONString(), new YDHttpCallback<Integer>()
        {
            @Override
            public Integer onFailure(YDHttpResponse response)
            {
                return -1;
            }

            @Override
            public Integer onSuccess(YDHttpResponse response)
            {
                if (response.getJson() != null) {
                    return response.getJson().getBooleanValue("default") ? 1 : 0;
                }
                return 0;
            }
        });
    }

    /**
     * postStatistic ignores the boolean result.
     */
    private boolean sendVersionAck()
    {
        return HttpRequester.postEmptyJson(YDURL.Statistics.VersionCheck4, new YDHttpCallback<Boolean>()
        {
            @Override
            public Boolean onFailure(YDHttpResponse response)
            {
                return false;
            }

            @Override
            public Boolean onSuccess(YDHttpResponse response)
            {
                return true;
            }
        });
    }

    /**
     * Stores the time under the key getLastPullTime reads, so isNewDay turns false for the rest of
     * the day.
     */
    public static void updatePullTime()
    {
        FileCache cache = FileCache.getGlobal(YDApiClient.INSTANCE.getContext());
        long now = System.currentTimeMillis();
        cache.putObject("pullServerUploadData", now);
    }

    private void postStatistic(final String event, final String dict)
    {
        TaskManager.getGlobalExecutor().post(new Task()
        {
            @Override
            public void run()
            {
                // Runs on the executor thread, so the blocking flag fetch does not hold up the
                // caller of reportEvent.
                initUploadFlag();
                // 统计功能关闭
                if (uploadFlag == 0) {
                    return;
                }
                // A flag still at -1 falls through: the event is logged locally, but
                // isUploadEnabled stays false, so nothing is sent.
                List<Pair<String, String>> basePair = buildBaseParams();
                if (basePair == null) {
                    return;
                }
                basePair.add(new Pair<>("key", event));
                basePair.add(new Pair<>("dict", dict));
                String content = CommonHelper.toJson(basePair).toString();
                // The daily pull starts only right after a batch was uploaded and the builder
                // cleared. The fetched content is therefore uploaded only if it plus its newline
                // exceeds 10,240 characters on its own; for example, 12,000 characters would
                // qualify.
                if(appendAndUpload(content) && isNewDay()) {
                    String remoteContent = fetchRemoteContent();
                    if (!StringUtils.isEmptyOrNull(remoteContent)) {
                        if (appendAndUpload(remoteContent)) {
                            // The pull time is recorded only after the fetched content was
                            // uploaded, so a failed attempt is tried again after a later
                            // successful batch on the same day.
                            updatePullTime();
                            sendVersionAck();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onLoginStart(int type)
    {
        // Overwrites any earlier unfinished start, so only the latest login is measured.
        loginStartTime = System.currentTimeMillis();
        loginType = type;
    }

    @Override
    public void onLoginEnd(int errorCode)
    {
        // Skips the report when no start was recorded or the type was 0; the login-type constants
        // in YDStatisticsModel are all non-zero.
        if (loginStartTime == 0 || loginType == 0) {
            return;
        }
        List<Pair<String, String>> attr = new ArrayList<>();
        attr.add(new Pair<>("ec", "" + errorCode));
        attr.add(new Pair<>("type", "" + loginType));
        // Elapsed milliseconds cast to int; for example, a start at 1,000 and an end at 3,500
        // report time 2500 under the event "cLogin".
        int cost = (int) (System.currentTimeMillis() - loginStartTime);
        attr.add(new Pair<>("time", "" + cost));
        reportEvent("cLogin", attr);
        // Reset so that a second onLoginEnd without a new start reports nothing.
        loginStartTime = 0;
        loginType = 0;
    }
}
