/*
 * Runs OperationTasks on a shared cached thread pool and holds back any task whose dependencies
 * have not finished. A single, lazily created instance is itself a thread, and its loop takes
 * tasks from a blocking queue. The static helpers all go through getInstance, so the first call to
 * any of them starts that thread. Named tasks are also kept in a map until they finish, so callers
 * can check for them or cancel them by name. The done listener set at enqueue time clears each map
 * entry.
 */
package im.xinda.youdu.sdk.utils.OperationManager;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.TaskThreadFactoryBuilder;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class OperationDispatcher extends Thread {

    /**
     * Created by the first getInstance call. That method is synchronized, so only one dispatcher
     * thread is ever started.
     */
    private static OperationDispatcher instance;
    private final ExecutorService executor;
    private final LinkedBlockingQueue pendingTasks = new LinkedBlockingQueue();
    /**
     * Holds the task most recently taken by the loop; only the dispatcher thread writes it.
     */
    private OperationTask current;
    /**
     * Maps a name to its task. It is filled by enqueueNamed and emptied by each task's done
     * listener or by cancelNamedTask. A second task under the same name replaces the first in the
     * map, but both stay queued.
     */
    ConcurrentHashMap taskMap = new ConcurrentHashMap();
    private BlockingQueue taskQueue = new LinkedBlockingQueue();


    private OperationDispatcher() {
        executor = Executors.newCachedThreadPool(TaskThreadFactoryBuilder.newThreadFactory("OperationManager"));
        // Starts the loop in run as soon as the instance exists.
        start();
    }

    private void enqueueNamed(final String name, OperationTask task) {
        // The listener is set before the task is queued, so it is in place before any worker can
        // finish the task.
        task.setDoneListener(new OperationTask.OnDoneListener() {
            @Override
            public void onDone() {
                taskMap.remove(name);
            }
        });
        taskMap.put(name, task);
        taskQueue.offer(task);
    }

    public static synchronized OperationDispatcher getInstance() {
        if (instance == null) {
            instance = new OperationDispatcher();
        }
        return instance;
    }

    public static boolean containsTask(String taskName) {
        return getInstance().taskMap.containsKey(taskName);
    }

    public static void submit(OperationTask task) {
        getInstance().enqueue(task);
    }

    public static void addNamedTask(String name, OperationTask task) {
        getInstance().enqueueNamed(name, task);
    }

    private void removeAndCancel(OperationTask task) {
        taskQueue.remove(task);
        // Removing the task from the queue keeps the loop from handing it out. cancel(false) lets
        // a task already running on the pool carry on, but its result is then discarded.
        task.cancel(false);
    }

    public static void cancelTask(OperationTask task) {
        getInstance().removeAndCancel(task);
    }

    public static void cancelNamedTask(String name) {
        OperationTask task = (OperationTask) getInstance().taskMap.get(name);
        if (task != null) {
            cancelTask(task);
        }
        // Cancelling already fires done, and the listener removes the entry, so this remove
        // matters only for tasks that were missing or had no listener.
        getInstance().taskMap.remove(name);
    }

    public void enqueue(OperationTask task) {
        taskQueue.offer(task);
    }

    @Override
    public void run() {
        while (true) {
            try {
                // take blocks until a task arrives, so an idle dispatcher waits rather than loops.
                current = (OperationTask) taskQueue.take();
                    if (current.getDependencies() == null || current.getDependencies().isEmpty()) {
                        executor.execute(current);
                    } else {
                        // run only when every dependency is done; requeue while waiting, cancel if one was cancelled
                        boolean isAllDone = true;
                        boolean outOfLuck = false;
                        for (Iterator iterator = current.getDependencies().iterator(); iterator
                                .hasNext(); ) {
                            OperationTask it = (OperationTask) iterator.next();
                            if (!it.isDone()) {
                                isAllDone = false;
                            }
                            // A cancelled dependency ends the scan at once. For example, with
                            // dependencies A (done) and B (cancelled), outOfLuck becomes true and
                            // the task is cancelled instead of run.
                            if (it.isCancelled()) {
                                outOfLuck = true;
                                break;
                            }
                        }
                        if (isAllDone && !outOfLuck){
                            executor.execute(current);
                        } else if (!outOfLuck){
                            // A waiting task goes to the back of the queue and is checked again
                            // when the loop reaches it, so tasks behind it are not held up.
                            taskQueue.offer(current);
                        }
                        if (outOfLuck){
                            current.cancel(false);
                        }
                    }
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop keeps running.
                Logger.error(e);
            }
        }
    }

}
