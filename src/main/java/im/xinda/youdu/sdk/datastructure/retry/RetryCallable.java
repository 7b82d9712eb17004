package im.xinda.youdu.sdk.datastructure.retry;

import java.util.concurrent.Callable;

/**
 * One network request that NetworkRetryService runs again until it succeeds, with the info that
 * describes it.
 */
public abstract class RetryCallable<T> implements Callable<T> {

    private final NetworkRetryInfo info;

    public RetryCallable(NetworkRetryInfo info) {
        this.info = info;
    }

    public NetworkRetryInfo getInfo() {
        return info;
    }
}
