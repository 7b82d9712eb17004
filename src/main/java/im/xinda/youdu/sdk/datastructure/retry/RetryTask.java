/*
 * A FutureTask that runs a RetryCallable through a RetryCallableWrapper. It keeps the callable so
 * newRetryTask can build a fresh task for the same work, since a FutureTask runs only once. The
 * covered flag is set from outside to mark the task as replaced. An optional listener is told when
 * the task finishes, fails or is cancelled.
 */
package im.xinda.youdu.sdk.datastructure.retry;

import im.xinda.youdu.sdk.lib.log.Logger;

import tasks.RetryCallableWrapper;

import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;

public class RetryTask<T> extends FutureTask<T> {

    private RetryCallable<T>       callable;
    private boolean                covered;
    private onDoneListener onDoneListener;

    public RetryTask(RetryCallable callable) {
        super(new RetryCallableWrapper(callable));
        this.callable = callable;
    }

    @Override
    protected void done() {
        super.done();
        if (onDoneListener != null) {
            onDoneListener.onDone(this);
        }
    }

    @Override
    public T get() {
        try {
            if (Thread.currentThread().isInterrupted()) {
                return null;
            }
            return super.get();
        } catch (InterruptedException e) {
            Logger.error(e);
            return null;
        } catch (CancellationException e) {
            Logger.error(e);
            return null;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    public NetworkRetryInfo getNetworkRetryInfo() {
        return callable.getInfo();
    }

    public boolean isCovered() {
        return covered;
    }

    /**
     * Wraps the same callable again, so the new task shares its retry info with this one.
     */
    public RetryTask<T> newRetryTask() {
        return new RetryTask<T>(callable);
    }

    public void setCovered(boolean covered) {
        this.covered = covered;
    }

    public void setOnDoneListener(onDoneListener onDoneListener) {
        this.onDoneListener = onDoneListener;
    }
}
