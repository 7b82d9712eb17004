/*
 * Records analytics events into a local log and uploads that log to the server. initialize fetches
 * the collect configuration, which turns recording on or off and may ask the server to collect
 * results, and it queues uploads of the last four days' files. The record methods run as tasks on
 * a single serial executor, so startTimes, loginMode and the upload flag are read and written
 * there in call order. Each recorded event is appended to today's file and triggers
 * scheduleUpload. scheduleUpload uploads at once when the file reaches 10 KB, and otherwise
 * schedules one delayed upload.
 */
package im.xinda.youdu.sdk.analytics;

import im.xinda.youdu.jgapi.RedirectHttp;
import im.xinda.youdu.sdk.lib.task.SerialTaskExecutor;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.model.HttpRequester;
import im.xinda.youdu.sdk.model.YDHttpCallback;
import im.xinda.youdu.sdk.model.YDHttpResponse;
import im.xinda.youdu.sdk.model.YDURL;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.UUID;

public class DefaultAnalytics extends YDAnalytics {
    /**
     * Starts false, so events recorded before the collect configuration arrives are dropped.
     */
    private boolean collectEnabled = false;
    private boolean commitEnabled = false;
    private SerialTaskExecutor executor;
    private int loginMode;
    private boolean uploadEnabled = false;

    /**
     * True while a delayed or retrying upload is pending; it stops scheduleUpload from queuing
     * another delayed upload.
     */
    private boolean uploadScheduled;
    private AnalyticsUploader uploader = new AnalyticsUploader();

    /**
     * Start times in milliseconds, keyed by the ids from startEvent or by login_start_time; it is
     * only touched inside executor tasks.
     */
    private HashMap startTimes = new HashMap();

    private DefaultAnalytics() {
        // Creates the executor eagerly, so the other methods can use the field directly without
        // the lazy getter.
        getExecutor();
    }

