package com.garsadex.sdk;

import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFRegetSmsListener;

import java.util.Map;

/**
 * Stand-in for the security SDK's further authentication steps (the native VPN engine is not
 * here): the SMS code of a login is checked, and sent again, by SFMobileSecuritySDK's stand-in.
 */
public class SFUemSDK {
    private static final SFUemSDK instance = new SFUemSDK();
    private final SFAuth auth = new SFAuth();

    public static SFUemSDK getInstance() {
        return instance;
    }

    public SFAuth getSFAuth() {
        return auth;
    }

    public void doSecondaryAuth(SFAuthType type, Map<String, String> info) {
        SFMobileSecuritySDK.getInstance().checkSmsCode(info);
    }

    public static class SFAuth {
        public void regetSmsCode(SFRegetSmsListener listener) {
            SFMobileSecuritySDK.getInstance().regetSmsCode(listener);
        }
    }
}
