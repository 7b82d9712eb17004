/*
 * Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk), which no registry serves: the vendor's
 * push service can't be had here, so registering reaches no server and no push id is ever issued.
 * Only the members the app calls.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    public static void register(Context context, String appId, String appKey) {
    }

    public static void switchPush(Context context, String appId, String appKey, String pushId, int pushType, boolean switcher) {
    }
}
