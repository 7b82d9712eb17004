package im.xinda.youdu.sdk.lib.task;

import java.util.concurrent.FutureTask;

/**
 * Where tasks run: the main thread, a serial worker or a shared pool (see TaskManager).
 */
public interface TaskExecutor {

    void post(Task task);

    boolean postDelayed(Task task, long delayMillis);

    void stop();

    void post(FutureTask task);
}
