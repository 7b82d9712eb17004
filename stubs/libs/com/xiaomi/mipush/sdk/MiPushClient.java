/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves: the vendor's
 * push service can't be had here, so registering reaches no server and no registration id is
 * ever issued. Only the members the app calls.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }

    /** Null: no id has been issued without the vendor's service. */
    public static String getRegId(Context context) {
        return null;
    }

    public static void clearNotification(Context context) {
    }
}
