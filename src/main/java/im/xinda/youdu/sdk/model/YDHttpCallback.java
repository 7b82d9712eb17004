/*
 * Callback whose success and failure handlers each take the response and return a T.
 */
package im.xinda.youdu.sdk.model;

public interface YDHttpCallback<T> {
    T onSuccess(YDHttpResponse response);

    T onFailure(YDHttpResponse response);
}
