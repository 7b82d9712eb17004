/*
 * Holds a retry for fetching a session's messages over the range from..to, where from stays -1
 * until it is set. Each instance gets a random UUID as its request id, but getKey returns the
 * session id instead. isCovered checks whether another record's range already includes this one,
 * so the other request can stand in for it. The setters return this so calls can be chained.
 */
package im.xinda.youdu.sdk.datastructure.retry;

import java.util.UUID;

public class ReceiverMessageRetryInfo extends NetworkRetryInfo {

    private String sessionId;
    private long   version;
    private long   statusCode;
    private long   retryTimes;
    /**
     * The value -1 means no lower bound was set, and isCovered handles it as a separate case.
     */
    private long   from = -1;
    private long   to;

    public ReceiverMessageRetryInfo() {
        super(UUID.randomUUID().toString());
    }

    public long getFrom() {
        return from;
    }

    public String getKey() {
        return sessionId;
    }

    public long getRetryTimes() {
        return retryTimes;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getStatusCode() {
        return statusCode;
    }

    public long getTo() {
        return to;
    }

    public long getVersion() {
        return version;
    }

    @Override
    public boolean isCovered(NetworkRetryInfo currentInfo) {

        if (!(currentInfo instanceof ReceiverMessageRetryInfo)) {
            return false;
        }

        ReceiverMessageRetryInfo info = (ReceiverMessageRetryInfo) currentInfo;

        // The other record must carry a session id, because equals is called on it and not on this
        // record's id.
        if (!info.getSessionId().equals(this.sessionId)) {
            return false;
        }

        // When neither record has a lower bound, only the upper bounds are compared, and the test
        // is strict. With this to 10, another to 12 gives true and another to 10 gives false.
        if (from == -1 && info.getFrom() == -1) {
            return info.getTo() > to;
        }

        // When only one record has a lower bound, it never counts as covered.
        if (from == -1 || info.getFrom() == -1) {
            return false;
        }

        // When both records are bounded, this record is covered if the other range contains it.
        // This [5,10] inside [3,10] gives true; this [5,10] against [6,12] gives false.
        return info.getTo() >= to && info.getFrom() <= from;
    }

    public ReceiverMessageRetryInfo setFrom(long from) {
        this.from = from;
        return this;
    }

    public ReceiverMessageRetryInfo setRetryTimes(long retryTimes) {
        this.retryTimes = retryTimes;
        return this;
    }

    public ReceiverMessageRetryInfo setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public ReceiverMessageRetryInfo setStatusCode(long statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public ReceiverMessageRetryInfo setTo(long to) {
        this.to = to;
        return this;
    }

    public ReceiverMessageRetryInfo setVersion(long version) {
        this.version = version;
        return this;
    }

    @Override
    public String toString() {
        return this.sessionId + "[" + this.from + "," + this.to + "]";
    }
}
