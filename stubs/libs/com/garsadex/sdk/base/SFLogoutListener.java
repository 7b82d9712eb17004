package com.garsadex.sdk.base;

/**
 * Stand-in for the security SDK's listener of the VPN session's end.
 */
public interface SFLogoutListener {
    void onLogout(SFLogoutType type, SFBaseMessage message);
}
