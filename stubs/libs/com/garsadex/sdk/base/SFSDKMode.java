package com.garsadex.sdk.base;

/**
 * Stand-in for the security SDK's modes, what it runs: the VPN tunnel, the app sandbox, or both.
 */
public enum SFSDKMode {
    MODE_VPN,
    MODE_SANDBOX,
    MODE_VPN_SANDBOX
}
