/*
 * Stand-in for Huawei HMS Core's instance id (com.huawei.hms:push is served by no registry here):
 * without HMS Core no push token is issued. Only the members the app calls.
 */
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /** Null: no token without HMS Core. */
    public String getToken(String appId, String scope) {
        return null;
    }
}
