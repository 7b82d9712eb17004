/*
 * Runs tasks on the Android main thread through one shared Handler bound to the main Looper.
 * Immediate posts wrap the task with timeout tracking, while delayed posts wrap it without.
 */
package im.xinda.youdu.sdk.lib.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.FutureTask;

public class MainThreadTaskExecutor implements TaskExecutor {
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void post(Task runnable) {
        mainHandler.post(new TaskWrapper(runnable));
    }

    @Override
    public boolean postDelayed(Task runnable,long delay) {
        return postDelayed(new TaskWrapper(runnable,true),delay);
    }

    /**
     * Removal matches only the exact Runnable the Handler holds, so it pairs with
     * postDelayed(TaskWrapper, long) when the caller keeps that wrapper.
     */
    public void remove(Runnable task){
        mainHandler.removeCallbacks(task);
    }

    @Override
    public void stop() {
        // A null token clears every pending callback and message on the shared static Handler,
        // including those posted through other instances.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void post(FutureTask task) {
        mainHandler.post(task);
    }

    public boolean postDelayed(TaskWrapper runnable,long delay){
        return mainHandler.postDelayed(runnable,delay);
    }
}
