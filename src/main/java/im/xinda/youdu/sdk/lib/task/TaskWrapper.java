/*
 * Runs a Task while recording its start and end times, logs any exception it throws, and also
 * forwards that exception to the crash handler when the task asks for it. Unless the flag is set
 * to true, the wrapper is handed to the TimeOutCounter thread, which polls isTimeOut and calls
 * throwTimeOut when a task overruns.
 */
package im.xinda.youdu.sdk.lib.task;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.utils.CrashHandler;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeoutException;

public class TaskWrapper implements Runnable {

    private final Task task;
    private TimeoutException exception;
    /**
     * Written by the running thread and read by the counter thread, hence volatile; zero means not
     * yet started or not yet finished.
     */
    private volatile long startTime;
    private volatile long endTime;

    private static SimpleDateFormat dateFormater = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS");

    private boolean debug = false;
    private volatile boolean isEnd;

    public TaskWrapper(Task task) {
        this(task, false);
    }


    public boolean isEnd() {
        return isEnd;
    }

    /**
     * Example with delta 30000: a task that started at 1000 and is still running is late once the
     * clock passes 31000. One that finished at 40000 counts as late because 31000 is before 40000.
     * A task not yet started is never late.
     */
    public boolean isTimeOut(long delta) {
        if (startTime <= 0) {
            return false;
        }
        if (endTime == 0) {
            return System.currentTimeMillis() > (startTime + delta);
        }
        return (startTime + delta) < endTime;
    }

    public TaskWrapper(Task task, boolean isTimeOutCheck) {
        this.task = task;
        isEnd = false;
        if (!isTimeOutCheck) {
            // The exception is created here on the posting thread, so its stack trace shows where
            // the task was posted.
            exception = new TimeoutException("task timeout !");
            TimeOutCounter.post(this);
        }

    }

    @Override
    public void run() {
        try {
            startTime = System.currentTimeMillis();
            task.runTask();
        } catch (Exception e) {
            if (task.isReportToServer()) {
                CrashHandler.getInstance().handleException(e);
            }
            Logger.error(e);
        } finally {
            endTime = System.currentTimeMillis();
            isEnd = true;
        }
    }

    /**
     * 记录一个超时信息
     */
    public void throwTimeOut() {
        if (dateFormater != null) {
            Logger.error("task start time:"
                    + dateFormater.format(startTime));
        }
        Logger.error(exception);
        exception = null;
    }
}