    /**
     * 通知服务器收集分析结果
     */
    private void commitAnalytics() {
        // Runs on the global executor rather than on the serial Analytics executor.
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                uploader.requestCollectFile();
            }
        });
    }

    public static DefaultAnalytics create() {
        return new DefaultAnalytics();
    }

    private synchronized SerialTaskExecutor getExecutor() {
        if (executor == null) {
            executor = new SerialTaskExecutor("Analytics");
        }

        return executor;
    }

    /**
     * 判断是否需要马上上传分析数据
     */
    private void scheduleUpload() {
        executor.post(new Task() {
            @Override
            protected void run() {
                final String path = AnalyticsUtils.getTodayFilePath();

                if (!FileUtils.isFileExists(path)) {
                    return;
                }
                // A file of 10240 bytes or more is uploaded right away, with a single attempt.
                if (hasLargeCache()) {
                    uploadWithRetry(path, 1);
                    return;
                }
                if (!uploadScheduled) {
                    // Otherwise one upload with up to three attempts runs 300000 ms (five minutes)
                    // later, and the flag keeps each further event from adding another delayed
                    // task.
                    TaskManager.getMainExecutor().postDelayed(new Task() {
                        @Override
                        protected void run() {
                            uploadWithRetry(path, 3);
                        }
                    }, 300000L);
                    uploadScheduled = true;
                }
            }
        });
    }

    /**
     * 判断分析文件是否超过10K
     */
    private boolean hasLargeCache() {
        return FileUtils
                .getFileLength(AnalyticsUtils.getTodayFilePath())
                >= 10240L;
    }

    private void uploadWithRetry(final String path, final int retries) {
        // retries counts every attempt including the first, e.g. 3 allows at most three uploads;
        // zero or less does nothing.
        if (retries <= 0) {
            return;
        }
        executor.post(new Task() {
            @Override
            protected void run() {
                boolean success = uploader.submitCachedFile(path);
                // Trace with 3 retries and every attempt failing: the flag stays true during
                // attempts one and two, and the last failure takes the else branch and clears it,
                // so the next event can schedule again.
                uploadScheduled = !success;
                if (!success && retries > 1)
                    uploadWithRetry(path, retries - 1);
                else
                    uploadScheduled = false;
            }
        });
    }

    /**
     * 上传尚未上传的分析文件，共同存在4个文件。 上传成功则删除本地分析文件。
     */
    private void uploadPendingFiles() {
        // Each of the four paths gets one attempt, and AnalyticsUploader deletes a file only after
        // a successful upload.
        uploadWithRetry(AnalyticsUtils.getTodayFilePath(), 1);
        uploadWithRetry(AnalyticsUtils.getYesterdayFilePath(), 1);
        uploadWithRetry(AnalyticsUtils.getFilePathTwoDaysAgo(), 1);
        uploadWithRetry(AnalyticsUtils.getFilePathThreeDaysAgo(), 1);
    }

    /**
     * 获取消息收集配置，判断是否需要收集消息
     */
    private void fetchCollectConfig() {
        executor.post(new Task() {
            @Override
            protected void run() {
                HttpRequester.post(YDURL.JgStatics.CollectCfg, "{}", new YDHttpCallback() {
                    @Override
                    public RedirectHttp onFailure(YDHttpResponse result) {
                        return null;
                    }

                    @Override
                    public RedirectHttp onSuccess(YDHttpResponse result) {
                        // A response without JSON leaves both flags unchanged; when commit is
                        // true, the server is asked to collect the stored results.
                        if (result.getJson() != null) {
                            collectEnabled = result.getJson().getBooleanValue("collect");
                            commitEnabled = result.getJson().getBooleanValue("commit");

                            if (commitEnabled) {
                                commitAnalytics();
                            }
                        }
                        return null;
                    }
                });
            }
        });
    }

    @Override
    public String startEvent() {
        final String id = UUID.randomUUID().toString();
        executor.post(new Task() {
            @Override
            protected void run() {
                startTimes.put(id, System.currentTimeMillis());
            }
        });
        // The id is returned at once while its start time is stored asynchronously; any record
        // task posted later runs after that store on the serial executor.
        return id;
    }

    @Override
    public void recordEvent(final String eventName, final EventInfo eventInfo) {
        executor.post(new Task() {
            @Override
            protected void run() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
                if (!collectEnabled) {
                    return;
                }
                // Reads the start time stored under eventName, so eventName must be a key put
                // there earlier, such as an id from startEvent; the Long cast unboxes it.
                long timeUsed = System.currentTimeMillis()
                        - (Long) startTimes.get(eventName);
                eventInfo.setTime(timeUsed);
                if (eventInfo instanceof MsgEventInfo) {
                    // The content type is stored as its numeric code
                    if (String.valueOf(EventContentType.VOIP.getType()).equals(((MsgEventInfo) eventInfo).getType())) {
                        ((MsgEventInfo) eventInfo).setUse_time(timeUsed);
                    }
                }
                AnalyticsUtils.appendAnalyticsLog(eventInfo.generateParams());
                scheduleUpload();
            }
        });
    }

    @Override
    public void initialize() {
        // The config request task and the pending-upload tasks are queued on the serial executor
        // in this order.
        fetchCollectConfig();
        uploadPendingFiles();
    }

    @Override
    public void recordLoginResult(final int errCode) {
        executor.post(new Task() {
            @Override
            protected void run() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
                if (!collectEnabled) {
                    return;
                }
                EventInfo eventInfo = new LoginEventInfo();
                // errCode 0 counts as success, and the duration is measured from the time that
                // recordLoginStart stored under login_start_time.
                eventInfo.setEventType(EventType.LOGIN);
                ((LoginEventInfo) eventInfo).setIs_success(errCode == 0);
                ((LoginEventInfo) eventInfo).setErr_co(errCode);
                ((LoginEventInfo) eventInfo).setLogin_mode(loginMode);
                eventInfo.setTime(System.currentTimeMillis() - (Long) startTimes.get("login_start_time"));
                AnalyticsUtils.appendAnalyticsLog(eventInfo.generateParams());
                scheduleUpload();
            }
        });
    }

    @Override
    public void recordLoginStart(final int loginMode) {
        executor.post(new Task() {
            @Override
            protected void run() {
                startTimes.put("login_start_time", System.currentTimeMillis());
                // Qualified with DefaultAnalytics.this because the parameter has the same name as
                // the field.
                DefaultAnalytics.this.loginMode = loginMode;
            }
        });
    }
}
