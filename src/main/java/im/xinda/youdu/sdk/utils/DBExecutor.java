/*
 * Serialises background work through one lazily created shared instance that owns a single-thread
 * executor, so posted runnables run one at a time, in the order they were posted, off the caller's
 * thread.
 */
package im.xinda.youdu.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DBExecutor {
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private static DBExecutor instance;

    private DBExecutor() {}

    public static synchronized DBExecutor getInstance() {
        if (instance == null) {
            instance = new DBExecutor();
        }
        return instance;
    }

    public void post(Runnable runnable) {
        executorService.execute(runnable);
    }
}
