/*
 * Holds a request waiting for a retry: a request id and a retry time in milliseconds. The
 * one-argument constructor takes that time from the current clock. Here getKey returns the request
 * id, and subclasses may override both getKey and isCovered.
 */
package im.xinda.youdu.sdk.datastructure.retry;

public class NetworkRetryInfo {

    private String  requestId;
    private long    retryTime;

    public NetworkRetryInfo(String requestId) {
        this(requestId, System.currentTimeMillis());
    }

    public String getKey() {
        return requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    public long getRetryTime() {
        return retryTime;
    }

    public NetworkRetryInfo(String requestId, long retryTime) {
        this.requestId = requestId;
        this.retryTime = retryTime;
    }

    /**
     * The base answer is false, so a plain record never counts as replaced by another record.
     */
    public boolean isCovered(NetworkRetryInfo currentInfo) {
        return false;
    }
}
