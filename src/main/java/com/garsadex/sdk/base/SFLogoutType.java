package com.garsadex.sdk.base;

/**
 * Why the VPN session ended.
 */
public enum SFLogoutType {
    LOGOUT_TYPE_USER,
    LOGOUT_TYPE_ERROR
}
