package im.xinda.youdu.sdk.lib.task;

import android.os.Looper;

/**
 * The shared executors: the main thread's and one concurrent pool for background work, plus
 * serial executors made on demand.
 */
public class TaskManager {

    private static final MainThreadTaskExecutor mainExecutor = new MainThreadTaskExecutor();

    private static ConcurrentTaskExecutor globalExecutor;

    public static MainThreadTaskExecutor getMainExecutor() {
        return mainExecutor;
    }

    public static synchronized ConcurrentTaskExecutor getGlobalExecutor() {
        if (globalExecutor == null) {
            globalExecutor = new ConcurrentTaskExecutor("GlobalExecutor");
        }
        return globalExecutor;
    }

    public static TaskExecutor createSerialExecutor(String threadPrefix) {
        return new SerialTaskExecutor(threadPrefix);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
