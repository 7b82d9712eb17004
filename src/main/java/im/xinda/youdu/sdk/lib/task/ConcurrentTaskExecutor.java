/*
 * Runs tasks concurrently on a cached thread pool whose threads are named from the given prefix.
 * Plain tasks are wrapped in TaskWrapper for error logging and, through the single-argument post,
 * for timeout tracking; FutureTasks are submitted unwrapped. Delayed posting is refused and
 * returns false.
 */
package im.xinda.youdu.sdk.lib.task;

import im.xinda.youdu.sdk.lib.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class ConcurrentTaskExecutor implements TaskExecutor {

    private ExecutorService executorService;

    private final String threadPrefix;

    public ConcurrentTaskExecutor(String threadPrefix) {
        this.threadPrefix =threadPrefix;
        executorService = Executors.newCachedThreadPool(TaskThreadFactoryBuilder.newThreadFactory(threadPrefix));
    }

    @Override
    public void post(Task runnable) {
        TaskWrapper wrapperRunnable = new TaskWrapper(runnable);
        executorService.submit(wrapperRunnable);
    }

    @Override
    public boolean postDelayed(Task task, long delayMillis) {
        Logger.error("postDelayed is not support in ConcurrentTaskExecutor");
        return false;
    }

    @Override
    public void stop() {
        // Shutdown lets queued tasks finish but refuses new ones, so a fresh pool with the same
        // prefix takes its place and later posts still run; its thread numbering starts again at
        // 1.
        executorService.shutdown();
        executorService = Executors.newCachedThreadPool(TaskThreadFactoryBuilder.newThreadFactory(threadPrefix));
    }

    @Override
    public void post(FutureTask task) {
        executorService.submit(task);
    }


    /**
     * The flag goes straight to TaskWrapper; passing true leaves the task out of the timeout
     * watch.
     */
    public void post(Task runnable,boolean isAskCheckTimeOut) {
        TaskWrapper wrapperRunnable = new TaskWrapper(runnable,isAskCheckTimeOut);
        executorService.submit(wrapperRunnable);
    }
}
