/*
 * A single background thread watches TaskWrappers for overruns. Each pass drains the queue, logs
 * and drops wrappers running longer than 30 seconds, drops finished ones, and requeues the rest
 * before sleeping two seconds. The thread starts when the instance is first created, on the first
 * post.
 */
package im.xinda.youdu.sdk.lib.task;

import im.xinda.youdu.sdk.lib.log.Logger;

import java.util.LinkedList;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class TimeOutCounter extends Thread {

    /**
     * Static so that post can feed it from any thread; take blocks the watcher while the queue is
     * empty.
     */
    private static BlockingDeque<TaskWrapper> list = new LinkedBlockingDeque<>();

    private static TimeOutCounter counter;

    private TimeOutCounter() {
        start();
    }

    private LinkedList<TaskWrapper> unFinishedList;

    public static synchronized TimeOutCounter getInstance() {
        if (counter == null) {
            counter = new TimeOutCounter();
        }
        return counter;
    }

    public static void post(TaskWrapper wrapper) {
        getInstance().addTask(wrapper);
    }

    public void addTask(TaskWrapper wrapper) {
        list.offer(wrapper);
    }

    @Override
    public void run() {
        while (true) {
            try {
                // The list is reused across passes, so it is cleared first to avoid requeuing
                // wrappers that were already dropped.
                if (unFinishedList != null) {
                    unFinishedList.clear();
                }
                do {
                    // Blocks until a wrapper arrives, so an idle counter does not spin.
                    TaskWrapper wrapper = list.take();
                    // A wrapper that has not started is never timed out and is kept while
                    // unfinished. A finished one that ran within the limit is simply dropped, and
                    // a timed-out one is logged once and not requeued.
                    if (wrapper.isTimeOut(30000)) {
                        wrapper.throwTimeOut();
                    } else {
                        if (!wrapper.isEnd()) {
                            if (unFinishedList == null) {
                                unFinishedList = new LinkedList<>();
                            }
                            unFinishedList.offer(wrapper);
                        }
                    }
                    // Stops once the queue is empty; wrappers that post adds during the pass are
                    // handled in that same pass.
                    if (list.isEmpty()) {
                        break;
                    }
                } while (true);
                // Put still-running tasks back to be checked again
                if (unFinishedList != null) {
                    // Requeued wrappers are checked again after the sleep, so an overrun is found
                    // within about two seconds of the 30-second mark.
                    list.addAll(unFinishedList);
                }
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Logger.error(e);
            }
        }
    }

}
