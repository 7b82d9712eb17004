package com.garsadex.sdk.base;

/**
 * Stand-in for the security SDK's listener of a VPN login's result.
 */
public interface SFAuthResultListener {
    void onAuthFailed(SFBaseMessage message);

    /**
     * A further step (an SMS code, a new password) is needed before the login completes.
     */
    void onAuthProgress(SFAuthType type, SFBaseMessage message);

    void onAuthSuccess(SFBaseMessage message);
}
