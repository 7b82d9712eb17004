package com.garsadex.sdk;

import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFRegetSmsListener;
import com.garsadex.sdk.base.SFSmsMessage;

import java.util.Map;

/**
 * The security SDK's further authentication steps (see SFMobileSecuritySDK: without the VPN
 * engine they fail).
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
        SFMobileSecuritySDK.getInstance().reportAuthFailed();
    }

    public static class SFAuth {
        public void regetSmsCode(SFRegetSmsListener listener) {
            listener.onRegetSmsCode(false, new SFSmsMessage(SFMobileSecuritySDK.ERROR_ENGINE_UNAVAILABLE, "VPN engine unavailable"));
        }
    }
}
