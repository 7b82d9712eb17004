package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.item.BindInfoByCodeRequest;
import im.xinda.youdu.sdk.item.Header;
import im.xinda.youdu.sdk.networktmp.SSOService;

import kotlin.coroutines.Continuation;

public final class BindInfoRequester {

    private final SSOService ssoService = SSOService.SSOServiceProvider.createService();

    /**
     * Suspend call from Java: returns the result or the coroutine suspension marker, resuming
     * $completion later. The request's header is a new one.
     */
    public final Object fetchBindInfoByCode(final String verificationCode, final Continuation $completion) {
        return ssoService.bindInfoByCode(new BindInfoByCodeRequest(new Header(), verificationCode), $completion);
    }
}
