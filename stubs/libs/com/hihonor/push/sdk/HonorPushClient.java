/*
 * Stand-in for the Honor push SDK, which no registry serves: the vendor's push service can't be
 * had here, so a token request fails at once and no token is ever issued. Only the members the
 * app calls.
 */
package com.hihonor.push.sdk;

import android.content.Context;

public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean autoInit) {
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        callback.onFailure(-1, "Honor push service is not available");
    }
}
