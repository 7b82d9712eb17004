package com.garsadex.sdk.base;

/**
 * Stand-in for the security SDK's authentication steps of a VPN login.
 */
public enum SFAuthType {
    AUTH_TYPE_PASSWORD,
    AUTH_TYPE_SMS,
    AUTH_TYPE_RENEW_PASSWORD
}
