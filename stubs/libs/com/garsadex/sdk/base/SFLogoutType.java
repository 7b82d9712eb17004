package com.garsadex.sdk.base;

/**
 * Stand-in for the security SDK's reasons why the VPN session ended.
 */
public enum SFLogoutType {
    LOGOUT_TYPE_USER,
    LOGOUT_TYPE_ERROR
}
