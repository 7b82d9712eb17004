/*
 * Runs OperationTask objects one at a time on its own thread, in sorted order rather than strictly
 * first in, first out. Each addTask stamps the submit time, drains the queue, sorts the drained
 * tasks together with the new one, and refills the queue, so every insertion reorders all pending
 * work. getInstance() shares one manager, while createSerialOperationManager() builds an
 * independent, named one with its own queue. Keyed posts are tracked in taskMap, and a done
 * listener removes the key when the task finishes.
 */
package im.xinda.youdu.sdk.utils.OperationManager;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class SerialOperationManager extends Thread {
    private static SerialOperationManager manager;

    public static SerialOperationManager createSerialOperationManager(String threadName) {
        return new SerialOperationManager(threadName);
    }

    public static synchronized SerialOperationManager getInstance() {
        if (manager == null) {
            manager = new SerialOperationManager();
        }
        return manager;
    }

    /**
     * When false, interrupts of the worker thread are swallowed without logging. Other exceptions
     * from a task are logged either way.
     */
    private boolean reportInterrupt = true;

    ConcurrentHashMap<String, OperationTask> taskMap = new ConcurrentHashMap<>();

    private SerialOperationManager() {
        start();
    }

    private SerialOperationManager(String threadName) {
        setName(threadName);
        start();
    }

    private BlockingQueue<OperationTask> tasks = new LinkedBlockingQueue<>();

    public boolean isInLine(String key) {
        return taskMap.containsKey(key);
    }

    public void post(OperationTask task) {
        addTask(task);
    }

    private void removeAndCancel(OperationTask task, boolean forceStop) {
        tasks.remove(task);
        task.cancel(forceStop);
    }

    public void retrieve(OperationTask task, boolean forceStop) {
        removeAndCancel(task, forceStop);
    }

    public void addTask(OperationTask task) {
        task.setSubmitTime(System.currentTimeMillis());
        List<OperationTask> taskList = new ArrayList<>();
        // drainTo empties the queue into the list, so the sort by OperationTask's natural ordering
        // covers every pending task plus the new one.
        tasks.drainTo(taskList);
        taskList.add(task);
        Collections.sort(taskList);
        for (OperationTask OperationTask : taskList) {
            tasks.offer(OperationTask);
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                OperationTask task = tasks.take();
                if (task != null) {
                    // Runs the task inline, so the next task is not taken until this one returns.
                    // If it throws, the exception is logged and the loop continues.
                    task.run();
                }
            } catch (InterruptedException ex) {
                if (reportInterrupt) {
                    Logger.error(ex);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    public void post(final Task runnable, int... priorities) {
        // The first vararg is the priority, and a missing or empty array gives 0. For example,
        // post(t) uses 0 and post(t, 5, 9) uses 5.
        final int priority = priorities == null || priorities.length <= 0 ? 0 : priorities[0];
        OperationTask task = new OperationTask(new YDCallable<Void>() {
            @Override
            public Void call() throws Exception {
                runnable.runTask();
                return null;
            }
        });
        task.setPriority(priority);
        addTask(task);
    }

    private void addTask(final String key, OperationTask task) {
        task.setDoneListener(new OperationTask.OnDoneListener() {
            @Override
            public void onDone() {
                taskMap.remove(key);
            }
        });
        taskMap.put(key, task);
        addTask(task);
    }

    public void post(String key, OperationTask task) {
        addTask(key, task);
    }

    public void retrieve(String key, boolean forceStop) {
        OperationTask task = taskMap.get(key);
        if (task != null) {
            retrieve(task, forceStop);
        }
        taskMap.remove(key);
    }

    public void setReportInterrupt(boolean reportInterrupt) {
        this.reportInterrupt = reportInterrupt;
    }
}
