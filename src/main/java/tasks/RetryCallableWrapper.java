package tasks;

import java.util.concurrent.Callable;

import im.xinda.youdu.sdk.datastructure.retry.RetryCallable;

/**
 * Runs a RetryCallable as the work of a RetryTask.
 */
public class RetryCallableWrapper<T> implements Callable<T> {

    private final RetryCallable<T> callable;

    public RetryCallableWrapper(RetryCallable<T> callable) {
        this.callable = callable;
    }

    @Override
    public T call() throws Exception {
        return callable.call();
    }
}
