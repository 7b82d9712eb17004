/*
 * Runs posted OperationTask objects on a shared cached thread pool, dispatched by one background
 * thread that the singleton starts in its constructor. Posting puts a task on a blocking queue.
 * The run loop takes each task and hands it straight to the pool, or, if it has dependencies,
 * requeues it until they are all done. Tasks posted under a key are also tracked in taskMap so
 * callers can test for them or cancel them by key, and a done listener drops the key again.
 * clear() empties both and cancels queued and current work.
 */
package im.xinda.youdu.sdk.utils.OperationManager;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.TaskThreadFactoryBuilder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class OperationManager extends Thread {
    private static OperationManager manager;

    public static synchronized OperationManager getInstance() {
        if (manager == null) {
            manager = new OperationManager();
        }
        return manager;
    }

    /**
     * Last task taken from the queue by run(). clear() cancels it with true, while queued tasks
     * are cancelled with false.
     */
    private OperationTask<Object> currentTask;

    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

    /**
     * Key-to-task index for keyed posts. A later post under the same key replaces the earlier
     * entry.
     */
    ConcurrentHashMap<String, OperationTask> taskMap = new ConcurrentHashMap<>();

    private final ExecutorService executorService = Executors.newCachedThreadPool(TaskThreadFactoryBuilder.newThreadFactory("OperationManager"));

    private OperationManager() {
        start();
    }

    /**
     * Pending tasks in arrival order. run() takes from it and clear() drains it.
     */
    private BlockingQueue<OperationTask> tasks = new LinkedBlockingQueue<>();

    public static boolean isInLine(String key) {
        return getInstance().taskMap.containsKey(key);
    }

    public static void post(OperationTask task) {
        getInstance().addTask(task);
    }

    private void removeAndCancel(OperationTask task) {
        tasks.remove(task);
        task.cancel(false);
    }

    public static void retrieve(OperationTask task) {
        getInstance().removeAndCancel(task);
    }

    public void addTask(OperationTask task) {
        tasks.offer(task);
    }

    public void clear() {
        OperationTask queued;
        while ((queued = tasks.poll()) != null) {
            queued.cancel(false);
        }
        taskMap.clear();
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                currentTask = tasks.take();
                if (currentTask.getDependencies() == null || currentTask.getDependencies().isEmpty()) {
                    executorService.execute(currentTask);
                } else {
                    // Run once every dependency is done, requeue while some are pending,
                    // and cancel as soon as any dependency was cancelled.
                    boolean hasCancelled = false;
                    boolean allDone = true;
                    // Example: if dependency A is done and B is pending, allDone is false and
                    // nothing is cancelled, so the task goes back to the tail and is checked again
                    // on a later pass. If B was cancelled, the loop stops at B and the task itself
                    // is cancelled instead of run.
                    for (OperationTask task : currentTask.getDependencies()) {
                        if (!task.isDone()) {
                            allDone = false;
                        }
                        if (task.isCancelled()) {
                            hasCancelled = true;
                            break;
                        }
                    }
                    if (allDone && !hasCancelled) {
                        executorService.execute(currentTask);
                    } else if (!hasCancelled) {
                        tasks.offer(currentTask);
                    }
                    if (hasCancelled) {
                        currentTask.cancel(false);
                    }
                }
            } catch (InterruptedException e) {
                Logger.error(e);
            }
        }
    }

    private void addTask(final String key, OperationTask task) {
        task.setDoneListener(new OperationTask.OnDoneListener() {
            @Override
            public void onDone() {
                taskMap.remove(key);
            }
        });
        taskMap.put(key, task);
        tasks.offer(task);
    }

    public static void post(String key, OperationTask task) {
        getInstance().addTask(key, task);
    }

    /**
     * The key is removed whether or not a task was found, so an unknown key changes nothing.
     */
    public static void retrieve(String key) {
        OperationTask task = getInstance().taskMap.get(key);
        if (task != null) {
            retrieve(task);
        }
        getInstance().taskMap.remove(key);
    }
}
