package im.xinda.youdu.sdk.presenter;

import im.xinda.youdu.sdk.model.YDHttpResponse;

/**
 * Shows the error of a failed request or core call to the user (YouduAppImpl.errorCodePresenter).
 */
public interface ErrorCodePresentListener {

    void OnError(YDHttpResponse response);

    void OnError(int errorCode, String responseBody);
}
