/*
 * Makes thread factories that build default threads, name each one prefix-number, and route
 * uncaught exceptions to the crash handler.
 */
package im.xinda.youdu.sdk.lib.task;

import im.xinda.youdu.sdk.utils.CrashHandler;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class TaskThreadFactoryBuilder {

    private final String threadPrefix;

    /**
     * Each factory has its own counter, so each numbers its threads from 1: the first is
     * "prefix-1", the second "prefix-2".
     */
    private final AtomicLong seq = new AtomicLong(0);

    private TaskThreadFactoryBuilder(String threadPrefix){
        this.threadPrefix = threadPrefix;
    }

    public static ThreadFactory newThreadFactory(String threadPrefix){
        return new TaskThreadFactoryBuilder(threadPrefix).build();
    }

    public ThreadFactory build(){
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                // Starting from the default factory's thread keeps its thread group, non-daemon
                // status and normal priority.
                Thread thread = Executors.defaultThreadFactory().newThread(runnable);
                thread.setName(threadPrefix + "-" + seq.incrementAndGet());
                thread.setUncaughtExceptionHandler(CrashHandler.getInstance());
                return thread;
            }
        };
    }
}
