/*
 * Times analytics events, writes them to a record file and uploads that file in batches. Most
 * state (timestamps, loginMode, uploading) is changed only inside tasks on one serial executor, so
 * their order matches the order of calls. init fetches the collection config and flushes four
 * cache files. beginEvent and onLoginStart store start times; endEvent and onLoginResult compute
 * the elapsed time, write a record and queue an upload. A record file at or above the size
 * threshold is uploaded at once. A smaller one is uploaded after a delay.
 */
package im.xinda.youdu.sdk.analytics;

import android.util.Pair;

import im.xinda.youdu.jgapi.RedirectHttp;
import im.xinda.youdu.sdk.lib.task.SerialTaskExecutor;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.model.YDCipherHttp;
import im.xinda.youdu.sdk.model.YDHttpCallback;
import im.xinda.youdu.sdk.model.YDHttpResponse;
import im.xinda.youdu.sdk.model.YDURL;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class AnalyticsReporter extends YDAnalytics {
    private boolean started = false;
    private boolean uploading;
    private boolean collectEnabled = false;
    private boolean commitEnabled = false;

    private AnalyticsFileUploader uploader = new AnalyticsFileUploader();
    private SerialTaskExecutor executor;
    /**
     * Raw map from event UUIDs, and the fixed key "login_start_time", to Long start times from
     * System.currentTimeMillis.
     */
    private HashMap timestamps = new HashMap();
    private int loginMode;

    private AnalyticsReporter() {
        // The field is still null here, so getExecutor creates the "Analytics" serial executor.
        executor = getExecutor();
    }

    private void postUpload() {
        // Runs on the global executor, not the serial queue, so the download-and-forward chain
        // does not block event tasks.
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                uploader.sendCollectedData();
            }
        });
    }

    public static AnalyticsReporter create() {
        return new AnalyticsReporter();
    }

    private synchronized SerialTaskExecutor getExecutor() {
        if (executor == null) {
            executor = new SerialTaskExecutor("Analytics");
        }

        return executor;
    }

    private void uploadPendingFile() {

        executor.post(new Task() {
            @Override
            protected void run() {
                String file = AnalyticsUtils.getRecordFilePath();
                if (!FileUtils.isFileExists(file)) {
                    return;
                }

                // A large file gets one immediate attempt and skips the delayed path.
                if (isCacheOversized()) {
                    uploadFile(file, 1);
                    return;
                }

                // Delay the upload of a small record file unless one is already scheduled
                if (!uploading) {
                    // The delayed task runs on the main executor, and uploadFile posts the real
                    // work back onto the serial queue with three attempts. The flag is set right
                    // after scheduling, so further small writes add no more timers until
                    // uploadFile clears it.
                    TaskManager.getMainExecutor().postDelayed(new Task() {
                        @Override
                        protected void run() {
                            uploadFile(file, 3);
                        }
                    }, 5 * 60 * 1000);

                    uploading = true;
                }
            }
        });
    }

    private boolean isCacheOversized() {
        final int cacheThreshold = 10240;
        // The check uses >=, so a file of exactly 10240 counts as oversized.
        if (FileUtils.getFileLength(AnalyticsUtils.getRecordFilePath()) >= cacheThreshold) {
            return true;
        }

        return false;
    }

    /**
     * attemptsLeft is the number of attempts left. A failed attempt reposts itself immediately
     * with attemptsLeft - 1, so 3 means at most three tries, with no delay between them.
     */
    private void uploadFile(final String file, final int attemptsLeft) {
        // A count of zero or less posts nothing.
        if (attemptsLeft <= 0) {
            return;
        }

        executor.post(new Task() {
            @Override
            protected void run() {
                boolean success = uploader.uploadRecordFile(file);
                // Trace with attemptsLeft 3 and every try failing: the flag is true after tries
                // one and two, and each reposts. On try three no retry remains, so the flag is
                // reset to false. With any success it also ends false.
                uploading = !success;

                if (!success && attemptsLeft > 1) {
                    uploadFile(file, attemptsLeft - 1);
                    return;
                }

                uploading = false;
            }
        });
    }

    private void uploadAllCacheFiles() {
        // Each of the four cache paths gets a single attempt, queued in this order.
        uploadFile(AnalyticsUtils.getRecordFilePath(), 1);
        uploadFile(AnalyticsUtils.getRecordBackupFilePath(), 1);
        uploadFile(AnalyticsUtils.getRecordTempFilePath(), 1);
        uploadFile(AnalyticsUtils.getRecordOldFilePath(), 1);
    }

    private void fetchCollectConfig() {
        executor.post(new Task() {
            @Override
            protected void run() {
                // The request is issued from the serial queue. Both flags stay false until a
                // response with a JSON body arrives, so endEvent and onLoginResult discard events
                // before then. A missing body leaves the flags unchanged.
                YDCipherHttp.postJson(YDURL.JgStatics.CollectCfg, "{}", new YDHttpCallback() {
                    @Override
                    public RedirectHttp onSuccess(YDHttpResponse rsp) {
                        if (rsp.getJsonBody() == null) {
                            return null;
                        }

                        collectEnabled = rsp.getJsonBody().getBooleanValue("collect");
                        commitEnabled = rsp.getJsonBody().getBooleanValue("commit");
                        if (commitEnabled) {
                            // Commit permission is the only trigger here for pulling collected
                            // data from the server.
                            postUpload();
                        }

                        return null;
                    }

                    @Override
                    public RedirectHttp onFailure(YDHttpResponse rsp) {
                        return null;
                    }
                });
            }
        });
    }

    @Override
    public String beginEvent() {
        final String uuid = UUID.randomUUID().toString();

        // The UUID is returned at once, but the start time is stored in a queued task. Because
        // endEvent uses the same serial queue, its task runs after this put.
        executor.post(new Task() {
            @Override
            protected void run() {
                timestamps.put(uuid, System.currentTimeMillis());
            }
        });

        return uuid;
    }

    @Override
    public void endEvent(final String uuid, final EventInfo info) {
        executor.post(new Task() {
            @Override
            protected void run() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
                if (!collectEnabled) {
                    // The entry is removed even when nothing is recorded, so disabled collection
                    // does not grow the map.
                    timestamps.remove(uuid);
                    return;
                }

                long timestamp = System.currentTimeMillis();
                // remove both reads and clears the start time. For example, begin 1000 and now
                // 1250 give a duration of 250.
                long begin = (Long) (timestamps.remove(uuid));
                long duration = timestamp - begin;
                info.setTime(duration);

                if (info instanceof MsgEventInfo) {
                    // VOIP message events also store the duration as use_time. The stored type
                    // string is compared with the enum's numeric type turned into text.
                    if (((MsgEventInfo) info).getType().equals(String.valueOf(EventContentType.VOIP.getType()))) {
                        ((MsgEventInfo) info).setUse_time(duration);
                    }
                }

                List<Pair<String, String>> pairs = info.generateParams();
                AnalyticsUtils.writeRecord(pairs);
                // This queues a further task on the same executor, so it runs after this record
                // has been written.
                uploadPendingFile();
            }
        });
    }

    @Override
    public void init() {
        fetchCollectConfig();

        // upload and clean all cache files
        uploadAllCacheFiles();
    }

    @Override
    public void onLoginResult(final int success) {
        executor.post(new Task() {
            @Override
            protected void run() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
                if (!collectEnabled) {
                    return;
                }

                LoginEventInfo info = new LoginEventInfo();
                info.setEventType(EventType.LOGIN);
                // A code of 0 means success. The raw code is kept as err_co in every case.
                info.setIs_success(success == 0);
                info.setErr_co(success);
                info.setLogin_mode(loginMode);

                long timestamp = System.currentTimeMillis();
                // Uses get rather than remove, so the start time stays until the next onLoginStart
                // overwrites it.
                long begin = (Long) (timestamps.get("login_start_time"));
                long duration = timestamp - begin;
                info.setTime(duration);

                List<Pair<String, String>> pairs = info.generateParams();
                AnalyticsUtils.writeRecord(pairs);
                uploadPendingFile();
            }
        });
    }

    @Override
    public void onLoginStart(final int mode) {
        // The start time and mode are set in one task, so onLoginResult sees a matching pair when
        // it is called after this.
        executor.post(new Task() {
            @Override
            protected void run() {
                long timestamp = System.currentTimeMillis();
                timestamps.put("login_start_time", timestamp);
                loginMode = mode;
            }
        });
    }

}
