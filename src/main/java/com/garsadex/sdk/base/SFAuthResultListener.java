package com.garsadex.sdk.base;

public interface SFAuthResultListener {
    void onAuthFailed(SFBaseMessage message);

    /**
     * A further step (an SMS code, a new password) is needed before the login completes.
     */
    void onAuthProgress(SFAuthType type, SFBaseMessage message);

    void onAuthSuccess(SFBaseMessage message);
}
