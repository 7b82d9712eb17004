package com.garsadex.sdk.base;

/**
 * Stand-in for the security SDK's listener of a new SMS code's sending.
 */
public interface SFRegetSmsListener {
    void onRegetSmsCode(boolean result, SFSmsMessage message);
}
