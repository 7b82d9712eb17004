/*
 * Resends failed messages one at a time on its own thread, which the singleton's constructor
 * starts. sendMessage keeps one retry entry per request id in a map and appends it to a blocking
 * deque. The run loop takes entries, drops those older than five minutes after calling their
 * timeout callback, and otherwise marks the entry as running and asks the message model to resend
 * it. onRetryResult ends the running task: a failure inside the window puts the entry back at the
 * front, and anything else removes it from the map.
 */
package im.xinda.youdu.sdk.service;

import im.xinda.youdu.sdk.datastructure.retry.NetworkRetryInfo;
import im.xinda.youdu.sdk.datastructure.retry.SendMessageRetryInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.model.AppSessionManager;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

public class MessageRetryService extends Thread {
    private static MessageRetryService instance;
    /**
     * Entries waiting in order; the map keeps one entry per request id, so repeated sends reuse
     * the same object and its original retry time.
     */
    private BlockingDeque<NetworkRetryInfo> list = new LinkedBlockingDeque<>();
    private Map<String, NetworkRetryInfo> map = new ConcurrentHashMap<>();
    /**
     * Start time of the running task, written by result callers and read by the loop thread.
     */
    private volatile long runTime;

    private static final int TASK_RUN_TIME = 30 * 1000; // ms
    private static final int RETRY_MAX_TIME = 5 * 60 * 1000; // 5 minutes, ms
    public static final int TYPE_SEND_MESSAGE = 1;
    public static final int TYPE_RECEIVER_MESSAGE = 2;

    /**
     * Request id currently being resent, or null when the loop may take the next entry.
     */
    private volatile String runningTask;

    /**
     * Starting the thread here means the first getInstance call also starts the loop.
     */
    private MessageRetryService() {
        start();
    }

    private static synchronized MessageRetryService getInstance() {
        if (instance == null)
            instance = new MessageRetryService();

        return instance;
    }


    public static void sendMessage(String reqId, String sessionId, long msgId, TaskCallback<Boolean> callback) {
        MessageRetryService messageRetryService = getInstance();
        messageRetryService._sendMessage(reqId, sessionId, msgId, callback);
    }

    private void _sendMessage(String reqId, String sessionId, long msgId, TaskCallback<Boolean> callback) {

        NetworkRetryInfo info = map.get(reqId);
        // Reusing an existing entry keeps its first retry time, so the five-minute window counts
        // from the first attempt.
        if (info == null) {
            info = new SendMessageRetryInfo(reqId)
                    .setMsgId(msgId)
                    .setSessionId(sessionId)
                    .setTimeoutCallback(callback);
            map.put(reqId, info);
        }
        // The entry is appended even when it was already in the map, so the same entry can sit in
        // the deque more than once.
        list.offer(info);
    }

    public static boolean onRetryResult(String requestId, boolean result) {
        MessageRetryService messageRetryService = getInstance();
        return messageRetryService._onRetryResult(requestId, result);
    }

    /**
     * Synchronized together with the block in run, so runningTask and runTime change together.
     */
    public synchronized boolean _onRetryResult(String requestId, boolean result) {
        boolean retried = false;
        // Only a failure reported for the task that is currently running is requeued; a result for
        // any other id just removes that id from the map.
        if (!result && runningTask != null && runningTask.equals(requestId)) {
            NetworkRetryInfo info = map.get(requestId);
            if (getRetryTime(requestId) != -1 && info != null) {
                // addFirst puts the failed message ahead of newer entries, so it is retried first.
                list.addFirst(info);
                retried = true;
            }
        }
        // Clearing the running task lets the loop take the next entry on its next 500 ms pass.
        runTime = 0;
        runningTask = null;
        if(!retried) {
            map.remove(requestId);
        }

        if(Logger.DEBUG)
            Logger.debug("send result:" + retried + ", " + requestId + ", " + result + ", " + list.toString());
        return retried;
    }

    /**
     * Returns the entry's retry time, or -1 when the id is null, unknown or past the window; in
     * that last case the entry is also evicted.
     */
    public long getRetryTime(String requestId) {

        if (requestId == null)
            return -1;

        NetworkRetryInfo info = map.get(requestId);
        if (info == null)
            return -1;

        if (isTimeOut(info.getRetryTime(), RETRY_MAX_TIME)) {
            map.remove(requestId);
            return -1;
        }

        return info.getRetryTime();
    }

    @Override
    public void run() {
        while (true) {
            try {
                // A task counts as finished when onRetryResult has cleared it, or when 30 seconds
                // pass without a result.
                if (runningTask == null || isTimeOut(runTime, TASK_RUN_TIME)) {
                    runTime = 0;
                    runningTask = null;

                    // take blocks until an entry arrives, so the thread waits instead of spinning
                    // on an empty deque.
                    NetworkRetryInfo info = list.take(); // 这里会堵塞
                    if (info == null)
                        continue;

                    try {
                        if (isTimeOut(info.getRetryTime(), RETRY_MAX_TIME)) {
                            // The two-argument remove drops the map entry only while it still maps
                            // to this same object.
                            map.remove(info.getRequestId(), info);
                            // For a send entry, the timeout callback is told true when the window
                            // has expired.
                            if(info instanceof SendMessageRetryInfo) {
                                ((SendMessageRetryInfo)info).getTimeoutCallback().onFinished(true);
                            }
                            continue;
                        }

                        synchronized (this) {
                            runTime = System.currentTimeMillis();
                            runningTask = info.getRequestId();
                        }
                        parseAndRun(info);
                    } catch (Exception e) {
                        Logger.error(e.toString());
                    }
                }

                // While a task is running, the loop polls every 500 ms for its result or its
                // 30-second limit.
                sleep(500);
            } catch (InterruptedException e) {
                Logger.error(e);
            }
        }
    }

    private boolean parseAndRun(NetworkRetryInfo info) {
        if (info instanceof SendMessageRetryInfo) {
            retrySendMessage((SendMessageRetryInfo) info);
            return true;
        }

        Logger.error("unknown retry info：" + info.toString());
        return false;
    }

    private void retrySendMessage(SendMessageRetryInfo info) {
        AppSessionManager.getAccountModel().getMsgModel().resendWithRequestId(info.getRequestId(), info.getSessionId(), info.getMsgId());
    }

    /**
     * True when more than timeScope ms have passed since startTime, or when the clock reads
     * earlier than startTime; for example, a runTime of 0 always counts as timed out.
     */
    private boolean isTimeOut(long startTime, long timeScope) {
        return ((System.currentTimeMillis() - startTime) > timeScope) || (System.currentTimeMillis() < startTime);
    }
}
