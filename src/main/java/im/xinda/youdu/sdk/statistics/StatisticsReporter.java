/*
 * Collects client statistics events, adds device and account fields to each, and keeps the
 * resulting JSON lines both in an in-memory buffer and in an append-only file in the app's files
 * directory. postEvent does the work on the global executor: it first fetches the server upload
 * flag, then builds the event, then buffers it, and it posts the whole buffer once it passes 10 KB
 * and the flag is 1. After such a post, a once-per-calendar-day step fetches server content, logs
 * it the same way and records the upload time in ACache. Login timing uses two static fields, so
 * onLoginStart must run before onLoginEnd for an event to be reported.
 */
package im.xinda.youdu.sdk.statistics;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.jgapi.CipherHttp;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.DeviceUtils;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.PackageUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.CipherHttpHelper;
import im.xinda.youdu.sdk.model.HttpResponseParser;
import im.xinda.youdu.sdk.model.YDHttpResponse;
import im.xinda.youdu.sdk.model.YDRedirectHttp;
import im.xinda.youdu.sdk.model.YDURL;
import im.xinda.youdu.sdk.model.YouduAppManager;
import im.xinda.youdu.sdk.storage.YDAccountInfo;
import im.xinda.youdu.sdk.utils.ACache;
import im.xinda.youdu.sdk.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import v2.OnItemClickListener;

public class StatisticsReporter extends YDStatisticsModel {

    /**
     * Starts as null and is filled lazily by buildCommonParams; a null result from the local
     * lookup is retried on the next event.
     */
    private String deviceId = null;
    private String platform = "1";
    private String osName = "Android";
    /**
     * These device fields are computed once when the instance is created and reused for every
     * event.
     */
    private String osVersion = Build.VERSION.SDK_INT + "";
    private String language = OnItemClickListener.getLanguage() + "";
    private String appVersion = PackageUtils.getVersionName(YDApiClient.INSTANCE.getContext());
    private String manufacturer = Build.MANUFACTURER;
    private String model = Build.MODEL;
    private String screenHeight = Utils.getDeviceHeight(YDApiClient.INSTANCE.getContext()) + "";
    private String screenWidth = Utils.getDeviceWidth(YDApiClient.INSTANCE.getContext()) + "";
    private String simOperator;

    /**
     * Static, so every instance shares them; a zero in either field means no login is being timed
     * and makes onLoginEnd do nothing.
     */
    private static long loginStartTime = 0;
    private static int loginType = 0;

    /**
     * In-memory copy of the log file's pending lines, created and restored from the file by
     * getLogBuffer on first use.
     */
    private StringBuilder logBuffer;
    private final File logFile;
    private String logDirectory;
    private String logFileName;

    /**
     * -1 means not yet known, 0 makes postEvent drop events, and 1 lets uploadLog post the buffer.
     */
    private int uploadFlag = -1;

    StatisticsReporter() {
        logDirectory = YDApiClient.INSTANCE.getContext().getFilesDir().getAbsolutePath();
        logFileName = "version.check.2";
        logFile = new File(logDirectory, logFileName);
        TelephonyManager telephonyManager = (TelephonyManager) YDApiClient.INSTANCE.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // An empty or null operator string is replaced by a fixed label so the "op" field always
        // has text.
        simOperator = (telephonyManager != null) ? telephonyManager.getSimOperator() : "";
        if (simOperator == null || simOperator.length() == 0) {
            simOperator = "no sim card";
        }
    }

    /**
     * Opens the file in append mode on each call; failures are only logged, so the file can miss a
     * line that the buffer still holds.
     */
    private void appendLogLine(String logLine) {
        BufferedWriter bufferedWriter = null;
        try {
            FileWriter fw = new FileWriter(logFile, true);
            bufferedWriter = new BufferedWriter(fw);
            bufferedWriter.write(logLine + "\n");
            bufferedWriter.flush();
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }
    }

    private static void reportEvent(String key, List props) {
        JSONObject jsonObject = OnItemClickListener.toJsonString(props);
        StatisticsReporter.sharedInstance().postEvent(key, jsonObject.toString());
    }

