/*
 * Runs OperationTasks one at a time on its own named thread, in order of priority and then submit
 * time. Each call to create makes and starts a new thread. enqueue re-sorts the pending queue on
 * every insert, and run takes from the head and calls task.run directly on this thread. Named
 * tasks are tracked in a map that each task's done listener clears, so they can be looked up or
 * cancelled by name.
 */
package im.xinda.youdu.sdk.utils.OperationManager;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class SerialTaskThread extends Thread {

    private BlockingQueue taskQueue = new LinkedBlockingQueue();
    /**
     * Maps a name to its pending or running task; the entry is removed when the task completes or
     * is cancelled.
     */
    ConcurrentHashMap namedTasks = new ConcurrentHashMap();
    /**
     * Controls only whether interrupts of the loop are logged; other exceptions are always logged.
     */
    private boolean logInterrupts = true;

    private SerialTaskThread(String name) {
        setName(name);
        // The thread starts in the constructor, so the loop is already running before create
        // returns.
        start();
    }

    private void putNamedTask(final String name, OperationTask task) {
        task.setDoneListener(new OperationTask.OnDoneListener() {
            @Override
            public void onDone() {
                namedTasks.remove(name);
            }
        });
        namedTasks.put(name, task);
        enqueue(task);
    }

    public static SerialTaskThread create(String name) {
        return new SerialTaskThread(name);
    }

    private void removeAndCancel(OperationTask task, boolean mayInterruptRunning) {
        taskQueue.remove(task);
        task.cancel(mayInterruptRunning);
    }

    /**
     * The submit time is stamped on every enqueue, overwriting any value the caller set. Tasks of
     * equal priority therefore run in enqueue order. Collections.sort is stable, so a task stamped
     * in the same millisecond as an older one still sorts after it.
     */
    public void enqueue(OperationTask task) {
        // re-sort the whole queue by priority, then by submit time
        task.setSubmitTime(System.currentTimeMillis());
        List list = new ArrayList();
        // Draining and re-offering rebuilds the FIFO queue in sorted order. For example, queued
        // priorities [0, 2] plus a new task of priority 1 come back as [0, 1, 2].
        taskQueue.drainTo(list);
        list.add(task);
        Collections.sort(list);
        for (Iterator iterator = list.iterator(); iterator
                .hasNext(); ) {
            OperationTask localTask = (OperationTask) iterator.next();
            taskQueue.offer(localTask);
        }
    }

    public void execute(final Task task, int... i) {
        // Priority defaults to 0 when no value is passed; any values after the first are ignored.
        int priority = (i != null && i.length > 0) ? i[0] : 0;
        final OperationTask existing = new OperationTask(new YDCallable<Void>() {
            @Override
            public Void call() {
                try {
                    task.runTask();
                    return null;
                } catch (Throwable t) {
                    // pass on whatever runTask throws, checked or not
                    throw sneakyThrow(t);
                }
            }

            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
                throw (T) t;
            }
        });
        existing.setPriority(priority);
        enqueue(existing);
    }

    public void submit(OperationTask task) {
        enqueue(task);
    }

    public void putNamed(String name, OperationTask task) {
        putNamedTask(name, task);
    }

    public void cancelTask(OperationTask task, boolean mayInterruptRunning) {
        removeAndCancel(task, mayInterruptRunning);
    }

    public void cancelNamed(String name, boolean mayInterruptRunning) {
        OperationTask namedTask = (OperationTask) namedTasks.get(name);
        if (namedTask != null) {
            cancelTask(namedTask, mayInterruptRunning);
        }
        namedTasks.remove(name);
    }

    public void setLogInterrupts(boolean logInterrupts) {
        this.logInterrupts = logInterrupts;
    }

    @Override
    public void run() {
        while (true) {
            try {
                OperationTask task = (OperationTask) taskQueue.take();
                if (task != null) {
                    // FutureTask.run catches failures of the callable and stores them, so a task's
                    // exception does not reach the catch below. A task that is already cancelled
                    // returns from run at once.
                    task.run();
                }
            } catch (InterruptedException e) {
                // An interrupt only aborts the current take; the loop then continues.
                if (logInterrupts) {
                    Logger.error(e);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

}
