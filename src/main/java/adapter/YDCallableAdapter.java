package adapter;

import java.util.concurrent.Callable;

import im.xinda.youdu.sdk.utils.OperationManager.YDCallable;

/**
 * Runs a YDCallable where a Callable is taken, as by the FutureTask of an OperationTask.
 */
public class YDCallableAdapter<V> implements Callable<V> {

    private final YDCallable<V> callable;

    public YDCallableAdapter(YDCallable<V> callable) {
        this.callable = callable;
    }

    @Override
    public V call() throws Exception {
        return callable.call();
    }
}
