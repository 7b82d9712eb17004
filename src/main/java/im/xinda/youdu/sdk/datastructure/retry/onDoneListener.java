package im.xinda.youdu.sdk.datastructure.retry;

/**
 * Told when a RetryTask has finished, whatever its outcome.
 */
public interface onDoneListener {
    void onDone(RetryTask task);
}
