/*
 * Single-method callback that receives one result of type T.
 */
package im.xinda.youdu.sdk.utils;

public interface TaskCallback<T> {
    void onFinished(T t);
}
