/*
 * Runs retryable network tasks on four serial executors, sending tasks whose keys hash to the same
 * slot to the same executor so they run in order. Adding a task cancels and drops any queued tasks
 * whose retry info is covered by the new one. When a task finishes, onDone re-adds a fresh retry
 * task. It skips this if the task was cancelled, returned true, was covered, or has retry info
 * older than three minutes.
 */
package im.xinda.youdu.sdk.service;

import im.xinda.youdu.sdk.datastructure.retry.NetworkRetryInfo;
import im.xinda.youdu.sdk.datastructure.retry.RetryTask;
import im.xinda.youdu.sdk.datastructure.retry.onDoneListener;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.TaskExecutor;
import im.xinda.youdu.sdk.lib.task.TaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class NetworkRetryService implements onDoneListener {
    private static NetworkRetryService instance;
    /**
     * Tasks that were posted but have not finished; used to find covered tasks, and each task is
     * removed when it finishes.
     */
    private BlockingDeque<RetryTask> list = new LinkedBlockingDeque<>();

    private static final int TASK_RUN_TIME = 30 * 1000; // ms
    private static final int RETRY_MAX_TIME = 3 * 60 * 1000; // 3 minutes, ms

    private static final int EXECUTOR_SIZE = 4;
    /**
     * Slots are filled lazily in postTask.
     */
    private final TaskExecutor[] executor = new TaskExecutor[EXECUTOR_SIZE];

    private static synchronized NetworkRetryService getInstance() {
        if (instance == null)
            instance = new NetworkRetryService();

        return instance;
    }

    public static void addTask(RetryTask task) {
        instance = getInstance();
        instance._addTask(task);
    }

    private void _addTask(RetryTask task) {
        if (task == null)
            return;

        List<RetryTask> cancelList = null;
        // Matches are collected first and removed afterwards, rather than removed during the
        // iteration.
        for (RetryTask task1 : list) {
            if (task1.getNetworkRetryInfo().isCovered(task.getNetworkRetryInfo())) {
                if (cancelList == null)
                    cancelList = new ArrayList<>();
                cancelList.add(task1);
            }
        }

        if (cancelList != null) {
            for (RetryTask task1 : cancelList) {
                // cancel(false) does not interrupt a task that is already running; setCovered
                // marks it so that onDone schedules no retry for it.
                if (!task1.isCancelled() && !task1.isDone())
                    task1.cancel(false);
                task1.setCovered(true);
            }

            list.removeAll(cancelList);
        }


        // Registering this object as the listener is what makes onDone run and continue the retry
        // cycle.
        task.setOnDoneListener(this);
        list.offer(task);

        postTask(task);
    }

    private void postTask(RetryTask task) {
        // hashCode can be negative, so a negative remainder is shifted into range; for example, a
        // hash of -7 gives -7 % 4 = -3, and adding 4 gives slot 1.
        int index = task.getNetworkRetryInfo().getKey().hashCode() % EXECUTOR_SIZE;
        if (index < 0)
            index += EXECUTOR_SIZE;

        TaskExecutor taskExecutor = executor[index];

        // The slot's executor is created on first use and reused afterwards.
        if (taskExecutor == null) {
            taskExecutor = TaskManager.createSerialExecutor("NetworkRetryService_" + index);
            executor[index] = taskExecutor;
        }

        taskExecutor.post(task);
    }

    @Override
    public void onDone(final RetryTask task2) {
        list.remove(task2);

        if (task2.isCancelled())
            return;

        Boolean result = null;
        // Only a Boolean true result counts as success; null or any other value is treated as
        // failure.
        if (task2.get() instanceof Boolean)
            result = (Boolean) task2.get();
        if (result != null && result)
            return;

        if (task2.isCovered())
            return;

        NetworkRetryInfo info = task2.getNetworkRetryInfo();

        if (isTimeOut(info.getRetryTime(), RETRY_MAX_TIME)) {
            Logger.error("retry task time out, time:" + info.getRetryTime() + "," + info.toString());
            return;
        }

        try {
            // Waits 1 s before retrying, or 5 s once more than 2 s have passed since the retry
            // time; the sleep blocks whichever thread called onDone.
            Thread.sleep(isTimeOut(info.getRetryTime(), 2000) ? 5000 : 1000);
        } catch (Exception ignored) {
        }

        // The follow-up task goes through addTask again, so it can cover older tasks, or be
        // covered, like any new task.
        addTask(task2.newRetryTask());
    }

    private boolean isTimeOut(long startTime, long timeScope) {
        return ((System.currentTimeMillis() - startTime) > timeScope) || (System.currentTimeMillis() < startTime);
    }

}
