package statistics;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.model.YDHttpResponse;

import java.io.File;

/**
 * Records the outcome of each core HTTP request and file transfer that HttpRequester makes, in the
 * log, with running counts.
 */
public class ApiStatisticsReporter {

    private static final ApiStatisticsReporter instance = new ApiStatisticsReporter();

    private int requests;
    private int failedRequests;
    private long transferredBytes;

    public static ApiStatisticsReporter getInstance() {
        return instance;
    }

    /**
     * Starts the counts afresh; called once at app start.
     */
    public static void initialize() {
        synchronized (instance) {
            instance.requests = 0;
            instance.failedRequests = 0;
            instance.transferredBytes = 0;
        }
    }

    /**
     * success tells whether the response was a JSON success; spendTime is in milliseconds.
     */
    public synchronized void reportRequest(String param, YDHttpResponse response, boolean success, int spendTime) {
        requests++;
        if (!success) {
            failedRequests++;
        }
        Logger.info("api request: success=" + success + " http=" + response.getHttpStatusCode() + " status="
                + response.getJsonStatusCode() + " time=" + spendTime + "ms (" + failedRequests + "/" + requests + " failed)");
    }

    /**
     * direction is 1 for an upload, 2 for a download.
     */
    public synchronized void reportFileTransfer(String sessionId, File file, int direction) {
        long size = file == null ? 0 : file.length();
        transferredBytes += size;
        Logger.info("file " + (direction == 1 ? "upload" : "download") + ": " + size + " bytes (" + transferredBytes + " in all)");
    }
}
