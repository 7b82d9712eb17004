/*
 * Holds a retry for an outgoing message: session id, message id, message type and a timeout
 * callback, on top of the base request id and creation-time retry time. getKey and isCovered are
 * inherited, so the key is the request id and no record is ever counted as covered.
 */
package im.xinda.youdu.sdk.datastructure.retry;

import im.xinda.youdu.sdk.utils.TaskCallback;

public class SendMessageRetryInfo extends NetworkRetryInfo {

    private String sessionId;
    private long   msgId;
    private int    msgType;
    private TaskCallback<Boolean> timeoutCallback;

    public SendMessageRetryInfo(String requestId) {
        super(requestId);
    }

    public long getMsgId() {
        return msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public TaskCallback<Boolean> getTimeoutCallback() {
        return timeoutCallback;
    }

    public SendMessageRetryInfo setMsgId(long msgId) {
        this.msgId = msgId;
        return this;
    }

    /**
     * Unlike the other setters, this one returns nothing, so it can't sit inside a chain of setter
     * calls.
     */
    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public SendMessageRetryInfo setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public SendMessageRetryInfo setTimeoutCallback(TaskCallback<Boolean> timeoutCallback) {
        this.timeoutCallback = timeoutCallback;
        return this;
    }
}
