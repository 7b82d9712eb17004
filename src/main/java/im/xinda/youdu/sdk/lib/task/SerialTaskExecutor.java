/*
 * Runs tasks one at a time, in submission order, on a single named thread; plain tasks are wrapped
 * in TaskWrapper with timeout tracking. Delayed posting is refused and returns false.
 */
package im.xinda.youdu.sdk.lib.task;

import im.xinda.youdu.sdk.lib.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class SerialTaskExecutor implements TaskExecutor {

    private final ExecutorService executorService;

    public SerialTaskExecutor(String threadPrefix) {
        executorService = Executors.newSingleThreadExecutor(TaskThreadFactoryBuilder.newThreadFactory(threadPrefix));
    }


    @Override
    public void post(Task runnable) {
        executorService.submit(new TaskWrapper(runnable));
    }

    @Override
    public boolean postDelayed(Task task, long delayMillis) {
        Logger.error("postDelayed is not support in SerialTaskExecutor");
        return false;
    }

    @Override
    public void post(FutureTask task) {
        executorService.submit(task);
    }

    /**
     * Stopping does nothing, so the thread and any queued tasks remain.
     */
    @Override
    public void stop() {
    }
}
