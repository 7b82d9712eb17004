package com.garsadex.sdk.base;

/**
 * What the security SDK runs: the VPN tunnel, the app sandbox, or both.
 */
public enum SFSDKMode {
    MODE_VPN,
    MODE_SANDBOX,
    MODE_VPN_SANDBOX
}
