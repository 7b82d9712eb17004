/*
 * Sends two kinds of multipart feedback to the feedback server: crash reports and user-written
 * feedback with attachments. A crash report is built as a JSON object of account, device and
 * client fields. When wifi is off, the report is appended to the "kCrashKeys" array in the global
 * FileCache. sendPendingCrashLogs later uploads every queued entry through uploadCrashLog and
 * resets the array. User feedback is sent on an OperationTask, and its outcome is broadcast as a
 * boolean "FEEDBACK_NOTIFICATION".
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.jgapi.ApiClient;
import im.xinda.youdu.jgapi.CipherHttp;
import im.xinda.youdu.jgapi.HttpResp;
import im.xinda.youdu.jgapi.RedirectHttp;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.jgapi_impl.PlatformApiImpl;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.DeviceUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.utils.FileCache;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.OperationManager.OperationDispatcher;
import im.xinda.youdu.sdk.utils.OperationManager.OperationTask;
import im.xinda.youdu.sdk.utils.OperationManager.YDCallable;
import statistics.ApiStatisticsReporter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedbackModelImpl extends YDFeedbackModel {

    protected FeedbackModelImpl() {
    }

    /**
     * Broadcasts the boolean outcome of a user feedback upload.
     */
    private void postFeedbackNotification(boolean result) {
        NotificationCenter.post("FEEDBACK_NOTIFICATION", result);
    }

    /**
     * Only drains the queue when wifi is active; otherwise queued reports stay in the cache until
     * a later call.
     */
    public static void sendPendingCrashLogs() {
        if (!DisplayUtils.isWifiActive(YDApiClient.INSTANCE.getContext()))
            return;

        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() throws JSONException {
                // A null array means nothing has ever been queued, so there is nothing to send or
                // reset.
                JSONArray crashKeys = FileCache.getGlobal(YDApiClient.INSTANCE.getContext()).getJsonArray("kCrashKeys");
                if (crashKeys == null)
                    return;

                // A malformed entry makes getJSONObject throw out of run() before the reset below,
                // so the whole queue is kept. Upload failures are caught inside uploadCrashLog, so
                // they do not stop the loop.
                for (int i = 0; i < crashKeys.length(); ++i)
                    uploadCrashLog(crashKeys.getJSONObject(i));

                // Replaced with an empty array rather than removed, so later enqueues find an
                // existing array.
                FileCache.getGlobal(YDApiClient.INSTANCE.getContext()).putJsonArray("kCrashKeys", new JSONArray());
            }
        });
    }

    /**
     * Posts one crash report read from the JSON fields written by sendCrashFeedBackInfo. A missing
     * field makes getString throw, which is caught and logged, and nothing is sent.
     */
    private static void uploadCrashLog(JSONObject crashInfo) {
        RedirectHttp http = ApiWrapper.getInstance().createFeedbackRedirectHttp("/v3/api/jgstatisc/crash.feedback");
        try {
            http.AddMultiTextPart("buin", crashInfo.getString(("buin")));
            http.AddMultiTextPart("gid", crashInfo.getString(("gid")));
            http.AddMultiTextPart("clientVer", crashInfo.getString("clientVer"));
            http.AddMultiTextPart("osVer", crashInfo.getString("osVer"));
            http.AddMultiTextPart("deviceId", crashInfo.getString("deviceId"));
            http.AddMultiTextPart("deviceType", crashInfo.getString("deviceType"));
            http.AddMultiTextPart("content", crashInfo.getString("content"));
            http.AddMultiFilePart("file1", crashInfo.getString("file1"));

            HttpResp resp = http.PostFile("");

            // Success needs a response, an HTTP OK status and an OK JSON status code; anything
            // less is only logged.
            if (resp == null || !resp.IsHttpOk() || !resp.IsJsonStatusCodeOk())
                Logger.error("Upload log fail");
            else {
                // The file length is cast to int before formatting, so sizes above
                // Integer.MAX_VALUE would wrap.
                Logger.info("Upload log success " + DisplayUtils.formatSizeShort((int) (new File(crashInfo.getString("file1"))).length()));
                ApiStatisticsReporter.getInstance().reportFileTransfer(null, new File(crashInfo.getString("file1")), 0);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void sendCrashFeedBackInfo(String feedbackContent, String files) {
        ApiClient platformApiClient = (new PlatformApiImpl()).GetApiClient();
        YDApiClient youduClient = YDApiClient.INSTANCE;

        // Concatenating with an empty string turns the numeric account ids into strings such as
        // "12345", the form uploadCrashLog reads back with getString.
        String buin = ("" + youduClient.getModelManager().getYdAccountInfo().getBuin());
        String gid = ("" + youduClient.getModelManager().getYdAccountInfo().getGid());

        JSONObject crashInfo = new JSONObject();
        try {
            crashInfo.put("buin", buin);
            crashInfo.put("gid", gid);
            crashInfo.put("clientVer", platformApiClient.Version());
            crashInfo.put("osVer", platformApiClient.OsVersion());
            crashInfo.put("deviceId", platformApiClient.DeviceId());
            crashInfo.put("deviceType", String.valueOf(platformApiClient.DeviceType()));
            crashInfo.put("content", feedbackContent);
            crashInfo.put("file1", files);
        } catch (Exception e) {
            Logger.error(e);
        }

        // Without wifi the crash info is queued and sent later by sendPendingCrashLogs
        if (!DisplayUtils.isWifiActive(youduClient.getContext())) {
            // Read-modify-write of the cached queue: the new report is appended after any earlier
            // ones and the whole array is stored back.
            JSONArray jsonArray = FileCache.getGlobal(youduClient.getContext()).getJsonArray("kCrashKeys");
            if (jsonArray == null)
                jsonArray = new JSONArray();

            jsonArray.put(crashInfo);
            FileCache.getGlobal(youduClient.getContext()).putJsonArray("kCrashKeys", jsonArray);
            return;
        }

        uploadCrashLog(crashInfo);
    }


    @Override
    public void sendFeedBackInfo(final String buin, final String gid, final String file, final List imageFiles,
                                 final String content, final String mobile) {

        // File ids are computed on the calling thread, before the task is queued.
        final String fileId = CipherHttp.FileId(file);
        final Map<String, String> imageFileIdPathMap = new HashMap<>();
        if (imageFiles != null) {
            for (Object item : imageFiles) {
                String imagePath = (String) item;
                String imageId = CipherHttp.FileId(imagePath);

                // Images whose id comes back empty are dropped from the upload.
                if (StringUtils.isEmptyOrNull(imageId)) continue;

                // Keyed by id, so two paths with the same id collapse into one entry, with the
                // later path winning.
                imageFileIdPathMap.put(imageId, imagePath);
            }
        }
        OperationTask task = new OperationTask(new YDCallable<Void>() {
            @Override
            public Void call() {
                ApiClient platformApiClient = (new PlatformApiImpl()).GetApiClient();

                // Everything below runs inside the dispatched task, off the calling thread.
                RedirectHttp http = ApiWrapper.getInstance().createFeedbackRedirectHttp("/v3/api/jgstatisc/client.feedback");

                http.AddMultiTextPart("clientVer", platformApiClient.Version());
                http.AddMultiTextPart("osVer", platformApiClient.OsVersion());
                http.AddMultiTextPart("lcid", platformApiClient.Lcid());
                http.AddMultiTextPart("deviceId",
                        DeviceUtils.getFirstUUIDFrom(YDApiClient.INSTANCE.getContext()));
                http.AddMultiTextPart("deviceType", String.valueOf(platformApiClient.DeviceType()));
                http.AddMultiTextPart("deviceName", platformApiClient.DeviceName());
                http.AddMultiTextPart("buin", String.valueOf(buin));
                http.AddMultiTextPart("gid", String.valueOf(gid));
                http.AddMultiTextPart("content", content);
                http.AddMultiTextPart("mobile", mobile);
                http.AddMultiTextPart("fileId", fileId);
                http.AddMultiFilePart("file", file);

                // Numbering starts at 1, giving parts image1/image1Id, image2/image2Id and so on.
                // HashMap iteration order decides which image gets which number.
                int index = 1;
                for (Map.Entry<String, String> image : imageFileIdPathMap.entrySet()) {
                    String imageKey = "image" + index;
                    http.AddMultiFilePart(imageKey, image.getValue());
                    http.AddMultiTextPart(imageKey + "Id", image.getKey());
                    index++;
                }
                final HttpResp resp = http.PostFile("");
                String message = resp == null ? null : resp.Body();
                // Unlike the crash upload, only the HTTP status is checked here, not a JSON status
                // code.
                if (resp != null && resp.IsHttpOk()) {
                    postFeedbackNotification(true);
                } else {
                    if (Logger.DEBUG)
                        Logger.debug("feedback failed:" + message);
                    postFeedbackNotification(false);
                }
                return null;
            }
        });

        // Returns at once; the result arrives later only through the notification.
        OperationDispatcher.submit(task);
    }
}
