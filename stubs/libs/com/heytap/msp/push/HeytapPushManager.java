/*
 * Stand-in for the HeyTap (OPPO) push SDK, which no registry serves: the vendor's push service
 * can't be had here, so push is reported as unsupported and registering reaches no server. Only
 * the members the app calls.
 */
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    public static void init(Context context, boolean debug) {
    }

    /** False: there is no HeyTap push service on this device. */
    public static boolean isSupportPush() {
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
    }

    public static void requestNotificationPermission() {
    }
}