    /**
     * Returns null when no device id is available, and postEvent then drops the event; otherwise
     * the list is fresh each call, so callers may add to it.
     */
    private List buildCommonParams() {
        String timeStamp = System.currentTimeMillis() + "";
        YDAccountInfo accountInfo = YouduAppManager.getModels().getYdAccountInfo();

        if (this.deviceId == null) {
            this.deviceId = DeviceUtils.getDeviceIdFromLocal(YDApiClient.INSTANCE.getContext());
        }
        if (StringUtils.isEmptyOrNull(deviceId)) {
            return null;
        }

        List props = new ArrayList();
        props.add(new Pair("devId", this.deviceId));
        props.add(new Pair("plat", this.platform));
        props.add(new Pair("os", this.osName));
        props.add(new Pair("osVer", this.osVersion));
        props.add(new Pair("lang", this.language));
        props.add(new Pair("cVer", this.appVersion));
        props.add(new Pair("fact", this.manufacturer));
        props.add(new Pair("model", this.model));
        props.add(new Pair("sH", this.screenHeight));
        props.add(new Pair("sW", this.screenWidth));
        props.add(new Pair("net", OnItemClickListener.getNetworkType() + ""));
        props.add(new Pair("op", this.simOperator));
        props.add(new Pair("time", timeStamp));
        props.add(new Pair("buin", accountInfo.getBuin() + ""));
        props.add(new Pair("gid", accountInfo.getGid() + ""));
        return props;
    }


    static public StatisticsReporter sharedInstance() {
        return (StatisticsReporter) YDStatisticsModel.getInstance();
    }

    /**
     * Returns 0 when nothing is cached, so isNewDay is true on the first run.
     */
    private static long getLastUploadTime() {
        Object lastTimeObj = ACache.get(YDApiClient.INSTANCE.getContext()).getAsObject("pullServerUploadData");
        if (lastTimeObj == null) {
            return 0;
        }
        return (Long) lastTimeObj;
    }

    private StringBuilder getLogBuffer() {
        if (logBuffer == null) {
            logBuffer = new StringBuilder();
            // recover
            String fileContent = FileUtils.getFileContent(logFile);
            if (fileContent != null) {
                logBuffer.append(fileContent);
            }
        }
        // Past 2 * 1024 * 1024 = 2,097,152 chars, both the file and the buffer are emptied, which
        // drops all unsent lines.
        if (logBuffer.length() > 2 * 1024 * 1024) {
            // too large
            OnItemClickListener.writeFile("", logDirectory, logFileName);
            logBuffer = new StringBuilder();
        }
        return logBuffer;
    }

    private void initUploadFlag() {
        if (uploadFlag == -1) {
            uploadFlag = fetchUploadFlag();
        }
    }

    /**
     * Compares the stored upload time with now by calendar day via Utils.isSameDay.
     */
    public static boolean isNewDay() {
        long lastUploadTime = getLastUploadTime();
        long currentTime = System.currentTimeMillis();
        boolean isNewDay = !Utils.isSameDay(new Date(lastUploadTime), new Date(currentTime));
        return isNewDay;
    }

    private boolean isUploadEnabled() {
        return uploadFlag == 1;
    }

    /**
     * Locking on logFile serializes buffer and file changes across executor tasks. Example: a
     * 10,000-char buffer plus a 300-char line and newline reaches 10,301 > 10,240, so it is posted
     * if the flag is 1; under the threshold, the line just stays buffered and false is returned.
     */
    private boolean uploadLog(String logContent) {
        synchronized (logFile) {
            boolean result = false;
            StringBuilder buffer = getLogBuffer();
            buffer.append(logContent);
            buffer.append('\n');
            appendLogLine(logContent);

            if (buffer.length() > 10 * 1024 && isUploadEnabled()) {
                // The whole buffer, newline-separated lines included, is encoded by
                // CipherHttp.ZipAesBase64 before posting.
                String data = CipherHttp.ZipAesBase64(buffer.toString(), "AES_KEY_16_BYTES");
                // The parser decides the result: its parseError branch yields true and its
                // parseResponse branch yields false.
                Boolean uploadResult = (Boolean) YDRedirectHttp.fetchByUrl(YDURL.Statistics.Statistics.getUrl(), data, new HttpResponseParser<Boolean>() {
                    @Override
                    public Boolean parseResponse(YDHttpResponse response) {
                        return false;
                    }

                    @Override
                    public Boolean parseError(YDHttpResponse response) {
                        return true;
                    }
                });
                result = uploadResult;
            }
            if (result) {
                // After a true result, the buffer and the file are both emptied so the posted
                // lines are not sent again.
                this.getLogBuffer().delete(0, logBuffer.length());
                OnItemClickListener.writeFile("", logDirectory, logFileName);
            }
            return result;
        }
    }

    /**
     * Returns the "content" string from the JSON body reached through parseError, or null when
     * there is no body or the other branch runs.
     */
    private String fetchServerContent() {
        String content = (String) CipherHttpHelper.fetchWithHandler(YDURL.Statistics.VersionCheck3, new HttpResponseParser<String>() {
            @Override
            public String parseResponse(YDHttpResponse response) {
                return null;
            }

            @Override
            public String parseError(YDHttpResponse response) {
                if (response.getJsonBody() != null){
                    return response.getJsonBody().getString("content");
                }
                return null;
            }
        });
        return content;
    }

    /**
     * Sends the account's buin and maps the body's "default" boolean to 1 or 0; a missing body
     * gives 0, and the parseResponse branch gives -1, which leaves the flag unknown so
     * initUploadFlag asks again on the next event.
     */
    private int fetchUploadFlag() {
        JSONObject json = new JSONObject();
        YDAccountInfo accountInfo = YouduAppManager.getModels().getYdAccountInfo();
        json.put("buin", accountInfo.getBuin());
        return (Integer) CipherHttpHelper.postJsonToUrl(YDURL.Statistics.VersionCheck1, json.toJSONString(), new HttpResponseParser<Integer>() {
            @Override
            public Integer parseResponse(YDHttpResponse response) {
                return -1;
            }

            @Override
            public Integer parseError(YDHttpResponse response) {
                if (response.getJsonBody() != null){
                    return response.getJsonBody().getBooleanValue("default") ? 1 : 0;
                }
                return 0;
            }
        });
    }

    /**
     * postEvent calls this but ignores its result.
     */
    private boolean markVersionChecked() {
        boolean result = (Boolean) CipherHttpHelper.fetchWithHandler(YDURL.Statistics.VersionCheck4, new HttpResponseParser<Boolean>() {
            @Override
            public Boolean parseResponse(YDHttpResponse response) {
                return false;
            }

            @Override
            public Boolean parseError(YDHttpResponse response) {
                return true;
            }
        });
        return result;
    }

    /**
     * Writes under the same ACache key that getLastUploadTime reads.
     */
    public static void saveUploadTime() {
        ACache.get(YDApiClient.INSTANCE.getContext()).put("pullServerUploadData", Long.valueOf(System.currentTimeMillis()));
    }

    /**
     * Every step runs inside the posted task, so network calls and file I/O stay off the caller's
     * thread.
     */
    private void postEvent(final String key, final String value) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                StatisticsReporter.this.initUploadFlag();
                // Only 0 stops here; with -1 (not yet known), events are still buffered, but
                // uploadLog posts only when the flag is 1.
                if (StatisticsReporter.this.uploadFlag == 0) {
                    return;
                }
                List props = StatisticsReporter.this.buildCommonParams();
                if (props == null) {
                    return;
                }
                props.add(new Pair("key", key));
                props.add(new Pair("dict", value));
                String eventLog = OnItemClickListener.toJsonString(props).toString();
                boolean result = StatisticsReporter.this.uploadLog(eventLog);

                // The daily step runs only right after the buffer has been posted.
                if (!result) {
                    return;
                }
                if (StatisticsReporter.isNewDay()) {
                    String serverContent = StatisticsReporter.this.fetchServerContent();
                    if (StringUtils.isEmptyOrNull(serverContent)) {
                        return;
                    }
                    // The server content goes through the same buffer, file and threshold as
                    // events.
                    result = StatisticsReporter.this.uploadLog(serverContent);
                    if (!result) {
                        return;
                    }
                    // The time is saved only when this second uploadLog returns true; otherwise
                    // isNewDay stays true and the step is tried again after the next post.
                    StatisticsReporter.saveUploadTime();
                    StatisticsReporter.this.markVersionChecked();
                }
            }
        });
    }

    /**
     * Example: a start at 1,000 ms and an end at 3,500 ms give "time" 2500. Both fields are then
     * reset, so a duplicate end call is ignored.
     */
    @Override
    public void onLoginEnd(int error) {
        if (loginStartTime == 0 || loginType == 0)
            return;

        List prop = new ArrayList();
        prop.add(new Pair("ec", error + ""));
        prop.add(new Pair("type", loginType + ""));
        int useTime = (int) (System.currentTimeMillis() - loginStartTime);
        prop.add(new Pair("time", useTime + ""));

        reportEvent("cLogin", prop);
        loginStartTime = 0;
        loginType = 0;
    }

    @Override
    public void onLoginStart(int loginTypye) {
        loginStartTime = System.currentTimeMillis();
        loginType = loginTypye;
    }
}
